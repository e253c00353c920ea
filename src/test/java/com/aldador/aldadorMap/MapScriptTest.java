package com.aldador.aldadorMap;

import static com.aldador.aldadorMap.Area06Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/** A map animation: made in the favourites, its commands, their trail settings and their editor. */
@RunWith(RobolectricTestRunner.class)
public class MapScriptTest {

	/** The trail needs a positive length and a width not below 0; valid settings are returned. */
	@Test
	public void trailIsChecked() {
		StartTest.start();
		Bundle extras = new Bundle();
		extras.putInt("iTrackAniPixel", 30);
		extras.putInt("iTrackAniLineWid", 4);
		extras.putInt("dwTrackAniClr", 0xffff0000);
		MapScriptTrackEndActivity t = ThreeDSettingsTest.opened(MapScriptTrackEndActivity.class, extras);
		assertEquals("30 像素", t.lengthEdit.getText().toString());
		t.lengthEdit.setText("0");
		t.confirmButton.performClick();
		assertEquals("尾迹长度像素必须大于0", notice(t));
		t.lengthEdit.setText("50");
		t.widthEdit.setText("-1");
		t.confirmButton.performClick();
		assertEquals("尾迹宽度像素不能小于0", notice(t));
		assertFalse(t.isFinishing());
		t.widthEdit.setText("6");
		t.confirmButton.performClick();
		Intent result = shadowOf(t).getResultIntent();
		assertEquals(50, result.getIntExtra("iTrackAniPixel", 0));
		assertEquals(6, result.getIntExtra("iTrackAniLineWid", 0));
		assertEquals(0xff0000, result.getIntExtra("dwTrackAniClr", 0) & 0xffffff);
	}

	/**
	 * A command of an animation, opened from the animation screen, shows its values; a negative
	 * run time is refused, and the edited command replaces it in the animation's list.
	 */
	@Test
	public void commandIsEdited() {
		StartTest.start();
		VcMscEmpty cmd = new VcMscEmpty();
		cmd.iStartMsec = 1500;
		cmd.iRunMsec = 4000;
		cmd.pstrComment = DataUtils.utf8Bytes("wait");
		MapScriptSetActivity script = script(JNIODef.MAP_SCRIPT_CMD_EMPTY, cmd);
		script.openCmdEditor(0);
		MapScriptCmdActivity c = next(script, MapScriptCmdActivity.class);
		assertEquals("1500 ms", c.startMsecEdit.getText().toString());
		assertEquals("4000", c.runMsecEdit.getText().toString());
		assertEquals("wait", c.commentEdit2.getText().toString());
		c.runMsecEdit.setText("-1");
		c.cmdLabel.performClick();
		assertEquals("指令执行时间不能小于0", notice(c));
		assertFalse(c.isFinishing());
		c.runMsecEdit.setText("2500");
		c.cmdLabel.performClick();
		back(script, c);
		VcMscEmpty saved = JNIOCommon.GetMscEmpty(MapScriptSetActivity.cmdArray[0].pCmdArgv);
		assertEquals(1500, saved.iStartMsec);
		assertEquals(2500, saved.iRunMsec);
		assertTrue(script.modified);
	}

	/**
	 * A new command, added from the animation screen to an empty animation, starts as a move to
	 * a position; a negative jump time is refused, and the saved command, with the map level
	 * picked for it, joins the list.
	 */
	@Test
	public void commandIsAdded() {
		StartTest.start();
		MapScriptSetActivity script = script(0, null);
		script.openAddCmd(-1);
		MapScriptCmdActivity c = next(script, MapScriptCmdActivity.class);
		assertEquals("0 ms", c.startMsecEdit.getText().toString());
		c.firstInput.setText("121.5");
		c.latEdit.setText("31.25");
		c.resetButton.performClick();
		choose(12);
		assertEquals("12", c.resetButton.getText().toString());
		c.jumpMsecEdit.setText("-5");
		c.cmdLabel.performClick();
		assertEquals("跳转时间不能小于0", dialogMessage());
		assertFalse(c.isFinishing());
		c.jumpMsecEdit.setText("3000");
		c.cmdLabel.performClick();
		back(script, c);
		assertEquals(1, MapScriptSetActivity.cmdArray.length);
		assertEquals(JNIODef.MAP_SCRIPT_CMD_MV_LL, MapScriptSetActivity.cmdArray[0].iCmdID);
		VcMscMvLl saved = JNIOCommon.GetMscMvLl(MapScriptSetActivity.cmdArray[0].pCmdArgv);
		assertEquals(121.5, saved.lng, 1e-9);
		assertEquals(31.25, saved.lat, 1e-9);
		assertEquals(3000, saved.iJumpMsec);
		assertEquals(12, saved.iLevel);
	}

