package com.aldador.aldadorMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The route screen, reached as the program makes a route: a track converted in the track tools,
 * then the jump to the new route's settings; and its directions list.
 */
@RunWith(RobolectricTestRunner.class)
public class MapRouteSetActivityTest {
	MapTrackAdvanceActivity tools;

	@Before
	public void setUp() {
		Area3Screens.main();
		int track = Area3Screens.newObj(8, 116.30, 39.90, 116.31, 39.90, 116.31, 39.91);
		VcMapObjCommonAttr name = new VcMapObjCommonAttr();
		name.strName = "Canal";
		name.strComment = "";
		JNIOMapSrv.SetObjMapTrackInfo(track, 0, name, null, false);
		Activity host = Area3Screens.host();
		oFun.openObjSetting(host, 8, track);
		MapTrackSetActivity trackScreen = Area3Screens.next(host, MapTrackSetActivity.class);
		trackScreen.btnAdvance.performClick();
		tools = Area3Screens.next(trackScreen, MapTrackAdvanceActivity.class);
	}

	MapRouteSetActivity convert() {
		MapTrackAdvanceActivityTest.tap(tools, "转换成路线");
		assertEquals("操作成功\n是否跳转到路线设置窗口？", Area3Screens.message());
		Area3Screens.ok();
		return Area3Screens.next(tools, MapRouteSetActivity.class);
	}

	/** The route takes the track's name; the new name and width are saved to the route. */
	@Test
	public void convertedRouteIsSaved() {
		MapRouteSetActivity route = convert();
		assertEquals("Canal", route.nameEdit.getText().toString());
		route.nameEdit.setText("Ferry");
		route.lineWidthEdit.setText("6");
		route.bottomSaveButton.performClick();
		assertEquals("保存成功", Area3Screens.message());
		Area3Screens.ok();

		VcObjItem item = JNIOMapSrv.GetObjItemFromTree(route.objId, true);
		VcMapDirections saved = (VcMapDirections) JNIOMapSrv.GetObjItemObjSign(item.lpThis, 0, 11);
		assertEquals("Ferry", DataUtils.bytesToString(saved.strName));
		assertEquals(6, saved.iLineWidth);
	}

	/** Delete asks first, naming the object's kind, and then removes the route. */
	@Test
	public void deletesAfterConfirm() {
		MapRouteSetActivity route = convert();
		route.deleteButton.performClick();
		assertEquals("确定要删除此路线吗？", Area3Screens.message());
		Area3Screens.ok();
		assertEquals(null, JNIOMapSrv.GetObjItemFromTree(route.objId, true));
	}

	/** Opacity must lie in 1-100: 0 is refused and the route keeps its values. */
	@Test
	public void refusesOpacityOutOfRange() {
		MapRouteSetActivity route = convert();
		route.alphaEdit.setText("0");
		Area3Screens.onTop(route);
		route.bottomSaveButton.performClick();
		assertEquals("线条不透明度为1-100", Area3Screens.notice(route));
		assertFalse(route.isFinishing());
	}

	/** Converting back makes a track of the route's points and jumps to the new track's settings. */
	@Test
	public void convertsBackToTrack() {
		MapRouteSetActivity route = convert();
		route.convertButton.performClick();
		assertEquals("操作成功\n是否跳转到轨迹设置窗口？", Area3Screens.message());
		Area3Screens.ok();
		MapTrackSetActivity track = Area3Screens.next(route, MapTrackSetActivity.class);
		assertEquals("Canal", track.etName.getText().toString());
		assertEquals(3, JNIOMapSrv.GetObjMapTrackPointCnt(track.objId));
	}

	/** The directions list holds the route's legs with their headings and lengths. */
	@Test
	public void detailListsLegs() {
		MapRouteSetActivity route = convert();
		route.detailButton.performClick();
		MapRouteDetailActivity detail = Area3Screens.next(route, MapRouteDetailActivity.class);
		TreeNode title = (TreeNode) detail.routeItems.get(0);
		assertEquals("Canal 1.97km", title.title);
		TreeNode segment = title.children.get(0);
		assertEquals(2, segment.children.size());
		assertEquals("1. 向东 853m", segment.children.get(0).title);
		assertEquals("2. 向北 1.11km", segment.children.get(1).title);
	}
}
