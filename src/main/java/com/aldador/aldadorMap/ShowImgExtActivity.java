/*
 * Shows a pager of attachments built from intent extras: stored attachment ids, a single in-memory
 * image, or a serialized mixed attachment list, each kept as a TreeNode in items. Pages are built
 * on demand by createPageView. Images are decoded, rotated, and have their EXIF signature
 * summarised in infoView. Other types become a button that opens a text view, an HTML preview, a
 * document, an audio player or a generic opener. Every page change runs updatePageIndicator, which
 * refreshes the title, navigation buttons, thumbnail highlight, info text and panorama state.
 * Panoramas load a bundled WebView page that fetches the image through intercepted virtual-host
 * requests; camera, delete and watermark actions change stored attachments and set modified.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.PagerAdapter;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.MutiTouchViewPager;
import com.aldador.aldadorLib.MyBmpView;
import com.aldador.aldadorLib.OvSerializableObject;
import com.aldador.aldadorLib.StringPairCallback;
import com.aldador.aldadorLib.ThreadUtil;
import com.aldador.aldadorLib.VoidCallback;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the click listener for every toolbar button and as the pager's page-change listener,
 * so one onClick dispatches on the clicked view's identity.
 */
public class ShowImgExtActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * The camera permission request is sent with this code, and onRequestPermissionsResult
     * compares against this.requestCode because its parameter has the same name.
     */
    public final int requestCode = 100;

    TextView titleView;
    Button backButton, saveAsButton;
    MutiTouchViewPager viewPager;
    TextView infoView;
    Button rotateButton, openButton, panoramaToggleButton, deleteButton, watermarkButton;
    RecyclerView thumbList;
    BitmapGalleryAdapter thumbAdapter;
    /**
     * Holds one thumbnail per entry in items, at the same index; it is filled with placeholders
     * first and kept in step when a photo is added or a page is deleted.
     */
    private List<Bitmap> thumbBitmaps;
    /**
     * A native attachment list: sortOrder 3 nodes keep VcMapSignAttachment objects from it whose
     * pData pointers are used until onDestroy frees the list.
     */
    VcMyMixData mixData = null;
    Button firstButton, prevButton, cameraButton, nextButton, lastButton;
    WebView panoramaView;

    /**
     * True while panoramaView replaces the pager; set only in loadPanorama and cleared by the
     * toggle button, by paging to a non-image, or by updateExifInfo; the back callback does
     * nothing while it is set.
     */
    boolean panoramaMode = false;

	boolean noSave = false; // 不显示另存为按钮
	boolean fromCamera = false; // 拍照获取的
	boolean fromQr = false; // 二维码获取的
	int objId = 0; //对象id
	/**
	 * Added to the item count in updatePageIndicator to decide when the camera button is disabled.
	 */
	int attachCount = 0;
	/**
	 * Taken from the "index" extra; it selects the first page shown, allows the automatic panorama
	 * only when it is 0, and decides whether onCreate calls updatePageIndicator itself.
	 */
	int startIndex = 0; //当前显示第几项

    /**
     * Reads the stored bytes for the attachment id, decodes them as RGB565 and scales to 200x200;
     * an id of 0 or a failed decode returns the default thumbnail resource instead.
     */
    private Bitmap loadThumbBitmap(long attaId) {
        Bitmap bmp;
        if (attaId != 0) {
            bmp = DataUtils.decodeBitmapRgb565(JNIOMapSrv.GetMapSaDataBuf(attaId), null);
            if (bmp == null) {
                bmp = BitmapFactory.decodeResource(getResources(), DrawableIds.defaultThumb);
            }else {
                bmp = oFun.scaleBitmap(bmp, 200, 200);
            }
        } else {
            bmp = BitmapFactory.decodeResource(getResources(), DrawableIds.defaultThumb);
        }
        return bmp;
    }

    private void loadThumbnails() {
        // Placeholders make thumbBitmaps exactly as long as items before the adapter is created,
        // so thumbnail index i matches page i from the start.
        thumbBitmaps = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            thumbBitmaps.add(BitmapFactory.decodeResource(getResources(), DrawableIds.defaultThumb));
        }

        ShowImgExtActivity activity = this;
        // The background loop iterates a copy, so pages removed or added on the main thread
        // meanwhile do not disturb the iteration.
        ArrayList<TreeNode> snapshot = new ArrayList<>(items);
        ThreadUtil.runOnThread(() -> {
            for (int i = 0; i < snapshot.size(); i++) {
                TreeNode node = snapshot.get(i);
                // Only pinned (image) nodes are decoded, using lastTime as the attachment id;
                // non-pinned nodes keep the placeholder.
                if (node.pinned) {
                    Bitmap loadThumbBitmap = activity.loadThumbBitmap(node.lastTime);
                    ThreadUtil.runOnMain(() -> {
                        // The node's index is looked up again on the main thread because a delete
                        // may have shifted it; a node that is gone yields -1 and is skipped.
                        int finalI = activity.items.indexOf(node);
                        // The size check keeps set() inside thumbBitmaps even if it has become
                        // shorter than items.
                        if (finalI >= 0 && finalI < activity.thumbBitmaps.size()) {
                            activity.thumbBitmaps.set(finalI, loadThumbBitmap);
                            activity.thumbAdapter.notifyItemChanged(finalI);
                        }
                    });
                }
            }
        });

    }

    /**
     * Stored in lastTime for ids whose attachment record is missing; it hides the open and save
     * buttons, blocks the generic click handler and makes save report that the attachment does not
     * exist.
     */
    int invalidAttaId = -10;
    /**
     * Raw list of Long ids, in the same order as the sortOrder 1 nodes; removeAttachment removes
     * the same index from it and from items, then writes it back as primary id plus backups.
     */
    ArrayList attaIds = new ArrayList();
    /**
     * Shared result of the last CheckExifSigna call; readExifSigna fills it, and
     * drawWatermarkAndSave then uses its rectangles and times for filling, drawing and re-signing.
     */
    VcExifSignaExt val = new VcExifSignaExt();

    // 接收上个界面传递过来的参数
    boolean InitBundleData()
    {
        // Returns false when there are no extras or the in-memory image cannot be copied, and
        // onCreate then finishes. An "oMemData" buffer gives one sortOrder 2 node; otherwise each
        // "laIdAtta" id gives a sortOrder 1 node and each image in "oMixMemAtta" gives a sortOrder
        // 3 node.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        noSave = bundle.getBoolean("bNoSave");
        fromCamera = bundle.getBoolean("bCamera");
        fromQr = bundle.getBoolean("qr");
        objId = bundle.getInt("idObj");
        // The EXIF check and the copy to a Java array both read vmd.pData, so they must run before
        // OmFree releases that memory.
        VcMemData vmd = DataUtils.castObject(bundle.getSerializable("oMemData"), VcMemData.class);
        if (vmd != null) {
            final TreeNode newNode = new TreeNode();
            readExifSigna(vmd.pData, vmd.nDataLen, newNode);
            byte[] data = JNIOCommon.MemToDataByteArray(vmd);
            JNIOmShare.OmFree(vmd.pData);
            if (data == null) {
                AppLog.logDetail(this, "InitBundleData omd ==> bbData error");
                return false;
            }
            newNode.sortOrder = 2;
            newNode.userData = data;
            newNode.description = vmd.sData;
            newNode.pinned = true;
            items.add(newNode);
            // For a QR image a missing name becomes a timestamp plus ".png", and that name is also
            // stored in fileName for the title.
            if (fromQr) {
                if (newNode.description == null) {
                    newNode.description = LangUtil.format("%s%s", DateUtil.formatDateTime(System.currentTimeMillis() / 1000, "yyyy-mm-dd hh:mi:ss"), ".png");
                }
                fileName = newNode.description;
            }
        } else {
            // Every id becomes a page even if its record is missing; only ids whose extension
            // counts as an image are pinned, and the rest are shown as buttons.
            long[] setLongArray = bundle.getLongArray("laIdAtta");
            startIndex = bundle.getInt("index");
            if (setLongArray != null) {
                int sysCount = 0;
                for (long atId : setLongArray) {
                    attachCount++;
                    VcMapSignAttachment va = JNIOMapSrv.GetMapSaData(atId, true, false);
                    final TreeNode newNode = new TreeNode();
                    newNode.sortOrder = 1;
                    // A missing record gets the invalid-id sentinel and a translated "attachment
                    // does not exist" text as its name, so the page still appears with a button.
                    if (va != null) {
                        newNode.lastTime = atId;
                        if (JNIOCommon.IsImageExt(va.strExtTypeName, true)) {
                            newNode.pinned = true;
                        }
                    } else {
                        newNode.lastTime = invalidAttaId;
                        newNode.description = LangUtil.translate("附件不存在");
                    }
                    items.add(newNode);
                    attaIds.add(atId);
                    sysCount++;
                }
                attachCount -= sysCount;
            }
            // Only entries with an image extension are added, so positions in the mixed list do
            // not match page positions; these nodes are not added to attaIds.
            mixData = OvSerializableObject.getSerializableData(bundle, "oMixMemAtta", VcMyMixData.class);
            if (mixData != null) {
                for (int i = 0; i < mixData.iData; i++) {
                    VcMapSignAttachment va = JNIOConvObj.MyGetMapSignAttachment(mixData.llData, i);
                    if (va != null && JNIOCommon.IsImageExt(va.strExtTypeName, true)) {
                        byte[] bbExtFileName = JNIOCommon.GetFullExtName(va.strName, va.strExtTypeName);
                        final TreeNode newNode = new TreeNode();
                        // The EXIF data is read straight from the attachment's native memory, and
                        // the node keeps the VcMapSignAttachment object itself as userData.
                        readExifSigna(va.pData, va.nDataLen, newNode);
                        newNode.sortOrder = 3;
                        newNode.description = DataUtils.bytesToString(bbExtFileName);
                        newNode.userData = va;
                        newNode.pinned = true;
                        items.add(newNode);
                    }
                }
            }
        }
        return true;
    }

    void initButtonTexts() {
        // Only a QR image uses its file name as the title; every other case uses the translated
        // "view attachment" text until updatePageIndicator replaces it.
        String title = fromQr ? fileName : LangUtil.translate("查看附件");
        UiHelper.setTextIfChanged(titleView, title);

        String saveAs =  LangUtil.translate("另存为");
        UiHelper.setTextIfChanged(saveAsButton, saveAs);

        String first =  LangUtil.translate("第一条");
        UiHelper.setTextIfChanged(firstButton, first);

        String prev =  LangUtil.translate("上一个附件");
        UiHelper.setTextIfChanged(prevButton, prev);

        String camera =  LangUtil.translate("拍照");
        UiHelper.setTextIfChanged(cameraButton, camera);

        String next =  LangUtil.translate("下一个附件");
        UiHelper.setTextIfChanged(nextButton, next);

        String last =  LangUtil.translate("最后一条");
        UiHelper.setTextIfChanged(lastButton, last);
    }

    /**
     * Loads the data into a native EXIF object, verifies the signature into val, and stores the
     * EXIF info in payload and the check result in style (above 0 verified, 0 none, negative
     * failed). A zero pointer or a non-positive size returns early and leaves the node unchanged;
     * otherwise the native object is freed at the end.
     */
    void readExifSigna(long p, int size, TreeNode newNode) {
        if (p == 0 || size <= 0) {
            return;
        }
        long oObj = JNIOConvObj.OExifNewObj();
        JNIOConvObj.OExifLoadFromMemData(oObj, p, size);
        // This local array hides the objId field; CheckExifSigna writes an id into it that is then
        // compared with the logged-in user.
        long[] objId = new long[1];
        int algorithmType = JNIOCommon.CheckExifSigna(p, size, oObj, val, objId);
        newNode.payload = JNIOConvObj.OExifGetExifInfo(oObj);
        newNode.style = algorithmType;
        // The text-modify time and the azimuth (stored in latitude) are copied only after a
        // successful check; an azimuth of -1.0 means none.
        if (algorithmType > 0 && val.tmTxtModify > 0) {
            newNode.timestamp = val.tmTxtModify;
        }
        if (algorithmType > 0 && val.fAzimuth != -1.0f ) {
            newNode.latitude = val.fAzimuth;
        }
        // expandable, which lets updateExifInfo show the watermark button, needs all of: a
        // verified signature, a stored attachment, the signer id equal to the logged-in user, a
        // non-empty text rectangle, the VIP and config checks, at least one text item switched on,
        // and watermarking enabled.
        if (algorithmType > 0 && newNode.lastTime != 0 && AppSettings.loginUserId != 0 && AppSettings.loginUserId == objId[0]) {
            VcRect vcRect1 = val.reTxtInfo2;
            VcRect vcRect2 = val.reTxtTitle;
            if (!isRectEmpty(vcRect1) || !isRectEmpty(vcRect2)) {
                if (JNIOMapSrv.IsVipL(1) && JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0) {
                    if (AppSettings.remarkOn || AppSettings.titleOn || AppSettings.customItemOn) {
                        if (AppSettings.wmEnabled) {
                            newNode.expandable = true;
                        }
                    }
                }
            }
        }
        JNIOConvObj.OExifFreeObj(oObj);
    }

	/**
	 * Precondition: i indexes both items and attaIds. Does nothing when objId is 0. After the
	 * removal the object's primary id is rewritten when the first page went or none remain, and
	 * the remaining ids, minus the first, are written as backups.
	 */
	void removeAttachment(int i)
    {
		if( objId == 0 )return;

		// One slot more than the backup count, because slot 0 holds the primary id and
		// copyOfRange(1, MAX_BAK_CNT) keeps exactly MAX_SIGN_ATTAID_BAK_CNT entries. With a backup
		// count of 3 and ids [A, B] left, the buffer [A, B, 0, 0] becomes backups [B, 0, 0].
		final int MAX_BAK_CNT = JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1;

		long []bakAttaId = new long[MAX_BAK_CNT];
		int k = 0;

		attaIds.remove(i);
		items.remove(i);
        // Removing a later page leaves the primary id as it is; only removing index 0 promotes the
        // next id, and an empty list stores 0.
        if (!attaIds.isEmpty() && i == 0) {
            long attaId = (long) attaIds.get(0);
            VcMapSignExtInfo msei = new VcMapSignExtInfo();
            JNIOMapSrv.SetObjMapSaInfo(objId, attaId, msei);
        } else if (attaIds.isEmpty()) {
            VcMapSignExtInfo msei = new VcMapSignExtInfo();
            JNIOMapSrv.SetObjMapSaInfo(objId, 0, msei);
        }
        for (Object o : attaIds) {
            bakAttaId[k++] = (long) o;
        }
		bakAttaId = Arrays.copyOfRange(bakAttaId, 1, MAX_BAK_CNT);
        JNIOMapSrv.SetObjMapSaBakAttaId(objId, bakAttaId);

		// Deleting the only remaining attachment closes the screen, since there is no page left to
		// show.
		if( items.isEmpty() )
        {
			// 删除最后一个附件
			exit();
			return;
		}
        // When the last page was removed, the other pages keep their positions, so a plain notify
        // is enough and the current item is clamped. Otherwise the pages shift, so needRefresh
        // forces every page to be rebuilt.
        if (i == items.size()) {
            pagerAdapter.notifyDataSetChanged();
            if (viewPager.getCurrentItem() >= items.size()) {
                viewPager.setCurrentItem(items.size() - 1);
            }
        } else {
            pagerAdapter.setNeedRefresh(true);
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter.setNeedRefresh(false);
        }
		// Runs after the pager update so that it reads the new current item and count.
		updatePageIndicator();
	}

	void exit()
    {
		finish(); // 返回父窗口
	}

    /**
     * One node per pager page; sortOrder tells where its data comes from (1 stored attachment id
     * in lastTime, 2 raw byte array, 3 mixed-list attachment).
     */
    ArrayList<TreeNode> items = new ArrayList<>();

    // 每个页面的视图
    View createPageView(final TreeNode treeNode, int position) {
        // Every page gets a MyBmpView in a RelativeLayout. Image bytes come from the node's
        // source, and non-image nodes get an extra text or button view on top. Long presses on the
        // image are consumed with no action.
        RelativeLayout relativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams lpFp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lpFp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        byte[] bbData = null;
        MyBmpView myBmpView = new MyBmpView(this);
        relativeLayout.addView(myBmpView, lpFp);
        myBmpView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return true;
            }
        });
        // For sortOrder 1 the name and the extension (stored in url) are refreshed from the
        // database on every build, and bytes are read only for pinned nodes; sortOrder 3 copies
        // its native memory into a Java array.
        if (treeNode.sortOrder == 2) {
            // 二维码
            bbData = DataUtils.castObject(treeNode.userData, byte[].class);
        } else if (treeNode.sortOrder == 1) {
            long lastTime = treeNode.lastTime;
            VcMapSignAttachment va = JNIOMapSrv.DbGetMapSaInfo(lastTime, true);
            if (va != null) {
                treeNode.description = DataUtils.bytesToString(JNIOCommon.GetFullExtName(va.strName, va.strExtTypeName));
                treeNode.url = DataUtils.bytesToString(va.strExtTypeName);
                if (treeNode.pinned) {
                    try {
                        bbData = JNIOMapSrv.GetMapSaDataBuf(lastTime);
                    } catch (Exception e) {
                        // A failed read shows a "file too large" message and leaves bbData null,
                        // so the image view stays empty.
                        oFun.showMessageBox(
                                ShowImgExtActivity.this, null,
                                LangUtil.translate("文件太大读取文件失败"));
                    }
                }
            }
        } else if (treeNode.sortOrder == 3) {
            VcMapSignAttachment va = DataUtils.castObject(treeNode.userData, VcMapSignAttachment.class);
            if (va != null) {
                bbData = JNIOCommon.GetMemDataByteArray(va.pData, va.nDataLen);
            }
        }
        Bitmap bmp = null;
        // TIFF files are decoded from the attachment's file path rather than from bbData; a decode
        // failure unpins the node, so it falls through to the button branch below.
        if (treeNode.pinned && "tif".equals(treeNode.url) || "tiff".equals(treeNode.url)) {
            String[] fileName = new String[1];
            if (oFun.getAttachmentFilePath(ShowImgExtActivity.this, treeNode.lastTime, fileName, true)) {
                bmp = oFun.decodeTiffBitmap(ShowImgExtActivity.this, fileName[0]);
                if (bmp == null) {
                    treeNode.pinned = false;
                }
            }
        }
        if (treeNode.pinned) {
            int orientation = 0;

            // 二维码或者是图片
            if ("tif".equals(treeNode.url) || "tiff".equals(treeNode.url) || bbData == null) {

            } else {
                // Stored attachments are created without EXIF info, so it is read here once from a
                // native copy of the bytes, which is freed right after.
                if (treeNode.payload == null) {
                    VcMemData vmd = JNIOCommon.ByteArrayToMemData(bbData);
                    if (vmd != null) {
                        readExifSigna(vmd.pData, vmd.nDataLen, treeNode);
                        JNIOmShare.OmFree(vmd.pData);
                    }
                }
                // The address is looked up only once per node, and only when preview is on and the
                // EXIF coordinates are valid. An empty result is stored as a translated "parse
                // failed" text, so subtitle is no longer null and the lookup is not repeated.
                if (previewWatermark
                        && treeNode.subtitle == null
                        ) {
                    VcOExifInfo oExif = DataUtils.castObject(treeNode.payload, VcOExifInfo.class);
                    if (oFun.isExifLatLngValid(oExif)) {
                        ShowImgExtActivity activity = this;
                        ThreadUtil.runOnThread(() -> {
                            String oneAddressForwardGeocodeMath = oFun.getAddressByLatLng(
                                    ShowImgExtActivity.this, oExif.dLng, oExif.dLat);
                            treeNode.subtitle = !oneAddressForwardGeocodeMath.isEmpty() ? oneAddressForwardGeocodeMath : LangUtil.translate("解析失败");
                            ThreadUtil.runOnMain(() -> activity.updateExifInfo());
                        });
                    }
                }
                // updateExifInfo always describes the pager's current page, which may differ from
                // this one because the pager also builds neighbouring pages.
                updateExifInfo();
                bmp = DataUtils.decodeBitmapRgb565(bbData, null);
                // The EXIF orientation is combined with the user's rotation in rootKind; rotation
                // is skipped only when both are 0.
                orientation = JNIOMapLib.GetImageOExifOrientation(bbData);
            }
            if (bmp != null) {
                if (!(orientation == 0 && treeNode.rootKind == 0)) {
                    bmp = oFun.rotateBitmap(bmp, orientation, treeNode.rootKind);
                }
                int[] screenSize = oFun.getScreenSize(this);
                // QR images are scaled to a square 90% of the screen width.
                if (fromQr) {
                    bmp = oFun.scaleBitmap(bmp, (int) (screenSize[0] * 0.9),
                            (int) (screenSize[0] * 0.9));
                }
                myBmpView.setBmp(bmp);
                // The width-to-height ratio uses integer division, so for example 4096x2048 gives
                // 2 and marks the node removable. Only on the first build of page 0 with
                // startIndex 0 does it open the panorama automatically, and firstLoad stops that
                // from happening again.
                if (bmp != null && bmp.getWidth() / bmp.getHeight() == 2) {
                    treeNode.removable = true;
                    if( position == 0 && firstLoad ) {
                        firstLoad = false;
                        if( startIndex == 0 ) {
                            panoramaMode = false;
                            openAttachmentFile(treeNode);
                            updateViewVisibility();
                            UiHelper.setVisibilityIfChanged(panoramaToggleButton, View.VISIBLE);
                        }
                    }
                }
            }
        } else {
            // 以下是其他扩展
            Button textView = new Button(this);
            ShowImgExtActivity activity = this;
            textView.setOnLongClickListener(view -> {
                activity.openWithOtherApp();
                return true;
            });
            textView.setTextSize(25);
            if (AppSettings.nightMode) {
                textView.setTextColor(Color.WHITE);
                textView.setBackgroundResource(DrawableIds.bgButtonNight);
            } else {
                textView.setTextColor(Color.BLACK);
                textView.setBackgroundResource(DrawableIds.bgButtonDay);
            }
            UiHelper.setTextIfChanged(textView, treeNode.description);
            byte[] url = DataUtils.utf8Bytes(treeNode.url);

            // Text attachments are shown read-only; the bytes are decoded as GBK when IsAllGbkStr2
            // accepts them and with bytesToString otherwise, and empty content shows an error
            // toast but still adds the view.
            if (JNIOCommon.IsTxtExt(url)) {
                EditText editText = new EditText(this);
                editText.setGravity(Gravity.TOP);
                editText.setOnLongClickListener(view -> {
                    activity.openWithOtherApp();
                    return true;
                });
                byte[] bbTxtData = JNIOMapSrv.GetMapSaDataBuf(treeNode.lastTime);
                String sTxtData;
                if (JNIOSysDep.IsAllGbkStr2(bbTxtData, true)) {
                    sTxtData = DataUtils.bytesToGbk(bbTxtData);
                } else {
                    sTxtData = DataUtils.bytesToString(bbTxtData);
                }
                if (bbTxtData == null || bbTxtData.length == 0
                        || sTxtData == null || sTxtData.isEmpty()) {
                    oFun.showToast(
                            ShowImgExtActivity.this,
                            LangUtil.translate("未知错误"));
                }
                UiHelper.setTextIfChanged(editText, sTxtData);
                if (AppSettings.nightMode) {
                    editText.setTextColor(-5197648);
                    editText.setBackgroundResource(DrawableIds.bgEditNight);
                } else {
                    editText.setTextColor(getResources().getColor(ColorRes.textDefault));
                    editText.setBackgroundResource(DrawableIds.bgEditDay);
                }
                UiHelper.setEditTextReadOnly(editText, true);
                relativeLayout.addView(editText, lpFp);
            } else {
                // The HTML bytes are read once when the page is built; a click with empty content
                // shows a toast and still calls previewHtmlAttach.
                if (JNIOCommon.IsHtmlExt(url)) {
                    byte[] lastTimeBytes = JNIOMapSrv.GetMapSaDataBuf(treeNode.lastTime);
                    String text = DataUtils.bytesToString(lastTimeBytes);
                    textView.setOnClickListener((e) -> {
                        if (e == textView) {
                            if (lastTimeBytes == null
                                    || lastTimeBytes.length == 0
                                    || text == null || text.isEmpty()) {
                                oFun.showToast(activity,
                                        LangUtil.translate(
                                                "未知错误"));
                            }
                            SignAttachMgrActivity.previewHtmlAttach(activity,
                                    treeNode.lastTime);
                        }
                    });

                    relativeLayout.addView(textView, lpFp);
                } else {
                    // Office and PDF files are opened by openDocumentAttach with the stored
                    // extension.
                    if (JNIOCommon.IsOfficeExt(url)
                            || JNIOCommon.IsPdfExt(url)) {
                        relativeLayout.addView(textView, lpFp);
                        textView.setOnClickListener((e) -> {
                            if (e == textView) {
                                SignAttachMgrActivity.openDocumentAttach(activity,
                                        treeNode.lastTime, treeNode.url);
                            }
                        });
                    } else {
                        // Audio and Speex files open AudioPlayActivity, passing the attachment id
                        // as "lLongData".
                        if (JNIOCommon.IsAudioExt(url)
                                || JNIOCommon.IsSpeexExt(url)) {
                            textView.setOnClickListener((e) -> {
                                if (e == textView) {
                                    Bundle data = new Bundle();
                                    data.putLong("lLongData",
                                            treeNode.lastTime);
                                    UiHelper
                                            .startActivityForDefaultResult(
                                                    activity,
                                                    AudioPlayActivity.class,
                                                    data);
                                }
                            });
                            relativeLayout.addView(textView, lpFp);
                        } else {
                            // Any other type opens through openAttachment with its own id as the
                            // only list entry; a sentinel node gets no click handler, so its
                            // button does nothing.
                            if (treeNode.lastTime != invalidAttaId) {
                                textView.setOnClickListener((e) -> {
                                    if (e == textView) {
                                        long attaId = treeNode.lastTime;
                                        SignAttachMgrActivity.openAttachment(activity, attaId,
                                                new long[] { attaId }, objId, 0);
                                    }
                                });
                            }
                            relativeLayout.addView(textView, lpFp);
                        }
                    }
                }
            }
        }
        return relativeLayout;
    }

    /**
     * A rectangle counts as empty only when all four edges are 0; for example left=0, right=0,
     * top=5 is not empty.
     */
    boolean isRectEmpty(VcRect re) {
        return re.left == 0 && re.right == 0 && re.top == 0 && re.bottom == 0;
    }

    /**
     * Rewrites the current stored attachment with a new watermark. It reads the file, reloads EXIF
     * and the signature into val, fills val's rectangles, draws title and info text from
     * AppSettings, re-encodes, signs with a fresh modify time, restores EXIF, and writes the file
     * back. Nothing happens when the attachment path cannot be resolved.
     */
    void drawWatermarkAndSave() {
        int cur = viewPager.getCurrentItem();
        TreeNode item = items.get(cur);
        String[] recv = new String[1];
        if (item != null) {
            if (oFun.getAttachmentFilePath(this, item.lastTime, recv, true)) {
                byte[] byteArray = JNIOCommon.hreadfile(DataUtils.utf8Bytes(recv[0]));
                long elp = JNIOConvObj.OExifNewObj();
                // A positive result means EXIF was loaded from the original file; only then is
                // EXIF put back into the re-encoded image further down.
                int or = JNIOConvObj.OExifLoadFromByteArray(elp, byteArray);
                VcMemData vmd = JNIOCommon.ByteArrayToMemData(byteArray);
                if (vmd != null) {
                    readExifSigna(vmd.pData, vmd.nDataLen, item);
                    JNIOmShare.OmFree(vmd.pData);
                }
                // FillRect uses the rectangles that readExifSigna has just refreshed in val, so it
                // must come after that call.
                byteArray = JNIOCommon.FillRect(byteArray, val);
                long o = JNIOConvObj.HImageNewObj();
                JNIOConvObj.HImageDecodeExtByteArray(o, byteArray, 0, true);

                // titleStr is the title and infoStr the info text: the remark first, then each non-empty
                // custom line, joined with newlines. E.g. with only custom2 "A" and custom4 "B"
                // set, infoStr is "A\nB". An empty result becomes null.
                String titleStr = null, infoStr = null;
                if (AppSettings.titleOn) {
                    titleStr = AppSettings.titleText;
                }
                if (AppSettings.remarkOn && AppSettings.noteText != null && !AppSettings.noteText.isEmpty()) {
                    infoStr = LangUtil.format("%s: %s%s", LangUtil.translate("备注"), oFun.getSpaceStr(1), AppSettings.noteText);
                }
                if (AppSettings.customItemOn) {
                    if (infoStr == null) infoStr = "";
                    if (AppSettings.customItem1 != null && !AppSettings.customItem1.isEmpty()) {
                        if (!infoStr.isEmpty()) infoStr += "\n";
                        infoStr += LangUtil.format("%s", AppSettings.customItem1);
                    }
                    if (AppSettings.customItem2 != null && !AppSettings.customItem2.isEmpty()) {
                        if (!infoStr.isEmpty()) infoStr += "\n";
                        infoStr += LangUtil.format("%s", AppSettings.customItem2);
                    }
                    if (AppSettings.customItem3 != null && !AppSettings.customItem3.isEmpty()) {
                        if (!infoStr.isEmpty()) infoStr += "\n";
                        infoStr += LangUtil.format("%s", AppSettings.customItem3);
                    }
                    if (AppSettings.customItem4 != null && !AppSettings.customItem4.isEmpty()) {
                        if (!infoStr.isEmpty()) infoStr += "\n";
                        infoStr += LangUtil.format("%s", AppSettings.customItem4);
                    }
                    if (AppSettings.customItem5 != null && !AppSettings.customItem5.isEmpty()) {
                        if (!infoStr.isEmpty()) infoStr += "\n";
                        infoStr += LangUtil.format("%s", AppSettings.customItem5);
                    }
                    if (infoStr.isEmpty()) {
                        infoStr = null;
                    }
                }
                JNIOConvObj.NewHImageDrawWaterMark(o, AppSettings.wmDrawType, null,
                        DataUtils.utf8Bytes(infoStr), DataUtils.utf8Bytes(titleStr),
                        DataUtils.withAlpha(AppSettings.titleFontColor, false),
                        DataUtils.withAlpha(
                                AppSettings.watermarkFontColor, false),
                        oFun.getWaterMarkFontSize(AppSettings.titleFontScale),
                        oFun.getWaterMarkFontSize(AppSettings.watermarkFontScale),
                        AppSettings.wmTitleStyle, AppSettings.wmInfoStyle,
                        AppSettings.wmPosition, val, true);
                VcMemData r = JNIOConvObj.HImageEncodeToMemData(o, 0);
                JNIOConvObj.HImageFreeObj(o);
                // The modify time is set before CalcExifSigna, so the new signature covers it and
                // readExifSigna later reports it as the watermark modify time.
                val.tmTxtModify = JNIOCommon.htime();
                JNIOCommon.CalcExifSigna(r.pData, r.nDataLen, elp, true, val);
                JNIOConvObj.OExifClearOrientation(elp);

                // Without original EXIF, r stays the plain encoded image; with it, a new buffer
                // holding image plus EXIF replaces r and the first buffer is freed.
                if (or > 0) {
                    VcMemData r2Data = JNIOConvObj.OExifSaveToMemData(elp, r.pData, r.nDataLen);
                    JNIOmShare.OmFree(r.pData);
                    r = r2Data;
                }

                JNIOConvObj.OExifFreeObj(elp);

                // The result is copied into a Java array before its native memory is freed, and
                // DelMapSa is called for the attachment id before the file at the same path is
                // overwritten.
                if (r != null) {
                    byte[] byteArray2;
                    byteArray2 = JNIOCommon.MemToDataByteArray(r);
                    JNIOmShare.OmFree(r.pData);
                    JNIOMapSrv.DelMapSa(item.lastTime, false, true);
                    if (oFun.writeFile(recv[0], byteArray2)) {
                        // Rebuilding every page makes the page decode the new file; modified makes
                        // onDestroy report the change for company-favorite objects.
                        pagerAdapter.setNeedRefresh(true);
                        pagerAdapter.notifyDataSetChanged();
                        pagerAdapter.setNeedRefresh(false);
                        updateExifInfo();
                        modified = true;
                    }
                }
            }
        }
    }

    /**
     * Gets a file path for the node and starts the panorama view. A stored attachment uses its own
     * path; in-memory QR bytes or mixed-list memory are first written to the temporary photo path.
     * A failed write or missing data loads nothing and leaves panoramaMode unchanged.
     */
    void openAttachmentFile(TreeNode treeNode)
    {
        boolean written = false;
        long attaId = treeNode.lastTime;
        String[] filePathArray = new String[1];
        if (attaId != 0) {
            if (oFun.getAttachmentFilePath(ShowImgExtActivity.this, attaId, filePathArray, true)) {
                filePath = filePathArray[0];
                loadPanorama();
            }
        } else {
            String dstFile = oFun.getTempPhotoPath();
            if (treeNode.sortOrder == 2) {
                // 二维码
                byte[] userData = DataUtils.castObject(treeNode.userData, byte[].class);
                if (userData != null) {
                    written = oFun.writeFile(dstFile, userData);
                    if (!written) {
                        return;
                    }
                }
            } else if (treeNode.sortOrder == 3) {
                VcMapSignAttachment userData = DataUtils.castObject(treeNode.userData, VcMapSignAttachment.class);
                if (userData != null) {
                    written = JNIOCommon.hwritefile(dstFile, userData.pData, userData.nDataLen);
                    if (!written) {
                        return;
                    }
                }
            }
            // written stays false when userData is null, or when a node with id 0 is neither
            // sortOrder 2 nor 3.
            if (written) {
                filePath = dstFile;
                loadPanorama();
            }
        }
    }

    // 在WebView中加载全景图查看页面
    void loadPanorama() {
        // Splits filePath into base name and directory, for example "/a/b/x.jpg" gives "x.jpg" and
        // "/a/b/", then loads the asset page. onPageFinished passes the page a virtual-host URL
        // for the base name, and shouldInterceptRequest answers it with filePath. A null path only
        // clears the cache.
        String path = filePath;
        if (path != null) {
            panoramaMode = true;
            fileBaseName = JNIOCommon.GetPathFileName(path);
            fileDir = filePath.replace(fileBaseName, "");
            panoramaView.clearCache(true);
            panoramaView.loadUrl("file:///android_asset/panorama/photosphereviewer.html");
            return;
        }
        panoramaView.clearCache(true);
    }

    /**
     * Set to true in onCreate and cleared when page 0 first opens a panorama automatically.
     */
    boolean firstLoad = false;

    AttachmentPagerAdapter pagerAdapter = new AttachmentPagerAdapter();

    /**
     * Builds a fresh view for every instantiated page, with no recycling, so a page reflects the
     * node's current state each time it is created.
     */
    class AttachmentPagerAdapter extends PagerAdapter {
        private boolean needRefresh = false;

        public int getCount() {
            return items.size();
        }

        public Object instantiateItem(ViewGroup container, int position) {
            TreeNode treeNode = items.get(position);
            View view = createPageView(treeNode, position);
            view.setTag(position + 1);
            container.addView(view);
            return view;
        }

        /**
         * instantiateItem returns the page view itself as the key, so identity comparison is
         * enough.
         */
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        /**
         * Callers set needRefresh only around a single pagerAdapter.notifyDataSetChanged() call, so only that pass
         * sees -2 for every page.
         */
        public int getItemPosition(Object object) {

            // POSITION_NONE makes the ViewPager destroy and re-instantiate the page, which is how
            // rotation, deletion and rewritten data become visible; otherwise the default position
            // is kept.
            if (needRefresh) return -2; // POSITION_NONE
            return super.getItemPosition(object);
        }

        /**
         * The key is the page view; it is removed only if it really is a View.
         */
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = DataUtils.castObject(object, View.class);
            if (view != null) {
                container.removeView(view);
            }
        }

        public void setNeedRefresh(boolean needRefresh) {
            this.needRefresh = needRefresh;
        }
        
    }

    /**
     * Set after deleting a page, adding a photo or saving a watermark; onDestroy checks it.
     */
    boolean modified = false;

    /**
     * Refreshes everything that depends on the current page. The camera is disabled once
     * attachCount plus the page count reaches MAX_SIGN_ATTAID_BAK_CNT + 1: with a backup count of
     * 9 and attachCount 0, ten pages disable it. The title shows "(current/total)" only for more
     * than one page.
     */
    void updatePageIndicator() {
        int size = items.size();
        if (size == 0) return;

        int cur = viewPager.getCurrentItem();
        if (attachCount + size >= JNIODef.MAX_SIGN_ATTAID_BAK_CNT + 1) {
            UiHelper.setEnabledIfChanged(cameraButton, false);
        } else {
            UiHelper.setEnabledIfChanged(cameraButton, true);
        }

        String baseText = LangUtil.translate("查看附件");
        String indicator;
        if (size == 1) {
            indicator = baseText;
        } else {
            int currentPage = cur + 1;  // 当前页码（从1开始）
            int totalPages = size;      // 总页数
            indicator = LangUtil.format("%s(%d/%d)", baseText, currentPage, totalPages);
        }

        UiHelper.setTextIfChanged(titleView, indicator);

        UiHelper.setEnabledIfChanged(firstButton, cur > 0);
        UiHelper.setEnabledIfChanged(prevButton, cur > 0);
        UiHelper.setEnabledIfChanged(nextButton, cur < size - 1);
        UiHelper.setEnabledIfChanged(lastButton, cur < size - 1);

        UiHelper.setVisibilityIfChanged(firstButton, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(prevButton, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(nextButton, View.VISIBLE);
        UiHelper.setVisibilityIfChanged(lastButton, View.VISIBLE);

        // If the panorama was already showing and the new page is an image, the panorama is
        // reopened for it; otherwise panorama mode is switched off.
        if (items.get(cur).pinned && panoramaMode) {
            openAttachmentFile(items.get(cur));
        } else {
            panoramaMode = false;
        }
        updateExifInfo();

        // Thumbnail highlighting runs only when the strip has more than one entry, which is also
        // when updateViewVisibility shows it.
        if (thumbBitmaps.size() > 1) {
            int oldIndex = thumbAdapter.selectedPosition;
            // The old selection is bounds-checked because a delete may have shortened the list;
            // the old and the new position are each redrawn once.
            if (oldIndex != -1 && oldIndex < thumbAdapter.getItemCount()) {
                thumbAdapter.notifyItemRangeChanged(oldIndex, 1);
            }

            thumbAdapter.setSelectedPosition(cur);

            if (oldIndex != cur) {
                thumbAdapter.notifyItemRangeChanged(cur, 1);
            }
            thumbList.smoothScrollToPosition(cur);
        }
    }

    /**
     * Read in onCreate from CFG_INNTER_PREVIEW_WATER, which defaults to on; it gates the detailed
     * info lines and the address lookup.
     */
    boolean previewWatermark;
    String fileName;
    /**
     * The single path served for every virtual-host request and passed to loadPanorama; it changes
     * whenever openAttachmentFile runs.
     */
    String filePath;
    String fileDir;
    String fileBaseName;
    /**
     * Builds the info text for the current page. The watermark button is hidden first and shown
     * again only when preview is on and the node is expandable. With no pages it stops after that.
     */
    void updateExifInfo() {
        UiHelper.setVisibilityIfChanged(watermarkButton, View.GONE);
        int cur = viewPager.getCurrentItem();
        if (items.isEmpty()) {
            return;
        }
        TreeNode item = items.get(cur);
        // Only pinned pages whose extension is not the literal "tif" get info text, rotation and
        // the panorama toggle; all other pages hide them and leave panorama mode.
        if (item != null && item.pinned && !"tif".equals(item.url)) {
            int style = item.style;
            VcOExifInfo oExif = DataUtils.castObject(item.payload, VcOExifInfo.class);
            boolean valid = oFun.isExifLatLngValid(oExif);
            String wmLatlang = null;
            String wmTime = null;
            if (valid) {
                int nLatlangFmt = JNIOMapSrv.GetShowLatlangFmt();
                wmLatlang = LangUtil.format("%s, %s", DateUtil.formatLatLngNumber(oExif.dLng, nLatlangFmt), DateUtil.formatLatLngNumber(oExif.dLat, nLatlangFmt));
                if (oExif.dwDateTime > 0) {
                    wmTime = DateUtil.formatDateTime(oExif.dwDateTime, "yyyy-mm-dd hh:mi:ss");
                }
            }
            String Addr = item.subtitle;
            if (Addr == null) Addr = "";
            String showName = LangUtil.translate("无");
            // style 0 shows "none", a positive style "verified" and a negative one "failed"; -2
            // overrides the failure text with a "version too low" message.
            if (style != 0) {
                showName = LangUtil.translate(style > 0 ? "校验成功" : "校验失败");
            }
            if (style == -2) {
                showName = LangUtil.translate("版本太低, 无法校验签名");
            }
            String v = "";
            String ending = "";
            // The signature line appears whenever a signature exists or preview is on. Inside the
            // preview block ending is therefore always a newline, so each further line starts on
            // its own row.
            if (style != 0 || previewWatermark) {
                v += LangUtil.format("%s: %s", LangUtil.translate("奥维签名"), showName);
                ending = "\n";
            }
            // Built before the extra lines, so with preview off only the signature line, or an
            // empty text, is shown.
            SpannableString ss = new SpannableString(v);
            if (previewWatermark) {
                if (wmTime != null) {
                    v += LangUtil.format("%s%s: %s", ending, LangUtil.translate("时间"), wmTime);
                    ending = "\n";
                }
                if (wmLatlang != null) {
                    v += LangUtil.format("%s%s: %s", ending, LangUtil.translate("经纬度"), wmLatlang);
                    ending = "\n";
                }
                // latitude holds the azimuth from readExifSigna; 0 counts as absent, and %.0f
                // rounds it, for example 87.6 prints as 88°.
                if( item.latitude != 0 ) {
                    v += LangUtil.format("%s%s: %.0f°", ending, LangUtil.translate("方位角"), item.latitude);
                }
                // The address line follows the coordinates, and stays empty until the background
                // lookup stores subtitle and calls this method again.
                if (wmLatlang != null) {
                    v += LangUtil.format("%s%s: %s", ending, LangUtil.translate("地址"), Addr);
                }
                if( item.timestamp != 0 ) {
                    String txttime = DateUtil.formatDateTime(item.timestamp, "yyyy-mm-dd hh:mi:ss");
                    v += LangUtil.format("%s%s: %s", ending, LangUtil.translate("水印修改时间"), txttime);
                }
                if (item.expandable) {
                    UiHelper.setVisibilityIfChanged(watermarkButton, View.VISIBLE);
                }
                ss = new SpannableString(v);
                // When no signature exists, each match of the translated "signature: none" text is
                // coloured red.
                if (showName.equals(LangUtil.translate("无"))) {
                    //正则表达式设置文本颜色
                    Pattern p = Pattern.compile(LangUtil.format("%s: %s", LangUtil.translate("奥维签名"), LangUtil.translate("无")), Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(ss);
                    while (m.find()) {
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
                        ss.setSpan(foregroundColorSpan, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
            infoView.setText(ss);
            UiHelper.setVisibilityIfChanged(infoView, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(rotateButton, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(panoramaToggleButton, View.VISIBLE);
        } else {
            UiHelper.setVisibilityIfChanged(infoView, View.GONE);
            UiHelper.setVisibilityIfChanged(rotateButton, View.GONE);
            UiHelper.setVisibilityIfChanged(panoramaToggleButton, View.GONE);
            panoramaMode = false;
        }
        // Open and save depend only on the record existing; save becomes INVISIBLE rather than
        // GONE, so it keeps its place in the layout. The final updateViewVisibility call can hide
        // open again in panorama mode.
        if (item != null && item.lastTime != invalidAttaId) {
            UiHelper.setVisibilityIfChanged(openButton, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(saveAsButton, View.VISIBLE);
        } else {
            UiHelper.setVisibilityIfChanged(openButton, View.GONE);
            UiHelper.setVisibilityIfChanged(saveAsButton, View.INVISIBLE);
        }
        updateViewVisibility();
    }

    /**
     * Swaps the panorama WebView and the pager. In panorama mode the info text, open and rotate
     * buttons are hidden. Precondition: items is not empty, since the current node is read without
     * a check.
     */
    void updateViewVisibility() {
        panoramaToggleButton.setBackgroundResource(
                panoramaMode ? DrawableIds.panoramaOn : DrawableIds.panoramaOff);
        UiHelper.setVisibilityIfChanged(panoramaView, panoramaMode ? View.VISIBLE : View.GONE);
        UiHelper.setVisibilityIfChanged(viewPager, panoramaMode ? View.GONE : View.VISIBLE);
        int cur = viewPager.getCurrentItem();
        TreeNode item = items.get(cur);
        UiHelper.setVisibilityIfChanged(infoView, panoramaMode || item == null || !item.pinned ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(openButton, panoramaMode ? View.GONE : View.VISIBLE);
        UiHelper.setVisibilityIfChanged(rotateButton, panoramaMode || item == null || !item.pinned ? View.GONE : View.VISIBLE);
        // The thumbnail strip appears only for more than one thumbnail.
        UiHelper.setVisibilityIfChanged(thumbList, thumbBitmaps.size() > 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hands the current page to another app after oFun.checkFileAccess passes. A stored attachment
     * opens from its own path. An in-memory item (id 0) is first written to the fixed app file
     * "/omap/otmp/qr.png", whatever its type.
     */
    public void openWithOtherApp() {
        int cur = viewPager.getCurrentItem();
        final TreeNode item = items.get(cur);
        if (item != null && oFun.checkFileAccess(this)) {
            String[] recv = new String[1];
            long lastTime = item.lastTime;
            if (lastTime == 0) {
                recv[0] = oFun.getAppFilePath(this, "/omap/otmp/qr.png");
                if (item.sortOrder == 3) {
                    VcMapSignAttachment va = DataUtils.castObject(item.userData, VcMapSignAttachment.class);
                    if (va != null) {
                        JNIOCommon.hwritefile(recv[0], va.pData, va.nDataLen);
                    }
                } else {
                    oFun.writeFile(recv[0], DataUtils.castObject(item.userData, byte[].class));
                }
                oFun.openFilesWithOtherApp(this, recv, false);
            } else {
                if (oFun.getAttachmentFilePath(this, lastTime, recv, true)) {
                    oFun.openFilesWithOtherApp(this, recv, false);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UiHelper handles shared request codes first; a non-negative result means the result was
        // consumed.
        int ret = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        if( ret >= 0 ) return;

        // A photo result carries its path in "sImagePath". It is added as an attachment of objId,
        // and a new pinned sortOrder 1 page and its id are appended in step.
        if (requestCode == 21004) {
            BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
            if( bundle != null ) {
                String rcvPhotoPath = bundle.getString("sImagePath");
                long attaId = oFun.addPhotoAttachment(this, DataUtils.utf8Bytes(rcvPhotoPath), objId);
                if (attaId != 0) {
                    TreeNode newItem = new TreeNode();
                    newItem.sortOrder = 1;
                    newItem.lastTime = attaId;
                    newItem.pinned = true;
                    items.add(newItem);
                    attaIds.add(attaId);
                    pagerAdapter.notifyDataSetChanged();
                    updatePageIndicator();
                    // performClick on lastButton goes through onClick, which moves the pager to
                    // the new last page and so runs updatePageIndicator again.
                    if (items.size() > 1) {
                        if (viewPager.getCurrentItem() < items.size() - 1) {
                            lastButton.performClick();
                        }
                    }
                    // All pages are rebuilt after the jump, and the new thumbnail is then decoded
                    // on the main thread and appended, keeping thumbBitmaps in step with items.
                    pagerAdapter.setNeedRefresh(true);
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.setNeedRefresh(false);

                    thumbBitmaps.add(loadThumbBitmap(attaId));
                    thumbAdapter.notifyItemInserted(thumbBitmaps.size() - 1);
                    modified = true;
                }
            }
        } 
    }
    @Override
    public void onClick(View v) {
        // Buttons are told apart by identity; back closes the screen with no further checks.
        if (v == backButton) {
            exit();
            return;
        } else if (v == saveAsButton) {
            // noSave blocks saving even though onCreate also hides the button.
            if (!noSave) {
                int cur = viewPager.getCurrentItem();
                TreeNode item = items.get(cur);

                if (item != null) {
                    // A QR item without a name gets a timestamp plus ".png", which is kept and
                    // used as the suggested file name.
                    if (item.description == null) {
                        if (item.sortOrder == 2) {
                            item.description = LangUtil.format(
                                    "%s%s",
                                    DateUtil.formatDateTime(System.currentTimeMillis()/1000, "yyyy-mm-dd hh:mi:ss"),
                                    ".png");
                        }
                    }
                    if ((item.lastTime == invalidAttaId)) {
                        oFun.showToast(this, LangUtil.translate("附件不存在"));
                        return;
                    }
                    ShowImgExtActivity activity = this;
                    // Called with the path the user chose. Mixed-list items are written straight
                    // from native memory and report success or failure at once. Other items are
                    // written from a byte array, and saved images are announced to the media
                    // scanner so they show up in the gallery.
                    StringPairCallback stringPairCallback = (savePath, s1) -> {
                        byte[] userData = null;
                        boolean written = false;
                        if (item.sortOrder == 2) {
                            userData = DataUtils.castObject(item.userData, byte[].class);
                        } else if (item.sortOrder == 1) {
                            userData = JNIOMapSrv.GetMapSaDataBuf(item.lastTime);
                        } else if (item.sortOrder == 3) {
                            VcMapSignAttachment va = DataUtils.castObject(item.userData, VcMapSignAttachment.class);
                            if (va != null) {
                                written = JNIOCommon.hwritefile(savePath, va.pData, va.nDataLen);
                                if (written) {
                                    oFun.showToast(activity, LangUtil.translate("操作成功"));
                                } else {
                                    oFun.showToast(activity, LangUtil.translate("保存文件失败"));
                                }
                                return;
                            }
                        }
                        if (userData != null) {
                            written = oFun.writeFile(savePath, userData);
                        }
                        // Missing or empty data reports "file does not exist"; otherwise the toast
                        // reflects whether the write succeeded.
                        if (userData == null || userData.length == 0) {
                            oFun.showToast(activity, LangUtil.translate("文件不存在"));
                        } else {
                            if (written) {
                                if (item.pinned) {
                                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                    intent.setData(Uri.parse("file://" + savePath));
                                    activity.sendBroadcast(intent);
                                }
                                oFun.showToast(activity, LangUtil.translate("操作成功"));
                            } else {
                                oFun.showToast(activity, LangUtil.translate("保存文件失败"));
                            }

                        }
                    };
                    // The extension comes from url when known and otherwise from the item's file
                    // name.
                    String ext = item.url;
                    if( ext == null ) ext = JNIOCommon.GetPathNameExt(item.description);
                    DialogUtils.showSaveFileDialog(this, item.description, ext, stringPairCallback);
                }
            }
        } else if (v == prevButton || v == nextButton) {
            // Previous and next do nothing with one page or at either end.
            int size = items.size();
            if (size <= 1) return;
            int cur = viewPager.getCurrentItem();
            if (v == prevButton) {
                if (cur <= 0) return; // 首页
                --cur;
            } else {
                if (cur >= size - 1) return; // 末页
                ++cur;
            }
            viewPager.setCurrentItem(cur);
        } else if (v == rotateButton) {
            int cur = viewPager.getCurrentItem();
            TreeNode item = items.get(cur);
            if (item != null) {
                // Each tap turns the image 90 degrees the other way and wraps at a full turn, so
                // rootKind cycles 0, -90, -180, -270, 0; all pages are then rebuilt so
                // createPageView applies it.
                item.rootKind -= 90;
                if (item.rootKind <= -360) {
                    item.rootKind += 360;
                }
                pagerAdapter.setNeedRefresh(true);
                pagerAdapter.notifyDataSetChanged();
                pagerAdapter.setNeedRefresh(false);
            }
        } else if (v == cameraButton) {
            // Taking a photo needs an object to attach to and edit rights. The object id is stored
            // in AppSettings.takePhotoObjId. If the watermark config is on and shows the user
            // name, an empty user name requires a login first.
            if (objId == 0) {
                oFun.showToast(this, LangUtil.translate("未知错误"));
                return;
            }

            if (!oFun.checkObjCanEdit(this, objId, 0, false, true, 0)) {
                return;
            }
            AppSettings.takePhotoObjId = objId;

            if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0) {
                if (AppSettings.userNameOn) {
                    String userName = AppSettings.userName;
                    if (userName == null || userName.isEmpty()) {
                        if (!oFun.checkLoginWithTip(this, null, LangUtil.translate("拍照水印显示用户名需要登录"))) {
                            return;
                        }
                    }
                }
            }
            // Below Android 13 (TIRAMISU), storage permission is requested along with the camera
            // when photos are also saved to the album; onRequestPermissionsResult starts the
            // capture.
            boolean requestStorage = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0
                    && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU;
            if (requestStorage) {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, requestCode);
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[] {
                                Manifest.permission.CAMERA }, requestCode);
            }
        } else if (v == openButton) {
            openWithOtherApp();
        } else if (v == panoramaToggleButton) {
            // Turning the panorama on goes through openAttachmentFile, which sets panoramaMode
            // only when a file path is obtained; turning it off just clears the flag.
            int cur = viewPager.getCurrentItem();
            TreeNode item = items.get(cur);
            if (item != null) {
                if( !panoramaMode ) {
                    openAttachmentFile(item);
                } else {
                    panoramaMode = false;
                }
                updateViewVisibility();
            }
        } else if (v == deleteButton) {
            // After confirmation the thumbnail is removed only when more than one exists, because
            // removing the last page closes the screen; removeAttachment then drops the page and
            // its id.
            if (!oFun.checkObjCanEdit(this, objId, 0, false, true, 0)) {
                return;
            }
            oFun.showConfirmDialog(this, null,
                    LangUtil.translate("确定要删除标签附件吗？"),
                    (d, i) -> {
                        int cur = viewPager.getCurrentItem();
                        if (thumbBitmaps.size() > 1) {
                            thumbBitmaps.remove(cur);
                            thumbAdapter.notifyItemRemoved(cur);
                        }
                        removeAttachment(cur);
                        modified = true;
                    });
        } else if (v == firstButton || v == lastButton) {
            // First and last do nothing with one page or when already there.
            int size = items.size();
            if (size <= 1) return;
            int cur = viewPager.getCurrentItem();
            int newItem;
            if (v == firstButton) {
                if (cur <= 0) return; // 已在首页
                newItem = 0;
            } else {
                if (cur >= size - 1) return; // 已在末页
                newItem = size - 1;
            }
            viewPager.setCurrentItem(newItem);
        } else if (v == watermarkButton) {
            // The watermark button repeats the VIP, config and settings checks from readExifSigna
            // at click time; the dialog runs drawWatermarkAndSave on confirm, and its second
            // callback does nothing.
            if (!JNIOMapSrv.IsVipL(1)) return;
            if (JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) == 0) {
                return;
            }
            if (!AppSettings.remarkOn && !AppSettings.titleOn && !AppSettings.customItemOn) return;
            if (!AppSettings.wmEnabled) return;
            VoidCallback voidCallback = () -> {
                drawWatermarkAndSave();
            };
            CustomInfoDialog c = new CustomInfoDialog(this, true, voidCallback, () -> {});
            c.show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before any page is built, since createPageView and updateExifInfo use it.
        previewWatermark = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_PREVIEW_WATER, 1) != 0;

        if (!InitBundleData()) {
            finish();
            return;
        }
        // The text rectangles in val are allocated after InitBundleData has already run its EXIF
        // checks.
        val.reTxtTitle = new VcRect();
        val.reTxtInfo1 = new VcRect();
        val.reTxtInfo2 = new VcRect();
        firstLoad = true;

        // Cleared on entry; the camera button sets it again before a photo is taken.
        AppSettings.takePhotoObjId = 0;

        setContentView(LayoutIds.showImgExt);

        thumbList = findViewById(ViewIds.thumbList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        thumbList.setLayoutManager(layoutManager);

        // Must come before the adapter is created, because BitmapGalleryAdapter receives the list
        // that loadThumbnails creates.
        loadThumbnails();

        ShowImgExtActivity activity = this;
        thumbAdapter = new BitmapGalleryAdapter(thumbBitmaps);
        // Tapping a thumbnail moves the pager, and the page change updates the highlight.
        thumbAdapter.setOnItemClickListener(position -> {
            if (activity.thumbBitmaps.size() <= 1) return;
            activity.viewPager.setCurrentItem(position);
        });
        thumbList.setAdapter(thumbAdapter);

        titleView = findViewById(ViewIds.titleText);
        backButton = findViewById(ViewIds.backButton);
        saveAsButton = findViewById(ViewIds.saveAsButton);

        viewPager = (MutiTouchViewPager) this
                .findViewById(ViewIds.imageViewPager);

        infoView = findViewById(ViewIds.exifInfoText);
        rotateButton = findViewById(ViewIds.rotateButton);
        openButton = findViewById(ViewIds.openButton);
        panoramaToggleButton = findViewById(ViewIds.panoramaButton);
        deleteButton = findViewById(ViewIds.deleteButton);
        watermarkButton = findViewById(ViewIds.watermarkButton);

        View indicatorLayout = findViewById(ViewIds.indicatorLayout);

        firstButton = findViewById(ViewIds.firstButton);
        prevButton = findViewById(ViewIds.prevButton);
        cameraButton = findViewById(ViewIds.cameraButton);
        nextButton = findViewById(ViewIds.nextButton);
        lastButton = findViewById(ViewIds.lastButton);

        initButtonTexts();

        // 初始化布局
        UiHelper.setVisibilityIfChanged(saveAsButton, View.VISIBLE);

        // 设置事件监听器
        backButton.setOnClickListener(this);
        saveAsButton.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        openButton.setOnClickListener(this);
        panoramaToggleButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        watermarkButton.setOnClickListener(this);
        UiHelper.setVisibilityIfChanged(watermarkButton, View.GONE);
        firstButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);

        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // updatePageIndicator is called directly below only when startIndex is 0.
        viewPager.setCurrentItem(startIndex);
        UiHelper.setTextIfChanged(infoView, "");

        // With one page, an object shows only the camera button (unless the camera is disabled),
        // while no object hides the whole navigation bar.
        if (items.size() <= 1) {
            if (objId != 0) {
                UiHelper.setVisibilityIfChanged(firstButton, View.GONE);
                UiHelper.setVisibilityIfChanged(prevButton, View.GONE);
                UiHelper.setVisibilityIfChanged(nextButton, View.GONE);
                UiHelper.setVisibilityIfChanged(lastButton, View.GONE);
                UiHelper.setVisibilityIfChanged(cameraButton, AppSettings.cameraDisabled ? View.GONE : View.VISIBLE);
            } else {
                UiHelper.setVisibilityIfChanged(indicatorLayout, View.GONE);
            }
        } else {
            // With several pages the camera needs an object and must not be disabled.
            UiHelper.setVisibilityIfChanged(cameraButton, (!AppSettings.cameraDisabled && objId != 0) ? View.VISIBLE : View.GONE);
            if (startIndex == 0) {
                updatePageIndicator();
            }
        }
        if (objId != 0) {
            UiHelper.setVisibilityIfChanged(deleteButton, View.VISIBLE);
        }
        if (noSave) {
            UiHelper.setVisibilityIfChanged(saveAsButton, View.INVISIBLE);
        }
        // Screens opened from the camera and company-favorite objects that may not be modified
        // hide the buttons that would change attachments.
        if (fromCamera) {
            UiHelper.setVisibilityIfChanged(cameraButton, View.GONE);
        }
        if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
            if (!JNICompFavo.CheckObjCanModify(objId)) {
                UiHelper.setVisibilityIfChanged(cameraButton, View.GONE);
                UiHelper.setVisibilityIfChanged(deleteButton, View.GONE);
            }
        }

        panoramaView = findViewById(ViewIds.panoramaWebView);
        // The asset page is loaded from a file URL and requests the image from the virtual host,
        // which shouldInterceptRequest answers from filePath.
        panoramaView.getSettings().setJavaScriptEnabled(true);
        panoramaView.getSettings().setDomStorageEnabled(true);
        panoramaView.getSettings().setAllowFileAccess(true);
        panoramaView.getSettings().setAllowUniversalAccessFromFileURLs(true);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // JSONObject.quote turns the URL into a JavaScript string literal for
                // updatePanorama.
                String urlEncodedBaseName = fileBaseName;
                String finalUrl = "https://myvirtualhost/" + urlEncodedBaseName;

                String script = "updatePanorama(" + JSONObject.quote(finalUrl) + ");";
                panoramaView.evaluateJavascript(script, value -> {
                    // 可以指定回调函数接收执行结果
                });

                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Every request under the virtual host is answered with the file at filePath,
                // whatever the rest of the URL says, and the MIME type comes from its extension.
                // An IOException returns null, which lets the WebView handle the request itself.
                if (request.getUrl().toString().startsWith("https://myvirtualhost/")) {
                    try {
                        File file = new File(filePath);
                        FileInputStream inputStream = new FileInputStream(file);
                        String ext = JNIOCommon.GetPathNameExt(filePath);
                        String mimeType = MimeTypeMap.getSingleton()
                                .getMimeTypeFromExtension(ext);
                        return new WebResourceResponse(mimeType, "UTF-8", inputStream);
                    } catch (IOException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
                return super.shouldInterceptRequest(view, request);
            }
        };
        panoramaView.setWebViewClient(webViewClient);
        // Outside panorama mode the callback disables itself and re-dispatches, so the default
        // back action closes the screen; in panorama mode back is consumed and nothing happens.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                if( !panoramaMode ) {
                    setEnabled(false);
                    getOnBackPressedDispatcher().onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
		// Frees the native mixed attachment list whose memory the sortOrder 3 pages use; pages
		// must not be rebuilt after this.
		if( mixData != null ) {
			JNIOmShare.FreeMapSignAttachment( mixData.llData, mixData.iData, true );
		}
        // Changes to an object in the company favorite tree are marked so that the tree and the
        // object are updated.
        if (modified) {
            if (JNIOMapSrv.IsObjItemFromCompFavoriteTree(objId, true)) {
                JNICompFavo.SetCompFavoriteTreeUpdate(1);
                JNICompFavo.SetObjChange(objId, true);
            }
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == this.requestCode) {
            // A refused camera permission shows an explanation dialog and stops here.
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                oFun.showPermissionDeniedDialog(this, LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("相机")),
                        LangUtil.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
                return ;
            } else if( Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ) {
                // Below Android 13 a refused storage permission also stops, but only when saving
                // to the album is configured and a second result exists.
                boolean appSettingsBoolean = JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_SAVE_SRC_TO_ABLUM, 0) != 0;
                if (appSettingsBoolean && grantResults.length > 1 && grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    oFun.showPermissionDeniedDialog(this, LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("存储")),
                            LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
                    return;
                }
            }
			// The camera tip is shown once per process, using a static flag on aldadorMapActivity.
			if( aldadorMapActivity.needCameraTip ) {
				ActivityHolder.showToastDefault(
						LangUtil.format("%s,%s",
								LangUtil.translate("使用此相机请去除系统相机自带水印"),
								LangUtil.translate("拍照过程中请不要进行前后台切换")),
						this, 1);
				// 只提示一次
				aldadorMapActivity.needCameraTip = false;
			}
			oFun.startTakePhoto(1, oFun.getTempPhotoPath(),
					this, 0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                  int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Every page change refreshes the title, buttons, thumbnail highlight, info text and panorama
     * state.
     */
    @Override
    public void onPageSelected(int position) {
        updatePageIndicator();
    }
}