	/** 尾迹设置 stands beside its button on a command's page; a finger on the button opens the trail settings. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void trailButtonShowsItsWord() {
		StartTest.start();
		MapScriptSetActivity script = script(0, null);
		script.openAddCmd(-1);
		MapScriptCmdActivity c = next(script, MapScriptCmdActivity.class);
		assertSame(c.trackLineIcon.getParent(), FingerReachTest.entry(c.getWindow().getDecorView(), "尾迹设置").getParent());
		// the command's page is long: fingers draw it up until the button shows, then one on it
		drawUpUntilShown(c, (View) c.findViewById(R.id.layoutBase).getParent().getParent(), c.trackLineIcon);
		FingerReachTest.tap(c.trackLineIcon);
		next(c, MapScriptTrackEndActivity.class);
	}

	/** Fingers draw the page up until the button shows whole. */
	static void drawUpUntilShown(android.app.Activity a, View page, View button) {
		int[] at = new int[2];
		page.getLocationInWindow(at);
		Rect shown = new Rect();
		for (int i = 0; i < 40 && !(button.getGlobalVisibleRect(shown) && shown.height() == button.getHeight()); i++) {
			CloudDataMgrActivityTest.swipe(a, 540, at[1] + page.getHeight() - 20, 540, at[1] + 20);
		}
	}

	/**
	 * 创建地图动画 in the favourites browser opens a new animation; a command added shows its kind,
	 * and saved under a name the animation lies in the folder, its row named.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void animationIsCreatedInTheFavourites() {
		Area4Screens.newRun();
		ObjItemMgrActivity mgr = ObjItemMgrActivityTest.openBrowser();
		ObjItemMgrActivityTest.menu(mgr, "创建地图动画");
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapScriptSetActivity script = Area4Screens.open(mgr, MapScriptSetActivity.class, req);
		assertEquals("动画设置[临时]", script.titleView.getText().toString());
		FingerReachTest.tap(script.cmdOpButton);
		Area4Screens.choose("插入指令");
		MapScriptCmdActivity c = next(script, MapScriptCmdActivity.class);
		c.firstInput.setText("121.5");
		c.latEdit.setText("31.25");
		c.cmdLabel.performClick();
		back(script, c);
		assertTrue(((TreeNode) script.cmdItems.get(0)).getTitle().endsWith("指令: 移动到位置\n状态: "));
		script.nameEdit.setText("tour");
		Area4Screens.click(script.saveButton);
		Area4Screens.confirm();
		Area4Screens.giveBack(mgr, req[0], script);
		assertEquals(List.of("tour"), ObjItemMgrActivityTest.rows(mgr));
	}

	/** The animation screen of a saved animation holding these commands of one type, or none for a null one. */
	static MapScriptSetActivity script(int cmdId, Object... cmds) {
		return script(null, cmdId, cmds);
	}

	/** The same, the animation also holding these tracks. */
	static MapScriptSetActivity script(VcMapScriptTrack[] tracks, int cmdId, Object... cmds) {
		return ThreeDSettingsTest.opened(MapScriptSetActivity.class, openingExtras(tracks, cmdId, cmds));
	}

	/** The extras that open such a saved animation: its id. */
	static Bundle openingExtras(VcMapScriptTrack[] tracks, int cmdId, Object... cmds) {
		VcMapScriptCmd[] items = new VcMapScriptCmd[cmds == null ? 0 : cmds.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new VcMapScriptCmd();
			items[i].iCmdID = cmdId;
			items[i].pCmdArgv = JNIOCommon.GetDstCmd(cmdId, cmds[i]);
		}
		Bundle extras = new Bundle();
		extras.putInt("idObj", JNIOMapSrv.SetObjMapScriptInfo(0, 0, DataUtils.utf8Bytes("tour"), null, false,
				new int[1], true, cmds == null ? null : items, items.length, tracks, tracks == null ? 0 : tracks.length));
		return extras;
	}

