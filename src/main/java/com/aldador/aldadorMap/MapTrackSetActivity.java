/*
 * Edits one map track object, chosen by an id in the launching intent: its name, comment, folder,
 * display levels, overlay order, name position, click behaviour, track class, up to four custom
 * style lists and two custom data values. From this screen the track can also be saved, deleted,
 * shared or passed to other screens. onCreate reads the intent through initBundleData, binds the
 * views, loads the native track with loadObjInfo, fetches the advanced-attribute template, fills
 * the widgets, then runs refreshStyles and refreshCustomTexts. Edits stay in the track snapshot
 * and the selection fields until saveTrack packs them into attribute objects and writes them
 * either through the CompFavorite tree or through the local save path. Sub-screens report back
 * through onActivityResult, which patches those same fields; describeTrack is a standalone static
 * summary builder.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.IntPairCallback;
import com.aldador.aldadorLib.StatusBarToolbar;
import com.aldador.aldadorLib.LangUtil;

/**
 * The activity is its own click, checked-change and focus listener, so onClick and
 * onCheckedChanged tell views apart by comparing references with the bound fields rather than by
 * view id.
 */
public class MapTrackSetActivity extends ImmersiveBaseActivity implements
        View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        View.OnFocusChangeListener {
    StatusBarToolbar toolbar;
    TextView tvTitle;
    /**
     * tvSave, btnSave and btnSaveAndReturn all reach the same save branch in onClick; only the
     * finish behaviour after the save-done dialog differs for btnSave.
     */
    TextView tvSave;
    Button btnSave;
    TextView tvName;
    EditText etName;
    TextView tvCommentLabel;
    ImageView ivTemplate;
    ImageView ivEditComment;
    ImageView ivAttach;
    EditText etComment;
    TextView tvFolderLabel;
    TextView tvFolderName;
    LinearLayout layoutShowName;
    TextView tvNamePosLabel;
    Button btnNamePos;
    LinearLayout layoutNamePos;
    TextView tvShowLevelLabel;
    Button btnShowLevel;
    TextView tvAttr;
    Button btnTrackAttr;
    TextView tvTrackClass;
    Button btnStyle0;
    LinearLayout layoutStyle1;
    Button btnStyle1;
    TextView tvStyleName1;
    LinearLayout layoutStyle2;
    Button btnStyle2;
    TextView tvStyleName2;
    LinearLayout layoutStyle3;
    Button btnStyle3;
    TextView tvStyleName3;
    LinearLayout layoutStyle4;
    Button btnStyle4;
    TextView tvStyleName4;
    LinearLayout layoutData1;
    Button btnData1;
    TextView tvData1;
    LinearLayout layoutData2;
    Button btnData2;
    TextView tvData2;
    LinearLayout layoutOverlay;
    TextView tvOverlayLabel;
    /**
     * Set to null in onCreate when the overlay row is hidden; saveTrack tests it for null to
     * decide whether to send a real overlay level or DRAW_OVERLAY_KEEP.
     */
    Button btnOverlay;
    LinearLayout layoutExtra;
    TextView tvClickEventLabel;
    Button btnClickEvent;
    CheckBox cbEditable;
    CheckBox cbShowName;
    CheckBox cbClose;
    Button btnSignature;
    Button btnDeleteSignature;
    Button btnSaveTrack;
    Button btnShareSms;
    Button btnSaveAndReturn;
    Button btnDelete;
    Button btnAdvance;
    Button btnPublish;
    Button btnSet3d;
    Button btnPlayAnim;
    /**
     * Shown only when getObjItemHideInfo reports that the object or its folder is hidden;
     * otherwise it keeps its layout visibility.
     */
    TextView tvHidden;
    Button btnQrCode;
    Button btnCustomView;
    ImageView ivFileOpen;
    /**
     * Its visibility mirrors mainActivity.panelFlags[1], which ivToggle flips and onCreate reads
     * back, so the expanded or collapsed state carries over to the next instance of this screen.
     */
    LinearLayout layoutToggle;
    ImageView ivToggle;
    LinearLayout layoutUnused;
    TextView tvShare;
    TextView tvAddFavorite;
    TextView tvQrShare;
    TextView tvDelete;
    TextView tvAdvanced;
    TextView tvAnimation;
    TextView tvMoveOnMap;
    TextView tvShowSignature;
    TextView tvDeleteSignature;
    LinearLayout layoutMacDetail2;
    LinearLayout layoutMacDetail;

    /**
     * Request codes that onActivityResult branches on; they must stay distinct from each other.
     * requestFavoriteEdit is only handed to startFavoriteEdit, and no branch below reads its
     * result.
     */
    public final int requestFavoriteEdit = 201;
    public final int requestGroupSelect = 202;
    public final int requestTrackAttr = 1001;
    public final int requestDraw = 1002;
    public final int requestCommentTemplate = 104; // 正文模版
    public final int requestWebEdit = 105;
    public final int request3dView = 108; // 3D视图

    /**
     * Passed as Set3dViewActivity.typeKey so the 3D view screen knows which kind of object it is
     * configuring.
     */
    final String trackType = "track";
    /**
     * Object-type code passed to the native layer wherever a type is required: overlay names,
     * GetObjItemObjSign, CK_GET_OVERLAY_VALUE, showSaveError, DelObjItemInTree and the
     * delete-confirmation text.
     */
    final int trackObjType = 8;

    /**
     * Must be nonzero; initBundleData rejects 0. saveTrack replaces it first with the chosen
     * parent and then with the id the native save returns, so finishWithIds later reports the
     * saved id.
     */
    int objId;
    /**
     * Folder the track is saved into. loadObjInfo fills it from the object tree, or from
     * AppSettings.trackGroupId when a recording just stopped; the folder picker result can
     * overwrite it.
     */
    int groupId = 0;
    boolean returnSaveId = false;
    boolean returnDelId = false;
    boolean showHtml = false;

    /**
     * Native snapshot of the track, loaded by loadObjInfo and null until then. Unsaved edits (line
     * draw attributes, custom data, levels, 3D settings, signature id) are written straight into
     * it and read back by saveTrack.
     */
    VcMapTrack track = null;
    /**
     * Extended strings read in onCreate before refreshStyles, which reads its pstrCustomType
     * fields; saveTrack updates it through SetMapTrackExtStr1 before attaching it to the save
     * payload.
     */
    VcMapTrackExtStr extStr;
    /**
     * Never null after onCreate; if the native pointer is 0 or the conversion fails, an empty
     * VcMapTrackAdvAttr is used, which leaves every optional style and data row disabled.
     */
    VcMapTrackAdvAttr advAttr;
    /**
     * True when the screen was opened as recording stopped; saving or deleting then also calls
     * SetRecordTrackFlag and updates the main activity's record state.
     */
    boolean recordStop; // 结束记录
    /**
     * Attachment paths taken from the comment text by updateTelIconVisibility; ivAttach opens them
     * only when the array is non-null and non-empty.
     */
    String[] filePaths = null;
    /**
     * Ellipse and circle display attributes. loadObjInfo reads them from the object buffer, the
     * track attribute screen replaces them, and saveTrack sends them as showAttr.
     */
    VcMapTrackShowTypeAttr showTypeAttr = new VcMapTrackShowTypeAttr();
    /**
     * Set only when the user accepts the missing-record-folder prompt in loadObjInfo; the next
     * folder picker result is then also stored as the recording folder through
     * AppSettings.saveRecordGroup.
     */
    boolean pendingGroupSelect = false;

    /**
     * overlayIdx is a zero-based index into these names, while the stored level is one-based:
     * saveTrack sends overlayIdx + 1 and onCreate loads the stored value minus 1.
     */
    final String overlayNames[] = oFun.getOverlayLevelNames(trackObjType);
    int overlayIdx = 0;
    /**
     * The three name positions are head, middle and tail. The stored bShowName is 0 for hidden,
     * otherwise index + 1, so middle is saved as 2.
     */
    final String showNameOptions[] = new String[]{
            LangUtil.translate("显示在头部"), LangUtil.translate("显示在中间"), LangUtil.translate("显示在尾部")};
    int showNameIdx = 0;
    /**
     * clickEventIdx indexes this array and is stored unchanged as bClickEvent. Index 1 is the
     * no-response option, which turning on editable mode resets to 0.
     */
    String[] clickEventNames = new String[]{
            LangUtil.translate("默认"), LangUtil.translate("不响应事件"),
            LangUtil.translate("仅显示备注模板"), LangUtil.translate("仅显示轨迹信息")};
    int clickEventIdx = 0;
    /**
     * Distance-marker settings copied out of track.mtd in onCreate, sent to SetTrackAttrActivity
     * and refreshed from its result. saveTrack writes them into the unique attributes.
     */
    int addDistStart = 0;
    int addDistDire = 0;

    /**
     * Each node pairs a name list with a selected valueIndex. styleSel0 is the track class, saved
     * as iTrackType; styleSel1 to styleChoice4 are the custom style lists, saved as iCustomType1
     * to iCustomType4.
     */
    TreeNode styleSel0 = new TreeNode();
    TreeNode styleSel1 = new TreeNode();
    TreeNode styleSel2 = new TreeNode();
    TreeNode styleSel3 = new TreeNode();
    TreeNode styleChoice4 = new TreeNode();




    /**
     * Builds a newline-separated summary: start, end and total time, distance, point count,
     * average and top speed, altitude range and climb/descent when either value is positive, and
     * elevation when nonzero. Returns "" when the track cannot be fetched and null when its detail
     * cannot be fetched.
     */
    public static String describeTrack(int idObj) {
        // The object lock is held only around the track fetch and released before the detail
        // query.
        JNIOMapSrv.LockObj(true);
        VcMapTrack track = JNIOMapSrv.GetObjMapTrack(idObj, false);
        JNIOMapSrv.UnLockObj(true);
        if (track == null) return "";

        MapTrackDetail detail = JNIOMapSrv.GetObjMapTrackDetail(idObj);
        if (detail == null) return null;
        String s = "";
        {
            //起始时间
            String strTime = LangUtil.translate("无");
            // A start time of 0 or below counts as absent and shows the translated "none" text
            // instead of a formatted date.
            if (detail.tStart > 0)
                strTime = DateUtil.formatDateTime(detail.tStart, "yyyy-mm-dd hh:mi");
            s += LangUtil.format("%s : %s", LangUtil.translate("起始时间"), strTime);
        }
        {
            //终止时间
            String str = LangUtil.translate("无");
            if (detail.tEnd > 0)
                str = DateUtil.formatDateTime(detail.tEnd, "yyyy-mm-dd hh:mi");
            // Every entry after the first starts with a newline, so the result has no leading or
            // trailing line break.
            s += LangUtil.format("\n%s : %s", LangUtil.translate("终止时间"), str);
        }
        {
            //总时间
            String str = LangUtil.translate("无");
            // Duration is shown only when end minus start is positive; e.g. tStart 1000 and tEnd
            // 4600 give a span of 3600 passed to formatTimeSpan, while equal or reversed times
            // show "none".
            if (detail.tEnd - detail.tStart > 0)
                str = ActivityHolder.formatTimeSpan(detail.tEnd - detail.tStart);
            s += LangUtil.format("\n%s : %s", LangUtil.translate("总时间"), str);
        }
        {
            //总里程
            String str = JNIOCommon.MyFmtLengthTxt(detail.fTotalDist, -1);
            // -1 is passed as the second argument to every MyFmt formatter in this summary.
            s += LangUtil.format("\n%s : %s", LangUtil.translate("总里程"), str);
        }
        {
            //轨迹点
            String str = String.valueOf(detail.iTotalPoint);
            s += LangUtil.format("\n%s : %s", LangUtil.translate("轨迹点"), str);
        }
        {
            //平均速度
            String str = JNIOCommon.MyFmtSpeedTxt(detail.iAgvSpeed, -1);
            s += LangUtil.format("\n%s : %s", LangUtil.translate("平均速度"), str);
        }
        {
            //最高速度
            String str = JNIOCommon.MyFmtSpeedTxt(detail.iMaxSpeed, -1);
            s += LangUtil.format("\n%s : %s", LangUtil.translate("最高速度"), str);
        }
        // The altitude range appears only when at least one bound is positive; if both are 0 or
        // negative the line is left out entirely.
        if (detail.iMinAltitude > 0 || detail.iMaxAltitude > 0) {
            {
                //海拔范围
                String str = LangUtil.format("%s - %s",
                        JNIOCommon.MyFmtAltitudeTxt(detail.iMinAltitude, -1),
                        JNIOCommon.MyFmtAltitudeTxt(detail.iMaxAltitude, -1));
                s += LangUtil.format("\n%s : %s", LangUtil.translate("海拔范围"), str);
            }
        }
        // Climb and descent are printed together as one "up - down" pair, and only when either one
        // is positive.
        if (detail.iUpAlti > 0 || detail.iDownAlti > 0) {
            {
                //爬升/下降
                String str = LangUtil.format("%s - %s",
                        JNIOCommon.MyFmtAltitudeTxt(detail.iUpAlti, -1),
                        JNIOCommon.MyFmtAltitudeTxt(detail.iDownAlti, -1));
                s += LangUtil.format("\n%s/%s: %s", LangUtil.translate("爬升"),
                        LangUtil.translate("下降"), str);
            }
        }
        // Elevation is formatted with %g, so for example 12.5 prints as 12.5000 under Java's
        // default precision of six significant digits.
        if (track.fElevation != 0) {
            //标高
            s += LangUtil.format("\n%s: %g", LangUtil.translate("标高"), track.fElevation);
        }
        return s;
    }

    /**
     * Applies translated labels to the static views; must run after the views are bound in
     * onCreate. It also always hides the SMS share button, whatever the layout declares.
     */
    void initTexts() {
        UiHelper.setTextIfChanged(tvSave, LangUtil.translate("保存"));
        UiHelper.setTextIfChanged(tvName, LangUtil.translate("名称"));
        UiHelper.setTextIfChanged(tvCommentLabel, LangUtil.translate("备注"));
        // The folder label uses translateWithArg with a context argument rather than a plain
        // translate.
        UiHelper.setTextIfChanged(tvFolderLabel, LangUtil.translateWithArg("奥维对象", "文件夹"));
        UiHelper.setTextIfChanged(tvAttr, LangUtil.translate("属性"));
        UiHelper.setTextIfChanged(tvTrackClass, LangUtil.translate("轨迹类别"));
        UiHelper.setTextIfChanged(btnTrackAttr, LangUtil.translate("设置轨迹属性"));
        UiHelper.setTextIfChanged(tvOverlayLabel, LangUtil.translate("叠放层次"));
        UiHelper.setTextIfChanged(tvShowLevelLabel, LangUtil.translate("显示级别"));
        UiHelper.setTextIfChanged(cbEditable,LangUtil.translate("可编辑状态"));
        UiHelper.setTextIfChanged(cbShowName,LangUtil.translate("显示名称"));
        UiHelper.setTextIfChanged(cbClose,LangUtil.translate("闭合"));
        UiHelper.setTextIfChanged(tvShowSignature, LangUtil.translate("显示签名"));
        UiHelper.setTextIfChanged(tvDeleteSignature, LangUtil.translate("删除签名"));
        UiHelper.setTextIfChanged(tvAddFavorite, LangUtil.translate("添加到收藏夹"));
        UiHelper.setTextIfChanged(tvDelete, LangUtil.translate("删除"));
        UiHelper.setTextIfChanged(btnShareSms, LangUtil.translate("短信分享"));
        UiHelper.setTextIfChanged(tvShare,LangUtil.translate("分享"));
        UiHelper.setTextIfChanged(tvQrShare,LangUtil.translate("二维码分享"));
        UiHelper.setTextIfChanged(tvMoveOnMap,LangUtil.translate("在地图上移动对象"));
        UiHelper.setTextIfChanged(tvAdvanced, LangUtil.translate("高级"));
        UiHelper.setTextIfChanged(btnPublish, LangUtil.translate("发布"));
        UiHelper.setTextIfChanged(tvAnimation, LangUtil.translate("轨迹游览动画"));
        UiHelper.setVisibilityIfChanged(btnShareSms, View.GONE);
        UiHelper.setTextIfChanged(tvNamePosLabel, LangUtil.translate("名称显示位置"));
        etName.setHint(LangUtil.translate("请输入"));
        etComment.setHint(LangUtil.translate("请输入"));
        UiHelper.setTextIfChanged(tvClickEventLabel, LangUtil.translate("点击事件"));
    }

    /**
     * Used by both the toolbar navigation and the back key; it only finishes, so unsaved edits are
     * dropped without a prompt.
     */
    public void closeActivity() {
        finish();
    }

    /**
     * Validates the form, then builds common, unique and extended attribute objects from the
     * widgets and the track snapshot and writes them. With check true it only validates: the
     * CompFavorite path returns before writing, and the local path passes check through to the
     * group and save calls. Returns true on success.
     */
    public boolean saveTrack(boolean check) {
        String edTrackName, edComment;

        edTrackName = UiHelper.getEditTextText(etName);
        edComment = UiHelper.getEditTextText(etComment);

        // Limits are checked on UTF-8 byte length, not on character count, so a CJK character
        // costs three bytes toward MAX_NAME_LEN or MAX_COMMENT_LEN.
        byte[] name = DataUtils.utf8Bytes(edTrackName);
        byte[] comment = DataUtils.utf8Bytes(edComment);
        if (name == null || comment == null) {
            oFun.showErrorMessage(this, LangUtil.translate("未知错误"));
            return false;
        }

        // The byte length must be strictly below the limit; reaching it exactly is already
        // rejected.
        if (name.length >= JNIODef.MAX_NAME_LEN()) {
            MapFunctions.showCharLimitToast(this, LangUtil.translate("名称"), JNIODef.MAX_NAME_LEN(), name.length);
            return false;
        }
        if (comment.length >= JNIODef.MAX_COMMENT_LEN()) {
            MapFunctions.showCharLimitToast(this, LangUtil.translate("备注"), JNIODef.MAX_COMMENT_LEN(), comment.length);
            return false;
        }

        // Show levels are read from the track snapshot, which the show-level dialog updates, so a
        // max below the min is caught here before any write happens.
        if (!JNIOMapSrvFunc.CheckObjShowLevel(track.iShowLevel, track.iShowLevelMax)) {
            oFun.showMessageDialog(this, null,
                    "最大显示级别不能小于最小显示级别");
            return false;
        }

        // When the overlay row was hidden in onCreate, btnOverlay is null and the existing level
        // is kept; otherwise the zero-based index becomes one-based, so the first entry is sent as
        // 1.
        int iOverlayIdx = JNIODef.DRAW_OVERLAY_KEEP();
        if (btnOverlay != null) {
            iOverlayIdx = overlayIdx + 1;
        }

        VcMapObjCommonAttr cmnAttr = new VcMapObjCommonAttr();
        cmnAttr.strName = edTrackName;
        cmnAttr.strComment = edComment;
        cmnAttr.iShowLevel = track.iShowLevel;
        cmnAttr.iShowLevelMax = track.iShowLevelMax;
        cmnAttr.bEditMode = (byte) (cbEditable.isChecked() ? 1 : 0);
        cmnAttr.iOverlayIdx = iOverlayIdx;
        cmnAttr.mov3d = track.mov3d;

        VcMapTrackUniqueAttr unqAttr = new VcMapTrackUniqueAttr();
        unqAttr.iTrackType = styleSel0.valueIndex;
        // Name visibility and position share one byte: unchecked gives 0, checked with the tail
        // position (index 2) gives 3.
        unqAttr.bShowName = (byte) (cbShowName.isChecked() ? (showNameIdx + 1) : 0);
        unqAttr.bClose = (byte) (cbClose.isChecked() ? 1 : 0);
        // Line drawing attributes come from track.mtd, which onActivityResult replaces after the
        // attribute screen and onStyleClick patches from a linked track class.
        unqAttr.iLineWidth = track.mtd.iLineWidth;
        unqAttr.iLineAlpha = track.mtd.iLineAlpha;
        unqAttr.iCircleWidth = track.mtd.iCircleWidth;
        unqAttr.dwLineClr = track.mtd.dwLineClr;
        unqAttr.dwCircleClr = track.mtd.dwCircleClr;
        unqAttr.iShowType = track.mtd.iShowType;
        unqAttr.iLineType = track.mtd.iLineType;
        // The click-event index is narrowed to a byte; it is always in the range 0 to 3, which
        // fits.
        unqAttr.bClickEvent = (byte) clickEventIdx;
        unqAttr.iAddDistStart = addDistStart;
        unqAttr.bAddDistDire = (byte) addDistDire;

        VcMapTrackCustomAttr stCusAttr = new VcMapTrackCustomAttr();
        stCusAttr.iCustomType1 = styleSel1.valueIndex;
        stCusAttr.iCustomType2 = styleSel2.valueIndex;
        stCusAttr.iCustomType3 = styleSel3.valueIndex;
        stCusAttr.iCustomType4 = styleChoice4.valueIndex;
        stCusAttr.dwCustom1 = track.dwCustom1;
        stCusAttr.dwCustom2 = track.dwCustom2;

        VcMapTrackExtAttr stExtAttr = new VcMapTrackExtAttr();
        stExtAttr.cusAttr = stCusAttr;
        // Writes the current class and custom style selections into extStr (and uses advAttr)
        // before it is attached, so the saved extended strings match the chosen indices.
        JNIOCommon.SetMapTrackExtStr1(extStr, advAttr, styleSel0.valueIndex,
                stCusAttr.iCustomType1, stCusAttr.iCustomType2, stCusAttr.iCustomType3, stCusAttr.iCustomType4);
        stExtAttr.extStr = extStr;
        stExtAttr.showAttr = showTypeAttr;

        unqAttr.extAttr = stExtAttr;

        // Objects in the CompFavorite tree are saved with JNICompFavo and skip folder selection
        // and group checks entirely; a result of 0 means success, and any other value is shown as
        // an error code.
        if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(groupId, true)) {
            if (check) return true;

            int rst = JNICompFavo.SetObjMapTrackInfo(objId, groupId, cmnAttr, unqAttr);
            if (rst == 0) {
                return true;
            } else {
                oFun.showErrorCode(this, rst);
                return false;
            }
        }
        // A return of 0 from chooseSaveGroup aborts the save. Any other value is assigned to objId
        // before the real save group is resolved.
        int iParent = oFun.chooseSaveGroup(this, objId, groupId);
        if (iParent == 0)
            return false;
        objId = iParent;
        // Resolves the group the object will actually be stored in; check is passed through so a
        // validation-only call does not commit anything.
        int iGroup = JNIOMapSrv.CheckGetRealSaveGroup(groupId, iParent, check);

        if (!oFun.checkSaveGroup(this, objId, iGroup, check, true, 0)) {
            return false;
        }
        if (!oFun.checkGroupWritable(this, iGroup)) {
            return false;
        }

        // Returns the saved object's id, or 0 on failure; the config is flushed whatever the
        // outcome.
        int idObjNew = JNIOMapSrv.SetObjMapTrackInfo(objId, groupId, cmnAttr, unqAttr, check);
        JNIOMapSrv.CkDirectSaveCfg(true);
        if (idObjNew != 0) {
            // When objId is a temporary id, showSaveError is called on the main activity with the
            // new id and the track type.
            if (JNIODef.IS_TMP_OBJID(objId)) {
                oFun.showSaveError(ActivityHolder.mainActivity, idObjNew, trackObjType);
            }
            //保存成功后改变track.strName
            track.strName = name;
            // Later calls such as finishWithIds and a second save then work on the stored id.
            objId = idObjNew;
        }

        // True exactly when the native save produced a nonzero id.
        return (idObjNew != 0);
    }

    /**
     * Sets the title and save-button text, locates the object in the tree, loads the track
     * snapshot and its ellipse/circle attributes, and resolves groupId. Returns false when the
     * object or track cannot be found, which makes onCreate finish.
     */
    boolean loadObjInfo() {
        String title = LangUtil.translate("轨迹设置");
        String saveText = LangUtil.translate("保存");
        // Only temporary ids get a suffix: CompFavorite objects are tagged with that folder name;
        // other temporary objects are tagged temporary, and the save button then reads "add to
        // favorites".
        if (JNIODef.IS_TMP_OBJID(objId)) {
            if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                title += LangUtil.format("[%s]", LangUtil.translate("企业云收藏夹"));
            } else {
                title += LangUtil.format("[%s]", LangUtil.translate("临时"));
                saveText = LangUtil.translate("添加到收藏夹");
            }
        }
        UiHelper.setTextIfChanged(tvTitle, title);
        UiHelper.setTextIfChanged(btnSave, saveText);

        VcObjItem pSubSubItem = new VcObjItem();
        // Fills pSubSubItem as a side output; its lpThis is used below to work out the group id.
        VcObjItem pTrackObj = JNIOMapSrv.GetObjItemFromTree1(objId, true, pSubSubItem);
        if (null == pTrackObj) {
            JNIOMapSrv.UnLockObj(true);
            return false;
        }

        // Casts the native object fetched with the track type code; a null result is handled only
        // after the lock is released.
        track = (VcMapTrack) JNIOMapSrv.GetObjItemObjSign(pTrackObj.lpThis, 0, trackObjType);
        if (track != null) {
            showTypeAttr.ellipseAttr = JNIOMapSrvFunc.GetMapTrackBufEllipseAttr(pTrackObj.lpObjBuf, 0);
            showTypeAttr.circleAttr = JNIOMapSrvFunc.GetMapTrackBufCircleAttr(pTrackObj.lpObjBuf, 0);
        }
        int iParent = pTrackObj.idParent;
        int iGroup = JNIOCommon.CheckGetObjGroupId(objId, iParent, pSubSubItem.lpThis, false);
        JNIOMapSrv.UnLockObj(true);

        if (track == null) {
            return false;
        }

        // After a recording stops, the track goes into the configured recording folder instead of
        // the folder it currently sits in.
        groupId = recordStop ? AppSettings.trackGroupId : iGroup;
        if (recordStop) {
            boolean[] pbInComp = new boolean[1];
            MapFunctions.getObjItemName(AppSettings.trackGroupId, pbInComp);
            // When getObjItemName reports the recording folder through pbInComp, groupId is set to
            // 1 and the user is asked whether to pick another folder. Choosing yes opens the
            // picker with no preselection and marks the choice to be saved as the new recording
            // folder.
            if (pbInComp[0]) {
                groupId = 1;
                MapTrackSetActivity activity = this;
                String message = LangUtil.translate("记录轨迹文件夹不存在，轨迹将默认保存到收藏夹，是否修改文件夹？");
                oFun.showOptionDialog(this, null, message,
                        (dialog, which) -> {
                            activity.pendingGroupSelect = true;
                            Bundle b = new Bundle();
                            b.putInt("idGroupSel", 0);
                            b.putInt("iCompFav", 2);
                            UiHelper.startActivityForResultWithExtras(activity, MapGroupSelActivity.class, requestGroupSelect, b);
                        },
                        LangUtil.translate("是"), null,
                        LangUtil.translate("否"));
            }
        }

        return true;
    }

    /**
     * Builds each style node's name list from advAttr and shows each enabled row's label.
     * pnGrpStyleIdx is a shared out-parameter for every lookup; a valueIndex is replaced only when
     * the lookup returns 0 or more, otherwise the index loaded from the track is kept.
     */
    void refreshStyles() {
        // The track class list is filled with the default class names first and replaced only when
        // advAttr turns style 0 on, so the class picker always has entries.
        styleSel0.names = MapFunctions.getTrackClassList();
        int[] pnGrpStyleIdx = new int[1];
        if (advAttr.bUseStyle0 != 0) {
            UiHelper.setTextOrEmpty(tvTrackClass, DataUtils.bytesToString(advAttr.sNameStyle0));
            // Style 0 passes 1 where the other lists pass 0, and its picker in onStyleClick treats
            // list position 0 as having no class object, using which - 1.
            styleSel0.names = MapFunctions.getTrackClassNames(advAttr.pTrackStyle0, advAttr.nCntStyle0, 1, extStr.pstrCustomType0, pnGrpStyleIdx);
            if (pnGrpStyleIdx[0] >= 0) {
                styleSel0.valueIndex = pnGrpStyleIdx[0];
            }
        }
        if (advAttr.bUseStyle1 != 0) {
            UiHelper.setTextOrEmpty(tvStyleName1, DataUtils.bytesToString(advAttr.sNameStyle1));
            styleSel1.names = MapFunctions.getTrackClassNames(advAttr.pTrackStyle1, advAttr.nCntStyle1, 0, extStr.pstrCustomType1, pnGrpStyleIdx);
            if (pnGrpStyleIdx[0] >= 0) {
                styleSel1.valueIndex = pnGrpStyleIdx[0];
            }
        }
        if (advAttr.bUseStyle2 != 0) {
            UiHelper.setTextOrEmpty(tvStyleName2, DataUtils.bytesToString(advAttr.sNameStyle2));
            styleSel2.names = MapFunctions.getTrackClassNames(advAttr.pTrackStyle2, advAttr.nCntStyle2, 0, extStr.pstrCustomType2, pnGrpStyleIdx);
            if (pnGrpStyleIdx[0] >= 0) {
                styleSel2.valueIndex = pnGrpStyleIdx[0];
            }
        }
        if (advAttr.bUseStyle3 != 0) {
            UiHelper.setTextOrEmpty(tvStyleName3, DataUtils.bytesToString(advAttr.sNameStyle3));
            styleSel3.names = MapFunctions.getTrackClassNames(advAttr.pTrackStyle3, advAttr.nCntStyle3, 0, extStr.pstrCustomType3, pnGrpStyleIdx);
            if (pnGrpStyleIdx[0] >= 0) {
                styleSel3.valueIndex = pnGrpStyleIdx[0];
            }
        }
        if (advAttr.bUseStyle4 != 0) {
            UiHelper.setTextOrEmpty(tvStyleName4, DataUtils.bytesToString(advAttr.sNameStyle4));
            styleChoice4.names = MapFunctions.getTrackClassNames(advAttr.pTrackStyle4, advAttr.nCntStyle4, 0, extStr.pstrCustomType4, pnGrpStyleIdx);
            if (pnGrpStyleIdx[0] >= 0) {
                styleChoice4.valueIndex = pnGrpStyleIdx[0];
            }
        }

        if (advAttr.bTypeData1 != 0) {
            UiHelper.setTextOrEmpty(tvData1, DataUtils.bytesToString(advAttr.sNameData1));
        }
        if (advAttr.bTypeData2 != 0) {
            UiHelper.setTextOrEmpty(tvData2, DataUtils.bytesToString(advAttr.sNameData2));
        }

        // The class row (style 0) is never hidden here; rows 1 to 4 and the two data rows are
        // shown only when their advAttr flag is nonzero.
        UiHelper.setVisibilityIfChanged(layoutStyle1, advAttr.bUseStyle1 != 0 ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(layoutStyle2, advAttr.bUseStyle2 != 0 ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(layoutStyle3, advAttr.bUseStyle3 != 0 ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(layoutStyle4, advAttr.bUseStyle4 != 0 ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(layoutData1, advAttr.bTypeData1 != 0 ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(layoutData2, advAttr.bTypeData2 != 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Rewrites all five style button labels and both data button labels from the current
     * selections and the track's custom values; called after any style or data change so the
     * buttons match the state saveTrack will send.
     */
    void refreshCustomTexts() {
        UiHelper.setTextOrEmpty(btnStyle0, styleSel0.getCurrentName());
        UiHelper.setTextOrEmpty(btnStyle1, styleSel1.getCurrentName());
        UiHelper.setTextOrEmpty(btnStyle2, styleSel2.getCurrentName());
        UiHelper.setTextOrEmpty(btnStyle3, styleSel3.getCurrentName());
        UiHelper.setTextOrEmpty(btnStyle4, styleChoice4.getCurrentName());

        // The data text depends on the data type from advAttr as well as on the raw value in the
        // track snapshot.
        String data1Text = JNIOCommon.GetMapTrackCustomDataTxt(advAttr.bTypeData1, track.dwCustom1);
        UiHelper.setTextOrEmpty(btnData1, data1Text);

        String data2Text = JNIOCommon.GetMapTrackCustomDataTxt(advAttr.bTypeData2, track.dwCustom2);
        UiHelper.setTextOrEmpty(btnData2, data2Text);
    }

    /**
     * Signature rows are shown when idMac is positive and made INVISIBLE otherwise, so they keep
     * their layout space instead of collapsing.
     */
    void updateSignatureVisibility() {
        int visibility = track.idMac > 0 ? View.VISIBLE : View.INVISIBLE;
        UiHelper.setVisibilityIfChanged(layoutMacDetail, visibility);
        UiHelper.setVisibilityIfChanged(layoutMacDetail2, visibility);
    }

    /**
     * Handles the five style buttons and the two data buttons; any other view returns at once.
     * Data buttons open an editor that depends on the data type, and style buttons open a
     * single-choice list whose pick can also overwrite track.mtd line attributes.
     */
    void onStyleClick(View v) {
        if (v != btnStyle0 && v != btnStyle1 && v != btnStyle2
                && v != btnStyle3 && v != btnStyle4) {
            if (v != btnData1 && v != btnData2) return;
            // Data 1 is the default; the values are swapped only for btnData2.
            int iType = advAttr.bTypeData1;
            int iValue = track.dwCustom1;
            if (v == btnData2) {
                iType = advAttr.bTypeData2;
                iValue = track.dwCustom2;
            }
            // 1: 时间数据, 2: 整数数据
            if (iType == 1) {
                MapTrackSetActivity activity = this;
                InputDialogHelper.showTimedDialog(this, iValue,
                        newValue -> {
                            // The callback compares v with the activity's fields again and writes
                            // to whichever data slot the tapped button owns.
                            if (v == activity.btnData1) {
                                activity.track.dwCustom1 = newValue;
                            } else if (v == activity.btnData2) {
                                activity.track.dwCustom2 = newValue;
                            } else {
                                return;
                            }
                            activity.refreshCustomTexts();
                        },
                        null, false);
            } else if (iType == 2) {
                MapTrackSetActivity activity = this;
                InputDialogHelper.showSimpleInputDialog(this,
                        inputValue -> {
                            // The typed text is converted through its UTF-8 bytes with batoi, so
                            // the value is parsed natively rather than with Integer.parseInt.
                            int v1 = JNIOCommon.batoi(DataUtils.utf8Bytes(inputValue));
                            if (v == activity.btnData1) {
                                activity.track.dwCustom1 = v1;
                            } else if (v == activity.btnData2) {
                                activity.track.dwCustom2 = v1;
                            } else {
                                return;
                            }
                            activity.refreshCustomTexts();
                        },
                        LangUtil.translate("数据"), LangUtil.translate("整数"),
                        LangUtil.format("%d", iValue),
                        null, null, 1);
            }
            return;
        }
        TreeNode choice;
        long pTrackStyle;
        int nCntStyle;
        byte bUseStyle;
        int iOffset;
        // Picks the node plus the advAttr class array, count and enable flag for the tapped
        // button; anything that is not btnStyle0 to btnStyle3 falls into the style 4 branch.
        if (v == btnStyle0) {
            choice = styleSel0;
            pTrackStyle = advAttr.pTrackStyle0;
            nCntStyle = advAttr.nCntStyle0;
            bUseStyle = advAttr.bUseStyle0;
        } else if (v == btnStyle1) {
            choice = styleSel1;
            pTrackStyle = advAttr.pTrackStyle1;
            nCntStyle = advAttr.nCntStyle1;
            bUseStyle = advAttr.bUseStyle1;
        } else if (v == btnStyle2) {
            choice = styleSel2;
            pTrackStyle = advAttr.pTrackStyle2;
            nCntStyle = advAttr.nCntStyle2;
            bUseStyle = advAttr.bUseStyle2;
        } else if (v == btnStyle3) {
            choice = styleSel3;
            pTrackStyle = advAttr.pTrackStyle3;
            nCntStyle = advAttr.nCntStyle3;
            bUseStyle = advAttr.bUseStyle3;
        } else {
            choice = styleChoice4;
            pTrackStyle = advAttr.pTrackStyle4;
            nCntStyle = advAttr.nCntStyle4;
            bUseStyle = advAttr.bUseStyle4;
        }
        // 1 for the class button and 0 for the others; it is added to which only in the non-class
        // lookup below.
        iOffset = v == btnStyle0 ? 1 : 0;

        String title = LangUtil.translate("轨迹类别");
        // The class picker uses the custom label from advAttr as its title when style 0 is
        // enabled, and the generic track class title otherwise.
        if (v == btnStyle0 && advAttr.bUseStyle0 != 0) {
            title = DataUtils.bytesToString(advAttr.sNameStyle0);
        }
        String[] items = (String[]) choice.names.toArray(new String[0]);
        TreeNode selNode = choice;
        String[] nameList = items;
        MapTrackSetActivity activity = this;
        // Stores the pick first, then looks up the matching class object only when some style flag
        // equals exactly 1. For the class list, position 0 yields no class object and position 3
        // maps to vTrackClass[2].
        DialogInterface.OnClickListener listener = (dialog, which) -> {
            selNode.valueIndex = which;
            VcTrackClass pTrackClass = null;
            if (activity.advAttr.bUseStyle0 == 1
                    || activity.advAttr.bUseStyle1 == 1
                    || activity.advAttr.bUseStyle2 == 1
                    || activity.advAttr.bUseStyle3 == 1
                    || activity.advAttr.bUseStyle4 == 1) {
                if (v == activity.btnStyle0) {
                    VcTrackClass[] vTrackClass = JNIOConvObj.GetTrackClassObjArr(pTrackStyle, nCntStyle);
                    if (which > 0 && vTrackClass != null
                            && vTrackClass.length > 0) {
                        pTrackClass = vTrackClass[which - 1];
                    }
                } else {
                    pTrackClass = JNIOConvObj.GetTrackClassObj(pTrackStyle, nCntStyle, iOffset + which);
                }
            }
            // A class changes the line only when it was found, its own list is enabled and
            // iLinkAttr is nonzero. Each attribute is then copied only when its bClose flag is 0,
            // so a class can link colour but leave the width alone.
            if (null != pTrackClass && bUseStyle != 0
                    && pTrackClass.iLinkAttr != 0) {
                if (pTrackClass.bCloseLineClr == 0) {
                    activity.track.mtd.dwLineClr = pTrackClass.iLineClr;
                }
                if (pTrackClass.bCloseLineWidth == 0) {
                    activity.track.mtd.iLineWidth = pTrackClass.iLineWidth;
                }
                if (pTrackClass.bCloseOpacity == 0) {
                    activity.track.mtd.iLineAlpha = pTrackClass.iOpacity;
                }
                if (pTrackClass.bCloseLineType == 0) {
                    activity.track.mtd.iLineType = pTrackClass.iLineType;
                }
                if (pTrackClass.bCloseTrackStyle == 0) {
                    activity.track.mtd.iShowType = pTrackClass.iTrackStyle;
                }
            }
            Button btnStyle = (Button) v;
            // Sets the tapped button's label, then refreshCustomTexts rewrites all labels from the
            // nodes so they stay consistent.
            UiHelper.setTextIfChanged(btnStyle, nameList[which]);
            activity.refreshCustomTexts();
            dialog.dismiss();
        };
        oFun.showChoiceDialog(this, nameList, title, 17,
                selNode.valueIndex, listener, null);
    }

    /**
     * Opens the HTML comment editor with the given markup and the map init JSON for this object;
     * the edited markup comes back under requestWebEdit and replaces the comment text.
     */
    void openWebEditor(String html) {
        String mapParam = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
        Bundle b = new Bundle();
        b.putString(WebActivity.htmlKey, html);
        b.putString(WebActivity.initJsonKey, mapParam);
        b.putInt("idObj", objId);
        UiHelper.startActivityForResultWithExtras(this, WebActivity.class, requestWebEdit, b);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The shared handler gets the result first; a non-negative return means it consumed it and
        // nothing below runs.
        int rs = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if (rs >= 0) {
            return;
        }
        // Every branch below needs result extras; without them the result is ignored.
        Bundle extras = UiHelper.getResultExtras(resultCode, data);
        if (extras == null) {
            return;
        }
        if(requestCode == requestTrackAttr){
            VcMapTrackDraw draw = DataUtils.getSerializable(extras, "oDrawAttr", VcMapTrackDraw.class);
            VcMapTrackShowTypeAttr vTypeAttr = DataUtils.getSerializable(extras, "oTypeAttr", VcMapTrackShowTypeAttr.class);
            // The attribute editor's result is applied only when both objects and both nested
            // attributes are present; otherwise nothing changes and an error is shown.
            if ( draw == null || vTypeAttr == null
                    || vTypeAttr.circleAttr == null || vTypeAttr.ellipseAttr == null) {
                oFun.showErrorMessage(this, LangUtil.translate("未知错误"));
                return;
            }
            // Replaces the whole draw attribute object, then refreshes the distance-marker copies
            // from it so saveTrack sends the edited values.
            track.mtd = draw;
            showTypeAttr = vTypeAttr;
            addDistStart = draw.iAddDistStart;
            addDistDire = draw.bAddDistDire;
        }
        else if (requestCode == requestGroupSelect) {
            int group = extras.getInt("idGroupSel");
            // A group id of 0 means no folder was chosen, and the current folder is kept.
            if (group == 0) {
                return;
            }
            groupId = group;
            MapFunctions.setObjItemNameToView(tvFolderName, group);
            // Only after the missing-record-folder prompt does the picked folder also become the
            // stored recording folder.
            if (pendingGroupSelect) {
                AppSettings.saveRecordGroup(groupId);
            }
        } else if (requestCode == requestCommentTemplate) {
            String path = extras.getString("sTempName");
            if (path == null) {
                return;
            }
            String old = UiHelper.getEditTextText(etComment);
            // The chosen template name is merged into the current comment natively, and the result
            // opens in the web editor, so the template edit finishes through the requestWebEdit
            // branch.
            String html = JNIOMapSrvFunc.ChangeCommentTemplateName(old, path);
            openWebEditor(html);
        } else if (requestCode == requestWebEdit) {
            String s = extras.getString(WebActivity.htmlKey);
            if (s != null) {
                UiHelper.setTextIfChanged(etComment, s);
            }
            // After the HTML editor returns, the edit icon and attachment list are recomputed from
            // the new comment text.
            MapFunctions.showImageView(ivEditComment, etComment);
            filePaths = MapFunctions.updateTelIconVisibility(ivAttach, etComment);
        } else if (requestCode == request3dView) {
            Bundle b = UiHelper.getResultExtras(resultCode, data);
            if (null != b) {
                // The 3D view settings are written straight into the snapshot and sent as
                // cmnAttr.mov3d on the next save.
                track.mov3d = (VcMapObj3DView) b.getSerializable(Set3dViewActivity.mov3dKey);
            }
        }
    }

    /**
     * Enforces rules on the editable and show-name checkboxes; onCreate attaches this listener
     * only after setting the initial checked states, so loading never triggers it.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == cbEditable) {
            if (isChecked) {
                // A signed track cannot be made editable. Unchecking here calls back with
                // isChecked false, which this branch ignores.
                if (JNIOMapSrv.IsObjMapTrackSignature(objId)) {
                    cbEditable.setChecked(false);
                    oFun.showMessageDialog(this, null,
                            LangUtil.translate("请先删除签名再进行编辑"));
                    return;
                }
                // Editable mode and the no-response click event (index 1) are not kept together,
                // so the click event falls back to default.
                if (clickEventIdx == 1) {
                    //取消不响应事件
                    clickEventIdx = 0;
                    UiHelper.setTextIfChanged(btnClickEvent, clickEventNames[clickEventIdx]);
                }
            }
        } else if (buttonView == cbShowName) {
            // Toggling resets the position to the stored track value when that value is nonzero,
            // for example 3 gives the tail option; with 0 stored, the current index is kept.
            if (track.bShowName != 0) {
                showNameIdx = Math.max(0, track.bShowName - 1);
            }
            UiHelper.setTextIfChanged(btnNamePos, showNameOptions[showNameIdx]);
            layoutShowName.setVisibility(isChecked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Dispatches every bound view by reference. Share, add-to-favorites, advanced and publish
     * first require checkObjPermission; any view not matched below falls through to onStyleClick.
     */
    @Override
    public void onClick(View v) {
        if (v == btnShareSms || v == btnSaveTrack || v == btnAdvance
                || v == btnPublish) {
            if (!oFun.checkObjPermission(this, objId, true)) {
                return;
            }
        }
        if (v == btnSaveAndReturn || v == btnSave || v == tvSave) {
            // A full save (check false). On success the config and database are committed before
            // the done dialog, and a stopped recording is marked on the main activity.
            boolean success = saveTrack(false);
            if (success) {
                JNIOMapSrv.DbSaveCfg(true, true);
                JNIOMapSrv.DbMapCommit();
                if (recordStop) {
                    JNIOMapSrv.SetRecordTrackFlag(3);
                    ActivityHolder.mainActivity.updateRecordState(true);
                }
                MapTrackSetActivity activity = this;
                // On confirmation, finishWithIds is used when the caller asked for ids back,
                // btnSave finishes with an OK result, and the other save views just finish.
                oFun.showSaveDoneDialog(this, null, (dialog, which) -> {
                    if (activity.returnSaveId) {
                        UiHelper.finishWithIds(activity, activity.objId, activity.groupId);
                    } else if (v == activity.btnSave) {
                        UiHelper.finishWithOkExtras(activity, null);
                    } else {
                        activity.finish();
                    }
                }, false);
                // The temporary state is detected from the title text set in loadObjInfo; in that
                // case the main activity's object list is marked changed.
                if (UiHelper.getTextViewText(tvTitle).contains(LangUtil.translate("临时"))) {
                    oFun.setObjListChanged(ActivityHolder.mainActivity, true);
                }
                oFun.refreshMapAfterEdit();
            }
        } else if (v == btnShareSms) {
            // Polyline text is requested with a 20-point cap; null means the track exceeds it, and
            // the user is told the limit instead of sharing.
            byte[] strPts = JNIOMapSrv.GetObjTrackPolylineInfo(objId, 20);
            if (strPts == null) {
                String type = LangUtil.translate(v == btnShareSms ? "短信分享" : "微信分享");
                oFun.showMessageDialog(this, null,
                        LangUtil.fillPlaceholders(LangUtil.translateWithLong("用于%2的轨迹不能超过%1个点", 20L), 20, type));
                return;
            }
            String content = DataUtils.bytesToString(strPts);
            if (v == btnShareSms) {
                oFun.shareBySms(this, "", oFun.buildShareText(content));
            }
        } else if (v == btnDelete) {
            // Deletion first passes the same group check that saving uses, then asks for
            // confirmation; removability is checked again inside the confirmation.
            if (!oFun.checkSaveGroup(this, objId, 0, false, true, 0)) {
                return;
            }
            String message = LangUtil.fillPlaceholders(LangUtil.translate("确定要删除%1吗？"), DateUtil.getSignObjTypeName(this.trackObjType));
            MapTrackSetActivity activity = this;
            oFun.showConfirmDialog(this, null, message,
                    (dialog, which) -> {
                        if (!oFun.checkObjRemovable(activity, activity.objId)) {
                            return;
                        }
                        // After the delete the config is flushed, a stopped recording is reset,
                        // all map tiles are invalidated and the map refreshed before the screen
                        // finishes.
                        JNIOMapSrv.DelObjItemInTree(activity.objId, activity.trackObjType);
                        JNIOMapSrv.CkDirectSaveCfg(true);
                        if (activity.recordStop) {
                            JNIOMapSrv.SetRecordTrackFlag(3);
                            aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
                            if (mainActivity != null) {
                                mainActivity.updateRecordState(true);
                            }
                        }
                        MapView mapView = ActivityHolder.mapView;
                        if (mapView != null) {
                            mapView.invalidateAllTiles();
                        }
                        oFun.refreshMapAfterEdit();
                        if (activity.returnDelId) {
                            UiHelper.finishWithIds(activity, activity.objId, activity.groupId);
                        } else {
                            activity.finish();
                        }
                    });
        } else if (v == btnSaveTrack) {
            // A temporary track is first run through saveTrack in check mode; if validation fails
            // the favorites editor does not open.
            if (JNIODef.IS_TMP_OBJID(objId)) {
                if (!saveTrack(true)) {
                    return;
                }
            }
            oFun.startFavoriteEdit(this, objId, requestFavoriteEdit, true,
                    JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
        } else if (v == ivTemplate) {
            Bundle bundle = new Bundle();
            // Opens the template manager in selection mode; the chosen template name comes back
            // under requestCommentTemplate.
            bundle.putInt("iSelectTemp", 1);
            UiHelper.startActivityForResultWithExtras(this, CommentTempMgrActivity.class, requestCommentTemplate, bundle);
        } else if (v == ivEditComment) {
            openWebEditor(UiHelper.getEditTextText(etComment));
        } else if (v == ivAttach) {
            if (filePaths != null && filePaths.length != 0) {
                TelListActivity.launch(this, filePaths);
            }
        } else if (v == btnTrackAttr) {
            // Sends the current draw attributes, display attributes, group, id and distance-marker
            // settings; the edited values return under requestTrackAttr.
            Bundle bundle = new Bundle();
            bundle.putSerializable("oDrawAttr", track.mtd);
            bundle.putSerializable("oTypeAttr", showTypeAttr);
            bundle.putInt("idGroup", groupId);
            bundle.putInt("idObj", objId);
            bundle.putInt("iAddDistStart", addDistStart);
            bundle.putInt("bAddDistDire", addDistDire);
            UiHelper.startActivityForResultWithExtras(this, SetTrackAttrActivity.class, requestTrackAttr, bundle);
        } else if (v == btnDeleteSignature) {
            MapTrackSetActivity activity = this;
            oFun.showConfirmDialog(this, LangUtil.translate("温馨提示"),
                    LangUtil.translate("确定要删除此轨迹的签名信息吗？"),
                    (dialog, which) -> {
                        // Removes the signature natively and clears idMac in the snapshot so the
                        // signature rows hide immediately and the editable and move checks stop
                        // blocking.
                        JNIOMapSrv.UnSignatureObjMapTrack(activity.objId);
                        activity.track.idMac = 0;
                        activity.updateSignatureVisibility();
                    });
        } else if (v == btnSignature) {
            // Signature details open only for a signed track; otherwise the tap does nothing.
            if (track.idMac != 0) {
                Bundle b = new Bundle();
                b.putInt("idObj", objId);
                UiHelper.startActivityWithExtras(this, SignatureInfoActivity.class, b);
            }
        } else if (v == btnAdvance) {
            Bundle bundle = new Bundle();
            bundle.putInt("idObj", objId);
            bundle.putInt("idGroup", this.groupId);
            // Passes the name currently typed, which may not be saved yet.
            bundle.putString("strObjName", UiHelper.getEditTextText(this.etName));
            UiHelper.startActivityForDefaultResult(this, MapTrackAdvanceActivity.class, bundle);
        } else if (v == tvFolderName) {
            Bundle b = new Bundle();
            b.putInt("idGroupSel", groupId);
            b.putInt("iCompFav", 2);
            UiHelper.startActivityForResultWithExtras(this, MapGroupSelActivity.class, requestGroupSelect, b);
        } else if (v == btnShowLevel) {
            MapTrackSetActivity activity = this;
            // The dialog's first value is a level index converted with OBJ_MAP_LEVEL_IDX_TO_LV,
            // while the max is stored as given. Only the snapshot changes, and saveTrack validates
            // and sends both.
            IntPairCallback callback = (level, lvMax) -> {
                activity.track.iShowLevel = JNIODef.OBJ_MAP_LEVEL_IDX_TO_LV(level);
                activity.track.iShowLevelMax = lvMax;
                UiHelper.setTextIfChanged(activity.btnShowLevel,
                        JNIOCommon.GetMapObjShowLevelTxt(activity.track.iShowLevel, activity.track.iShowLevelMax));
            };
            oFun.showShowLevelDialog(this, callback, track.iShowLevel, track.iShowLevelMax);
        } else if (v == btnSet3d) {
            Bundle b = new Bundle();
            b.putInt("idObj", objId);
            b.putSerializable(Set3dViewActivity.mov3dKey, track.mov3d);
            b.putString(Set3dViewActivity.typeKey, trackType);
            UiHelper.startActivityForResultWithExtras(this, Set3dViewActivity.class, request3dView, b);
        } else if (v == btnPlayAnim) {
            // Temporary objects outside the CompFavorite tree cannot be animated until saved.
            if (JNIODef.IS_TMP_OBJID(objId)) {
                if (!JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                    oFun.showMessageDialog(this, null,
                            LangUtil.translate("临时对象不支持此操作，请保存后再执行此操作。"));
                    return;
                }
            }
            // This screen finishes with OK before the main activity builds a temporary script from
            // the track and starts playback state.
            UiHelper.finishWithOkExtras(this, null);

            aldadorMapActivity mainActivity = ActivityHolder.mainActivity;
            if (mainActivity != null) {
                // Any running playback is stopped first; the script id and object id are assigned
                // only when the script handle is nonzero and checkMapScriptReady accepts it.
                if (UiHelper.isVisible(mainActivity.playbackPanel.panelView)) {
                    ActivityHolder.mainActivity.playbackPanel.stopPlayback();
                }
                int hScript = JNIOMapSrv.MakeTmpMapScripFromTrack(objId);
                if (0 != hScript && oFun.checkMapScriptReady(this, hScript)) {
                    AppSettings.tmpScriptId = hScript;
                    ActivityHolder.mainActivity.playbackPanel.objId = objId;
                }
                Runnable runnable = () -> {
                    Activity activity = ActivityHolder.objItemMgrActivity;
                    if (activity != null) {
                        activity.finish();
                    }
                };
                // The object manager activity, if open, is finished 250 ms later on the current
                // thread's Handler instead of right away.
                new Handler().postDelayed(runnable, 250);
            }
        } else if (v == btnOverlay) {
            MapTrackSetActivity activity = this;
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                activity.overlayIdx = which;
                UiHelper.setTextIfChanged(activity.btnOverlay, activity.overlayNames[activity.overlayIdx]);
                dialog.dismiss();
            };
            oFun.showIndexedChoiceDialog(this, overlayNames,
                    LangUtil.translate("叠放层次"), overlayIdx, listener);
        } else if (v == btnQrCode) {
            int pMtp = track.nMtp;
            // Fewer than 2 stored points are ignored silently, and more than 10 converted points
            // are refused with a message.
            if (pMtp < 2) {
                return;
            }
            VcMapTrackPoint[] trackPt = JNIOConvObj.MyGetLatLngPointArray(track.pMtp, pMtp);
            if (null == trackPt)
                return;
            if (trackPt.length > 10) {
                oFun.showMessageDialog(this, null,
                        LangUtil.translate("二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享"));
                return;
            }
            int[] nQrLvl = new int[1];
            byte[] pQrBuf = JNIOCommon.CreateObjTxtQRcodeLogoImage(objId, nQrLvl);
            // An empty QR buffer is refused with the same size message.
            if (pQrBuf.length == 0) {
                oFun.showMessageDialog(this, null,
                        "二维码只能分享信息量较少的对象，图形或轨迹的顶点个数超过10个就不能分享");
                return;
            }
            VcMemData memImg = JNIOCommon.ByteArrayToMemData(pQrBuf);
            String filename = UiHelper.getEditTextText(etName);
            // The image is named after the typed name plus .png; an empty name gives a null file
            // name.
            memImg.sData = !filename.isEmpty() ? LangUtil.format("%s%s", filename, ".png") : null;

            Bundle b = new Bundle();
            b.putSerializable("oMemData", memImg);
            b.putBoolean("qr", true);
            UiHelper.startActivityWithExtras(this, ShowImgExtActivity.class, b);
        } else if (v == btnCustomView) {
            boolean isCompFav = JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true);
            // Signed tracks are refused. Outside the CompFavorite tree, confirmRemoveObjects is
            // called for this object; inside it, the cannot-operate and group checks must pass
            // before the screen finishes and the main activity starts moving the object.
            if (track.idMac != 0) {
                oFun.showMessageDialog(this, null,
                        LangUtil.translate("请先删除签名再进行编辑"));
                return;
            }
            if (!isCompFav) {
                oFun.confirmRemoveObjects(this, new int[]{objId}, false);
            } else {
                int iErrObj = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{objId});
                if (iErrObj > 0) {
                    oFun.showCannotOptDialog(this, iErrObj, true);
                    return;
                }
                if (!oFun.checkSaveGroup(this, objId, 0, false, true, 0)) {
                    return;
                }
                AppSettings.tmpObjMode = 0;
                UiHelper.finishWithOkExtras(this, null);
                ActivityHolder.mainActivity.startMoveObj(objId);
            }
        } else if (v == ivToggle) {
            // Flips the panel and records the state in the main activity's panelFlags[1] so later
            // instances open the same way.
            if (UiHelper.isGone(layoutToggle)) {
                ActivityHolder.mainActivity.panelFlags[1] = 1;
                UiHelper.setVisibilityIfChanged(layoutToggle, View.VISIBLE);
            } else {
                ActivityHolder.mainActivity.panelFlags[1] = 0;
                UiHelper.setVisibilityIfChanged(layoutToggle, View.GONE);
            }
        } else if (v == ivFileOpen) {
            oFun.openPathFromEdit(this, etName);
        } else if (v == btnNamePos) {
            MapTrackSetActivity activity = this;
            // Stores the zero-based position; saveTrack adds 1 when cbShowName is checked.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                activity.showNameIdx = which;
                UiHelper.setTextIfChanged(activity.btnNamePos, activity.showNameOptions[activity.showNameIdx]);
                dialog.dismiss();
            };
            oFun.showIndexedChoiceDialog(this, showNameOptions,
                    LangUtil.translate("名称显示位置"), showNameIdx, listener);
        } else if (v == btnClickEvent) {
            MapTrackSetActivity activity = this;
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                activity.clickEventIdx = which;
                UiHelper.setTextIfChanged(activity.btnClickEvent, activity.clickEventNames[activity.clickEventIdx]);
                dialog.dismiss();
            };
            oFun.showChoiceDialog(this, clickEventNames,
                    LangUtil.translate("点击事件"), 17,
                    clickEventIdx, listener, null);
        } else {
            onStyleClick(v);
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters: the intent is read before any layout, views are bound before initTexts and
     * loadObjInfo write to them, and advAttr and extStr must exist before refreshStyles. Any
     * failure up to loadObjInfo finishes the screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLog.logInfo(this, " function onCreate");
        if (!initBundleData()) {
            finish();
            return;
        }
        setContentView(LayoutIds.mapTrackSet);

        toolbar = findViewById(ViewIds.toolbar);
        tvTitle = findViewById(ViewIds.tvTitle);
        tvSave = findViewById(ViewIds.tvSave);
        btnSave = findViewById(ViewIds.btnSave);
        tvName = findViewById(ViewIds.tvName);
        etName = findViewById(ViewIds.etName);
        tvCommentLabel = findViewById(ViewIds.tvCommentLabel);
        ivTemplate = findViewById(ViewIds.ivTemplate);
        ivEditComment = findViewById(ViewIds.ivEditComment);
        ivAttach = findViewById(ViewIds.ivAttach);
        etComment = findViewById(ViewIds.etComment);
        tvFolderLabel = findViewById(ViewIds.tvFolderLabel);
        tvFolderName = findViewById(ViewIds.tvFolderName);
        layoutShowName = findViewById(ViewIds.layoutShowName);
        tvNamePosLabel = findViewById(ViewIds.tvNamePosLabel);
        btnNamePos = findViewById(ViewIds.btnNamePos);
        layoutNamePos = findViewById(ViewIds.layoutNamePos);
        tvShowLevelLabel = findViewById(ViewIds.tvShowLevelLabel);
        btnShowLevel = findViewById(ViewIds.btnShowLevel);
        tvAttr = findViewById(ViewIds.tvAttr);
        btnTrackAttr = findViewById(ViewIds.btnTrackAttr);
        tvTrackClass = findViewById(ViewIds.tvTrackClass);
        btnStyle0 = findViewById(ViewIds.btnStyle0);
        layoutStyle1 = findViewById(ViewIds.layoutStyle1);
        btnStyle1 = findViewById(ViewIds.btnStyle1);
        tvStyleName1 = findViewById(ViewIds.tvStyleName1);
        layoutStyle2 = findViewById(ViewIds.layoutStyle2);
        btnStyle2 = findViewById(ViewIds.btnStyle2);
        tvStyleName2 = findViewById(ViewIds.tvStyleName2);
        layoutStyle3 = findViewById(ViewIds.layoutStyle3);
        btnStyle3 = findViewById(ViewIds.btnStyle3);
        tvStyleName3 = findViewById(ViewIds.tvStyleName3);
        layoutStyle4 = findViewById(ViewIds.layoutStyle4);
        btnStyle4 = findViewById(ViewIds.btnStyle4);
        tvStyleName4 = findViewById(ViewIds.tvStyleName4);
        layoutData1 = findViewById(ViewIds.layoutData1);
        btnData1 = findViewById(ViewIds.btnData1);
        tvData1 = findViewById(ViewIds.tvData1);
        layoutData2 = findViewById(ViewIds.layoutData2);
        btnData2 = findViewById(ViewIds.btnData2);
        tvData2 = findViewById(ViewIds.tvData2);
        layoutOverlay = findViewById(ViewIds.layoutOverlay);
        tvOverlayLabel = findViewById(ViewIds.tvOverlayLabel);
        btnOverlay = findViewById(ViewIds.btnOverlay);
        layoutExtra = findViewById(ViewIds.layoutExtra);
        tvClickEventLabel = findViewById(ViewIds.tvClickEventLabel);
        btnClickEvent = findViewById(ViewIds.btnClickEvent);
        cbEditable = findViewById(ViewIds.cbEditable);
        cbShowName = findViewById(ViewIds.cbShowName);
        cbClose = findViewById(ViewIds.cbClose);
        btnSignature = findViewById(ViewIds.btnSignature);
        btnDeleteSignature = findViewById(ViewIds.btnDeleteSignature);
        btnSaveTrack = findViewById(ViewIds.btnSaveTrack);
        btnShareSms = findViewById(ViewIds.btnShareSms);
        btnSaveAndReturn = findViewById(ViewIds.btnSaveAndReturn);
        btnDelete = findViewById(ViewIds.btnDelete);
        btnAdvance = findViewById(ViewIds.btnAdvance);
        btnPublish = findViewById(ViewIds.btnPublish);
        btnSet3d = findViewById(ViewIds.btnSet3d);
        btnPlayAnim = findViewById(ViewIds.btnPlayAnim);
        tvHidden = findViewById(ViewIds.tvHidden);
        btnQrCode = findViewById(ViewIds.btnQrCode);
        btnCustomView = findViewById(ViewIds.btnCustomView);
        ivFileOpen = findViewById(ViewIds.ivFileOpen);
        layoutToggle = findViewById(ViewIds.layoutToggle);
        ivToggle = findViewById(ViewIds.ivToggle);
        layoutUnused = findViewById(ViewIds.layoutUnused);
        tvShare = findViewById(ViewIds.tvShare);
        tvAddFavorite = findViewById(ViewIds.tvAddFavorite);
        tvQrShare = findViewById(ViewIds.tvQrShare);
        tvDelete = findViewById(ViewIds.tvDelete);
        tvAdvanced = findViewById(ViewIds.tvAdvanced);
        tvAnimation = findViewById(ViewIds.tvAnimation);
        tvMoveOnMap = findViewById(ViewIds.tvMoveOnMap);
        tvShowSignature = findViewById(ViewIds.tvShowSignature);
        tvDeleteSignature = findViewById(ViewIds.tvDeleteSignature);
        layoutMacDetail2 = findViewById(ViewIds.layoutMacDetail2);
        layoutMacDetail = findViewById(ViewIds.layoutMacDetail);

        initTexts();

        if(!loadObjInfo()){
            finish();
            return;
        }
        // A pointer of 0 or a failed conversion leaves advAttr null, and an empty instance
        // replaces it so later field reads do not fail.
        long pAdvAttr = JNIOMapSrv.GetMapTrackAdvAttrP(true);
        if (pAdvAttr != 0) {
            advAttr = JNIOConvObj.GetMapTrackAdvAttrObj(pAdvAttr);
        }
        if (advAttr == null) {
            advAttr = new VcMapTrackAdvAttr();
        }

        toolbar.setNavigationOnClickListener(v -> closeActivity());
        tvSave.setOnClickListener(this);
        ivTemplate.setOnClickListener(this);
        ivEditComment.setOnClickListener(this);
        ivAttach.setOnClickListener(this);
        tvFolderName.setOnClickListener(this);
        btnShowLevel.setOnClickListener(this);
        btnTrackAttr.setOnClickListener(this);
        btnStyle0.setOnClickListener(this);
        btnStyle1.setOnClickListener(this);
        btnStyle2.setOnClickListener(this);
        btnStyle3.setOnClickListener(this);
        btnStyle4.setOnClickListener(this);
        btnData1.setOnClickListener(this);
        btnData2.setOnClickListener(this);
        btnSignature.setOnClickListener(this);
        btnDeleteSignature.setOnClickListener(this);
        btnSaveTrack.setOnClickListener(this);
        btnShareSms.setOnClickListener(this);
        btnSaveAndReturn.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnAdvance.setOnClickListener(this);
        btnPublish.setOnClickListener(this);
        btnNamePos.setOnClickListener(this);
        btnSet3d.setOnClickListener(this);
        btnPlayAnim.setOnClickListener(this);
        btnOverlay.setOnClickListener(this);
        btnClickEvent.setOnClickListener(this);
        btnQrCode.setOnClickListener(this);
        btnCustomView.setOnClickListener(this);
        ivFileOpen.setOnClickListener(this);
        ivToggle.setOnClickListener(this);
        btnSave.setOnClickListener(this);

        // ========================
        // 初始化名称
        // ========================
        String strName = DataUtils.bytesToString(track.strName);
        // A temporary track with an empty name gets a generated name from iTime0 when that time is
        // nonzero; objId 212 uses GetMacTmName, and other ids a formatted date-time.
        if (strName.isEmpty() && JNIODef.IS_TMP_OBJID(objId)) {
            // 临时对象且 name 为空，使用时间名称兜底
            if (track.iTime0 != 0) {
                if (objId == 212) {
                    strName = JNIOMapSrv.GetMacTmName(track.iTime0);
                } else {
                    strName = DateUtil.formatDateTime(
                            track.iTime0, "yyyy-mm-dd hh:mi:ss");
                }
            }
        }
        UiHelper.setVisibilityIfChanged(btnPublish, View.GONE);
        UiHelper.setTextIfChanged(etName, strName);

        // ========================
        // 初始化备注
        // ========================
        String comment = DataUtils.bytesToString(track.pstrComment);
        UiHelper.setTextIfChanged(etComment, comment);

        oFun.initEditTextStyle(etComment);
        etComment.setOnFocusChangeListener(this);

        // The comment is dropped from the snapshot once copied into the field; saveTrack always
        // reads the comment from etComment.
        track.pstrComment = null;

        filePaths = MapFunctions.updateTelIconVisibility(ivAttach, etComment);

        // ========================
        // 分组显示
        // ========================
        MapFunctions.setObjItemNameToView(tvFolderName, groupId);

        // ========================
        // 显示级别
        // ========================
        UiHelper.setTextIfChanged(btnShowLevel,
                JNIOCommon.GetMapObjShowLevelTxt(track.iShowLevel, track.iShowLevelMax));

        // ========================
        // 叠放层次
        // ========================
        int iOverlayIdx = JNIODef.CK_GET_OVERLAY_VALUE(track.iOverlayIdx, trackObjType);

        // With overlays enabled and the track at the default level for its type, the row is hidden
        // and btnOverlay nulled so saveTrack keeps the stored level. Its click listener was
        // attached above, before the nulling.
        if (oFun.isOverlayEnabled()
                && JNIODef.IS_DEFAULT_OVERLAY_LEVEL(iOverlayIdx, trackObjType)) {
            UiHelper.setVisibilityIfChanged(layoutOverlay,View.GONE);
            btnOverlay = null;
        } else {
            // The stored level is one-based; for example 3 becomes index 2, and 0 gives -1, which
            // the range check below turns into 0.
            overlayIdx = iOverlayIdx - 1;


            if (overlayIdx >= overlayNames.length || overlayIdx < 0) {
                overlayIdx = 0;
            }

            UiHelper.setTextIfChanged(btnOverlay,
                    overlayNames[overlayIdx]);
        }

        // ========================
        // 点击事件
        // ========================
        clickEventIdx = track.bClickEvent;
        UiHelper.setTextIfChanged(btnClickEvent,
                clickEventNames[clickEventIdx]);

        addDistStart = track.mtd.iAddDistStart;
        addDistDire = track.mtd.bAddDistDire;


        // ========================
        // 开关类
        // ========================
        cbEditable.setChecked(track.bEdit != 0);
        cbEditable.setOnCheckedChangeListener(this);

        cbShowName.setChecked(track.bShowName != 0);
        cbClose.setChecked(track.mtd.bClose != 0);
        cbShowName.setOnCheckedChangeListener(this);

        // ========================
        // 签名信息
        // ========================
        updateSignatureVisibility();

        // ========================
        // 名称显示位置
        // ========================
        if (track.bShowName != 0) {
            // A stored bShowName of 2 selects middle; the button label is set only when the name
            // is shown.
            showNameIdx = Math.max(0, track.bShowName - 1);
            UiHelper.setTextIfChanged(btnNamePos,
                    showNameOptions[showNameIdx]);
        }

        UiHelper.setVisibilityIfChanged(layoutShowName,
                track.bShowName != 0
                        ? View.VISIBLE : View.GONE);

        // ========================
        // 风格 & 自定义字段
        // ========================
        styleSel0.valueIndex = track.iTrackType;
        styleSel1.valueIndex = track.iCustomType1;
        styleSel2.valueIndex = track.iCustomType2;
        styleSel3.valueIndex = track.iCustomType3;
        styleChoice4.valueIndex = track.iCustomType4;

        // Must run before refreshStyles, which reads the pstrCustomType entries of extStr.
        extStr = JNIOCommon.GetMapTrackBufExtStr(objId);

        JNIOMapSrv.UnLockObj(true);


        refreshStyles();

        refreshCustomTexts();

        AppUtil.setAdjustResize(this);
        MapFunctions.showImageView(ivEditComment, etComment);

        // When the caller asked for HTML, the web editor opens at once with the loaded comment,
        // exactly as if the edit icon had been tapped.
        if (showHtml) {
            onClick(ivEditComment);
        }
        String idStr = LangUtil.format("%d", objId);
        if (!idStr.isEmpty()) {
            byte[] pnHide = new byte[1];
            String strGrp = MapFunctions.getObjItemHideInfo(objId, pnHide);
            // The object's own hidden flag wins; otherwise a non-null folder name from
            // getObjItemHideInfo is appended to the hidden notice.
            if (pnHide[0] != 0) {
                tvHidden.setVisibility(View.VISIBLE);
                UiHelper.setTextIfChanged(tvHidden, LangUtil.translate("此对象处于隐藏状态"));
            } else if (strGrp != null) {
                tvHidden.setVisibility(View.VISIBLE);
                UiHelper.setTextIfChanged(tvHidden,
                        LangUtil.format("%s[%s]", LangUtil.translate("此对象处于隐藏状态"), strGrp));
            }
        }
        // Restores the panel state that ivToggle keeps in the main activity; assumes mainActivity
        // is set.
        layoutToggle.setVisibility(ActivityHolder.mainActivity.panelFlags[1] == 1 ? View.VISIBLE : View.GONE);


    }

    @Override
    protected void onDestroy() {
        AppLog.logInfo(this, " function onDestroy");
        super.onDestroy();
    }

    /**
     * When the comment loses focus, the edit icon and attachment list are recomputed from the text
     * that was typed.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v == etComment && !hasFocus) {
            MapFunctions.showImageView(ivEditComment, etComment);
            filePaths = MapFunctions.updateTelIconVisibility(ivAttach, etComment);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without saving, exactly like the toolbar navigation; any other key goes to
        // the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Reads the launch options from the intent extras. Fails when there are no extras or idObj is
     * 0; missing boolean keys default to false.
     */
    boolean initBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        recordStop = bundle.getBoolean("bStopRecord");
        objId = bundle.getInt("idObj");
        returnSaveId = bundle.getBoolean("bReturnSaveId");
        returnDelId = bundle.getBoolean("bReturnDelId");
        showHtml = bundle.getBoolean("bShowHtml");

        if (objId == 0) {
            AppLog.logDetail(this, "InitBundleData idObj == 0");
            return false;
        }

        return true;
    }
}
