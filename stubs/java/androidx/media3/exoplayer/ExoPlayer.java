// Stand-in for media3's player (androidx.media3:media3-exoplayer), which no registry here
// serves. It hands the work to the platform's MediaPlayer.
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import androidx.media3.common.MediaItem;

import java.io.IOException;

public class ExoPlayer {
	private final Context context;
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private boolean playWhenReady;
	private boolean hasSource;
	private boolean prepared;
	private long startPositionMs;

	private ExoPlayer(Context context) {
		this.context = context;
		mediaPlayer.setOnPreparedListener(mp -> {
			prepared = true;
			mp.seekTo((int) startPositionMs);
			if (playWhenReady) {
				mp.start();
			}
		});
	}

	public void setMediaItem(MediaItem mediaItem, long startPositionMs) {
		this.startPositionMs = startPositionMs;
		prepared = false;
		mediaPlayer.reset();
		// Media that cannot be opened leaves the player idle, with nothing to play.
		try {
			mediaPlayer.setDataSource(context, mediaItem.uri);
			hasSource = true;
		} catch (IOException | IllegalArgumentException | SecurityException e) {
			hasSource = false;
		}
	}

	public void setPlayWhenReady(boolean playWhenReady) {
		this.playWhenReady = playWhenReady;
		if (prepared) {
			if (playWhenReady) {
				mediaPlayer.start();
			} else {
				mediaPlayer.pause();
			}
		}
	}

	public void prepare() {
		if (hasSource) {
			mediaPlayer.prepareAsync();
		}
	}

	public void release() {
		mediaPlayer.release();
	}

	/** Shows the video on the holder's surface; null shows it nowhere. */
	public void setVideoSurfaceHolder(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public ExoPlayer build() {
			return new ExoPlayer(context);
		}
	}
}
