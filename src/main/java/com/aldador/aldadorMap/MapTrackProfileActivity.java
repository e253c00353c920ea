/*
 * Shows an elevation profile image for one map track object, chosen by the object id in the launch
 * extras, and lets the user pick the altitude source, the number of split points and whether track
 * points are included, and drag on the image to highlight a distance range on the map. onCreate
 * reads the extras, wires the views and calls reloadProfile. reloadProfile fills the shared fields
 * elevHandle, pointCount, totalDistance, rawDistCount and mapTrack, and rendering, statistics,
 * saving and CSV export all read them. Depending on altMode the elevations come from track points,
 * a synchronous native reload, or a background download whose progress a 500 ms timer reports and
 * whose result returns through messageHandler. rebuildBitmap renders the base image natively and
 * redrawProfile overlays the touch position on it.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.MsgHandler;
import com.aldador.aldadorLib.Timer2;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.StringPairCallback;

/**
 * The activity is its own listener for clicks, timer ticks, handler messages, touches and switch
 * changes, so each callback compares the incoming view against the stored fields to decide what to
 * do.
 */
public class MapTrackProfileActivity extends ImmersiveBaseActivity
        implements View.OnClickListener,
        Timer2.TimerListener,
        MsgHandler.Callback,
        View.OnTouchListener,
        SlipButton.OnSlipChangedListener {
    /**
     * Set in onCreate after any earlier instance has been told to finish, so one profile page is
     * open at a time. onDestroy clears it only if it still points at this instance, so a late
     * destroy of the replaced page cannot clear the newer one. checkTrackValid shows no alert
     * while this is null.
     */
    public static MapTrackProfileActivity activeInstance;

    int objId;

    /**
     * Native handle of the elevation point buffer. reloadProfile, prepareTrackData and
     * reloadAltitudes replace it, and it must describe pointCount entries whenever stats,
     * rendering, saving or export read it.
     */
    long elevHandle;
    /**
     * Filled by fetchTrackDistance from RegetDis, together with rawDistCount, which receives the
     * point count that call returns through its out-array.
     */
    long totalDistance;
    /**
     * Either the object's own track (mode 0, via prepareTrackData) or the simplified profile track
     * filled by NewObjMapTrackProfileSimPoint. Its bRealLl is read by save, export and the
     * download thread, so it must be set first.
     */
    VcMapTrack mapTrack;

    StatusBarToolbar toolbar;
    TextView titleView;
    TextView altModeLabel;
    Button backButton;
    Button exportButton;
    Button altModeButton;
    Button saveButton;
    TextView infoView;
    TextView tipView;
    ImageView profileImage;
    LinearLayout altSettingsLayout;
    LinearLayout splitSettingsLayout;
    LinearLayout saveLayout;
    LinearLayout highlightLayout;
    LinearLayout extraLayout;
    TextView splitLabel;
    TextView trackPointLabel;
    EditText splitCountEdit;
    TextView highlightLabel;
    TextView mapActionLabel;
    SlipButton highlightSwitch;
    SlipButton fullscreenSwitch;
    SlipButton trackPointSwitch;

    /**
     * Starts from the map activity's static flag and is updated in onConfigurationChanged. It
     * decides whether the shorter or the longer screen side is used as the image width.
     */
    boolean portrait = aldadorMapActivity.isPortrait;

    String objName = "";
    /**
     * controlMap, includeTrackPoint, savedPtCnt and savedSelIndex come from the extras written by
     * setFullscreen and restore the page's state after it is reopened.
     */
    boolean controlMap;
    boolean includeTrackPoint;
    int savedPtCnt;
    int savedSelIndex;

    /**
     * ptCount is the split count handed to the native builders. pointCount is the number of
     * entries actually in the elevHandle buffer, which the native calls may change. Example:
     * splitCount 200 with 50 track points gives a provisional pointCount of 248, until
     * mapTrack.nMtp replaces it.
     */
    int ptCount = 200;
    int pointCount = 200;
    int rawDistCount;
    int splitCount = 200;

    /**
     * Indexed by altMode. The choice dialog stores the tapped index directly as altMode, so the
     * order of these entries fixes the mode numbers reloadProfile switches on (0 track points, 1
     * and 3 background download, 2 allowed only in 3D mode).
     */
    String[] altModeNames = {
            LangUtil.translate("\u4ece\u8f68\u8ff9\u70b9\u4e2d\u83b7\u53d6\u6d77\u62d4"),
            LangUtil.translate("\u4ece\u9ad8\u7a0b\u6570\u636e\u83b7\u53d6\u6d77\u62d4"),
            LangUtil.translate("\u4f18\u5148\u4ece3D\u6a21\u578b\u83b7\u53d6\u6d77\u62d4"),
            LangUtil.translate("\u8f68\u8ff9\u70b9\u9ad8\u5ea6\u4e0e\u5730\u5f62\u9ad8\u5ea6\u53e0\u52a0\u663e\u793a"),
    };

    /**
     * Fires onTick every 500 ms after a 500 ms delay. It is started in onCreate and before each
     * download, and stopped in onElevationFinished and onDestroy.
     */
    Timer2 progressTimer = new Timer2(this);
    /**
     * onElevationFinished(…, true) sends the download result through this handler to
     * handleMessage, which repeats the call with fromThread false to do the view work.
     */
    MsgHandler messageHandler = new MsgHandler(this);

    /**
     * Touch positions in image pixels. touchX places the cursor, and touchDownX and touchMoveX
     * bound a highlight drag, with touchMoveX 0 meaning no drag has moved yet.
     */
    int touchX = 0;
    int touchDownX = 0;
    int touchMoveX = 0;
    boolean highlightEnabled = false;

    /**
     * Copied from mapTrack.mov3d.bAltType by getTrackPointCount. Zero or non-zero decides which
     * value and type redrawProfile passes to the map marker.
     */
    int altType;
    int altMode = 0;
    /**
     * Non-null after the first missing-track alert, so repeated validity checks do not stack
     * dialogs.
     */
    CustomAlertDialog alertDialog = null;

    /**
     * Overlays the cursor and an optional highlighted range on the base image that MakeBaseImg
     * prepared. When updateMap is true, it also replaces the map highlight track, places a marker
     * at the touched point and moves the map there.
     */
    private void redrawProfile(boolean updateMap){
        if(!checkTrackValid())
            return;

        int[] screenSize = oFun.getScreenSize(this);
        // Must match rebuildBitmap's width, because touch ratios are measured against the width
        // the base image was built for. Portrait uses the shorter side, landscape the longer,
        // minus 32 dp. Example: 1080x2340 in portrait, with 32 dp as 96 px, gives 984.
        int screenSize2 = (this.portrait
                ? Math.min(screenSize[0], screenSize[1])
                : Math.max(screenSize[0], screenSize[1])) - oFun.dpToPx(this, 32.0f);

        int imageWidth = screenSize2;
        // On tablets, or in multi-window while controlling the map, the page does not span the
        // screen, so the window width is used instead.
        if(oFun.isTabletMode(this) || (oFun.isMultiWindow(this) && this.controlMap)){
            imageWidth = oFun.getWindowWidth(this);
        }

        // Fraction of the profile under the finger. Example: touchX 492 on width 984 gives 0.5.
        double clickRatio = (double)this.touchX / (double)imageWidth;

        // -1 for both tells DrawProfile that no range is highlighted. They stay -1 unless a map
        // update with highlighting is requested.
        double dragStart = -1.0;
        double dragEnd = -1.0;
        if(updateMap){
            if(this.highlightEnabled){
                // The previous highlight track is deleted before highlightDistRange creates a new
                // one, so dragging does not pile up tracks on the map.
                clearHighlight();
                dragStart = (double)this.touchDownX / (double)imageWidth;
                dragEnd = (double)this.touchMoveX / (double)imageWidth;
                // keep the dragged range ordered from left to right
                if(dragEnd < dragStart){
                    double swap = dragStart;
                    dragStart = dragEnd;
                    dragEnd = swap;
                }
                highlightDistRange(dragStart, dragEnd);
            }else{
                clearHighlight();
            }

            // Single-element arrays act as out-parameters for the native lookup of distance, slope
            // and altitude at clickRatio.
            double[] distanceKm = new double[1];
            double[] altitude = new double[1];
            double[] slope = new double[1];
            VcLatLngExt clickLatLng = new VcLatLngExt();
            byte[] infoBytes = JNIOCommon.GetProfileLl(
                    clickRatio,
                    distanceKm,
                    slope,
                    altitude,
                    clickLatLng
            );
            // A null result leaves the map marker and position unchanged, but the image below is
            // still redrawn with the cursor.
            if(infoBytes != null){
                String infoText = DataUtils.bytesToString(infoBytes);
                int altType;
                // With a non-zero track altitude type, the slope slot passed to the marker is
                // overwritten by the truncated altitude and type 4 is passed instead of 0.
                if(this.altType == 0){
                    altType = 0;
                }else{
                    slope[0] = (int)altitude[0];
                    altType = 4;
                }
                JNIOMapSrv.SetTmpMapSignAndShowLL2(
                        clickLatLng.lat,
                        clickLatLng.lng,
                        clickLatLng.bRealLl != 0,
                        slope[0],
                        altType,
                        -1,
                        infoText,
                        1,
                        "",
                        true
                );
                oFun.moveMapTo(
                        clickLatLng.lng,
                        clickLatLng.lat,
                        0,
                        clickLatLng.bRealLl != 0,
                        false
                );
            }
        }

        Bitmap bitmap = DataUtils.decodeBitmap(
                JNIOCommon.DrawProfile(clickRatio, dragStart, dragEnd),
                null
        );
        // A failed decode keeps the previously shown image.
        if(bitmap == null)
            return;
        AppUtil.setBitmapDensity(this, bitmap);
        profileImage.setImageBitmap(bitmap);
    }

    /**
     * Runs loadElevationData on a new thread so the native elevation fetch does not run on the
     * caller's thread. Its result comes back through onElevationFinished(…, true).
     */
    void startElevationThread(){
        new Thread(){
            @Override
            public void run(){
                loadElevationData();
            }
        }.start();
    }

    /**
     * In mode 0 this loads the object's own track and, when RegetDis reported points, copies the
     * distances into a new elevation buffer with pointCount = rawDistCount. With fewer than 2
     * track points, mode 0 renders an empty image (pointCount 0) and returns false. Other modes
     * only require at least one point. Example: 1 point returns false in mode 0 but true in mode
     * 3. Only mode 0 calls rebuildBitmap, and rebuildBitmap calls this only with mode 3, so the
     * two never recurse.
     */
    boolean prepareTrackData(int mode){
        int cnt = getTrackPointCount();
        if(cnt == 0 && mode == 0){
            this.pointCount = 0;
            rebuildBitmap();
            return false;
        }
        if(cnt == 0)
            return false;
        if(cnt < 2 && mode == 0){
            this.pointCount = 0;
            rebuildBitmap();
            return false;
        }
        if(mode == 0){
            this.mapTrack = JNIOMapSrv.GetObjMapTrack(this.objId, true);
            // With no raw distance points, elevHandle and pointCount keep the values reloadProfile
            // gave them.
            if(this.rawDistCount > 0){
                this.elevHandle = JNIOMapSrv.MallocCpyElvObj(
                        this.totalDistance,
                        this.rawDistCount
                );
                this.pointCount = this.rawDistCount;
            }
        }
        return true;
    }

    /**
     * Returns the object's track point count, or 0 when it has no track, and refreshes altType as
     * a side effect.
     */
    int getTrackPointCount(){
        VcMapTrack mapTrack = JNIOMapSrv.GetObjMapTrack(this.objId, true);
        if(mapTrack == null)
            return 0;
        this.altType = mapTrack.mov3d.bAltType;
        return mapTrack.nMtp;
    }

    /**
     * A track counts as invalid when the object has no track or its point data pointer is 0. The
     * alert is created once, and its button finishes the page with an OK result. Every caller
     * stops its work when this returns false.
     */
    boolean checkTrackValid(){
        VcMapTrack mapTrack = JNIOMapSrv.GetObjMapTrack(this.objId, true);
        if(mapTrack == null || mapTrack.pMtp == 0L){
            if(activeInstance == null || this.alertDialog != null)
                return false;
            this.alertDialog = oFun.showAlertDialog(
                    this,
                    null,
                    LangUtil.translate("\u5f53\u524d\u8f68\u8ff9\u4e0d\u5b58\u5728\u6216\u5bf9\u8c61\u53d1\u751f\u6539\u53d8\uff0c\u65e0\u6cd5\u67e5\u770b\u5256\u9762\u56fe"),
                    (dialog, which) -> UiHelper.finishWithOkExtras(MapTrackProfileActivity.this, null),
                    LangUtil.translate("\u5173\u95ed")
            );
            return false;
        }
        return true;
    }

    /**
     * RegetDis returns the total distance and writes its point count into the one-element array.
     */
    void fetchTrackDistance(){
        int[] pointCount = new int[1];
        this.totalDistance = JNIOMapSrv.RegetDis(this.objId, pointCount);
        this.rawDistCount = pointCount[0];
    }

    /**
     * Rebuilds the elevation buffer and the profile for the current altMode, split count and
     * track-point switch. It is called on creation, on mode change, on switch toggle and after a
     * new split count is entered.
     */
    public void reloadProfile(){
        // Fewer than 2 split points cannot form a profile, so the count is raised to 2.
        if(this.splitCount < 2)
            this.splitCount = 2;
        this.ptCount = this.splitCount;
        this.pointCount = this.splitCount;

        boolean includePoints = this.trackPointSwitch.isChecked();
        // Including track points adds them to the split points minus 2. Example: 200 + 50 - 2 =
        // 248. Mode 0 and the simplified-track path then overwrite this value.
        if(includePoints){
            int trackPtCnt = getTrackPointCount();
            this.pointCount += trackPtCnt - 2;
        }

        long handle = JNIOConvObj.NewGetLlElevObjN(this.ptCount);
        this.elevHandle = handle;

        fetchTrackDistance();
        // Export stays disabled until updateStatsText finds a readable buffer or a download
        // succeeds.
        UiHelper.setEnabledIfChanged(this.exportButton, false);
        // Any running download is stopped and its state reset before a new buffer replaces the one
        // it may be writing.
        JNIOmClient.StopGetLlListElev();
        JNIOmClient.ResetGetLlListElev(0);

        if(this.altMode == 0){
            if(!prepareTrackData(this.altMode))
                return;
            // In mode 0 the split box is disabled and shows the real point count rather than the
            // split count.
            UiHelper.setTextIfChanged(
                    this.splitCountEdit,
                    LangUtil.format("%d", this.pointCount)
            );
            updateStatsText(true);
            // Settings and save stay hidden when the page controls the map outside multi-window,
            // matching setFullscreen's layout.
            if(!this.controlMap || oFun.isMultiWindow(this)){
                UiHelper.setVisibilityIfChanged(this.altSettingsLayout, View.VISIBLE);
                UiHelper.setVisibilityIfChanged(this.saveButton, View.VISIBLE);
            }
            UiHelper.setVisibilityIfChanged(this.highlightLayout, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(this.saveLayout, View.VISIBLE);
            rebuildBitmap();
            return;
        }

        if(this.altMode == 1){
            // The old image is cleared so a stale profile is not shown while the download runs.
            this.profileImage.setImageDrawable(null);
            updateTipText();
        }

        this.mapTrack = new VcMapTrack();
        long[] outHandle = new long[1];
        // Builds a simplified profile track of ptCount points, optionally merged with track
        // points, and returns its buffer through outHandle. On failure the page shows an empty
        // image and resets the statistics text.
        if(!JNIOMapSrv.NewObjMapTrackProfileSimPoint(
                this.objId,
                outHandle,
                this.ptCount,
                this.totalDistance,
                this.rawDistCount,
                includePoints,
                this.mapTrack
        )){
            this.pointCount = 0;
            rebuildBitmap();
            updateStatsText(true);
            return;
        }

        this.elevHandle = outHandle[0];
        this.pointCount = this.mapTrack.nMtp;
        // Controls are hidden during the download and shown again only by onElevationFinished. The
        // download thread and the progress timer start after the buffer and pointCount are final.
        if(this.altMode == 1 || this.altMode == 3){
            // elevation data is downloaded in the background, progress shown by the timer
            JNIOmClient.ResetGetLlListElev(2);
            UiHelper.setVisibilityIfChanged(this.altSettingsLayout, View.GONE);
            UiHelper.setVisibilityIfChanged(this.saveButton, View.GONE);
            UiHelper.setVisibilityIfChanged(this.highlightLayout, View.GONE);
            UiHelper.setVisibilityIfChanged(this.saveLayout, View.GONE);
            startElevationThread();
            this.progressTimer.start(500L, 500L);
            return;
        }

        // Mode 2, the only remaining mode, loads altitudes synchronously, so stats and image
        // follow at once.
        reloadAltitudes(this.altMode);
        updateStatsText(true);
        rebuildBitmap();
    }

    /**
     * The global highlightTrackId holds the id of the highlight track, with 0 meaning none. A
     * non-zero id is deleted from the object tree with type 8.
     */
    void clearHighlight(){
        int selectedItem = MapGlobals.highlightTrackId;
        if(selectedItem == 0)
            return;
        JNIOMapSrv.DelObjItemInTree(selectedItem, 8);
    }

    /**
     * Mode 0 disables the split box and track-point switch and shows pointCount. Other modes
     * enable them and show splitCount.
     */
    public void updateSplitControls(){
        boolean enabled = this.altMode != 0;
        this.trackPointSwitch.setSliptEnable(enabled);
        this.trackPointLabel.setEnabled(enabled);
        UiHelper.setEnabledIfChanged(this.splitCountEdit, enabled);
        UiHelper.setTextIfChanged(
                this.splitCountEdit,
                LangUtil.format("%d", enabled ? this.splitCount : this.pointCount)
        );
    }

    /**
     * Fills the info line with the minimum, maximum and mean altitude over pointCount entries. The
     * ±100000 sentinels are replaced by the first point. Example: 100, 200, 300 gives min 100, max
     * 300, average 200. When no objects are returned the buttons are left unchanged and the
     * sentinels are formatted. Every call here passes finished true.
     */
    public void updateStatsText(boolean finished){
        double minAltitude = 100000.0;
        double maxAltitude = -100000.0;
        double avgAltitude = 0.0;
        VcGetLlElevObj[] objs = JNIOConvObj.GetLlElevObj(this.elevHandle, this.pointCount);
        if(objs != null){
            UiHelper.setEnabledIfChanged(this.altModeButton, true);
            UiHelper.setEnabledIfChanged(this.exportButton, true);
            for(int i = 0; i < this.pointCount; i++){
                double altitude = objs[i].dAltitude;
                if(altitude < minAltitude)
                    minAltitude = altitude;
                if(altitude > maxAltitude)
                    maxAltitude = altitude;
                avgAltitude += altitude;
            }
            avgAltitude /= (double)this.pointCount;
        }

        String text = finished
                ? LangUtil.fillPlaceholders(
                LangUtil.translate("\u6700\u4f4e\u70b9\uff1a%1\uff1b\u6700\u9ad8\u70b9\uff1a%2\uff1b\u5e73\u5747\u9ad8\u5ea6\uff1a%3\u3002"),
                JNIOCommon.MyFmtAltitudeTxt(minAltitude, -1),
                JNIOCommon.MyFmtAltitudeTxt(maxAltitude, -1),
                JNIOCommon.MyFmtAltitudeTxt(avgAltitude, -1)
        )
                : LangUtil.translate("\u5931\u8d25");
        UiHelper.setTextIfChanged(this.infoView, text);
    }

    /**
     * Mode 0 hides the tip, mode 2 appends a second line, and other modes show only the common
     * line. The text is set even when hidden, so it is ready when shown again.
     */
    public void updateTipText(){
        UiHelper.setVisibilityIfChanged(this.tipView, View.VISIBLE);
        String message = "";
        if(this.altMode == 2){
            message = LangUtil.translate("\u8bf7\u786e\u4fdd\u8f68\u8ff9\u5728\u5730\u56fe\u89c6\u91ce\u5185");
        }else if(this.altMode == 0){
            UiHelper.setVisibilityIfChanged(this.tipView, View.GONE);
        }
        String tip = LangUtil.translate("\u5206\u9694\u70b9\u4e2a\u6570\u4fee\u6539\u540e\u8981\u6309\u56de\u8f66\u952e\u751f\u6548") + "\n" + message;
        UiHelper.setTextIfChanged(this.tipView, tip);
    }

    /**
     * Converts the two image ratios into track distances natively and, if that succeeds, creates a
     * track covering that range. The new id is stored globally so clearHighlight can remove it on
     * the next drag.
     */
    void highlightDistRange(double startRatio, double endRatio){
        double[] distRound = new double[1];
        double[] distEnd = new double[1];
        if(JNIOCommon.GetHighlightDis(startRatio, endRatio, distRound, distEnd)){
            MapGlobals.highlightTrackId = JNIOMapSrv.NewTrackByDistRange(this.objId, distRound[0], distEnd[0]);
        }
    }

    public void reloadAltitudes(int altMode){
        // Replaces elevHandle with the buffer the native call returns for the given mode, reusing
        // the current handle and point count.
        this.elevHandle = JNIOm3d.GetAltListNew(this.objId, altMode, this.elevHandle, this.pointCount);
    }

    @Override
    public void onTick(Timer2 timer){
        VcGetLlElevCtrl ctrl = JNIOmClient.GetLlElevCtrl();
        if(ctrl != null && ctrl.iGetFlag != 0){
            String text = LangUtil.format(
                    "%s, %s: %d/%d",
                    LangUtil.translate("\u6b63\u5728\u4e0b\u8f7d\u9ad8\u7a0b\u6570\u636e"),
                    LangUtil.translate("\u8fdb\u5ea6"),
                    ctrl.iPtIndex + 1,
                    ctrl.iPtCnt
            );
            UiHelper.setTextIfChanged(this.infoView, text);
        }
    }

    @Override
    public void handleMessage(Message msg){
        onElevationFinished(msg.arg1, false);
    }

    @Override
    public void onSlipChanged(View view, boolean checked){
        // Turning highlighting on or off resets all touch positions so an earlier drag is not
        // reused as a range.
        if(view == this.highlightSwitch){
            this.highlightEnabled = checked;
            this.touchDownX = 0;
            this.touchMoveX = 0;
            this.touchX = 0;
            return;
        }
        if(view == this.fullscreenSwitch){
            // controlOnly false makes setFullscreen also reopen the page with its current state.
            setFullscreen(checked, false);
            return;
        }
        if(view == this.trackPointSwitch){
            reloadProfile();
            updateTipText();
        }
    }

    @Override
    public void onClick(View view){
        // Back, export, mode and save are told apart by identity. Any other view falls through to
        // the final return.
        if(view == this.backButton){
            finish();
            return;
        }
        if(view == this.exportButton){
            if(!checkTrackValid())
                return;
            String name = LangUtil.translate("\u5bfc\u51fa\u4e3aCSV");
            // Export also needs a VIP check that passes. A failed check leaves the page as it is.
            if(!oFun.checkVip(
                    this,
                    LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981VIP\u7528\u6237\u624d\u80fd\u652f\u6301'%1'\u529f\u80fd"), name),
                    1
            )){
                return;
            }
            exportCsv();
            return;
        }
        if(view == this.altModeButton){
            DialogInterface.OnClickListener clickListener = (dialog, which) -> {
                // Choice 2 is refused unless the map is in 3D mode 1, and the dialog stays open.
                if(JNIOMapSrv.GetI3DMode() != 1 && which == 2){
                    oFun.showMessage(
                            MapTrackProfileActivity.this,
                            null,
                            LangUtil.translate("\u8bf7\u5207\u6362\u81f33D\u6a21\u5f0f\u5e76\u786e\u4fdd\u5f53\u524d\u8f68\u8ff9\u5728\u5730\u56fe\u89c6\u91ce\u5185")
                    );
                    return;
                }
                // The tapped index becomes the mode. The label, buffer, tip and split controls are
                // refreshed in that order before the dialog closes.
                MapTrackProfileActivity.this.altMode = which;
                UiHelper.setTextIfChanged(
                        MapTrackProfileActivity.this.altModeButton,
                        MapTrackProfileActivity.this.altModeNames[MapTrackProfileActivity.this.altMode]
                );
                reloadProfile();
                updateTipText();
                updateSplitControls();
                dialog.dismiss();
            };
            oFun.showSingleChoiceDialog(
                    this,
                    this.altModeNames,
                    null,
                    this.altMode,
                    clickListener
            );
            return;
        }
        if(view != this.saveButton)
            return;
        if(!checkTrackValid())
            return;

        // The favourite title is a translated label followed by the server time formatted with the
        // pattern shown.
        String favTitle = LangUtil.translate("\u5256\u9762\u56fe")
                + DateUtil.formatDateTime(JNIOmClient.GetSrvTime(), "(mm_dd_hh_mi_ss)");
        boolean ret = JNIOMapSrv.SaveTrackProfileFav(
                this.elevHandle,
                this.pointCount,
                this.mapTrack.bRealLl,
                DataUtils.utf8Bytes(favTitle)
        );
        oFun.showToast(
                this,
                LangUtil.translate(ret ? "\u64cd\u4f5c\u6210\u529f" : "\u64cd\u4f5c\u5931\u8d25")
        );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        // Configuration.ORIENTATION_LANDSCAPE is 2, so any other value counts as portrait. The
        // image is rebuilt for the new width.
        this.portrait = newConfig.orientation != 2;
        rebuildBitmap();
        // In multi-window the dialog style is reapplied after 250 ms.
        new Handler().postDelayed(() -> {
            if(oFun.isMultiWindow(MapTrackProfileActivity.this)){
                oFun.setDialogStyle(MapTrackProfileActivity.this, !MapTrackProfileActivity.this.controlMap);
            }
        }, 250L);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Without usable extras the page closes before any view is created.
        if(!initBundleData()){
            finish();
            return;
        }
        oFun.setupWindow(this, 1);
        if(oFun.isTabletMode(this))
            oFun.setDialogStyle(this, !this.controlMap);
        // Finishing the previous instance here is how setFullscreen's reopened page replaces the
        // old one.
        if(activeInstance != null)
            activeInstance.finish();
        activeInstance = this;
        setContentView(LayoutIds.mapTrackProfile);
        this.toolbar = findViewById(ViewIds.toolbar);
        this.titleView = findViewById(ViewIds.textTitle);
        this.altModeLabel = findViewById(ViewIds.textAltMode);
        this.backButton = findViewById(ViewIds.btnBack);
        this.exportButton = findViewById(ViewIds.btnExport);
        this.saveButton = findViewById(ViewIds.btnSave);
        this.altModeButton = findViewById(ViewIds.btnAltMode);
        this.infoView = findViewById(ViewIds.textInfo);
        this.tipView = findViewById(ViewIds.textTip);
        this.profileImage = findViewById(ViewIds.imageProfile);
        this.profileImage.setOnTouchListener(this);
        this.highlightLabel = findViewById(ViewIds.textHighlight);
        this.trackPointSwitch = findViewById(ViewIds.slipTrackPoint);
        this.highlightSwitch = findViewById(ViewIds.slipHighlight);
        this.highlightLayout = findViewById(ViewIds.layoutHighlight);
        this.trackPointSwitch.setOnSlipChangedListener(this);
        this.highlightSwitch.setOnSlipChangedListener(this);
        this.mapActionLabel = findViewById(ViewIds.textMapAction);
        this.fullscreenSwitch = findViewById(ViewIds.slipFullscreen);
        this.saveLayout = findViewById(ViewIds.layoutSave);
        this.fullscreenSwitch.setOnSlipChangedListener(this);
        this.extraLayout = findViewById(ViewIds.layoutExtra);
        this.altSettingsLayout = findViewById(ViewIds.layoutAltSettings);
        this.splitSettingsLayout = findViewById(ViewIds.layoutSplitSettings);
        this.trackPointLabel = findViewById(ViewIds.textTrackPoint);
        this.splitLabel = findViewById(ViewIds.textSplit);
        this.splitCountEdit = findViewById(ViewIds.editSplitCount);
        initLabels();
        JNIOCommon.InitMpi();
        UiHelper.setVisibilityIfChanged(this.exportButton, View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.saveButton.setOnClickListener(this);
        this.exportButton.setOnClickListener(this);
        this.altModeButton.setOnClickListener(this);
        UiHelper.setEnabledIfChanged(this.exportButton, false);
        // The default altitude source depends on whether the map is in 3D mode 1. A reopened page
        // overrides it below.
        if(JNIOMapSrv.GetI3DMode() == 1){
            this.altMode = 2;
        }else{
            this.altMode = 1;
        }
        this.totalDistance = 0L;
        this.rawDistCount = 0;
        this.splitCount = 200;
        UiHelper.setTextIfChanged(
                this.splitCountEdit,
                LangUtil.format("%d", this.pointCount)
        );
        // Only IME_ACTION_DONE (6) and IME_ACTION_UNSPECIFIED (0) apply the count. Values outside
        // 2..10000 restore the last accepted splitCount, show a message and return false. Accepted
        // values rebuild the profile.
        this.splitCountEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> {
            int count;
            if(actionId != 6 && actionId != 0)
                return false;
            count = JNIOCommon.atoi(UiHelper.getEditTextText(MapTrackProfileActivity.this.splitCountEdit));
            if(count < 2 || count > 10000){
                UiHelper.setTextIfChanged(
                        MapTrackProfileActivity.this.splitCountEdit,
                        LangUtil.format("%d", MapTrackProfileActivity.this.splitCount)
                );
                oFun.showMessage(
                        MapTrackProfileActivity.this,
                        null,
                        LangUtil.translate("\u5206\u9694\u70b9\u4e2a\u6570\u5fc5\u987b\u5728[2-10000]\u4e4b\u95f4")
                );
                return false;
            }
            MapTrackProfileActivity.this.splitCount = count;
            UiHelper.setTextIfChanged(
                    MapTrackProfileActivity.this.splitCountEdit,
                    LangUtil.format("%d", count)
            );
            reloadProfile();
            oFun.showMessage(
                    MapTrackProfileActivity.this,
                    null,
                    LangUtil.fillPlaceholders(LangUtil.withLong("\u5206\u9694\u70b9\u4e2a\u6570\u4fee\u6539\u4e3a%1\u4e2a", count), count)
            );
            return true;
        });
        // The timer runs from creation, but onTick writes only while a download is flagged.
        this.progressTimer.start(500L, 500L);
        // Centres the map on the object, using real or displayed coordinates to match the current
        // map type.
        VcLatLngLv latLng = new VcLatLngLv();
        boolean realLl = JNIOMapSrv.IsMapTypeIsReal();
        JNIOMapSrv.GetObjItemLlGo(this.objId, latLng, realLl);
        oFun.locateObject(latLng, JNIOm3d.GetObjItemMap3dView(this.objId, null), realLl);
        fetchTrackDistance();
        // restore the state passed when the activity was reopened
        if(this.savedPtCnt != 0){
            UiHelper.setTextIfChanged(
                    this.splitCountEdit,
                    LangUtil.format("%d", this.savedPtCnt)
            );
            this.splitCount = this.savedPtCnt;
            if(this.includeTrackPoint){
                this.trackPointSwitch.setCheck(true);
            }
            if(this.controlMap){
                this.fullscreenSwitch.setCheck(true);
                setFullscreen(true, true);
            }
            if(this.highlightEnabled){
                this.highlightSwitch.setCheck(true);
            }
            this.altMode = this.savedSelIndex;
        }
        UiHelper.setTextIfChanged(this.altModeButton, this.altModeNames[this.altMode]);
        // The mode label must be set before reloadProfile, and the tip and split controls read the
        // mode it leaves.
        reloadProfile();
        updateTipText();
        updateSplitControls();
    }

    @Override
    protected void onDestroy(){
        // Stopping the timer and the download here means onTick no longer writes to views once the
        // page is destroyed.
        this.progressTimer.stop();
        JNIOmClient.StopGetLlListElev();
        JNIOmClient.ResetGetLlListElev(0);
        if(activeInstance == this)
            activeInstance = null;
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent){
        int action = motionEvent.getAction();
        switch(action & 255){
            case MotionEvent.ACTION_MOVE:
                this.touchX = (int)motionEvent.getX();
                if(this.highlightEnabled){
                    this.touchMoveX = (int)motionEvent.getX();
                    break;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                view.getParent().requestDisallowInterceptTouchEvent(true);
                this.touchX = (int)motionEvent.getX();
                this.touchDownX = (int)motionEvent.getX();
                this.touchMoveX = 0;
                break;
            case MotionEvent.ACTION_UP:
                view.getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        if(this.highlightEnabled){
            if(this.touchMoveX != 0){
                redrawProfile(true);
            }
        }else{
            redrawProfile(true);
        }
        return true;
    }

    /**
     * Returns false when there are no extras or the object id is 0, and onCreate then closes the
     * page. The keys must match those written in setFullscreen, spelling included.
     */
    boolean initBundleData(){
        Bundle bundle = getIntent().getExtras();
        if(bundle == null){
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        this.objId = bundle.getInt("idObj");
        this.objName = bundle.getString("strObjName", "");
        if(this.objId == 0){
            AppLog.logDetail(this, "InitBundleData idObj == 0");
            return false;
        }

        this.controlMap = bundle.getBoolean("bControlMap");
        this.highlightEnabled = bundle.getBoolean("bHighlght");
        this.includeTrackPoint = bundle.getBoolean("bIncludeTrackPoint");
        this.savedPtCnt = bundle.getInt("iProPtCnt");
        this.savedSelIndex = bundle.getInt("iSelIndex");
        return true;
    }
    void initLabels(){
        UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("\u8f68\u8ff9\u5256\u9762\u56fe"));
        UiHelper.setTextIfChanged(this.altModeLabel, LangUtil.translate("\u6d77\u62d4\u83b7\u53d6\u65b9\u5f0f"));
        UiHelper.setTextIfChanged(this.splitLabel, LangUtil.translate("\u5206\u9694\u70b9"));
        UiHelper.setTextIfChanged(this.trackPointLabel, LangUtil.translate("\u542b\u8f68\u8ff9\u70b9"));
        UiHelper.setTextIfChanged(this.saveButton, LangUtil.translate("\u6dfb\u52a0\u5230\u6536\u85cf\u5939"));
        UiHelper.setTextIfChanged(this.mapActionLabel, LangUtil.translate("\u64cd\u4f5c\u5730\u56fe"));
        UiHelper.setTextIfChanged(this.highlightLabel, LangUtil.translate("\u9ad8\u4eae\u6a21\u5f0f"));
        UiHelper.setTextIfChanged(this.exportButton, LangUtil.translate("\u8f93\u51faCSV"));
        UiHelper.setTextIfChanged(this.infoView, "");
    }

    /**
     * controlOnly true only adjusts the window and layout, as on restore. False also brings the
     * map activity to the front and, 250 ms later, reopens this page from the main activity with
     * the current state. The new page's onCreate finishes this one.
     */
    void setFullscreen(boolean fullscreen, boolean controlOnly){
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // FLAG_NOT_TOUCH_MODAL | FLAG_WATCH_OUTSIDE_TOUCH
        if(fullscreen){
            layoutParams.flags |= 0x40020;
        }else{
            layoutParams.flags &= -262177;
        }
        // Tapping outside closes the page only when it is not fullscreen.
        setFinishOnTouchOutside(!fullscreen);
        if(!controlOnly){
            // bring the map to front, then reopen this page on top of it with the current state
            Intent intent = new Intent(this, aldadorMapActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            new Handler().postDelayed(() -> {
                Bundle bundle = new Bundle();
                bundle.putInt("idObj", MapTrackProfileActivity.this.objId);
                bundle.putBoolean("bControlMap", fullscreen);
                bundle.putBoolean("bHighlght", MapTrackProfileActivity.this.highlightEnabled);
                bundle.putBoolean("bIncludeTrackPoint", MapTrackProfileActivity.this.trackPointSwitch.isChecked());
                // The saved split count is parsed from the edit box, so an entered value is
                // carried over even if Enter was never pressed.
                bundle.putInt(
                        "iProPtCnt",
                        JNIOCommon.atoi(UiHelper.getEditTextText(MapTrackProfileActivity.this.splitCountEdit))
                );
                bundle.putInt("iSelIndex", MapTrackProfileActivity.this.altMode);
                UiHelper.startActivityForDefaultResult(
                        ActivityHolder.mainActivity,
                        MapTrackProfileActivity.class,
                        bundle
                );
            }, 250L);
        }
        if(!oFun.isTabletMode(this)){
            // On phones, fullscreen hides the settings, info and toolbar unless in multi-window.
            int visibility = oFun.isMultiWindow(this) || !fullscreen
                    ? View.VISIBLE
                    : View.GONE;
            UiHelper.setVisibilityIfChanged(this.altSettingsLayout, visibility);
            UiHelper.setVisibilityIfChanged(this.extraLayout, visibility);
            UiHelper.setVisibilityIfChanged(this.splitSettingsLayout, visibility);
            UiHelper.setVisibilityIfChanged(this.infoView, visibility);
            UiHelper.setVisibilityIfChanged(this.toolbar, visibility);
            if(!oFun.isMultiWindow(this)){
                // Outside multi-window, fullscreen locks portrait when the map is in landscape,
                // except on API 26. Otherwise orientation is left free.
                setRequestedOrientation(
                        fullscreen
                                && Build.VERSION.SDK_INT != 26
                                && !aldadorMapActivity.isPortrait
                                ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                                : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                );
            }
            new Handler().postDelayed(() -> oFun.setFullscreenLayout(MapTrackProfileActivity.this, fullscreen), 200L);
        }
        // All flag changes above are applied to the window only here.
        window.setAttributes(layoutParams);
    }

    /**
     * Renders the base profile image natively from the current buffer, then draws the cursor
     * without touching the map. Mode 3 first calls prepareTrackData, which in that mode only
     * refreshes altType and checks that the track has points.
     */
    void rebuildBitmap(){
        boolean useDigest = this.altMode == 3;
        if(useDigest)
            prepareTrackData(this.altMode);

        int[] screenSize = oFun.getScreenSize(this);
        int screenSize2 = (this.portrait
                ? Math.min(screenSize[0], screenSize[1])
                : Math.max(screenSize[0], screenSize[1])) - oFun.dpToPx(this, 32.0f);

        int imageWidth = screenSize2;
        if(oFun.isTabletMode(this) || (oFun.isMultiWindow(this) && this.controlMap)){
            imageWidth = oFun.getWindowWidth(this);
        }

        // Height is two thirds of the width with integer division. Example: 984 / 3 = 328, times 2
        // = 656.
        int imageHeight = imageWidth / 3 * 2;
        boolean includeTrackPoint = this.trackPointSwitch.isChecked();
        if(!checkTrackValid()){
            return;
        }
        JNIOCommon.MakeBaseImg(
                this.mapTrack,
                this.elevHandle,
                this.pointCount,
                this.totalDistance,
                this.rawDistCount,
                imageWidth,
                imageHeight,
                this.altMode,
                includeTrackPoint,
                this.objId,
                oFun.getDrawScale(this)
        );
        redrawProfile(false);
    }

    /**
     * Finishes a download in two steps. The worker thread only posts the flag, and the handler
     * call stops the timer, shows the result, restores the controls hidden by reloadProfile and,
     * on success, refreshes stats and image and enables export.
     */
    void onElevationFinished(int success, boolean fromThread){
        if(fromThread){
            this.messageHandler.sendMessage(success, 0);
            return;
        }

        this.progressTimer.stop();
        String text = LangUtil.translate(success != 0 ? "\u5b8c\u6210" : "\u5931\u8d25");
        UiHelper.setTextIfChanged(this.infoView, text);
        if(success != 0)
            updateStatsText(true);
        if(!this.controlMap || oFun.isMultiWindow(this)){
            UiHelper.setVisibilityIfChanged(this.altSettingsLayout, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(this.saveButton, View.VISIBLE);
        }
        UiHelper.setVisibilityIfChanged(this.highlightLayout, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(this.saveLayout, View.VISIBLE);
        if(success != 0){
            rebuildBitmap();
            UiHelper.setEnabledIfChanged(this.exportButton, true);
        }
    }

    void exportCsv(){
        // Runs after the user picks a location, then encodes the current buffer as CSV into the
        // chosen folder and reports the outcome.
        StringPairCallback callback = (saveFolder, saveName) -> {
            boolean success = JNIOCommon.TrackProfileCsvEncode(
                    saveFolder,
                    ErrorCodes.mapFileTag,
                    this.elevHandle,
                    this.pointCount,
                    this.mapTrack.bRealLl
            );
            oFun.showToast(
                    MapTrackProfileActivity.this,
                    LangUtil.translate(success ? "\u64cd\u4f5c\u6210\u529f" : "\u4fdd\u5b58\u6587\u4ef6\u5931\u8d25")
            );
        };
        // The suggested file name is the object name, an underscore and a translated label, with
        // extension csv.
        InputDialogHelper.showSaveFileDialog(
                this,
                LangUtil.format("%s_%s", this.objName, LangUtil.translate("\u8f68\u8ff9\u5256\u9762\u56fe\u4fe1\u606f")),
                "csv",
                callback
        );
    }

    /**
     * Runs on the worker thread and fills elevHandle natively with elevations for pointCount
     * points. If the native control has its exit flag set, nothing is reported, so a download
     * stopped by reloadProfile or onDestroy does not post a result.
     */
    void loadElevationData(){
        boolean result = false;
        boolean realLl = this.mapTrack.bRealLl != 0;
        if(JNIOmClient.StartGetLlListElev(this.elevHandle, this.pointCount, true, realLl)){
            result = true;
        }
        VcGetLlElevCtrl ctrl = JNIOmClient.GetLlElevCtrl();
        if(ctrl == null || ctrl.iExitFlag != 0)
            return;
        onElevationFinished(result ? 1 : 0, true);
    }
}
