/*
 * Lets the user pick a map sign icon and hands the choice back to the caller as a style number.
 * onCreate reads the caller's extras, then fills systemPics from the native map service for one
 * picture type. It also fills recentPics with recently used icons; each list feeds its own
 * PicAdapter grid. picType records which type the system grid shows, and updateTitle and
 * updateVisibility derive the title and row visibility from it. Attribute, type and
 * custom-management screens report back through onActivityResult, which updates picInfo or
 * typeItem and reloads the grids. Every exit through returnPicSelection echoes hasExtInfo and
 * picInfo back with the chosen style.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

public class MapPicSelectActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener, View.OnClickListener {
    TextView titleView;
    Button backButton;
    Button okButton;
    LinearLayout attrLayout;
    TextView attrLabel;
    LinearLayout typeLayout;
    TextView typeLabel;
    TextView typeValue;
    GridView systemGrid;
    GridView recentGrid;
    Button normalButton;
    Button vipButton;
    Button customButton;
    Button customMgrButton;
    Button noIconButton;
    LinearLayout noIconLayout;
    /**
     * Request codes for the child screens; onActivityResult tells their results apart by these
     * values.
     */
    public final int requestCodeCustomMgr = 1;
    final int requestCodeType = 2;
    final int requestCodeAttr = 3;

    /**
     * Style passed in by the caller; cells with this style are drawn gray, and the OK button
     * returns it unchanged.
     */
    int selectedIndex = 0;
    boolean hasExtInfo = false;
    boolean checkAnimation = false;
    boolean isTour = false;
    /**
     * Picture type currently shown in the system grid, set at the end of each loadPicsByType call.
     */
    int picType = 0;
    VcSignPic picInfo = null;
    /**
     * Attachment image id from the extras; 0 means no attachment bitmap is loaded or appended to
     * the grid.
     */
    long attaId = 0;
    Bitmap attaBitmap = null;
    TreeNode typeItem = null;
    /**
     * Grids use this plus 6 as their column width.
     */
    int columnWidth = 72;

    /**
     * Both lists hold TreeNode items and are shared by reference with their adapters, so they are
     * cleared and refilled in place rather than replaced.
     */
    ArrayList systemPics = new ArrayList();
    ArrayList recentPics = new ArrayList();
    PicAdapter systemAdapter = null;
    PicAdapter recentAdapter = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.mapPicSelect);

        // Extras must be read first because selectedIndex, attaId and checkAnimation steer the
        // loading below.
        readBundleData();

        assignTitleViews();
        findLayoutChildren();
        setLabels();
        applyClickListeners();
        // The system adapter must exist before loadPicsByType, which ends by notifying it.
        initSystemGrid();

        // Loaded before the first grid load so the attachment bitmap can be appended to an OV-type
        // list.
        if (attaId != 0)
            attaBitmap = loadAttachmentBitmap();

        // The grid opens on the type that the incoming style belongs to.
        int vipType = JNIOMapSrv.GetSignPicType(selectedIndex);
        loadPicsByType(vipType);

        // Runs after the system grid is filled because the recent column count is estimated from
        // the first system icon's width.
        loadRecentPics();
        // The type selector needs a VIP type, so when the opening type is not VIP the last used
        // VIP type seeds it instead.
        if (!JNIODef.IS_SIGN_PIC_TYPE_VIP(vipType))
            vipType = JNIOMapSrv.GetLastSignPicVipType();
        typeItem = buildVipTypeItem(vipType);
    }

    private void assignTitleViews() {
        this.titleView = (TextView) findViewById(ViewIds.titleText);
        this.backButton = (Button) findViewById(ViewIds.titleLeftButton);
        this.okButton = (Button) findViewById(ViewIds.titleRightButton);
    }

    private void findLayoutChildren() {
        this.attrLayout = (LinearLayout) findViewById(ViewIds.picAttrLayout);
        this.attrLabel = (TextView) findViewById(ViewIds.picAttrLabel);
        this.typeLayout = (LinearLayout) findViewById(ViewIds.picTypeLayout);
        this.typeLabel = (TextView) findViewById(ViewIds.picTypeLabel);
        this.typeValue = (TextView) findViewById(ViewIds.picTypeValue);

        this.systemGrid = (GridView) findViewById(ViewIds.picGrid);
        this.recentGrid = (GridView) findViewById(ViewIds.recentPicGrid);

        this.normalButton = (Button) findViewById(ViewIds.normalPicButton);
        this.vipButton = (Button) findViewById(ViewIds.vipPicButton);
        this.customButton = (Button) findViewById(ViewIds.customPicButton);
        this.customMgrButton = (Button) findViewById(ViewIds.customPicMgrButton);
        this.noIconButton = (Button) findViewById(ViewIds.noPicButton);
        this.noIconLayout = (LinearLayout) findViewById(ViewIds.noIconLayout);
    }

    /**
     * With no extras every field keeps its default, so the screen opens for style 0 without extra
     * info.
     */
    void readBundleData() {
        Bundle bundle = this.getIntent().getExtras();

        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return;
        }

        this.selectedIndex = bundle.getInt("iPicSel");
        this.hasExtInfo = bundle.getBoolean("bExtInfo");
        this.checkAnimation = bundle.getBoolean("bCheckAnimation", false);
        this.isTour = bundle.getBoolean("bTour");

        this.attaId = bundle.getLong("idAttaExt");

        // picInfo is only read when the caller flags extra info; a failed cast leaves it null and
        // is only logged.
        if (this.hasExtInfo) {
            this.picInfo = DataUtils
                    .castObject(bundle.getSerializable("oPicInfo"), VcSignPic.class);
            if (this.picInfo == null) {
                AppLog.logDetail(this, "InitBundleData mPicInfop == null");
            }
        }
    }

    /**
     * Texts come from LangUtil.translate except the literal VIP label; setTextIfChanged leaves
     * already-matching views alone.
     */
    void setLabels() {
        UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("图标"));
        UiHelper.setTextIfChanged(this.okButton, LangUtil.translate("确定"));

        UiHelper.setTextIfChanged(this.attrLabel, LangUtil.translate("图标属性"));
        UiHelper.setTextIfChanged(this.typeLabel, LangUtil.translate("图标类型"));
        UiHelper.setTextIfChanged(this.normalButton, LangUtil.translate("普通"));
        UiHelper.setTextIfChanged(this.vipButton, "VIP");
        UiHelper.setTextIfChanged(this.customButton, LangUtil.translate("自定义"));
        UiHelper.setTextIfChanged(this.customMgrButton, LangUtil.translate("自定义管理"));
        UiHelper.setTextIfChanged(this.noIconButton, LangUtil.translate("不使用图标"));
    }

    private void applyClickListeners() {
        // The right title button is hidden by default in the shared title bar, so it is forced
        // visible here.
        UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);
        this.backButton.setOnClickListener(this);
        this.okButton.setOnClickListener(this);
        this.attrLayout.setOnClickListener(this);
        this.typeLayout.setOnClickListener(this);

        this.normalButton.setOnClickListener(this);
        this.vipButton.setOnClickListener(this);
        this.customButton.setOnClickListener(this);
        this.customMgrButton.setOnClickListener(this);
        this.noIconButton.setOnClickListener(this);
    }

    private void initSystemGrid() {
        this.systemAdapter = new PicAdapter(this, this.systemPics);
        this.systemGrid.setAdapter(this.systemAdapter);
        this.systemGrid.setOnItemClickListener(this);
        this.systemGrid.setOnItemSelectedListener(this);
        this.systemGrid.setColumnWidth(columnWidth + 6);
    }

    private Bitmap loadAttachmentBitmap() {
        boolean mapIsBigFont = JNIOMapSrv.IsBigFont();
        byte[] pngData = JNIOMapSrv.GetMapSignAttaImgPic(attaId, mapIsBigFont);
        if (pngData != null)
            return BitmapFactory.decodeByteArray(pngData, 0, pngData.length);
        return null;
    }

    /**
     * Builds the selector for VIP sub-types from a fixed list of ten codes, pairing each code with
     * its display text by position in two parallel lists. The anonymous subclass makes every
     * syncValue also copy the current name into typeValue, so the label follows later changes made
     * in onActivityResult. selectIntValue is called with the requested code and 0 before the first
     * sync.
     */
    private TreeNode buildVipTypeItem(int vipType) {
        ArrayList displayVals = new ArrayList();
        ArrayList typeCodes = new ArrayList();
        final int[] vipTypes = {
                JNIODef.SIGN_PIC_TYPE_VIP_NORMAL,
                JNIODef.SIGN_PIC_TYPE_VIP_COMMU,
                JNIODef.SIGN_PIC_TYPE_VIP_HEAD,
                JNIODef.SIGN_PIC_TYPE_VIP_TRAFFIC,
                JNIODef.SIGN_PIC_TYPE_VIP_WATER,
                JNIODef.SIGN_PIC_TYPE_VIP_ELECTRIC,
                JNIODef.SIGN_PIC_TYPE_VIP_GAS,
                JNIODef.SIGN_PIC_TYPE_VIP_PETRO,
                JNIODef.SIGN_PIC_TYPE_VIP_FIRE,
                JNIODef.SIGN_PIC_TYPE_VIP_FIRE2
        };

        for (int vipTypeValue : vipTypes) {
            typeCodes.add(vipTypeValue);
            displayVals.add(JNIOCommon.GetSignIconTypeTxt(vipTypeValue));
        }

        TreeNode typeItem = new TreeNode(LangUtil.translate("图标类型"), requestCodeType) {
            @Override
            public void syncValue() {
                super.syncValue();
                UiHelper.setTextIfChanged(typeValue, getCurrentName());
            }
        };

        typeItem.names = displayVals;
        typeItem.intValues = typeCodes;
        typeItem.selectIntValue(vipType, 0);
        typeItem.syncValue();
        return typeItem;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position indexes whichever list backs the clicked grid; the adapter's getItem returns
        // only the position, so the lists are read directly.
        List imgList = (parent == this.systemGrid) ? this.systemPics : this.recentPics;
        TreeNode picItem = (TreeNode) imgList.get(position);
        int picStyle = picItem.style;

        // Style 0 is the no-icon value returned by the no-icon button, so it is not recorded as a
        // recent icon.
        if (picStyle != 0)
            JNIOMapSrv.DbAddRecentSignPic(picStyle);
        returnPicSelection(picStyle);
    }

    /**
     * Finishes with an OK result; picInfo may have been replaced by the attribute screen, and the
     * style is also stored as the last used sign index.
     */
    public void returnPicSelection(int picStyle) {
        Bundle bundle = new Bundle();
        bundle.putInt("iPicSel", picStyle);
        bundle.putBoolean("bExtInfo", hasExtInfo);
        bundle.putSerializable("oPicInfo", picInfo);
        JNIOMapSrv.SetLastSignPicIndex(picStyle);
        UiHelper.finishOkWithExtras(this, bundle);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result the helper reports as handled (non-negative return) ends processing here.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;

        Bundle bundle;
        // The custom manager may change stored icons, so recent icons reload when it returns
        // extras, and a custom or server grid reloads whatever the result.
        if (requestCode == requestCodeCustomMgr) {
            if (UiHelper.getResultExtras(resultCode, data) != null)
                loadRecentPics();

            if (this.picType == JNIODef.SIGN_PIC_TYPE_CUSTOM || this.picType == JNIODef.SIGN_PIC_TYPE_SERVER)
                loadPicsByType(this.picType);
        } else if ((bundle = UiHelper.getResultExtras(resultCode, data)) != null)
            if (requestCode == requestCodeAttr) {
                VcSignPic newPicInfo = DataUtils.castObject(bundle.getSerializable("oPicInfo"),
                        VcSignPic.class);
                if (newPicInfo != null)
                    picInfo = newPicInfo;
            } else if (requestCode == requestCodeType) {
                // nSelect is an index into typeItem's lists; after syncing the label, the grid
                // reloads with the code at that index.
                int newSelect = bundle.getInt("nSelect");
                if (typeItem != null) {
                    typeItem.valueIndex = newSelect;
                    typeItem.syncValue();
                    loadPicsByType(typeItem.getCurrentIntValue());
                }
            }
    }

    @Override
    public void onClick(View view) {
        // OK returns the style the screen was opened with; tapping a grid cell returns at once
        // instead.
        if (view == this.okButton)
            returnPicSelection(this.selectedIndex);
        else if (view == this.backButton)
            this.finish();
        else if (view == this.attrLayout) {
            MapPicAttrActivity.start(this, requestCodeAttr, picInfo);
        } else if (view == this.typeLayout) {
            SingleCheckActivity.launchFromItem(this, 0, typeItem);
        } else if (view == this.normalButton)
            loadPicsByType(JNIODef.SIGN_PIC_TYPE_NORMAL);
        else if (view == this.vipButton)
            loadPicsByType(typeItem.getCurrentIntValue());
        else if (view == this.customButton)
            loadPicsByType(JNIODef.SIGN_PIC_TYPE_CUSTOM);
        else if (view == this.customMgrButton) {
            UiHelper.startActivityForResultWithExtras(this, MapPicCustomMgrActivity.class, requestCodeCustomMgr, null);
        } else if (view == this.noIconButton)
            returnPicSelection(0);

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Grid adapter drawing each TreeNode's bitmap in a padded, centered ImageView. Recycled views
     * are reused, and the background is reset on every bind so a recycled cell loses any old
     * highlight.
     */
    public class PicAdapter extends BaseAdapter {
        Context appContext;
        List items;

        public PicAdapter(Context context, List items) {
            appContext = context;
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TreeNode picItem = (TreeNode) items.get(position);
            ImageView iv = null;
            int backColor = 0;

            if (convertView == null) {
                iv = new ImageView(appContext);
                iv.setAdjustViewBounds(false);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                int pad = AppUtil.dpToPx(appContext, 3f);
                iv.setPadding(pad, pad, pad, pad);
                iv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                iv = (ImageView) convertView;
            }

            // A background of 0 is fully transparent; only the incoming style is highlighted gray.
            if (picItem.style == selectedIndex)
                backColor = Color.GRAY;

            iv.setImageBitmap(picItem.icon);
            iv.setBackgroundColor(backColor);

            return iv;
        }
    }

    /**
     * The attribute row shows only with extra info, the type row only for VIP types, and tour mode
     * hides the custom-manager and no-icon buttons. Row backgrounds depend on each other: with
     * both rows visible, attr gets the iconResFor(0) resource and type the iconResFor(2) one. When
     * the other row is hidden, each gets the iconResFor(3) resource.
     */
    void updateVisibility() {
        int iPicAttrVis = this.hasExtInfo ? View.VISIBLE : View.GONE;
        int iPicTourVis = this.isTour ? View.GONE : View.VISIBLE;
        int iPicTypeVis;

        iPicTypeVis = JNIODef.IS_SIGN_PIC_TYPE_VIP(this.picType) ? View.VISIBLE : View.GONE;

        UiHelper.setVisibilityIfChanged(attrLayout, iPicAttrVis);
        UiHelper.setVisibilityIfChanged(typeLayout, iPicTypeVis);
        UiHelper.setVisibilityIfChanged(customMgrButton, iPicTourVis);
        UiHelper.setVisibilityIfChanged(noIconButton, iPicTourVis);

        int resSingleCtrl = TreeNode.iconResFor(0);
        int resUpCtrl = TreeNode.iconResFor(2);
        int resDwCtrl = TreeNode.iconResFor(3);

        int resUpperSign = (iPicTypeVis != View.VISIBLE) ? resDwCtrl : resSingleCtrl;
        int resLowerSign = (iPicAttrVis != View.VISIBLE) ? resDwCtrl : resUpCtrl;

        attrLayout.setBackgroundResource(resUpperSign);
        typeLayout.setBackgroundResource(resLowerSign);
    }

    /**
     * Appends the type name in parentheses when one exists, then refreshes visibility, so each
     * grid load updates both.
     */
    void updateTitle() {
        String titleVipName = JNIOCommon.GetSignIconTypeTxt(this.picType);
        String titleName = LangUtil.translate("图标");
        if (titleVipName != null)
            titleName += LangUtil.format("(%s)", titleVipName);
        UiHelper.setTextIfChanged(this.titleView, titleName);
        updateVisibility();
    }

    /**
     * Refills the system grid for one type. GetSignPicRange returns style indices and sets a flag
     * through a one-element array. A null range with the flag unset loads nothing, yet picType
     * still changes and the title updates. OV types decode each index's PNG and scale it by 1.5,
     * then append the attachment bitmap if one was loaded. DB types are tried when the range is
     * null with the flag set, or when the type is not OV.
     */
    void loadPicsByType(int picSelType) {
        this.systemPics.clear();

        JNIOMapSrv.IsBigFont();
        boolean[] pisRequiryMaxSize = new boolean[1];
        int[] piRangeIndex = JNIOMapSrv.GetSignPicRange(picSelType, pisRequiryMaxSize);
        if (piRangeIndex == null && !pisRequiryMaxSize[0])
            ;
        else if (piRangeIndex != null && JNIODef.IS_SIGN_PIC_TYPE_OV(picSelType)) {
            for (int idx : piRangeIndex) {
                byte[] picBuf = JNIOMapSrv.GetSignAttaImgPng(idx, -1, true, this.checkAnimation);
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(
                        picBuf, 0, picBuf.length);
                iconBitmap = MapFunctions.scaleBitmap(iconBitmap, 1.5f);
                TreeNode item = new TreeNode();
                item.icon = iconBitmap;
                item.style = idx;
                this.systemPics.add(item);
            }

            if (this.attaBitmap != null) {
                TreeNode item = new TreeNode();
                item.icon = this.attaBitmap;
                item.style = JNIODef.GET_SIGN_ATTA_IMG_IDX(this.attaId);
                this.systemPics.add(item);
            }
        } else if (JNIODef.IS_SIGN_PIC_TYPE_DB(picSelType)) {
            VcDbSignImg[] imgList = JNIOMapSrv.DbGetMapSignImgData(null);
            int imgCnt = DataUtils.arrayLength(imgList);
            for (int i = 0; i < imgCnt; i++) {
                byte[] iconPngBuf;
                int useLittle;
                byte[] imgPngBig = imgList[i].baImgBigPng;
                // The big PNG is preferred; an empty or missing one falls back to the little PNG,
                // which is scaled by 2.25 instead of 1.5.
                if (imgPngBig == null || imgPngBig.length == 0) {
                    iconPngBuf = imgList[i].baImgLittlePng;
                    useLittle = 1;
                } else {
                    iconPngBuf = imgPngBig;
                    useLittle = 0;
                }
                Bitmap iconBitmap = BitmapFactory.decodeByteArray(
                        iconPngBuf, 0, iconPngBuf.length);
                if (useLittle != 0)
                    iconBitmap = MapFunctions.scaleBitmap(iconBitmap, 2.25f);
                else
                    iconBitmap = MapFunctions.scaleBitmap(iconBitmap, 1.5f);
                TreeNode item = new TreeNode();
                item.icon = iconBitmap;
                item.style = imgList[i].iSignIdx;
                this.systemPics.add(item);
            }
        }

        this.picType = picSelType;

        this.systemAdapter.notifyDataSetChanged();

        updateTitle();
    }

    /**
     * Rebuilds the recent grid, asking the native side for about one row of icons. Example: a
     * 1080-pixel screen, first icon 48 wide (84 with padding, same as the fallback), and 6dp = 18
     * px give 1080 / 102 = 10.59, rounded up to 11. On a wide screen the extra 0.5 makes 11.09,
     * which rounds up to 12.
     */
    private void loadRecentPics() {
        this.recentPics.clear();

        int[] screenSizeArray = oFun.getScreenSize(this);
        int nowScreenWidth = screenSizeArray[0];

        // Column count is estimated from the width of the first system icon
        int systemColumnWidth;
        if (!this.systemPics.isEmpty()) {
            TreeNode firPic = (TreeNode) this.systemPics.get(0);
            systemColumnWidth = firPic.icon.getWidth() + 36;
        } else {
            systemColumnWidth = 84;
        }
        int columns = (int) Math.ceil(nowScreenWidth / ((systemColumnWidth + AppUtil.dpToPx(this, 6.0f)) * 1.0)
                + (oFun.isWideScreen(this) ? 0.5 : 0));

        int[] iFlag = new int[1];
        // iFlag receives a second count from the native call and later caps how far the loop may
        // reach past missing images.
        int picCount = JNIOMapSrv.GetRecentSignPic(columns, iFlag);
        // With no recent icons, the recent grid keeps its visibility and an existing adapter is
        // only told that the list is now empty.
        if (picCount > 0) {
            this.recentGrid.setVisibility(View.VISIBLE);
            // A fresh adapter over the same list is attached on each load with icons.
            this.recentAdapter = new PicAdapter(this, this.recentPics);
            this.recentGrid.setAdapter(this.recentAdapter);
            this.recentGrid.setOnItemClickListener(this);
            this.recentGrid.setOnItemSelectedListener(this);
            this.recentGrid.setColumnWidth(columnWidth + 6);

            for (int i = 0; i < picCount; i++) {
                int[] iStyle = new int[1];
                byte[] picBuf = JNIOMapSrv.GetRencentPicImgPng(i, true, this.checkAnimation, iStyle);
                if (picBuf == null) {
                    // Once the count has reached the column estimate, each missing image raises
                    // the count by one so the loop probes a further index. The loop stops when the
                    // count passes iFlag[0]; below the estimate, a missing image is just skipped.
                    if (picCount >= columns) {
                        picCount++;
                        if (picCount > iFlag[0])
                            break;
                    }
                } else {
                    Bitmap iconBitmap = BitmapFactory.decodeByteArray(picBuf, 0, picBuf.length);
                    iconBitmap = MapFunctions.scaleBitmap(iconBitmap, 1.5f);
                    TreeNode item = new TreeNode();
                    item.icon = iconBitmap;
                    item.style = iStyle[0];
                    this.recentPics.add(item);
                }
            }
            // Called after every image has been fetched, before the grid is notified.
            JNIOMapSrv.FreeDbSignImgList();
            this.recentAdapter.notifyDataSetChanged();
        } else if (this.recentAdapter != null) {
            this.recentAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }
}