	/** 保存 of a saved animation keeps the track it holds. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void saveKeepsTheTracks() {
		StartTest.start();
		VcMapScriptTrack[] tracks = {new VcMapScriptTrack()};
		tracks[0].dwTrackID = Area4Screens.track(1, "Walk", 30.5, 114.3, 30.6, 114.4);
		MapScriptSetActivity script = script(tracks, JNIODef.MAP_SCRIPT_CMD_EMPTY, new VcMscEmpty());
		FingerReachTest.tap(script.saveButton);
		VcMapScript saved = JNIOMapSrv.GetObjMapScript(script.objId, false);
		assertEquals(1, saved.nMst);
		assertEquals(tracks[0].dwTrackID, saved.pMst[0].dwTrackID);
	}

	/**
	 * Two animations' timelines, one after the other in one session (2 commands, then 3): each opens
	 * from its animation's track button, goes back saving its track, and 保存 keeps its own commands
	 * on that track.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void secondTimelineKeepsItsCommands() {
		StartTest.start();
		// as in a new session: no tracks kept from an animation screen that an earlier test left open
		MapScriptSetActivity.trackArray = null;
		for (int n : new int[] {2, 3}) {
			VcMscEmpty[] cmds = new VcMscEmpty[n];
			for (int i = 0; i < n; i++) {
				cmds[i] = new VcMscEmpty();
				cmds[i].iStartMsec = 1000 * i;
				cmds[i].iRunMsec = 1000;
			}
			Intent intent = new Intent(AppUtils.mainActivity, MapScriptSetActivity.class)
					.putExtras(openingExtras(null, JNIODef.MAP_SCRIPT_CMD_EMPTY, (Object[]) cmds));
			ActivityController<MapScriptSetActivity> screen = Robolectric.buildActivity(MapScriptSetActivity.class, intent).setup();
			MapScriptSetActivity script = screen.get();
			Area4Screens.onTop(script);
			// the buttons' part of the screen is drawn up until the track button shows whole
			drawUpUntilShown(script, (View) script.traceButton.getParent().getParent(), script.traceButton);
			FingerReachTest.tap(script.traceButton);
			ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
			MapScriptTrackSetActivity timeline = Area4Screens.open(script, MapScriptTrackSetActivity.class, req);
			FingerReachTest.tap(timeline.viewHolder.leftButton);
			Area4Screens.giveBack(script, req[0], timeline);
			assertEquals(n, script.cmdItems.size());
			FingerReachTest.tap(script.saveButton);

			VcMapScript saved = JNIOMapSrv.GetObjMapScript(script.objId, false);
			assertEquals(n, saved.nMsc);
			assertEquals(1, saved.nMst);
			for (int i = 0; i < n; i++) {
				assertEquals(JNIODef.MAP_SCRIPT_CMD_EMPTY, saved.pMsc[i].iCmdID);
				assertEquals(saved.pMst[0].dwTrackID, saved.pMsc[i].dwTrackID);
				VcMscEmpty c = JNIOCommon.GetMscEmpty(saved.pMsc[i].pCmdArgv);
				assertEquals(1000 * i, c.iStartMsec);
				assertEquals(1000, c.iRunMsec);
			}
			// OK on the saved tip leaves the animation screen, and the system closes it
			FingerReachTest.tap(Area4Screens.dialog().findViewById(ViewIds.btnPositive));
			screen.pause().stop().destroy();
		}
	}

	/**
	 * With a finger on a row, 指令操作 (on the screen) copies, cuts and pastes before a row, deletes, sorts
	 * by start, moves a start and switches a command off; 保存 keeps the list so changed.
	 */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void commandToolsChangeTheSavedList() {
		StartTest.start();
		VcMscMvLl[] cmds = new VcMscMvLl[3];
		for (int i = 0; i < 3; i++) {
			cmds[i] = new VcMscMvLl();
			cmds[i].iStartMsec = new int[] {3000, 1000, 2000}[i];
			cmds[i].bStatus = 1;
		}
		MapScriptSetActivity script = script(JNIODef.MAP_SCRIPT_CMD_MV_LL, (Object[]) cmds);
		op(script, 0, "复制");
		op(script, 0, "粘贴");
		op(script, 1, "删除选定指令");
		op(script, 1, "剪切");
		op(script, 0, "粘贴");
		op(script, 0, "排序");
		op(script, 0, "切换执行/不执行状态");
		op(script, 0, "调整时间");
		enter("-400");
		FingerReachTest.tap(script.saveButton);
		VcMapScript saved = JNIOMapSrv.GetObjMapScript(script.objId, false);
		assertEquals(3, saved.nMsc);
		for (int i = 0; i < 3; i++) {
			VcMscMvLl c = JNIOCommon.GetMscMvLl(saved.pMsc[i].pCmdArgv);
			assertEquals(new int[] {600, 2000, 3000}[i], c.iStartMsec);
			assertEquals(i == 0 ? 0 : 1, c.bStatus);
		}
	}

