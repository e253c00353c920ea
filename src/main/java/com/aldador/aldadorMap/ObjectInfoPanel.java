/*
 * Shows a floating panel over the map for a clicked map object: its title, a short info text, up
 * to four action buttons and, for some comments, an HTML page in a WebView. init must run first,
 * because it looks up every view and registers this object as their click listener and as the
 * panel's size listener. show reads the object under the map server's read lock, fills shared
 * fields such as objId, isSign, hasAttachment, hasComment, editType and canSplit, sets the views,
 * then calls updatePosition. onClick, onMenuAction and the list callbacks read those same fields,
 * and most paths end in hide, which clears objId and frees the loaded HTML attachment.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.IntCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

// 对象信息浮动面板控制器：对象列表、编辑模式、备注网页显示
public class ObjectInfoPanel
	implements View.OnClickListener, RegionListener {

    /**
     * activity and mapActivity are the same object, both set by init: one typed as a plain
     * Activity for dialogs and toasts, the other cast to the map activity for its map level, map
     * type and tool calls.
     */
    Activity activity = null;
    aldadorMapActivity mapActivity = null;

    /**
     * Returns at once when the root view is not visible, so calling it twice is harmless.
     * Otherwise it drops the keyboard, clears objId (updatePosition returns early on 0), resets
     * the static photoGroupId and the panel width, tells the map server that no object is clicked,
     * and empties the WebView's cache and history. Last, it frees the HTML attachment buffer that
     * show may have loaded.
     */
    void hide() {
        // 关闭面板，清理 WebView 缓存
        if (!UiHelper.isVisible(rootView))
            return;
        // The soft keyboard is only dismissed when a comment could have been shown in the WebView,
        // since only then can a page field hold input focus.
        if (UiHelper.isVisible(rootView) && hasComment && AppSettings.showCommentInWeb) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)
                imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
        }
        // needsLayout gates the re-centering step in updatePosition; show sets it back to true for
        // the next object.
        needsLayout = false;
        objId = 0;
        // photoGroupId is a static on the map activity, set by the JsBridge photo actions;
        // clearing it here keeps the closed panel's photo group from being used later.
        aldadorMapActivity.photoGroupId = 0;
        // updatePosition may have fixed the panel width to a comment width or to maxWidth, so the
        // width goes back to WRAP_CONTENT before the next show measures it.
        ViewGroup.LayoutParams lp = panel.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        UiHelper.setVisibilityIfChanged(rootView, View.GONE);
        // Passing 0 undoes the SetCurrentClickObj(idObj) call made at the end of show.
        JNIOMapSrv.SetCurrentClickObj(0);
        webView.clearCache(true);
        webView.clearHistory();
        // The buffer is kept when the comment was not shown in the web view; show also calls
        // DeleteLoadCommentHtmlAttachment on the old buffer before each new full-screen load, so a
        // kept buffer is still released then.
        if (htmlAttachment == null || !hasComment || !AppSettings.showCommentInWeb) {
            return;
        }
        JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(htmlAttachment);
        htmlAttachment = null;
    }

    /**
     * 0 means no object is shown; updatePosition returns early on it and JsBridge refuses both
     * photo actions for it.
     */
    public int objId = 0;
    public int objType = 0;
    /**
     * show sets 1 when the object comes from the temporary tree, and 2 when
     * GetObjItemFromCompTmpTree marks it through its one-byte output; onClick and openObject
     * refuse every action for origin 1 with an alert.
     */
    public int objOrigin = 0; // 0 普通对象，1 企业共享对象，2 临时树中的其他对象
    /**
     * Passed as the type argument of showObjOptions in menu action 6.
     */
    public final int defaultType = 99;

    /**
     * Set only when a type 7 object is shown and kept afterwards; onMenuAction checks isSign
     * before reading it, and confirmAndSetCoord is only reached from there.
     */
    VcMapSign sign;

    /**
     * Height of the sign's picture, used by updatePosition to lift the panel above the picture;
     * show scales GetSignImgSize().cy by iPicScale/10, so a 40 pixel picture with iPicScale 15
     * gives 40 * 15 / 10 = 60.
     */
    int signHeight = 0;
    /**
     * Result of IS_ATTA_ID_COMPASS on the first attachment id; passed on to openSignAttachment.
     */
    boolean isCompass = false;
    /**
     * When the sign has any extra ids, the first entry is always extInfo.idExt, even when it is 0,
     * followed by the non-zero backup ids up to the first zero; it stays null when the sign has
     * none.
     */
    public long[] attachIds = null; // 标签附件 ID 列表
    /**
     * Sign extra info from GetObjMapSignBufExtInfo; may be null, in which case show leaves the
     * sign's title, info and point unset.
     */
    VcMapSignExtInfo extInfo = null;

    /**
     * Map point that updatePosition projects to the screen; for signs show replaces the given
     * point with the converted sign point.
     */
    VcMapPoint mapPoint = null;
    /**
     * True when the sign's bRealLl is non-zero; updatePosition passes it to ChangeMapPointDataOne
     * in 3D mode.
     */
    boolean realLl = false;
    /**
     * Result of IsSimpSignTxt for the shown sign; it makes the mark text button and the edit row
     * visible.
     */
    boolean simpleText = false;
    String title = null;
    /**
     * The sign's mov3d data; updatePosition reads its bAltType only for signs in 3D full mode,
     * right after show has set it.
     */
    VcMapObj3DView mapObj3DView = null;

    /**
     * Tap position given to show; btnEdit uses it for the model hit test, and updatePosition reads
     * it through this.screenX and this.screenY for signs placed by altitude, since its own locals
     * share these names.
     */
    int screenX = 0;
    int screenY = 0;
    /**
     * Map pixel point of the tap (lastPtX, lastPtY in show); btnEdit may replace it with a model
     * hit point converted at level 28 before adding a point.
     */
    long anchorX = 0;
    long anchorY = 0;

    /**
     * True only for type 7 objects; onMenuAction and performPrimary use it to pick sign actions
     * over simply opening the object.
     */
    boolean isSign = false;
    boolean hasAttachment;
    /**
     * Set only when show picks a comment for the WebView, so a short plain comment shown in the
     * info text leaves it false.
     */
    boolean hasComment;
    /**
     * Set when a plain-text comment is still routed to the WebView; updatePosition and the
     * fullScreen test in show treat it like the showCommentInWeb setting.
     */
    boolean hasLongComment = false;
    /**
     * Set when the object's click event value is 3; it stops the comment page from being shown.
     */
    boolean noClickAction = false;
    boolean pageLoaded = true;
    /**
     * Last point passed to setAnchor; only a change of either coordinate triggers repositioning.
     */
    long lastAnchorX = 0;
    long lastAnchorY = 0;
    /**
     * Panel width when no web comment is shown: 90% of the shorter screen side, for example
     * min(1080, 2340) * 9 / 10 = 972.
     */
    int maxWidth = 0;
    /**
     * Hit list from the last show call that passed non-null items; a later call with null keeps
     * the old list, and the list button reads it.
     */
    VcSrhObjItem[] items;
    boolean multiItems;
    /**
     * True only for an editable track point after the first that the map server says can be split,
     * when the object is neither from the company favorite tree nor temporary.
     */
    boolean canSplit;
    /**
     * Set by show and cleared by hide; updatePosition re-centers an off-screen panel only while it
     * is true and the call comes from the first size change.
     */
    boolean needsLayout = false;
    /**
     * 8 for track point editing, 13 for shape point editing, 0 for none; the values match the
     * object types, and btnEdit uses them to choose the add-point call.
     */
    int editType;
    /**
     * Index of the clicked point within the track or shape, passed to the add-point and split
     * calls.
     */
    int pointIndex;
    /**
     * Buffer returned by CheckAndLoadCommentHtmlAttachment for a sign; it must go back to
     * DeleteLoadCommentHtmlAttachment, which show does before each reload and hide does on close.
     */
    byte[] htmlAttachment = null;
    View rootView = null;
    /**
     * Init JSON for the comment page, passed as the second argument of ov_load once a template
     * page has finished loading.
     */
    String webInitJson = null;
    /**
     * Template HTML from GetCommentTemplateHtml; when set, it replaces the comment text as the
     * page content.
     */
    String templateHtml = null;
    /**
     * Comment text waiting to be injected into the template page; onPageFinished sends it once and
     * then clears it.
     */
    String pendingComment = null;

    /**
     * SizeLinearLayout whose size changes come back to this object as onRegionChanged, because
     * init sets sizeListener to this.
     */
    SizeLinearLayout panel;
    LinearLayout rowTop;
    ImageView btnList;
    ImageView btnPrimary;
    ImageView btnSecondary;
    ImageView btnEdit;
    ImageView btnMarkText;
    ImageView btnSplit;
    LinearLayout rowMain;
    LinearLayout rowTitle;
    LinearLayout rowComment;
    LinearLayout rowPrimary;
    LinearLayout rowSecondary;
    LinearLayout rowEdit;
    LinearLayout rowBottom;
    TextView titleView;
    TextView commentView;
    TextView wordPrimary, wordSecondary, wordEdit;
    WebView webView;

    /**
     * Binds every view from rootView and makes this object the click listener for rows, pictures,
     * the panel and the top row, so every tap goes through onClick. show returns early while
     * rootView is null, so nothing is displayed before this runs.
     */
    public void init(Activity act, View rootView) {
        activity = act;
        mapActivity = (aldadorMapActivity) act;
        this.rootView = rootView;
        panel = (SizeLinearLayout) rootView.findViewById(ViewIds.layout_obj_panel);
        rowTop = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_top);
        btnList = (ImageView) rootView.findViewById(ViewIds.img_obj_list);
        btnPrimary = (ImageView) rootView.findViewById(ViewIds.img_obj_primary);
        btnSecondary = (ImageView) rootView.findViewById(ViewIds.img_obj_secondary);
        btnEdit = (ImageView) rootView.findViewById(ViewIds.img_obj_edit);
        btnMarkText = (ImageView) rootView.findViewById(ViewIds.img_obj_mark_text);
        btnSplit = (ImageView) rootView.findViewById(ViewIds.img_obj_split);
        rowMain = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_main);
        rowTitle = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_title);
        rowComment = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_comment);
        rowPrimary = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_primary);
        rowSecondary = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_secondary);
        rowEdit = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_edit);
        rowBottom = (LinearLayout) rootView.findViewById(ViewIds.layout_obj_web);
        // A row and its picture lead to the same action: onClick treats rowPrimary like
        // btnPrimary, rowSecondary like btnSecondary, and rowEdit forwards to btnEdit.
        rowPrimary.setOnClickListener(this);
        rowSecondary.setOnClickListener(this);
        rowEdit.setOnClickListener(this);
        rowMain.setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(ViewIds.textView_obj_title);
        commentView = (TextView) rootView.findViewById(ViewIds.textView_obj_comment);
        wordPrimary = (TextView) rootView.findViewById(R.id.text_obj_primary);
        wordSecondary = (TextView) rootView.findViewById(R.id.text_obj_secondary);
        wordEdit = (TextView) rootView.findViewById(R.id.text_obj_edit);
        btnList.setOnClickListener(this);
        btnPrimary.setOnClickListener(this);
        btnSecondary.setOnClickListener(this);
        btnEdit.setOnClickListener(this);
        btnMarkText.setOnClickListener(this);
        btnSplit.setOnClickListener(this);
        // A picture's word may wrap onto a second line below it: a finger anywhere on the word does the picture's job.
        for (ImageView picture : new ImageView[] {btnList, btnEdit, btnMarkText, btnSplit})
            ((View) picture.getParent()).setOnClickListener(w -> picture.performClick());
        // A tap on the panel itself matches no branch in onClick, so it only hides the panel; a
        // tap on rowTop opens the object like rowMain.
        panel.setOnClickListener(this);
        rowTop.setOnClickListener(this);
        webView = (WebView) rootView.findViewById(ViewIds.webView_obj_comment);
        // Size changes of the panel reach onRegionChanged, which places the panel and makes the
        // root visible; show leaves the root INVISIBLE until then.
        panel.sizeListener = this;
        int[] wh = oFun.getScreenSize(act);
        // For a 1080 x 2340 screen this gives 1080 * 9 / 10 = 972 pixels.
        maxWidth = Math.min(wh[0], wh[1]) * 9 / 10;
    }

    /**
     * Returns false, after a toast, only when the object comes from the company favorite tree and
     * CheckObjCanModify rejects it; any other object passes. Menu actions 7, 6 and 2, and
     * recording in action 0, check it first.
     */
    private boolean checkModifiable(Activity act) {
        // 从企业收藏打开 && 无权限则弹窗拦截并返回 false
        if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)
                && !JNICompFavo.CheckObjCanModify(objId)) {
            oFun.showToast(act,
                    LangUtil.tr("没有权限"));
            return false;
        }
        return true;
    }

    /**
     * Action numbers match the icons chosen in getIconRes: 0 attachment or recording, 1 sign item,
     * 2 edit coordinates, 3 search around, 4 edit, 5 open, 6 options, 7 copy coordinates; other
     * numbers do nothing. For any object that is not a sign, every action opens the object
     * instead.
     */
    void onMenuAction(int action, Activity act) {
        // 按动作编号执行标签操作
        if (!isSign) {
            openObject(btnSecondary);
            return;
        }
        // Shared by action 3 (search extras) and action 0 (recording extras); the other actions
        // leave it unused.
        Bundle bm = new Bundle();
        switch (action) {
            // Builds "lng, lat" in the user's display format from GetShowLatlangFmt, prefixed with
            // "g" when MapUtils reports an offset area for the point, then copies it with a toast
            // that repeats the text.
            case 7: {
                if (!checkModifiable(act))
                    break;
                VcLatLng ll = new VcLatLng(sign.mp.lat, sign.mp.lng);
                // For signs storing real coordinates, ll is handed to RealLlToGoogleL and read
                // again afterwards, so the offset test and the copied text use the converted
                // values.
                if (sign.bRealLl != 0)
                    JNIOCommon.RealLlToGoogleL(ll);
                String str = "";
                if (MapUtils.hasGoogleOffset(ll.lng, ll.lat)) {
                    str = "g";
                }
                int iFmt = JNIOMapSrv.GetShowLatlangFmt();
                str = LangUtil.format("%s%s", str,
                        LangUtil.format("%s, %s",
                                MapUtils.formatLatLng(ll.lng, iFmt),
                                MapUtils.formatLatLng(ll.lat, iFmt)));
                oFun.copyText(act, str,
                        LangUtil.format("%s(%s)%s", LangUtil.tr("经纬度"), str,
                                LangUtil.tr("复制成功")));
                break;
            }
            // Temporary objects are refused before the options list opens; the last argument tells
            // showObjOptions whether the object is from the company favorite tree.
            case 6:
                if (!checkModifiable(act))
                    break;
                if (JNIODef.IS_TMP_OBJID(objId)) {
                    oFun.showToast(act,
                            LangUtil.tr("临时对象不支持此操作，请先保存后重试！"));
                    break;
                }
                oFun.showObjOptions(act, objId, defaultType,
                        true, JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true));
                break;
            // Temporary objects pass only when they come from the company favorite tree. The sign
            // point is converted to map pixels with -1, -1, as show does for its display point,
            // and the search page gets that center plus a label holding the sign name. An empty
            // name falls back to coordinates with eight decimals, for example
            // "116.40000000,39.90000000".
            case 3: {
                if (JNIODef.IS_TMP_OBJID(objId)
                        && !JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                    oFun.showToast(act,
                            LangUtil.tr("临时对象不支持此操作，请先保存后重试！"));
                    break;
                }
                VcMapPoint mp0 = JNIOMapSrv.ChangeMapPointDataOne(sign.mp,
                        sign.bRealLl != 0, -1, -1);
                // A null conversion result ends the action with a generic error alert instead of
                // starting the search.
                if (mp0 == null) {
                    oFun.showAlert(act, null,
                            LangUtil.tr("未知错误"));
                    break;
                }
                String strName = DataUtils.bytesToString(sign.strName);
                if (strName == null || strName.isEmpty())
                    strName = LangUtil.format("%.8f,%.8f", sign.mp.lng, sign.mp.lat);
                bm.putString("strInfo",
                        LangUtil.format("%s[%s]", LangUtil.tr("标签"),
                                strName));
                bm.putLong(SearchPosiActivity.midXKey, mp0.mapx);
                bm.putLong(SearchPosiActivity.midYKey, mp0.mapy);
                UiHelper.startActivityWithExtras(act,
                        SearchPosiActivity.class, bm);
                break;
            }
            case 5:
                openObject(btnSecondary);
                break;
            // Coordinate editing needs both the company modify check and checkObjEditable; mode 0
            // is passed on as the coordinate edit mode.
            case 2:
                if (!checkModifiable(act))
                    break;
                if (oFun.checkObjEditable(act, objId, 0, false, true, 0)) {
                    confirmAndSetCoord(0, mapActivity);
                    break;
                }
                break;
            // With attachments the sign's attachment viewer opens; without them a recording page
            // starts for this object with request code 14, after the modify check.
            case 0:
                if (hasAttachment) {
                    MapFunctions.openSignAttachment(act, objId,
                            attachIds, 7, isCompass,
                            extInfo);
                } else {
                    if (!checkModifiable(act))
                        break;
                    bm.putInt("strMarkPreviewObjId", objId);
                    UiHelper.startActivityForResultWithExtras(act, RecordAudioActivity.class,
                            14, bm);
                }
                break;
            case 1:
                openSignItem();
                break;
            case 4:
                openEditor();
                break;
            default:
                break;
        }
    }

    /**
     * Optionally resets the map view, switches the map activity to tool mode 2 and then starts
     * editing objId as objType.
     */
    private void openEditor() {
        // 进入对象编辑
        if (AppSettings.resetViewBeforeEdit) {
            mapActivity.resetViewForEdit();
        }
        mapActivity.setToolMode(2);
        oFun.editObjItem(activity, objType, objId);
    }

    /**
     * True only while the root is INVISIBLE, the state show leaves it in before it has been
     * placed; once onRegionChanged makes it visible, this returns false.
     */
    @Override
    public boolean isRegionEnabled() {
        return UiHelper.isInvisible(rootView);
    }

    /**
     * Called with the panel's new size; passing true as isFirstAdapt lets updatePosition center a
     * panel that starts off-screen, and the root becomes visible only after it has been placed.
     */
    @Override
    public void onRegionChanged(int w, int h, int oldw, int oldh) {
        // 重新定位，首次适配屏幕后显示
        updatePosition(w, h, true);
        if (UiHelper.isInvisible(rootView))
            UiHelper.setVisibilityIfChanged(rootView, View.VISIBLE);
    }

    /**
     * idConf becomes AppSettings.coordEditMode, and the group-relate flag is stored before the map
     * activity starts editing objId's coordinates. Signs with a non-zero idMac ask for
     * confirmation first; otherwise the listener runs at once with a null dialog, which it
     * ignores.
     */
    void confirmAndSetCoord(final int idConf, Activity act) {
        // 标签带签名时，先确认再修改坐标
        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppSettings.coordEditMode = idConf;
                AppSettings.coordEditGroupRelate = JNIOMapSrv.IsObjItemParentGroupRelate(objId);
                mapActivity.editObjCoord(objId);
            }
        };
        if (sign.idMac != 0) {
            oFun.showConfirm(act, null,
                    LangUtil.format("%s, %s",
                            LangUtil.tr("修改经纬度将会导致签名信息失效"),
                            LangUtil.tr("确定要继续吗？")),
                    okListener);
            return;
        }
        okListener.onClick(null, 0);
    }

    /**
     * With VIP and custom buttons enabled, the configured main or other action id goes to
     * onMenuAction. Otherwise non-sign objects always take the secondary path, and signs open
     * their item for the main button and take the secondary path for the other.
     */
    void performPrimary(boolean isMain) {
        // 主行为：点击大图标
        if (JNIOMapSrv.IsVip() && AppSettings.customObjButtons) {
            if (isMain)
                onMenuAction(AppSettings.mainObjButtonAction, mapActivity);
            else
                onMenuAction(AppSettings.otherObjButtonAction, mapActivity);
        } else {
            if (!isSign) {
                performSecondary();
                return;
            }
            if (isMain)
                openSignItem();
            else
                performSecondary();
        }
    }

    /**
     * Opens the object when a web comment was chosen and starts the editor otherwise, matching the
     * open and edit icons that getIconRes gives the secondary button.
     */
    void performSecondary() {
        // 次行为：点击小图标
        if (hasComment) {
            openObject(btnSecondary);
            return;
        }
        openEditor();
    }

    /**
     * bMain is true only for rowMain, and the opposite is passed as the last argument of
     * openObjDetail; onMenuAction passes btnSecondary, so it always sends true.
     */
    void openObject(View v) {
        boolean bMain = v == rowMain;
        if (objOrigin == 1) {
            oFun.showAlert(activity, null,
                    LangUtil.tr("此企业共享对象不支持保存"));
            return;
        }
        oFun.openObjDetail(activity, objType, objId, !bMain);
    }

    /**
     * Attachments open when the sign has any, and always on device type 2. Otherwise, after
     * checkObjEditable, a temporary sign id is stored in the static tmpSignObjId and handed to the
     * map activity's temp sign button, while a saved sign is stored as the open and last sign id
     * and its detail page opens.
     */
    void openSignItem() {
        // 打开标签：有附件则打开附件，否则打开标签详情
        if (hasAttachment || AppSettings.deviceType == 2) {
            MapFunctions.openSignAttachment(activity, objId, attachIds,
                    7, isCompass, extInfo);
        } else {
            if (!oFun.checkObjEditable(activity, objId, 0, false, true, 0))
                return;
            if (JNIODef.IS_TMP_SIGN_OBJID(objId)) {
                aldadorMapActivity.tmpSignObjId = objId;
                mapActivity.btnTmpSign.performClick();
            } else {
                AppSettings.openSignObjId = objId;
                AppSettings.lastSignObjId = objId;
                oFun.openSignDetail(mapActivity, objId);
            }
        }
    }

    /**
     * Routes every tap on the panel. Origin 1 objects get an alert and nothing else. Branches that
     * do not return end in hide, so the panel closes after the action; btnSplit and btnList return
     * early because their dialog handlers call hide themselves.
     */
    @Override
    public void onClick(View v) {
        if (objOrigin == 1) {
            oFun.showAlert(activity, null,
                    LangUtil.tr("此企业共享对象不支持保存"));
            return;
        }
        if (v == btnPrimary || v == rowPrimary) {
            performPrimary(true);
        } else if (v == btnSecondary || v == rowSecondary) {
            performPrimary(false);
        } else if (v == rowMain || v == rowTop) {
            openObject(rowMain);
        } else if (v == btnEdit) {
            // maxX holds the map level and maxY the map type; both go to the altitude lookup and
            // to the add-point call.
            int maxX = mapActivity.getMapLevel();
            int maxY = mapActivity.getMapType();
            // Inserts a track point at pointIndex. A company favorite item that cannot be written
            // is refused, naming the first blocked id. With altitude, the height is read at the
            // anchor; if a 3D model is hit at the tap, the anchor becomes the hit point converted
            // to level 28 pixels and the level becomes 28, so the point and the level match.
            // Without altitude, the constant -30584.0 is passed.
            if (editType == 8) {
                if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                    int idObjWriteFail = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{objId});
                    if (idObjWriteFail > 0) {
                        oFun.showCannotOptTip(activity, idObjWriteFail, true);
                        return;
                    }
                }
                double fAltiPos;
                if (JNIOMapSrv.IsMapObjHasAltitude(objId, 8)) {
                    fAltiPos = JNIOMapSrv.GetAltituteValue(anchorX,
                            anchorY, maxX, maxY, 1);
                    if (fAltiPos == -30584.0)
                        fAltiPos = -30584.0;
                    VcLatLngAlt scrLl = new VcLatLngAlt();
                    if (JNIOMapSrv.GetModelHitSta(screenX, screenY, scrLl)) {
                        VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(scrLl.lng, scrLl.lat,
                                28, maxY, scrLl.bRealLl != 0);
                        anchorX = pt.x;
                        anchorY = pt.y;
                        maxX = 28;
                    }
                } else {
                    fAltiPos = -30584.0;
                }
                // 3 outside 3D full mode and 2 inside it, passed as the last argument of the
                // add-point call.
                int bEndItem = !JNIOMapSrv.Is3DFullMode() ? 3 : 2;
                JNIOMapSrv.AddObjMapTrackPoint(objId, pointIndex, anchorX,
                        anchorY, maxX, maxY, fAltiPos, true, bEndItem);
                // After a temporary object changes, it is flagged as changed through SetObjChange.
                if (JNIODef.IS_TMP_OBJID(objId))
                    JNICompFavo.SetObjChange(objId, true);
            } else if (editType == 13) {
                if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                    int idObjWriteFail = JNICompFavo.GetCannotOptFirstObjId(0, new int[]{objId});
                    if (idObjWriteFail > 0) {
                        oFun.showCannotOptTip(activity, idObjWriteFail, true);
                        return;
                    }
                }
                double fAltiPos;
                if (JNIOMapSrv.IsMapObjHasAltitude(objId, 13)) {
                    fAltiPos = JNIOMapSrv.GetAltituteValue(anchorX,
                            anchorY, maxX, maxY, 1);
                    if (fAltiPos == -30584.0)
                        fAltiPos = -30584.0;
                    VcLatLngAlt scrLl = new VcLatLngAlt();
                    if (JNIOMapSrv.GetModelHitSta(screenX, screenY, scrLl)) {
                        VcPoint64 pt = JNIOMapSrv.LngLatToMapPixel(scrLl.lng, scrLl.lat,
                                28, maxY, scrLl.bRealLl != 0);
                        anchorX = pt.x;
                        anchorY = pt.y;
                        maxX = 28;
                    }
                } else {
                    fAltiPos = -30584.0;
                }
                int bEndItem = !JNIOMapSrv.Is3DFullMode() ? 3 : 2;
                JNIOMapSrv.AddObjMapShapePoint(objId, pointIndex, anchorX,
                        anchorY, maxX, maxY, fAltiPos, true, -1,
                        bEndItem);
                if (JNIODef.IS_TMP_OBJID(objId))
                    JNICompFavo.SetObjChange(objId, true);
            }
        } else if (v == btnSplit) {
            // Runs only after the user confirms: splits the track at pointIndex, flags a temporary
            // object as changed when the returned count is positive, shows a failure message
            // otherwise, and closes the panel either way.
            DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int n = JNIOMapSrv.SplitObjMapTrackPoint(objId, pointIndex,
                            false);
                    if (n > 0) {
                        if (JNIODef.IS_TMP_OBJID(objId))
                            JNICompFavo.SetObjChange(objId, true);
                    } else {
                        oFun.showOptFail(activity, null, null, false);
                    }
                    hide();
                }
            };
            oFun.showConfirmWithOk(activity, null,
                    LangUtil.tr("确定要拆分此轨迹吗？"), okListener,
                    LangUtil.tr("确定"));
            // Returns so the panel stays open while the confirmation dialog is up.
            return;
        } else if (v == rowEdit) {
            if (editType != 0 && canSplit)
                return;
            if (editType != 0)
                btnEdit.performClick();
        } else if (v == btnMarkText) {
            // Opens the mark text settings page with the object id under the key "idObj".
            Bundle bundle = new Bundle();
            bundle.putInt("idObj", objId);
            UiHelper.startActivityForDefaultResult(activity, MarkTextSetActivity.class,
                    bundle);
        } else if (v == btnList) {
            // Builds one TreeNode per hit item for a choice dialog, reusing node fields: sortOrder
            // holds the object type, pinned marks a sub point of a track or shape, and textRes
            // holds the point index. An item found in the tree whose sign data is null is left
            // out, so treeList can be shorter than items.
            ArrayList<TreeNode> treeList = new ArrayList<>();
            LongSparseArray<Bitmap> sparseIcon = new LongSparseArray<>();
            for (VcSrhObjItem item : items) {
                String strName = DataUtils.bytesToString(item.strName);
                boolean bSubTrackItem = false;
                // A sub point of a track named Route with iSubType 5 is listed as "Route["
                // followed by the translated point word and "5]".
                if (item.iSubType > 0
                        && (item.iObjType == 8 || item.iObjType == 13)) {
                    strName += LangUtil.format("[%s%d]",
                            LangUtil.tr(item.iObjType == 8 ? "轨迹点"
                                    : "图形点"),
                            item.iSubType);
                    bSubTrackItem = true;
                }
                TreeNode tree = new TreeNode(strName, item.dwIdObj);
                // The read lock is held only around the tree lookup; icon and sign lookups below
                // run after it is released.
                JNIOMapSrv.LockObjReadonly(true);
                VcObjItem objItem = JNIOMapSrv.GetObjItemFromTree(item.dwIdObj, false);
                JNIOMapSrv.UnLockObjReadonly(true);
                // Found items get their own icon and are expandable when their comment is HTML,
                // except sub points; items not in the tree get a type icon and are marked
                // removable.
                if (objItem != null) {
                    tree.icon = oFun.getObjIcon(objItem, sparseIcon,
                            0);
                    Object objSign = JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, item.iObjType);
                    if (objSign == null)
                        continue;
                    if (item.iObjType == 7) {
                        VcMapSign sign = DataUtils.castObject(objSign,
                                VcMapSign.class);
                        tree.expandable = JNIOMapSrvFunc.CheckIsHtmlTxt(
                                DataUtils.bytesToString(sign.pstrComment),
                                1);
                    } else if (item.iObjType == 8) {
                        VcMapTrack mapTrack = DataUtils.castObject(objSign,
                                VcMapTrack.class);
                        tree.expandable = JNIOMapSrvFunc.CheckIsHtmlTxt(
                                DataUtils.bytesToString(mapTrack.pstrComment),
                                1) && !bSubTrackItem;
                    } else if (item.iObjType == 13) {
                        VcMapShape mapShape = DataUtils.castObject(objSign,
                                VcMapShape.class);
                        tree.expandable = JNIOMapSrvFunc.CheckIsHtmlTxt(
                                DataUtils.bytesToString(mapShape.pstrComment),
                                1) && !bSubTrackItem;
                    }
                } else {
                    tree.icon = oFun.getTypeIcon(sparseIcon,
                            item.iObjType, 0, -1, -1);
                    tree.removable = true;
                }
                tree.sortOrder = item.iObjType;
                tree.pinned = bSubTrackItem;
                tree.textRes = item.iSubType;
                treeList.add(tree);
            }
            // Hides the panel first. A sub point opens the track or shape point editor at its
            // index after a VIP check, and shapes also need isShapeEditBlocked to be false. A
            // removable item only shows the shared object alert when the temporary tree holds it
            // with its flag byte at 0. Other items open their detail with false.
            IntCallback mainTapCallback = pos -> {
                // 关闭对象信息浮动窗
                hide();
                TreeNode node = treeList.get(pos);
                if (node != null) {
                    int idObj = node.code;
                    if (node.pinned) {
                        if (node.sortOrder == 8) {
                            String strTip = LangUtil.tr("轨迹点编辑");
                            String strTipFmt = LangUtil.formatIndexed(LangUtil.tr("只有VIP用户才支持'%1'功能"),
                                    strTip);
                            if (oFun.checkVipTip(activity, strTipFmt)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("idObj", idObj);
                                bundle.putInt("iSelIndex",
                                        node.textRes);
                                UiHelper.startActivityWithExtras(activity,
                                        MapTrackPointActivity.class, bundle);
                            }
                        } else if (node.sortOrder == 13 && !oFun.isShapeEditBlocked(activity, idObj)) {
                            String strTip = LangUtil.tr("图形点编辑");
                            String strTipFmt = LangUtil.formatIndexed(
                                    LangUtil.tr("只有VIP用户才支持'%1'功能"),
                                    strTip);
                            if (oFun.checkVipTip(activity, strTipFmt)) {
                                Bundle bundle = new Bundle();
                                bundle.putInt("idObj", idObj);
                                bundle.putInt("iSelIndex", node.textRes);
                                UiHelper.startActivityWithExtras(activity,
                                        MapShapePointActivity.class, bundle);
                            }
                        }
                    } else if (node.removable) {
                        // The one-byte array is the output flag of GetObjItemFromCompTmpTree; 0
                        // there means the shared object alert applies.
                        byte[] pbCompObj = new byte[1];
                        if (JNIOMapSrv.GetObjItemFromCompTmpTree(idObj, false, pbCompObj) != null
                                && pbCompObj[0] == 0) {
                            oFun.showAlert(activity, null,
                                    LangUtil.tr("此企业共享对象不支持保存"));
                        }
                    } else {
                        oFun.openObjDetail(activity, node.sortOrder,
                                idObj, false);
                    }
                }
            };
            // Hides the panel, then for signs rebuilds the attachment list much as show does;
            // hasAttachment and extInfo are locals here, while isCompass and attachIds are the
            // panel's shared fields and get overwritten. Signs with attachments open them,
            // removable items only get the shared object alert, and the rest open their detail
            // with false.
            IntCallback altTapCallback = pos -> {
                // 关闭对象信息浮动窗
                hide();
                TreeNode node = treeList.get(pos);
                if (node != null) {
                    int idObj = node.code;
                    boolean hasAttachment = false;
                    VcMapSignExtInfo extInfo = null;
                    // The read lock covers both tree lookups and the attachment reads and is
                    // released before any page opens.
                    JNIOMapSrv.LockObjReadonly(true);
                    byte[] pbCompObj = new byte[1];
                    VcObjItem objItem;
                    if (objOrigin == 1) {
                        objItem = JNIOMapSrv.GetObjItemFromCompTmpTree(node.code, false, pbCompObj);
                    } else {
                        objItem = JNIOMapSrv.GetObjItemFromTree(idObj, false);
                    }
                    if (objItem != null && node.sortOrder == 7) {
                        extInfo = JNIOMapSrv.GetObjMapSignBufExtInfo(objItem.lpObjBuf);
                        if (extInfo.nIdExtBak > 0 || extInfo.idExt != 0) {
                            isCompass = JNIOMapSrv.IS_ATTA_ID_COMPASS(
                                    extInfo.idExt);
                            if (extInfo.idExt != 0) {
                                hasAttachment = true;
                            }
                            int iCount = 0;

                            ArrayList<Long> attachIdList = new ArrayList<>();
                            // Backup ids are read only when the array exists, at most nIdExtBak of
                            // them.
                            if (extInfo.pidExtBak != null && extInfo.nIdExtBak > 0) {
                                iCount = extInfo.nIdExtBak;
                            }
                            attachIdList.add(extInfo.idExt);
                            // Stops at the first zero, so idExt 11 with backups {12, 0, 13} and a
                            // count of 3 yields [11, 12].
                            for (int i = 0; i < iCount; ++i) {
                                long idExt = extInfo.pidExtBak[i];
                                if (idExt == 0)
                                    break;
                                hasAttachment = true;
                                attachIdList.add(idExt);
                            }
                            attachIds = DataUtils.toLongArray(
                                    attachIdList);
                        }
                    }
                    JNIOMapSrv.UnLockObjReadonly(true);
                    if (hasAttachment
                            && node.sortOrder == 7) {
                        MapFunctions.openSignAttachment(activity, idObj,
                                attachIds, 7,
                                isCompass, extInfo);
                    } else {
                        if (node.removable) {
                            if (objItem != null && pbCompObj[0] == 0) {
                                oFun.showAlert(activity, null,
                                        LangUtil.tr("此企业共享对象不支持保存"));
                            }
                            return;
                        }
                        oFun.openObjDetail(activity, node.sortOrder,
                                node.code, false);
                    }
                }
            };
            // Hides the panel; removable items get the same shared object check as above, and
            // other items open their detail with true as the last argument.
            IntCallback otherTapCallback = pos -> {
                // 关闭对象信息浮动窗
                hide();
                TreeNode node = treeList.get(pos);
                if (node != null) {
                    if (node.removable) {
                        byte[] pbCompObj = new byte[1];
                        VcObjItem objItem = JNIOMapSrv.GetObjItemFromCompTmpTree(node.code, false, pbCompObj);
                        if (objItem != null && pbCompObj[0] == 0) {
                            oFun.showAlert(activity, null,
                                    LangUtil.tr("此企业共享对象不支持保存"));
                        }
                    } else {
                        int idObj = node.code;
                        oFun.openObjDetail(activity, node.sortOrder,
                                idObj, true);
                    }
                }
            };
            // The three callbacks are handed to the choice dialog as its tap handlers, each
            // indexing treeList by the tapped position.
            ListDialogAdapter.showChoiceDialog(activity, null, treeList, mainTapCallback,
                    altTapCallback, otherTapCallback);
            // Returns without hiding, because each of the three handlers hides the panel itself.
            return;
        }
        hide();
    }

    /**
     * Repositions only when the anchor actually changes; updatePosition gets zero sizes, so it
     * uses the panel's current width and height.
     */
    public void setAnchor(long x, long y) {
        if (lastAnchorX != x || lastAnchorY != y) {
            lastAnchorX = x;
            lastAnchorY = y;
            updatePosition(0, 0, false);
        }
    }

    /**
     * Picks the drawable for the main or other button. With VIP custom buttons, the configured
     * action id maps to its icon, a non-sign other button always shows the open icon, and an
     * unknown id gives 0. Without them, the main icon is sign detail unless the sign has
     * attachments or the device type is 2, and the other icon is open with a web comment and edit
     * without one.
     */
    int getIconRes(boolean main) {
        if (JNIOMapSrv.IsVip() && AppSettings.customObjButtons) {
            int iAct;
            if (main) {
                iAct = AppSettings.mainObjButtonAction;
            } else {
                if (!isSign)
                    return DrawableIds.ic_obj_open;
                iAct = AppSettings.otherObjButtonAction;
            }
            if (iAct == 0) {
                if (hasAttachment)
                    return DrawableIds.ic_obj_attachment;
                return DrawableIds.ic_obj_record;
            } else if (iAct == 1) {
                if (hasAttachment
                        || AppSettings.deviceType == 2)
                    return DrawableIds.ic_obj_attachment;
                return DrawableIds.ic_obj_sign_detail;
            } else if (iAct == 2) {
                return DrawableIds.ic_obj_edit_coord;
            } else if (iAct == 3) {
                return DrawableIds.ic_obj_search_pos;
            } else if (iAct == 4) {
                return DrawableIds.ic_obj_edit;
            } else if (iAct == 5) {
                return DrawableIds.ic_obj_open;
            } else if (iAct == 6) {
                return DrawableIds.ic_obj_options;
            } else if (iAct == 7) {
                return DrawableIds.ic_obj_copy_latlng;
            }
            return 0;
        }
        if (main) {
            if (!hasAttachment && AppSettings.deviceType != 2)
                return DrawableIds.ic_obj_sign_detail;
            return DrawableIds.ic_obj_attachment;
        }
        if (hasComment)
            return DrawableIds.ic_obj_open;
        return DrawableIds.ic_obj_edit;
    }

    /** The word under a picture of getIconRes: the title of the page its job opens, or the name the code gives that job. */
    static String getIconWord(int bmId) {
        // bmIds and words are parallel arrays, entry i of one matching entry i of the other, so a
        // new icon needs an entry in both; for example ic_obj_edit is index 5 and yields the
        // translation of "编辑". An id of 0 or any unknown id returns null.
        int[] bmIds = {DrawableIds.ic_obj_attachment, DrawableIds.ic_obj_record, DrawableIds.ic_obj_sign_detail,
                DrawableIds.ic_obj_edit_coord, DrawableIds.ic_obj_search_pos, DrawableIds.ic_obj_edit,
                DrawableIds.ic_obj_open, DrawableIds.ic_obj_options, DrawableIds.ic_obj_copy_latlng};
        String[] words = {"查看附件", "录音", "标签设置", "经纬度", "搜索周边", "编辑", "详情", "更多", "复制经纬度"};
        for (int i = 0; i < bmIds.length; i++)
            if (bmIds[i] == bmId)
                return LangUtil.tr(words[i]);
        return null;
    }

    /**
     * Places the panel so its bottom center sits on the object's screen point: x = screenX - width
     * / 2 and y = screenY - height. A point at (500, 800) with a 300 x 200 panel gives x 350 and y
     * 600. Zero sizes fall back to the panel's current size, and nothing happens without an object
     * or with the root GONE.
     */
    void updatePosition(int width, int height, boolean isFirstAdapt) {
        // 按对象在屏幕上的位置摆放面板
        if (objId == 0 || UiHelper.isGone(rootView))
            return;
        if (width == 0)
            width = panel.getWidth();
        if (height == 0)
            height = panel.getHeight();
        // The sign picture height lifts the panel only for signs; for every other type the offset
        // is 0.
        int top = signHeight;
        if (objType != 7)
            top = 0;
        aldadorMapActivity mapActivity = (aldadorMapActivity) activity;
        int screenX;
        int screenY;
        // In 3D mode the point is converted to the current level and type and projected by
        // GetScreenXyFromCoord; when projection fails, the panel stays where it is.
        if (JNIOMapSrv.Is3DMode()) {
            int maxX = mapActivity.getMapLevel();
            int maxY = mapActivity.getMapType();
            int y;
            // In 3D full mode, a sign with bAltType above 0 is placed at the tap position instead
            // of its projected point. Other signs subtract the picture height in screen pixels
            // after projection rather than from the map y.
            if (objType == 7 && JNIOMapSrv.Is3DFullMode()) {
                if (mapObj3DView.bAltType > 0) {
                    AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
                    lp.x = this.screenX - width / 2;
                    lp.y = this.screenY - height;
                    panel.setLayoutParams(lp);
                    return;
                }
                y = top;
                top = 0;
            } else {
                y = 0;
            }
            VcMapPoint mp1 = JNIOMapSrv.ChangeMapPointDataOne(mapPoint, realLl,
                    maxX, maxY);
            int[] coord = new int[1];
            int[] coord2 = new int[1];
            if (!JNIOm3d.GetScreenXyFromCoord(
                    mp1.mapx,
                    mp1.mapy - top, maxX,
                    maxY, coord, coord2)) {
                return;
            }
            screenX = coord[0];
            screenY = coord2[0];
            // Non-positive screen coordinates are only logged; the panel is still placed with
            // them.
            if (screenX <= 0 || screenY <= 0) {
                AppLog.logErrorObject(this, "iWinX=%d, iWinY=%d", screenX,
                        screenY);
            }
            if (y > 0)
                screenY -= y;
        } else {
            // In 2D, the point's offset from (mapX - mapWidth / 2, mapY - mapHeight / 2) is scaled
            // by the view's total scale. For example mapx 1200, mapX 1000 and width 800 give an
            // offset of 600, and a scale of 1.5 gives screenX 900; the sign height is scaled the
            // same way.
            long centerX = mapActivity.getMapX() - mapActivity.getMapWidth() / 2;
            long centerY = mapActivity.getMapY() - mapActivity.getMapHeight() / 2;
            int iPosX = (int) (mapPoint.mapx - centerX);
            int iPosY = (int) (mapPoint.mapy - centerY);
            double dScale = mapActivity.mapView.getTotalScale();
            screenX = (int) (iPosX * dScale);
            screenY = (int) (iPosY * dScale) - (int) (top * dScale);
            // With track mode on, or with a non-zero rotation that is not disabled, the point is
            // rotated by -mapRotation around a pivot at half the view width. The pivot height uses
            // centerYRatio in track mode unless centerYFixed is set, and half the view height
            // otherwise; 2000 pixels at ratio 0.7 gives 1400. Y values are negated going into
            // GetMapXyOffsetIn2D and back coming out.
            if (AppSettings.mapTrackEnabled || (!AppSettings.rotationDisabled && AppSettings.mapRotation != 0.0F)) {
                float xx = AppSettings.mapTrackEnabled ? AppSettings.centerYRatio : 0.5f;
                float yy = !AppSettings.centerYFixed ? xx : 0.5f;
                MapView mapView = mapActivity.mapView;
                PointF pt = new PointF(mapView.viewWidth / 2f,
                        mapView.viewHeight * yy);
                VcPoint ptView = new VcPoint();
                ptView.x = (int) pt.x;
                ptView.y = (int) -pt.y;
                int[] offsetX = new int[1];
                int[] offsetY = new int[1];
                JNIOMapSrvFunc.GetMapXyOffsetIn2D(screenX,
                        -screenY, 1.0, -AppSettings.mapRotation, ptView, offsetX,
                        offsetY);
                offsetY[0] = -offsetY[0];
                screenX = ptView.x + offsetX[0];
                screenY = offsetY[0] + -ptView.y;
            }
        }
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) panel.getLayoutParams();
        lp.x = screenX - width / 2;
        lp.y = screenY - height;
        ViewGroup.LayoutParams rlp;
        // When the comment shows in the web view, the width is commentWidthPercent of the screen
        // width capped by the window width. The extra height is commentHeightPercent of the screen
        // height, also capped, minus the top row's height. On 1080 x 2340 with 80% and 50%, that
        // gives 864 wide and 1170 minus the top row, for example 870. A percent of 0 means wrap
        // content or the top row's width.
        if (hasComment && (AppSettings.showCommentInWeb || hasLongComment)) {
            int[] wh = oFun.getScreenSize(activity);
            int[] screenSize = oFun.getMaxWindowSize(activity);
            int iMaxWidth = Math.min((int) (wh[0] * (AppSettings.commentWidthPercent / 100F)),
                    screenSize[0]);
            int iAddHeight = Math.min((int) (wh[1] * (AppSettings.commentHeightPercent / 100F)),
                    screenSize[1]) - rowTop.getMeasuredHeight();
            if (AppSettings.commentHeightPercent == 0) {
                iAddHeight = 0;
            } else if (iAddHeight < 0) {
                iAddHeight = (int) (wh[1] * (AppSettings.commentHeightPercent / 100F));
            }
            ViewGroup.LayoutParams nlp = rowBottom.getLayoutParams();
            nlp.width = (AppSettings.commentWidthPercent == 0 ? rowTop.getMeasuredWidth()
                    : iMaxWidth);
            nlp.height = AppSettings.commentHeightPercent == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : iAddHeight;
            rowBottom.setLayoutParams(nlp);
            nlp = rowTop.getLayoutParams();
            nlp.width = (AppSettings.commentWidthPercent == 0 ? ViewGroup.LayoutParams.WRAP_CONTENT
                    : iMaxWidth);
            rowTop.setLayoutParams(nlp);
            rlp = panel.getLayoutParams();
            rlp.width = (AppSettings.commentWidthPercent != 0 ? iMaxWidth
                    : ViewGroup.LayoutParams.WRAP_CONTENT);
            int[] panelLoc = new int[]{0, 0};
            panel.getLocationInWindow(panelLoc);
            // On the first size change after show, a panel whose window position has gone above or
            // left of the window is centered on the screen instead.
            if ((panelLoc[0] < 0 || panelLoc[1] < 0) && isFirstAdapt && needsLayout) {
                lp.x = (wh[0] - panel.getMeasuredWidth()) / 2;
                lp.y = (wh[1] - panel.getMeasuredHeight())
                        / 2;
            }
        } else {
            // Without a web comment, the panel takes maxWidth and the top row wraps its content.
            panel.getLayoutParams().width = maxWidth;
            rlp = rowTop.getLayoutParams();
            rlp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            rowTop.setLayoutParams(rlp);
        }
        panel.setLayoutParams(rlp);
        panel.setLayoutParams(rlp);
        // lp carries the computed x and y and is applied last.
        panel.setLayoutParams(lp);
    }

    /**
     * Fills the panel for one clicked object. Per-object flags are reset first, then the object is
     * read under the read lock by type: 11, 8, 13, 7 and 20 each build a title, an info text and
     * possibly a web comment. Every return inside the locked part unlocks first, and queries run
     * outside the lock are wrapped in Unlock/Lock pairs. Afterwards the buttons, text and web view
     * are set and the panel is positioned.
     */
    void show(int idObj, VcMapPoint mapPoint, boolean bFromTempTree, int screenX,
              int screenY, int iIndex, long lastPtX, long lastPtY,
              VcSrhObjItem[] items) {
        if (AppSettings.objClickRestricted && !oFun.isClickAllowed(true))
            return;
        // The list button shows whenever the stored hit list has two or more items, even when this
        // call passed null.
        this.multiItems = items != null && items.length > 1;
        if (items != null)
            this.items = items;
        UiHelper.setVisibilityIfChanged(this.btnList, this.items != null
                && this.items.length >= 2 ? View.VISIBLE : View.GONE);
        this.simpleText = false;
        this.needsLayout = true;
        this.hasAttachment = false;
        this.hasComment = false;
        this.isSign = false;
        this.canSplit = false;
        this.noClickAction = false;
        this.hasLongComment = false;
        this.editType = 0;
        this.pointIndex = iIndex;
        // A null root means init has not run; the flags above are already reset, but nothing else
        // changes.
        if (rootView == null)
            return;
        attachIds = null;
        this.objId = idObj;
        // Clears the static temporary sign id that openSignItem may have set for an earlier
        // object.
        aldadorMapActivity.tmpSignObjId = 0;
        this.objType = 0;
        this.signHeight = 0;
        this.objOrigin = bFromTempTree ? 1 : 0;
        this.screenX = screenX;
        this.screenY = screenY;
        this.anchorX = lastPtX;
        this.anchorY = lastPtY;
        String strTitle = null;
        String webComment = null;
        String info = null;
        VcMapPoint showPoint = mapPoint;
        int maxLines = 3;
        JNIOMapSrv.LockObjReadonly(true);
        VcObjItem objItem;
        if (bFromTempTree) {
            byte[] pbCompObj = new byte[1];
            objItem = JNIOMapSrv.GetObjItemFromCompTmpTree(idObj, false, pbCompObj);
            // A non-zero flag byte from the temporary tree lookup marks the object as origin 2.
            if (pbCompObj[0] != 0) {
                objOrigin = 2;
            }
        } else {
            objItem = JNIOMapSrv.GetObjItemFromTree(idObj, false);
        }
        // When no item is found, objId and the reset flags stay, but the views, the position and
        // the current click object are left as they were.
        if (objItem != null) {
            objType = objItem.iType;
            Object objSign = JNIOMapSrv.GetObjItemObjSign(objItem.lpThis, 0, objType);
            // Missing sign data gives an error toast, releases the lock and leaves the panel
            // unchanged.
            if (objSign == null) {
                oFun.showToast(mapActivity,
                        LangUtil.format("%s: %s", LangUtil.tr("对象"),
                                LangUtil.tr("异常")));
                JNIOMapSrv.UnLockObjReadonly(true);
                return;
            }
            isSign = false;
            // HTML comments always go to the web view. A plain comment of at most 20 characters
            // without a newline stays out of it, as does any comment when commentShowMode is
            // non-zero or the web setting is off; a longer one otherwise goes there as a long
            // comment. For example, "Gate code 1234" has 14 characters and no newline, so it stays
            // in the info text.
            if (objItem.iType == 11) {
                VcMapDirections directions = DataUtils.castObject(objSign,
                        VcMapDirections.class);
                strTitle = DataUtils.bytesToString(directions.strName);
                String strComment = DataUtils.bytesToString(directions.pstrComment);
                if (strComment != null && !strComment.isEmpty()) {
                    if (!JNIOMapSrvFunc.CheckIsHtmlTxt(strComment, 1)) {
                        if (strComment.length() <= 20 && !strComment.contains("\n")
                                || AppSettings.commentShowMode != 0 || !AppSettings.showCommentInWeb) {
                            webComment = null;
                        } else {
                            hasLongComment = true;
                            webComment = strComment;
                        }
                    } else {
                        webComment = strComment;
                    }
                }
                info = DataUtils.bytesToString(JNIOMapLib.GetMapDirectionsTitle(objItem.lpObjBuf, null));
                // The info text is the directions title plus a comment line cut to its first 20
                // characters, using 4 lines instead of 3.
                if (strComment != null && !strComment.isEmpty()) {
                    String strShort = strComment.length() > 20 ? strComment.substring(0, 20) : strComment;
                    info = info + LangUtil.format("\n%s: %s", LangUtil.tr("备注"), strShort);
                    maxLines = 4;
                } else {
                    maxLines = 3;
                }
            } else if (objItem.iType == 8) {
                VcMapTrack mapTrack = DataUtils.castObject(objSign,
                        VcMapTrack.class);
                strTitle = DataUtils.bytesToString(mapTrack.strName);
                String strComment = DataUtils.bytesToString(mapTrack.pstrComment);
                if (strComment != null && !strComment.isEmpty()) {
                    if (JNIOMapSrvFunc.CheckIsHtmlTxt(strComment, 1)) {
                        // An HTML comment with click event 2 opens the object's detail page
                        // directly, releases the lock and skips the panel.
                        if (mapTrack.bClickEvent == 2) {
                            oFun.openObjDetail(activity, 8,
                                    objId, true);
                            JNIOMapSrv.UnLockObjReadonly(true);
                            return;
                        }
                        webComment = strComment;
                    } else if (strComment.length() <= 20 && !strComment.contains("\n")
                            || AppSettings.commentShowMode != 0
                            || !AppSettings.showCommentInWeb && mapTrack.bClickEvent != 2) {
                        webComment = null;
                    } else {
                        hasLongComment = true;
                        webComment = strComment;
                    }
                }
                if (mapTrack.bClickEvent == 3)
                    noClickAction = true;
                // The lock is released for the distance, detail and speed queries and taken again
                // before the time and altitude lines.
                JNIOMapSrv.UnLockObjReadonly(true);
                aldadorMapActivity mapActivity = (aldadorMapActivity) activity;
                double dDistKmToPt = JNIOMapSrv.GetObjMapTrackDistKmByPtIndex(objId, pointIndex,
                        lastPtX, lastPtY, mapActivity.getMapLevel(), mapActivity.getMapType());
                MapTrackDetail mapTrackDetail = JNIOMapSrv.GetObjMapTrackBufDetail(objItem.lpObjBuf,
                        0);
                // Shows the total point count, the clicked point as a 1-based index and the total
                // distance; 120 points with iIndex 4 gives "120(5)".
                info = LangUtil.format("%s: %d(%d)\n%s: %s",
                        LangUtil.tr("轨迹点"), mapTrackDetail.iTotalPoint,
                        iIndex + 1, LangUtil.tr("总里程"),
                        JNIOCommon.MyFmtLengthTxt(mapTrackDetail.fTotalDist,
                                -1));
                // The distance to the clicked point, in km, is capped at fTotalDist / 1000 and
                // then turned back into metres; 3.2 km on a 2500 m track gives min(3.2, 2.5) *
                // 1000 = 2500.
                if (dDistKmToPt > 0.0) {
                    String strDistKmToPt = JNIOCommon.MyFmtLengthTxt(Math.min(dDistKmToPt,
                            mapTrackDetail.fTotalDist / 1000.0) * 1000.0, -1);
                    info += LangUtil.format("(%s:%s)",
                            LangUtil.tr("点击位置"),
                            strDistKmToPt);
                }
                // Closed tracks with an area add the area, the same area in unit 2, and a third
                // value equal to dAreaSize * 15 / 10000; 20000 gives 30.000.
                if (mapTrack.mtd.bClose == 1 && mapTrackDetail.dAreaSize > 0.0) {
                    info += LangUtil.format("\n%s: %s\n%s  %.3f(%s)",
                            LangUtil.tr("面积"),
                            LangUtil.format("%s", JNIOCommon.FmtAreaSizeTxt(mapTrackDetail.dAreaSize)),
                            oFun.getAreaUnitName(2),
                            mapTrackDetail.dAreaSize * 15.0 / 10000.0, LangUtil.tr("亩"));
                    maxLines = 4;
                } else {
                    maxLines = 3;
                }
                int[] speed = new int[1];
                int[] alti = new int[1];
                String strTimeElapse = JNIOMapSrvFunc.GetMapTrackBufTimeSpeed(objItem.lpObjBuf,
                        JNIODef.DFT_GOOGLE_MAP_TYPE, iIndex, speed, alti);
                JNIOMapSrv.LockObjReadonly(true);
                // Time lines appear only when tStart is above 0; maxLines grows by one for each
                // added line, so commentView can show them all.
                if (mapTrackDetail.tStart > 0) {
                    if (strTimeElapse != null) {
                        ++maxLines;
                        info += LangUtil.format("\n%s: %s",
                                LangUtil.tr("当前时间"), strTimeElapse);
                    }
                    info += LangUtil.format("\n%s: %s", LangUtil.tr("起始时间"),
                            MapUtils.formatTime(mapTrackDetail.tStart, "yyyy/mm/dd hh:mi:ss"));
                    info += LangUtil.format("\n%s: %s", LangUtil.tr("终止时间"),
                            MapUtils.formatTime(mapTrackDetail.tEnd, "yyyy/mm/dd hh:mi:ss"));
                    maxLines += 3;
                    info += LangUtil.format("\n%s: %s",
                            LangUtil.tr("总时间"),
                            JNIOCommon.FmtElapseTmAll(mapTrackDetail.tEnd
                                    - mapTrackDetail.tStart));
                }
                if (mapTrackDetail.iMinAltitude > 0 || mapTrackDetail.iMaxAltitude > 0) {
                    String strAlti = LangUtil.format("%s - %s",
                            JNIOCommon.MyFmtAltitudeTxt(mapTrackDetail.iMinAltitude, -1),
                            JNIOCommon.MyFmtAltitudeTxt(mapTrackDetail.iMaxAltitude, -1));
                    String strAltiNow = JNIOCommon.MyFmtAltitudeTxt(alti[0], -1);
                    ++maxLines;
                    info += LangUtil.format("\n%s: %s(%s:%s)",
                            LangUtil.tr("海拔范围"), strAlti,
                            LangUtil.tr("当前海拔"), strAltiNow);
                }
                if (mapTrack.fElevation != 0.0F) {
                    ++maxLines;
                    info += LangUtil.format("\n%s: %g",
                            LangUtil.tr("标高"),
                            mapTrack.fElevation);
                }
                if (mapTrackDetail.iMaxSpeed != 0) {
                    ++maxLines;
                    String strSpeedMax = JNIOCommon.MyFmtSpeedTxt(mapTrackDetail.iMaxSpeed, -1);
                    info += LangUtil.formatIndexed("\n%1 : %2(%3:%4)",
                            LangUtil.tr("最高速度"), strSpeedMax,
                            LangUtil.tr("当前速度"), JNIOCommon.MyFmtSpeedTxt(speed[0], -1));
                }
                if (strComment != null && !strComment.isEmpty()) {
                    String strShort = strComment.length() > 20 ? strComment.substring(0, 20) : strComment;
                    int bClickEvent = mapTrack.bClickEvent;
                    // The comment line is added unless the click event is 2 or 3, but with 2 it is
                    // still added when the comment did not go to the web view as a long comment.
                    if (bClickEvent != 2 && bClickEvent != 3 || bClickEvent == 2 && !hasLongComment) {
                        info += LangUtil.format("\n%s: %s",
                                LangUtil.tr("备注"), strShort);
                        ++maxLines;
                    }
                }
                // Point editing applies only to points after the first and only when bEdit is 1.
                // The track-point edit type is set only when the show type is neither line nor
                // simple. The lock is released around these queries.
                if (iIndex > 0 && mapTrack.bEdit == 1) {
                    JNIOMapSrv.UnLockObjReadonly(true);
                    int iShowType = JNIOMapSrv.GetObjMapTrackShowType(idObj, false);
                    if (iShowType != MapObjConst.TRACK_SHOW_LINE
                            && iShowType != MapObjConst.TRACK_SHOW_SIMPLE)
                        editType = 8;
                    canSplit = JNIOMapSrv.IsObjMapTrackCanSplit(idObj, iIndex, true)
                            && !JNIOMapSrv.IsObjItemFromCompFavoriteTree(idObj, true)
                            && !JNIODef.IS_TMP_OBJID(idObj);
                    JNIOMapSrv.LockObjReadonly(true);
                }
            } else if (objItem.iType == 13) {
                VcMapShape mapShape = DataUtils.castObject(objSign,
                        VcMapShape.class);
                strTitle = DataUtils.bytesToString(mapShape.strName);
                String strComment = DataUtils.bytesToString(mapShape.pstrComment);
                if (strComment != null && !strComment.isEmpty()) {
                    if (JNIOMapSrvFunc.CheckIsHtmlTxt(strComment, 1)) {
                        if (mapShape.bNoClickEvent == 2) {
                            oFun.openObjDetail(activity, 13,
                                    objId, true);
                            JNIOMapSrv.UnLockObjReadonly(true);
                            return;
                        }
                        webComment = strComment;
                    } else if (strComment.length() <= 20 && !strComment.contains("\n")
                            || AppSettings.commentShowMode != 0
                            || !AppSettings.showCommentInWeb && mapShape.bNoClickEvent != 2) {
                        webComment = null;
                    } else {
                        hasLongComment = true;
                        webComment = strComment;
                    }
                }
                if (mapShape.bNoClickEvent == 3)
                    noClickAction = true;
                MapShapeDetail mapShapeDetail = JNIOMapSrv.GetObjMapShapeBufDetail(objItem.lpObjBuf,
                        idObj);
                String strSep;
                // The info text lists the vertex count, prefixed with a note on the first crossing
                // point for self-crossing shapes, then the perimeter (dPerimeter in km times
                // 1000), the area, and the area times 15 / 10000. A crossing note adds a warning
                // line and raises the line count to 6.
                if (mapShapeDetail != null) {
                    String strPerimeter = JNIOCommon.MyFmtLengthTxt(mapShapeDetail.dPerimeter * 1000.0,
                            -1);
                    String strArea = JNIOCommon.FmtAreaSizeTxt(mapShapeDetail.dAreaSize);
                    String strInterset;
                    String strInterAdd;
                    if (mapShapeDetail.iIntersetIdx != 0) {
                        strInterset = LangUtil.formatIndexed(
                                LangUtil.tr("交叉图形，"
                                        + "第一个交叉点：%1\r\n"),
                                mapShapeDetail.iIntersetIdx);
                        strInterAdd = LangUtil.format("\n%s",
                                LangUtil.tr("(交叉图形面积计算可能有错误)"));
                        maxLines = 6;
                    } else {
                        strInterset = "";
                        strInterAdd = "";
                        maxLines = 4;
                    }
                    // The area count appears only when there is more than one area.
                    String strArea2 = mapShapeDetail.iAreaCnt > 1
                            ? LangUtil.format("，%s: %d",
                            LangUtil.tr("区域个数"),
                            mapShapeDetail.iAreaCnt) : "";
                    info = LangUtil.format("%s: %d%s\n%s: %s\n%s: %s\n%s  %.3f(%s)%s",
                            LangUtil.formatIndexed(LangUtil.tr("%1顶点个数"),
                                    strInterset),
                            mapShapeDetail.iPointCnt,
                            mapShapeDetail.iAreaCnt > 1 ? strArea2 : "",
                            LangUtil.tr("周长"), strPerimeter,
                            LangUtil.tr("面积"), strArea,
                            oFun.getAreaUnitName(2), mapShapeDetail.dAreaSize * 15.0 / 10000.0,
                            LangUtil.tr("亩"),
                            mapShapeDetail.iIntersetIdx == 0 ? "" : strInterAdd);
                    // strSep starts the following lines on a new line only when info already has
                    // text.
                    strSep = "\n";
                } else {
                    strSep = "";
                    info = null;
                    maxLines = 3;
                }
                if (mapShape.fElevation != 0.0F) {
                    ++maxLines;
                    info = (info == null ? "" : info + "\n")
                            + LangUtil.format("%s: %g",
                            LangUtil.tr("标高"),
                            mapShape.fElevation);
                    strSep = "\n";
                }
                // The shape comment is cut to 20 characters; maxLines grows only when info already
                // had lines, since otherwise the comment becomes the first line.
                if (strComment != null && !strComment.isEmpty()) {
                    if (strComment.length() > 20)
                        strComment = strComment.substring(0, 20);
                    if (info == null) {
                        info = "";
                    } else {
                        ++maxLines;
                    }
                    int bNoClickEvent = mapShape.bNoClickEvent;
                    if (bNoClickEvent != 2 && bNoClickEvent != 3 || bNoClickEvent == 2 && !hasLongComment) {
                        info = info + LangUtil.format("%s%s: %s",
                                strSep, LangUtil.tr("备注"), strComment);
                    }
                }
                // Shape point editing is offered for points after the first when bEditMode is 1.
                if (iIndex > 0 && mapShape.bEditMode == 1)
                    editType = 13;
            } else if (objItem.iType == 7) {
                sign = DataUtils.castObject(objSign,
                        VcMapSign.class);
                mapObj3DView = sign.mov3d;
                extInfo = JNIOMapSrv.GetObjMapSignBufExtInfo(objItem.lpObjBuf);
                hasAttachment = false;
                hasComment = false;
                isSign = true;
                // With null extInfo, the title, info, display point and picture height all keep
                // their defaults.
                if (extInfo != null) {
                    // Builds attachIds the same way as altTapCallback: idExt first, then backup
                    // ids up to the first zero.
                    if (extInfo.nIdExtBak > 0 || extInfo.idExt != 0) {
                        if (extInfo.idExt != 0) {
                            hasAttachment = true;
                        }
                        isCompass = JNIOMapSrv.IS_ATTA_ID_COMPASS(
                                extInfo.idExt);
                        int iCount = 0;
                        ArrayList<Long> attachIdList = new ArrayList<>();
                        if (extInfo.pidExtBak != null && extInfo.nIdExtBak > 0) {
                            iCount = extInfo.nIdExtBak;
                        }
                        attachIdList.add(extInfo.idExt);
                        for (int i = 0; i < iCount; ++i) {
                            long idExt = extInfo.pidExtBak[i];
                            if (idExt == 0)
                                break;
                            hasAttachment = true;
                            attachIdList.add(idExt);
                        }
                        attachIds = DataUtils.toLongArray(
                                attachIdList);
                    }
                    // Click event 3 on a sign with attachments opens them directly and skips the
                    // panel.
                    if (sign.bClickEvent == 3 && hasAttachment) {
                        JNIOMapSrv.UnLockObjReadonly(true);
                        MapFunctions.openSignAttachment(activity, objId,
                                attachIds, 7,
                                isCompass, extInfo);
                        return;
                    }
                    strTitle = DataUtils.bytesToString(sign.strName);
                    info = DataUtils.bytesToString(sign.pstrComment);
                    // Same comment rules as tracks; the info text keeps only the first 20
                    // characters, after the full text has been kept for the web view.
                    if (info != null && !info.isEmpty()) {
                        if (JNIOMapSrvFunc.CheckIsHtmlTxt(info, 1)) {
                            if (sign.bClickEvent == 2) {
                                oFun.openObjDetail(activity, 7,
                                        objId, true);
                                JNIOMapSrv.UnLockObjReadonly(true);
                                return;
                            }
                            webComment = info;
                        } else if (info.length() <= 20 && !info.contains("\n")
                                || AppSettings.commentShowMode != 0
                                || !AppSettings.showCommentInWeb && sign.bClickEvent != 2) {
                            webComment = null;
                        } else {
                            hasLongComment = true;
                            webComment = info;
                        }
                        if (info.length() > 20)
                            info = info.substring(0, 20);
                    } else {
                        info = null;
                        webComment = null;
                    }
                    realLl = sign.bRealLl != 0;
                    simpleText = JNIOCommon.IsSimpSignTxt(sign);
                    // The sign's own point, converted with -1, -1, replaces the given point,
                    // falling back to it when the conversion returns null.
                    showPoint = JNIOMapSrv.ChangeMapPointDataOne(sign.mp,
                            realLl, -1, -1);
                    if (showPoint == null)
                        showPoint = mapPoint;
                    int iSignPic = sign.pic.iSignPic;
                    // Only signs with a picture lift the panel; for example cy 40 with iPicScale
                    // 15 gives 60.
                    if (iSignPic > 0) {
                        signHeight = JNIOMapSrv.GetSignImgSize(iSignPic).cy;
                        if (sign.pic.iPicScale > 0)
                            signHeight = signHeight * sign.pic.iPicScale
                                    / 10;
                    }
                    maxLines = 3;
                }
            } else if (objItem.iType == 20) {
                // The lock is released before GetObjMapModel; on failure the method returns with
                // the lock already released and the panel unchanged.
                VcMapModel acMapModel = new VcMapModel();
                JNIOMapSrv.UnLockObjReadonly(true);
                if (!JNIOMapSrv.GetObjMapModel(idObj, acMapModel, null))
                    return;
                JNIOMapSrv.LockObjReadonly(true);
                strTitle = DataUtils.bytesToString(acMapModel.ms2d.strName);
                // GetModelSelectComment writes the selected element's id into this 1024-byte
                // buffer, which is shown as "ID: ...".
                byte[] strModel = new byte[1024];
                String strComment = JNIOMapSrv.GetModelSelectComment(acMapModel, strModel);
                String strId = DataUtils.bytesToString(strModel);
                if (strComment != null && !strComment.isEmpty()) {
                    if (!JNIOMapSrvFunc.CheckIsHtmlTxt(strComment, 1)) {
                        if (strComment.length() <= 20 && !strComment.contains("\n")
                                || AppSettings.commentShowMode != 0 || !AppSettings.showCommentInWeb) {
                            webComment = null;
                        } else {
                            hasLongComment = true;
                            webComment = strComment;
                        }
                    } else {
                        webComment = strComment;
                    }
                }
                // Integer.MAX_VALUE gets a fixed text instead of a count; a count of 0 or less
                // leaves the info empty.
                if (acMapModel.nTotalVector == Integer.MAX_VALUE) {
                    info = "" + LangUtil
                            .tr("此模型超过21亿个三角形");
                } else if (acMapModel.nTotalVector > 0) {
                    info = "" + LangUtil.formatIndexed(LangUtil.trCount("此模型共[%1]个三角形",
                            acMapModel.nTotalVector), acMapModel.nTotalVector);
                } else
                    info = "";
                // The model's ID and full comment are added without truncation, allowing up to 7
                // lines.
                if (strComment != null && !strComment.isEmpty()) {
                    info += LangUtil.format("\nID: %s", strId);
                    info += LangUtil.format("\n%s: %s", LangUtil.tr("备注"),
                            strComment);
                    maxLines = 7;
                } else
                    maxLines = 4;
            }
            JNIOMapSrv.UnLockObjReadonly(true);
        }
        // Origin 1 objects never get attachment buttons; hasComment is cleared here, but the next
        // step sets it again whenever a web comment was chosen.
        if (this.objOrigin == 1) {
            this.hasAttachment = false;
            this.hasComment = false;
        }
        if (webComment != null)
            this.hasComment = true;

        this.mapPoint = showPoint;
        // Only signs keep the main button; for other types the row is hidden.
        int bmIdMain = getIconRes(true);
        if (objItem != null) {
            if (objItem.iType != 7) {
                bmIdMain = 0;
            }
            int visMain = bmIdMain == 0 ? View.GONE : View.VISIBLE;
            if (bmIdMain != 0) {
                btnPrimary.setImageResource(bmIdMain);
                UiHelper.setTextIfChanged(wordPrimary, getIconWord(bmIdMain));
            }
            UiHelper.setVisibilityIfChanged(rowPrimary,
                    visMain);
            // The other button shows for signs, and for other types only with a web comment.
            int bmIdOther = getIconRes(false);
            if (objItem.iType != 7
                    && !hasComment) {
                bmIdOther = 0;
            }
            int visOther = bmIdOther == 0 ? View.GONE : View.VISIBLE;
            UiHelper.setVisibilityIfChanged(rowSecondary,
                    visOther);
            if (bmIdOther != 0) {
                btnSecondary.setImageResource(bmIdOther);
                UiHelper.setTextIfChanged(wordSecondary, getIconWord(bmIdOther));
            }
            // The edit button is labelled as track point or shape point editing according to
            // editType.
            if (this.editType != 0) {
                btnEdit.setVisibility(View.VISIBLE);
                UiHelper.setTextIfChanged(wordEdit, LangUtil.tr(editType == 8 ? "轨迹点编辑" : "图形点编辑"));
            } else
                btnEdit.setVisibility(View.GONE);
            // The edit row shows when there is an edit type or the sign is simple text, the two
            // cases with a button inside it.
            int visEdit = this.editType == 0
                    && !this.simpleText ? View.GONE : View.VISIBLE;
            btnMarkText.setVisibility(this.simpleText ? View.VISIBLE : View.GONE);
            btnSplit.setVisibility(this.canSplit ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(rowEdit,
                    visEdit);
            // INVISIBLE keeps the root measured while it is hidden; onRegionChanged makes it
            // visible after placing it.
            UiHelper.setVisibilityIfChanged(rootView,
                    View.INVISIBLE);
            title = strTitle;
            if (strTitle != null && !strTitle.isEmpty()) {
                UiHelper.setTextIfChanged(titleView, strTitle);
                UiHelper.setVisibilityIfChanged(rowTitle, View.VISIBLE);
            } else {
                UiHelper.setVisibilityIfChanged(rowTitle,
                        View.GONE);
            }
            int visComment;
            if (info != null && !info.isEmpty()) {
                int n = AppUtil.countLines(info);
                if (objItem.iType == 20
                        && JNIOMapSrv.Is3DFullMode() && maxLines > 4)
                    n += 2;
                if (objItem.iType == 13
                        && n < maxLines)
                    n = maxLines;
                if (n <= maxLines)
                    maxLines = n;
                int iSize = maxLines > 1 ? 14 : 16;
                commentView.setLines(maxLines);
                commentView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, iSize);
                visComment = View.VISIBLE;
            } else {
                visComment = View.GONE;
            }
            UiHelper.setTextIfChanged(commentView,
                    info);
            UiHelper.setVisibilityIfChanged(rowComment,
                    visComment);
            // The comment page shows only when a web comment was chosen, the web setting is on or
            // the comment is long, and the click event did not set noClickAction.
            boolean fullScreen = (AppSettings.showCommentInWeb || hasLongComment)
                    && hasComment && webComment != null
                    && !noClickAction;

            // The button rows and the top row switch to their web backgrounds whenever the comment
            // page shows.
            rowPrimary.setBackgroundResource(fullScreen
                    ? DrawableIds.bg_obj_btn_primary_web : DrawableIds.bg_obj_btn_primary);
            rowSecondary.setBackgroundResource(fullScreen
                    ? DrawableIds.bg_obj_btn_secondary_web : DrawableIds.bg_obj_btn_secondary);
            rowTop.setBackgroundResource(fullScreen
                    ? DrawableIds.bg_obj_top_web : DrawableIds.bg_obj_top);
            // Positions the panel with its current size before the first size change;
            // onRegionChanged places it again once it has been measured.
            updatePosition(0, 0, false);
            JNIOMapSrv.SetCurrentClickObj(idObj);

            if (fullScreen) {
                // Any previous HTML attachment buffer is freed before loading; only signs with a
                // non-zero object buffer load a new one.
                JNIOMapSrvFunc.DeleteLoadCommentHtmlAttachment(htmlAttachment);
                htmlAttachment = null;
                if (objItem.lpObjBuf != 0
                        && objItem.iType == 7)
                    htmlAttachment = JNIOMapSrvFunc.CheckAndLoadCommentHtmlAttachment(objItem.lpObjBuf);
                webInitJson = JNIOMapSrvFunc.GetOmapWebInitJson(objId, true);
                webView.getSettings().setAllowFileAccess(true);
                webView.getSettings().setAllowFileAccessFromFileURLs(false);
                webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
                webView.getSettings().setDomStorageEnabled(true);
                // JavaScript is enabled and JsBridge is exposed to the page as "atta". File URLs
                // may load, but file pages get no access to other file or universal origins.
                webView.getSettings().setJavaScriptEnabled(true);
                webView.getSettings().setBuiltInZoomControls(true);
                webView.setWebViewClient(new WebViewClient());
                webView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                webView.addJavascriptInterface(new JsBridge(), "atta");
                templateHtml = null;
                String strText = oFun.prepareCommentText(webComment);
                String[] strTmplName = new String[1];
                String[] strText2 = new String[1];
                String[] strText3 = new String[1];
                int iRet = JNIOMapSrvFunc.GetCommentTemplateHtml(strText, strTmplName, strText2, strText3);
                // 0 means a template was found; a positive result also supplies the comment to
                // inject, or "" when none was returned; a negative result names a template that
                // was not found.
                if (iRet == 0) {
                    templateHtml = strText2[0];
                } else if (iRet > 0) {
                    if (strText3[0] != null) {
                        pendingComment = strText3[0];
                    } else {
                        pendingComment = "";
                    }
                    templateHtml = strText2[0];
                } else {
                    String strError = LangUtil.formatIndexed(LangUtil.tr("在备注模板库中没有找到[%1]模板"), strTmplName[0]);
                    Activity act = activity;
                    // The error goes to the current activity when it is not finishing. Otherwise
                    // it goes to the object manager, or to the track profile activity, which wins
                    // when both are alive, and finally to this panel's activity.
                    if (AppUtils.currentActivity != null
                            && !AppUtils.currentActivity.isFinishing()) {
                        act = AppUtils.currentActivity;
                    } else {
                        if (oFun.isActivityAlive(AppUtils.objItemMgrActivity))
                            act = AppUtils.objItemMgrActivity;
                        if (oFun.isActivityAlive(MapTrackProfileActivity.activeInstance))
                            act = MapTrackProfileActivity.activeInstance;
                    }
                    oFun.showAlert(act, null, strError);
                }
                if (templateHtml != null)
                    strText = templateHtml;
                String strTempPath = JNIOSysDep.HGetTempPath(1);
                // The mode passed to CheckIsHtmlTxt is 2 when the text contains the aldador_ct
                // processing instruction and 1 otherwise.
                int bAssetFirst = strText.contains("<?aldador_ct name=\"") ? 2 : 1;
                boolean isHtml = JNIOMapSrvFunc.CheckIsHtmlTxt(strText,
                        bAssetFirst);
                JNIOMapSrv.CheckAndLoadCommentHtmlOmapAttachment(DataUtils.utf8Bytes(strText));
                oFun.loadWebContent(webView, strText, false,
                        strTempPath, isHtml);
                // Replaces the plain client set above, once loading has started, so the
                // page-finished and error callbacks below apply to this page.
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return super.shouldOverrideUrlLoading(view,
                                url);
                    }

                    @Override
                    public void onPageStarted(WebView view, String s,
                                              Bitmap favicon) {
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        pageLoaded = true;
                        // After a template page loads, the pending comment is base64-encoded and
                        // passed with the init JSON to the page's ov_load function as a
                        // javascript: URL. The comment is cleared either way, so the injection
                        // happens at most once per show.
                        if (templateHtml != null && pendingComment != null) {
                            String strByte64 = JNIOCommon.hBase64EncodeTxt2(
                                    pendingComment);
                            if (strByte64 != null) {
                                String strJsonFmt = oFun.toJsString(webInitJson);
                                strByte64 = LangUtil.format(
                                        "javascript:ov_load(\"%s\", \"%s\");",
                                        strByte64, strJsonFmt == null ? "" : strJsonFmt);
                            } else
                                strByte64 = null;
                            if (strByte64 != null) {
                                webView.loadUrl(strByte64);
                            }
                            pendingComment = null;
                        }
                        super.onPageFinished(view, url);
                    }

                    // Holds the last URL reloaded after a too-many-requests or redirect-loop
                    // error; the same URL failing again in a row is not reloaded, so one retry is
                    // made each time.
                    String retriedUrl = null;

                    @Override
                    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                        int iErr = error.getErrorCode();
                        if (iErr == WebViewClient.ERROR_TOO_MANY_REQUESTS
                                || iErr == WebViewClient.ERROR_REDIRECT_LOOP) {
                            String url = request.getUrl().toString();
                            if (!url.equals(retriedUrl)) {
                                retriedUrl = url;
                                view.loadUrl(url);
                            }
                        }
                    }
                });
                webView.getSettings().setDisplayZoomControls(false);
            }
            // The web view and the bottom row follow the same fullScreen decision.
            int visWebView = fullScreen ? View.VISIBLE : View.GONE;
            UiHelper.setVisibilityIfChanged(webView, visWebView);
            UiHelper.setVisibilityIfChanged(rowBottom,
                    fullScreen ? View.VISIBLE : View.GONE);
        }
    }

    // 备注网页中 JS 调用的本地接口
    final class JsBridge {
        /**
         * Script calls this with a JSON string whose "func" picks the action; JSON that fails to
         * parse is ignored. Both photo actions refuse objId 0 and temporary objects that are not
         * from the company favorite tree, and need a "path" value.
         */
        @JavascriptInterface
        public void ov_js_call_ov(String param) {
            try {
                JSONObject json = new JSONObject(param);
                String strFunc = oFun.getJsonString(json, "func");
                if (strFunc == null)
                    return;
                if (strFunc.equals("ActionTakePhotos")) {
                    if (objId == 0
                            || (JNIODef.IS_TMP_OBJID(objId)
                            && !JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true))) {
                        oFun.showToast(activity,
                                LangUtil.tr("临时对象不支持此操作，请先保存后重试！"));
                        return;
                    }
                    String strPath = oFun.getJsonString(json, "path");
                    if (strPath == null) {
                        return;
                    }
                    // ActionTakePhotos creates a tree group for the path and keeps its id in the
                    // static photoGroupId, which hide resets; a negative id means failure.
                    aldadorMapActivity.photoGroupId = JNIOMapSrv.CreateTreeGroup(
                            DataUtils.utf8Bytes(strPath));
                    if (aldadorMapActivity.photoGroupId < 0) {
                        oFun.showAlert(activity, null,
                                LangUtil.tr("操作失败"));
                        return;
                    }
                    // The group is created before the device type check, so on device type 2 the
                    // group exists even though the camera does not open.
                    if (AppSettings.deviceType == 2) {
                        oFun.showToast(activity,
                                LangUtil.tr("此设备不支持相机功能"));
                        return;
                    }
                    // The photo request fields are set before starting the camera, and the camera
                    // result is stored in AppSettings.
                    AppSettings.photoRequestType = 1;
                    AppSettings.photoRequestFlag = 1;
                    AppSettings.cameraResult = oFun.startCamera(activity, 0, true, 2, false, false);
                }
                if (strFunc.equals("ActionViewPhotos")) {
                    if (objId == 0
                            || (JNIODef.IS_TMP_OBJID(objId)
                            && !JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true))) {
                        oFun.showToast(activity,
                                LangUtil.tr("临时对象不支持此操作，请先保存后重试！"));
                        return;
                    }
                    String strPath = oFun.getJsonString(json, "path");
                    if (strPath == null)
                        return;
                    // ActionViewPhotos looks up an existing group by path, then lists that group's
                    // attachments for this object; a missing group or a null list gives the same
                    // "no photos" alert.
                    aldadorMapActivity.photoGroupId = JNIOMapSrv.GetTreeGroupIdByPath(
                            DataUtils.utf8Bytes(strPath));
                    if (aldadorMapActivity.photoGroupId < 0) {
                        oFun.showAlert(activity, null, LangUtil.tr("未查找到照片"));
                        return;
                    }
                    long[] attachPhotoId = JNIOMapSrv.GetTreeGroupAttachmentList(aldadorMapActivity.photoGroupId,
                            objId);
                    if (attachPhotoId == null) {
                        oFun.showAlert(activity, null, LangUtil.tr("未查找到照片"));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putLongArray("laIdAtta", attachPhotoId);
                    // The viewer gets the attachment ids under "laIdAtta" and request code 5.
                    UiHelper.startActivityForResultWithExtras(activity, ShowImgExtActivity.class,
                            5, bundle);
                }
            } catch (JSONException e) {
            }
        }

        @JavascriptInterface
        public void ov_atta_open(String idAttach) {
            try {
                long lAttachId = Long.parseLong(idAttach);
                VcMapSignAttachment sa = JNIOMapSrv.DbGetMapSaInfo(lAttachId,
                        true);
                if (sa == null) {
                    oFun.showAlert(mapActivity, null,
                            LangUtil.tr("附件不存在"));
                    return;
                }
                byte[] pcExtName = sa.strExtTypeName;
                String strExtName = DataUtils.bytesToString(pcExtName);
                if (JNIOCommon.IsImageExt(pcExtName, true)) {
                    SignAttachMgrActivity.showImageAttach(mapActivity, lAttachId,
                            null, 0, 0);
                } else if (JNIOCommon.IsAudioExt(pcExtName)
                        || JNIOCommon.IsSpeexExt(pcExtName)) {
                    Bundle bundle = new Bundle();
                    bundle.putLong("lLongData", lAttachId);
                    UiHelper.startActivityForDefaultResult(mapActivity,
                            AudioPlayActivity.class, bundle);
                } else if (JNIOCommon.IsTxtExt(pcExtName)) {
                    SignAttachMgrActivity.previewTextAttach(mapActivity, lAttachId);
                } else if (JNIOCommon.IsHtmlExt(pcExtName)) {
                    SignAttachMgrActivity.previewHtmlAttach(mapActivity, lAttachId);
                } else if (JNIOCommon.IsOfficeExt(pcExtName)
                        || JNIOCommon.IsPdfExt(pcExtName)) {
                    SignAttachMgrActivity.openDocumentAttach(mapActivity, lAttachId,
                            strExtName);
                } else {
                    // Any other type is exported first; when the export fails nothing opens,
                    // otherwise the exported path opens with its extension.
                    String[] pbPathName = new String[1];
                    if (!oFun.exportAttachment(mapActivity, lAttachId,
                            pbPathName, true))
                        return;
                    FileOpener.openFile(mapActivity, pbPathName[0], strExtName);
                }
            } catch (NumberFormatException e) {
                oFun.showAlert(mapActivity, null,
                        LangUtil.tr("附件不存在"));
            }
        }
    }
}
