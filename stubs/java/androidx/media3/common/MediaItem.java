// Stand-in for media3 (androidx.media3:media3-common, -exoplayer, -ui), which no registry here
// serves: the media to play, by its address.
package androidx.media3.common;

import android.net.Uri;

public class MediaItem {
	public final Uri uri;

	private MediaItem(Uri uri) {
		this.uri = uri;
	}

	public static MediaItem fromUri(Uri uri) {
		return new MediaItem(uri);
	}
}