	/** 排序 changes the list: leaving asks first, and 保存并退出 keeps the sorted order. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void sortedListIsSavedOnLeaving() {
		StartTest.start();
		VcMscMvLl late = new VcMscMvLl(), early = new VcMscMvLl();
		late.iStartMsec = 3000;
		early.iStartMsec = 1000;
		MapScriptSetActivity script = script(JNIODef.MAP_SCRIPT_CMD_MV_LL, late, early);
		op(script, 0, "排序");
		FingerReachTest.tap(script.backButton);
		assertFalse("left without asking", script.isFinishing());
		FingerReachTest.tap(FingerReachTest.entry(Area4Screens.dialog().getWindow().getDecorView(), "保存并退出"));
		VcMapScript saved = JNIOMapSrv.GetObjMapScript(script.objId, false);
		assertEquals(1000, JNIOCommon.GetMscMvLl(saved.pMsc[0].pCmdArgv).iStartMsec);
	}

	/** A finger on a command row, then on 指令操作 and on an entry of its menu. */
	static void op(MapScriptSetActivity script, int row, String entry) {
		FingerReachTest.tap(script.listView.getChildAt(row));
		FingerReachTest.tap(script.cmdOpButton);
		FingerReachTest.tap(FingerReachTest.entry(Area4Screens.dialog().getWindow().getDecorView(), entry));
	}

	static MapScriptCmdActivity opened(int cmdId, Object cmd) {
		StartTest.start();
		MapScriptSetActivity script = script(cmdId, cmd);
		script.openCmdEditor(0);
		return next(script, MapScriptCmdActivity.class);
	}

	/**
	 * A move command opened again shows the map level and altitude type saved with it, its
	 * altitude can be edited for that type, and saving keeps the type.
	 */
	@Test
	public void savedLevelIsShown() {
		VcMscMvLl cmd = new VcMscMvLl();
		cmd.iLevel = 9;
		cmd.bAltType = 2;
		StartTest.start();
		MapScriptSetActivity script = script(JNIODef.MAP_SCRIPT_CMD_MV_LL, cmd);
		script.openCmdEditor(0);
		MapScriptCmdActivity c = next(script, MapScriptCmdActivity.class);
		assertEquals("9", c.resetButton.getText().toString());
		assertEquals(c.altTypeNames[1], c.seventhPickButton.getText().toString());
		assertTrue(c.altEdit.isEnabled());
		c.jumpMsecEdit.setText("700");
		c.cmdLabel.performClick();
		back(script, c);
		VcMscMvLl saved = JNIOCommon.GetMscMvLl(MapScriptSetActivity.cmdArray[0].pCmdArgv);
		assertEquals(700, saved.iJumpMsec);
		assertEquals(2, saved.bAltType);
	}

	/** A text pop tied to a mark shows the mark's name and its text when opened, and saving it keeps both. */
	@Test
	public void popKeepsItsMark() {
		StartTest.start();
		VcMscTextAnimatePop cmd = new VcMscTextAnimatePop();
		cmd.idMark = Area4Screens.mark(1, "Well", 30.5, 114.3);
		cmd.nDurationMsec = 3000;
		JNIOMapSrv.SetHumanReadableText(false, "Hi");
		cmd.pstrText = DataUtils.utf8Bytes(JNIOMapSrv.GetSSMLString(false));
		MapScriptSetActivity script = script(JNIODef.MAP_SCRIPT_CMD_TEXT_ANIMATE_POP, cmd);
		script.openCmdEditor(0);
		MapScriptCmdActivity c = next(script, MapScriptCmdActivity.class);
		assertEquals("Well", c.startSignLabel.getText().toString());
		assertEquals("Hi", c.commandEdit.getText().toString());
		c.cmdLabel.performClick();
		long saved = shadowOf(c).getResultIntent().getLongExtra("lpDstCmd", 0);
		assertEquals(cmd.idMark, JNIOCommon.GetMscTextAnimatePop(saved).idMark);
		assertEquals(DataUtils.bytesToString(cmd.pstrText), DataUtils.bytesToString(JNIOCommon.GetMscTextAnimatePop(saved).pstrText));
	}

