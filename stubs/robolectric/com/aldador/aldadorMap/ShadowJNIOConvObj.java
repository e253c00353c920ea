package com.aldador.aldadorMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the absent native map engine (not rebuilt): JNIOConvObj. The points of a track or
 * shape in the object store are read through the point handle (pMtp) its record carries, and a
 * photo's picture and EXIF data are measured, scaled and edited (EngineImpex), and the fill
 * patterns of a loose list are read (EngineTracks); the rest keeps
 * Robolectric's default answers.
 */
@Implements(JNIOConvObj.class)
public class ShadowJNIOConvObj {

	/** The attachment a row of the attachment tree names (its record handle), or null. */
	@Implementation
	public static VcMapSignAttachment MyGetMapSignAttachment(long data, int index) {
		EngineStore.Obj o = EngineStore.byHandle(data, EngineStore.BUF);
		return o == null ? null : EngineAtta.info(EngineAtta.ofItem(o.id));
	}

	/** The attachment indicator icons SetMapSignAdvAttrLayer stored (the handle of VcMapSignAdvAttr.saLayer). */
	@Implementation
	public static VcSignAttaOverlay[] GetSignAttaOverlayObjArr(long data, int count) {
		VcSignAttaOverlay[] all = ShadowJNIOMapSrv.signAttaOverlays();
		return java.util.Arrays.copyOf(all, Math.max(0, Math.min(count, all.length)));
	}

	/** The index-th pattern of a loose list of fill patterns (JNIOmShare.GetFndMsgObjListBuf), or null. */
	@Implementation
	public static VcShapeFillCadPattern MyGetShapeFillCadPattern(long data, int index) {
		Object[] f = pattern(data, index);
		return f == null ? null : EngineTracks.cadPattern(f);
	}

	@Implementation
	public static VcShapeFillInfo MyGetVcShapeFillInfo(long data, int index) {
		Object[] f = pattern(data, index);
		return f == null ? null : EngineTracks.picPattern(f);
	}

	private static Object[] pattern(long data, int index) {
		Object o = EngineMsg.store().objs.get(data);
		return o instanceof Object[] && index >= 0 && index < ((Object[]) o).length ? (Object[]) ((Object[]) o)[index] : null;
	}

	// ---- a photo's picture and EXIF data (EngineImpex): each handle a memory block holding the file data ----

	@Implementation
	public static long HImageNewObj() {
		return EngineAtta.newBuffer(new byte[0]);
	}

	/** Takes a picture's file data when Android decodes it (callers set no size limit, 0). */
	@Implementation
	public static boolean HImageDecodeExtByteArray(long image, byte[] data, int maxSize, boolean keepRatio) {
		return EngineImpex.imageSize(data) != null && EngineAtta.setBuffer(image, data);
	}

	@Implementation
	public static VcSize HImageGetImageSize(long image) {
		return EngineImpex.imageSize(EngineAtta.buffer(image));
	}

	@Implementation
	public static void HImageResampleH(long image, int width, int height) {
		EngineAtta.setBuffer(image, EngineImpex.resample(EngineAtta.buffer(image), width, height));
	}

	@Implementation
	public static byte[] HImageEncodeToByteArray(long image, int quality) {
		return EngineImpex.imageSize(EngineAtta.buffer(image)) == null ? null : EngineAtta.buffer(image).clone();
	}

	@Implementation
	public static long OExifNewObj() {
		return EngineAtta.newBuffer(new byte[0]);
	}

	/** Loads a JPEG's EXIF data (the handle keeps the file data): 1, or 0 without data. */
	@Implementation
	public static int OExifLoadFromByteArray(long exif, byte[] data) {
		return EngineAtta.setBuffer(exif, data) ? 1 : 0;
	}

	@Implementation
	public static VcOExifInfo OExifGetExifInfo(long exif) {
		return EngineImpex.exif(EngineAtta.buffer(exif));
	}

	/** Called as (exif, lat, lng, altitude): the GPS position written into the EXIF data. */
	@Implementation
	public static boolean OExifEditGps(long exif, double lat, double lng, double alt) {
		return EngineAtta.setBuffer(exif, EngineImpex.editExif(EngineAtta.buffer(exif), x -> EngineImpex.setGps(x, lat, lng, alt)));
	}

	@Implementation
	public static boolean OExifEditCaptureDate(long exif, int time) {
		return EngineAtta.setBuffer(exif, EngineImpex.editExif(EngineAtta.buffer(exif), x -> x.setAttribute(
				android.media.ExifInterface.TAG_DATETIME, EngineImpex.EXIF_TIME.format(java.time.LocalDateTime.ofEpochSecond(time, 0, java.time.ZoneOffset.UTC)))));
	}

	/** The data with the loaded EXIF data's time, position, camera and orientation; null when it is no JPEG. */
	@Implementation
	public static byte[] OExifSaveToByteArray(long exif, byte[] data) {
		return EngineImpex.copyExif(EngineAtta.buffer(exif), data);
	}

	@Implementation
	public static VcMapTrackAdvAttr GetMapTrackAdvAttrObj(long handle) {
		return EngineTracks.advAttr(handle);
	}

	@Implementation
	public static VcTrackClass[] GetTrackClassObjArr(long list, int count) {
		return EngineTracks.classList(list, count);
	}

	@Implementation
	public static VcTrackClass GetTrackClassObj(long list, int count, int index) {
		VcTrackClass[] all = EngineTracks.classList(list, count);
		return all == null || index < 0 || index >= all.length ? null : all[index];
	}

	/** A loose copy of a class list (EngineMsg), as the class screen hands it to ApplyMapTrackClassAttr. */
	@Implementation
	public static long NewTrackClassObjArrP(VcTrackClass[] classes) {
		return classes == null ? 0 : EngineMsg.newObj(classes);
	}

	@Implementation
	public static VcMapTrackPoint[] MyGetLatLngPointArray(long points, int count) {
		EngineStore.Obj o = EngineStore.byHandle(points, EngineStore.POINTS);
		if (o == null) {
			return null;
		}
		int n = Math.max(0, Math.min(count, o.points.size()));
		VcMapTrackPoint[] out = new VcMapTrackPoint[n];
		for (int i = 0; i < n; i++) {
			out[i] = EngineStore.copyOf(o.points.get(i));
		}
		return out;
	}

	@Implementation
	public static VcGroupTrackReportItem GetGroupTrackReportItemObj(long report, int index) {
		return EngineFolders.trackItem(EngineFolders.reportItem(report, index));
	}

	@Implementation
	public static VcGroupShapeReportItem GetGroupShapeReportItemObj(long report, int index) {
		return EngineFolders.shapeItem(EngineFolders.reportItem(report, index));
	}

	/**
	 * The imagery service's login helper (EngineServer): a handle is made, and the login it starts
	 * never reaches the service, so it stays at step 0 with no session until the caller gives up.
	 */
	@Implementation
	public static long CresdaMgrNewObj() {
		return EngineServer.newHandle();
	}

	/** An entry of a saved company server list (EngineCloud). */
	@Implementation
	public static VcCompUserLoginExt MyGetCompUserLoginExtObj(long list, int index) {
		return EngineCloud.server(list, index);
	}

	/** A node of a friend or group tree (EngineFnd). */
	@Implementation
	public static VcCompUserItemData MyGetCompUserItemData(long node, int index) {
		return EngineFnd.treeNode(node);
	}

	/** A member of a group's member list (EngineFnd). */
	@Implementation
	public static VcQunMemberInfo MyGetQunMemberInfo(long list, int index) {
		return EngineFnd.member(list, index);
	}
}
