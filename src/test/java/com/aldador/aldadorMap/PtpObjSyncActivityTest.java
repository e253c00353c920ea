package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area4Screens.click;
import static com.aldador.aldadorMap.Area4Screens.notice;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Point-to-point sync and transfer between devices, with no peer on the network and no account
 * server to reach a friend through: the device search finds nothing, and a request to a friend's
 * device fails to connect.
 */
@RunWith(RobolectricTestRunner.class)
public class PtpObjSyncActivityTest {

	/** The last line of the screen's log, as its row shows it. */
	static String lastLog(Activity screen, int logView) {
		androidx.recyclerview.widget.RecyclerView list = screen.findViewById(logView);
		TimelineAdapter log = (TimelineAdapter) list.getAdapter();
		TimelineAdapter.TimelineViewHolder row = log.onCreateViewHolder(list, 0);
		log.bindItem(row, log.getItemCount() - 1);
		return row.valueText.getText().toString();
	}

	@Test
	public void deviceSearchFindsNoDevice() {
		MoreActivity more = SettingsScreens.more();
		MoreActivityTest.tap(more, "设备间同步");
		FindSyncDeviceActivity find = SettingsScreens.next(more, FindSyncDeviceActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, find.items.size());
		click(find.buttons.leftButton);
		assertEquals("没有任何条目", notice(find));
		click(find.buttons.rightButton);
		assertEquals("没有任何条目", notice(find));
	}

	@Test
	public void syncWithAFriendFailsToConnect() {
		Area09Steps.mapScreen();
		// the extras of the favourites' "sync with my computer" (behind its login check)
		Intent intent = new Intent(AppUtils.mainActivity, PtpObjSyncActivity.class)
				.putExtra("lValud_idFnd", 12L).putExtra("bDynamic", true);
		PtpObjSyncActivity sync = Area4Screens.start(PtpObjSyncActivity.class, intent);
		assertEquals("正在等待对方应答...", lastLog(sync, R.id.rv_recycle_ndcl));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("连接失败.", lastLog(sync, R.id.rv_recycle_ndcl));
		assertFalse(sync.analyzeButton.isEnabled());
		assertFalse(sync.isFinishing());
		// with neither friend nor device there is nobody to sync with
		assertTrue(Area4Screens.start(PtpObjSyncActivity.class,
				new Intent(AppUtils.mainActivity, PtpObjSyncActivity.class).putExtra("bDynamic", true)).isFinishing());
	}

	@Test
	public void transferToAFriendFailsToConnect() {
		Area09Steps.mapScreen();
		// the extras of a friend's "send directly"
		FndDirectSendActivity send = Area4Screens.start(FndDirectSendActivity.class,
				new Intent(AppUtils.mainActivity, FndDirectSendActivity.class).putExtra("lValud_idFnd", 12L));
		assertEquals("正在等待对方应答...", lastLog(send, R.id.recyclerLog));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("连接失败.", lastLog(send, R.id.recyclerLog));
		assertEquals(View.GONE, send.controlLayout.getVisibility());
		// after the error the screen closes without asking
		send.confirmExit();
		assertTrue(send.isFinishing());
	}

	@Test
	public void comparisonShowsAHundredRowsFirst() {
		Area09Steps.mapScreen();
		// the conflict list a peer's reply (239) leaves for the comparison screen
		VcSrhObjItemList conflicts = new VcSrhObjItemList();
		conflicts.pItem = new VcSrhObjItem[101];
		for (int i = 0; i < conflicts.pItem.length; i++) {
			VcSrhObjItem item = new VcSrhObjItem();
			item.iData = i == 0 ? 5 : 3;
			item.strName = DataUtils.utf8Bytes("m" + i);
			item.strPath = DataUtils.utf8Bytes("/peer/a" + i);
			item.strPath2 = DataUtils.utf8Bytes("/me/a" + i);
			conflicts.pItem[i] = item;
		}
		PtpObjSyncActivity.conflictList = conflicts;
		Bundle b = new Bundle();
		b.putInt("iCmdId", 239);
		b.putInt("iHashCmd", 7);
		PtpObjSyncCmpActivity cmp = Area4Screens.start(PtpObjSyncCmpActivity.class,
				new Intent(AppUtils.mainActivity, PtpObjSyncCmpActivity.class).putExtras(b));
		assertEquals(100, cmp.rowList.size());
		assertEquals(View.VISIBLE, cmp.tipText.getVisibility());
		String first = ((TreeNode) cmp.rowList.get(0)).title;
		assertTrue(first.startsWith("操作: 冲突\n"));
		assertTrue(first.endsWith("对方路径: /peer/a0\n本地路径: /me/a0"));
		assertTrue(((TreeNode) cmp.rowList.get(1)).title.endsWith("对方路径: /peer/a1/m1\n本地路径: "));
		click(cmp.showAllBar.leftButton);
		assertEquals(101, cmp.rowList.size());
		// a conflict review only goes back, without accepting
		assertEquals(View.GONE, cmp.bottomBar.rightButton.getVisibility());
		click(cmp.bottomBar.leftButton);
		assertEquals(Activity.RESULT_OK, shadowOf(cmp).getResultCode());
		Bundle back = shadowOf(cmp).getResultIntent().getExtras();
		assertFalse(back.containsKey("bCmpOk"));
		assertEquals(239, back.getInt("iCmdId"));
	}
}