	/**
	 * A hide-object command shows its own row with its control and its object label, which picks
	 * the objects when tapped, and hides the move command's row.
	 */
	@Test
	public void rowsFollowTheCommandType() {
		MapScriptCmdActivity c = opened(JNIODef.MAP_SCRIPT_CMD_HIDE_OBJ, new VcMscHideObj());
		assertEquals(View.VISIBLE, c.hideObjRow.getVisibility());
		assertTrue(c.secondRepeatButton.isShown());
		assertEquals("<无>", c.objListLabel.getText().toString());
		c.objListLabel.performClick();
		assertEquals(MapObjSelActivity.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
		assertEquals(View.GONE, c.mvLlMainRow.getVisibility());
		assertFalse(c.jumpMsecEdit.isShown());
		assertEquals(View.GONE, c.trackRow1.getVisibility());
	}

	/**
	 * A track animation showing a mark icon: its picture row picks a mark, whose icon the command
	 * then shows and keeps on saving.
	 */
	@Test
	public void pickedMarkGivesTheAnimationIcon() {
		StartTest.start();
		VcMapSign well = ShadowJNIOmShare.InitMapSign();
		well.strName = DataUtils.utf8Bytes("Well");
		well.pic.iSignPic = 3;
		EngineStore.add(EngineStore.TYPE_SIGN, 1, well);
		VcMscTrackAnimatePlay cmd = new VcMscTrackAnimatePlay();
		cmd.idTrack = Area4Screens.track(1, "Walk", 30.5, 114.3, 30.6, 114.4);
		cmd.nDurationMsec = 3000;
		cmd.bAniIdType = 1;
		MapScriptCmdActivity c = opened(JNIODef.MAP_SCRIPT_CMD_TRACK_ANIMATE_PLAY, cmd);
		c.attachValueLabel.performClick();
		ShadowActivity.IntentForResult[] req = new ShadowActivity.IntentForResult[1];
		MapObjSelActivity sel = Area4Screens.open(c, MapObjSelActivity.class, req);
		MapObjSelActivityTest.tapRow(sel, "Well");
		Area4Screens.click(sel.confirmButton);
		Area4Screens.giveBack(c, req[0], sel);
		assertEquals("图标(ID: 3)", c.cmdTypeText.getText().toString());
		c.cmdLabel.performClick();
		long saved = shadowOf(c).getResultIntent().getLongExtra("lpDstCmd", 0);
		assertEquals(3, JNIOCommon.GetMscTrackAnimatePlay(saved).pic.iSignPic);
	}

	/** The move button takes the main map's centre and level into a new move command. */
	@Test
	public void moveTakesTheMapView() {
		StartTest.start();
		aldadorMapActivity map = AppUtils.mainActivity;
		VcPoint64 px = JNIOMapSrv.LngLatToMapPixel(114.3, 30.5, 12, map.getMapType(), false);
		map.moveMapCenter(px.x, px.y, 12, -1, false, false);
		MapScriptSetActivity script = script(0, null);
		script.openAddCmd(-1);
		MapScriptCmdActivity c = next(script, MapScriptCmdActivity.class);
		c.moveButton.performClick();
		assertEquals("12", c.resetButton.getText().toString());
		c.cmdLabel.performClick();
		back(script, c);
		VcMscMvLl saved = JNIOCommon.GetMscMvLl(MapScriptSetActivity.cmdArray[0].pCmdArgv);
		assertEquals(114.3, saved.lng, 1e-3);
		assertEquals(30.5, saved.lat, 1e-3);
		assertEquals(12, saved.iLevel);
	}
}
