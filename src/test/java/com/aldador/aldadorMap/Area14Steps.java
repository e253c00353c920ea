package com.aldador.aldadorMap;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/** Shared steps of the area 14 tests (attachments and media). */
final class Area14Steps {
	private Area14Steps() {}

	/** The attachment library, opened from the data management menu. */
	static SignAttachMgrActivity openLibrary() {
		DataManageActivity menu = Robolectric.buildActivity(DataManageActivity.class).setup().get();
		Area05Steps.tapRow(menu.listView, menu.items, "标签附件库管理");
		SignAttachMgrActivity mgr = Area05Steps.openStarted(menu, SignAttachMgrActivity.class);
		Area05Steps.onTop(mgr);
		return mgr;
	}

	/** A file of these bytes in the folder the file picker opens in. */
	static File file(String name, byte[] data) throws IOException {
		File dir = new File(oFun.getDefaultDir(null));
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** Adds a file to the library as the user does: Operations, Add file, the file picked. */
	static void addFile(SignAttachMgrActivity mgr, String name) {
		Area05Steps.later();
		mgr.bottomBar.buttonShareB.performClick();
		Area4Screens.choose("添加文件");
		FileSelectActivity pick = Area05Steps.openStarted(mgr, FileSelectActivity.class);
		Area05Steps.pickRow(pick, name);
		Area05Steps.deliver(mgr, pick);
	}

	/** Taps the button at the right of a row (its menu, or its check in a choosing list). */
	static void rowButton(ListView list, int position) {
		ArrayAdapter<?> adapter = (ArrayAdapter<?>) list.getAdapter();
		View row = adapter.getView(position, null, list);
		row.findViewById(ViewIds.optionRightButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A WAV file of silence: 8000 samples a second, 8 bits, one channel. */
	static byte[] wav(int millis) {
		int n = 8 * millis;
		java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + n).order(java.nio.ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + n).put("WAVE".getBytes());
		b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
				.putShort((short) 1).putShort((short) 8);
		b.put("data".getBytes()).putInt(n);
		return b.array();
	}
}
