/*
 * Shows one forum thread's posts a page at a time and lets the user act on attachments embedded in
 * them. onCreate reads the BbsTitle from the intent, binds the shared items list to the adapter,
 * registers this activity for command callbacks 110, 208 and 108, and starts a one-second timer.
 * refreshPage sends a page request and loadContentList rebuilds items from DbGetBbsContent as
 * RichTextBuilder rows. Taps reach onItemAction, which starts or cancels an attachment download or
 * hands the item to onContentItemAction. onResult reacts to the command replies, and onDestroy
 * removes the timer and callbacks.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

public class BbsContentActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, ResultCallback, ItemActionListener2 {
    TextView titleView;
    Button backButton;
    Button replyButton;
    ListView listView;
    Button firstPageButton;
    Button prevPageButton;
    Button nextPageButton;
    Button lastPageButton;
    TextView pageText;

    public final int firstPage = 1; // index of first page
    public final int pageSize = 10; // size of each page

    // data
    ArrayList items = new ArrayList();
    LinkTextAdapter adapter = null;

    public BbsTitle bbsTitle = null;
    /**
     * Zero-based page number; the text in pageText shows it plus one.
     */
    int pageIndex;

    /**
     * The lMsg argument is resolved through GetBbsContentMsg, so callers pass a content id here
     * (showMsgActionMenu forwards ptc.cid). A zero result means nothing was found and the call
     * returns without any message to the user.
     */
    public static void openChatMsg(Activity act, long lMsg, int iObj, int idGroupSel, final VoidCallback callback) {
        long lSrcMsg = JNIOMapSrv.GetBbsContentMsg(lMsg);

        if (0 == lSrcMsg) {
            return;
        }
        ChatActivity.prepareMsgObjects(act, lSrcMsg, iObj, idGroupSel, callback);
    }

    /**
     * Dispatches a tapped mark by its style, using ptc.cid as the content id and pMark.posX as the
     * object index inside that content. The callback is invoked only by the route branch, after a
     * route was shown.
     */
    public static void onContentItemAction(final Activity act, RichTextBuilder ptc, MapMark pMark, final VoidCallback callback) {
        if (pMark.style == 12) {
            VcLatLngLv pLngLv = JNIOMapSrv.ShowBbsContentData(ptc.cid, pMark.posX);
            if (null != pLngLv) {
                oFun.showBbsRoute(pLngLv);
                callback.invoke();
            }
        } else if (pMark.style == 14 || pMark.style == 20 && (JNIODef.IS_SIGN_EXT_MSG_TYPE(pMark.posY) || 31 == pMark.posY)) {
            long lMsg = JNIOMapSrv.GetBbsContentMsg(ptc.cid);
            if (0 == lMsg) {
                return;
            }

            int[] iChatLv = new int[1];
            // GetFndMsgL fills iChatLv[0] with a level count, and FreeOmapBuf needs that count to
            // release the found buffer.
            long lFndMsg = JNIOMapSrv.GetFndMsgL(lMsg, pMark.posX, iChatLv);
            int iLvCnt = iChatLv[0];

            if (lFndMsg == 0) {
                oFun.showMessage(act, LangUtil.format("%s[lMsg == null]", LangUtil.translate("未知错误")));
            } else {
                // The menu captures only ptc.cid and posX, so the buffers freed just below are no
                // longer needed when a menu entry is picked later.
                showMsgActionMenu(act, ptc.cid, pMark.posX, callback);
                JNIOMapSrv.FreeOmapBuf(lFndMsg, iLvCnt);
            }
            // lMsg is freed on both paths, whether or not the object was found.
            JNIOMapSrv.FreeSrvMsg(lMsg, 1);
        } else if (pMark.style == 24 || pMark.style == 20 && 29 == pMark.posY) { // 重组[spx]文件并播放
            String strOutPut = oFun.createTempPath("spx");
            byte[] bOutPut = DataUtils.utf8Bytes(strOutPut);
            // The stored attachment is written to a temporary .spx path. On failure that partial
            // file is deleted and nothing is played.
            if (false == JNIOMapSrv.SaveBbsContentDataBufToFile(ptc.cid, pMark.posX, bOutPut)) {
                MapFunctions.deleteFileIfExists(strOutPut);
                oFun.showMessage(act, LangUtil.translate("释放[spx]文件失败"));
                return;
            }

            String strWav = oFun.createTempPath("wav");
            byte[] bWav = DataUtils.utf8Bytes(strWav);
            boolean bRet = JNIOCommon.SpeexDecodeFile(bOutPut, bWav);
            // The .spx file is removed whether or not decoding succeeded; only the .wav is kept,
            // and only on success, for RecordAudioActivity to play.
            MapFunctions.deleteFileIfExists(strOutPut);
            if (false == bRet) {
                MapFunctions.deleteFileIfExists(strWav);
                oFun.showMessage(act, LangUtil.translate("转换spx为wav失败"));
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putString("strPlayFile", strWav);//文件路径
            UiHelper.startActivityWithExtras(act, RecordAudioActivity.class, bundle);
        } else if (pMark.style == 15 || pMark.style == 20 && 23 == pMark.posY) {
            byte[] bb = JNIOMapSrv.GetBbsContentDataBuf(ptc.cid, pMark.posX);
            if (null == bb) {
                oFun.showMessage(act, LangUtil.format("%s[bb == null]", LangUtil.translate("未知错误")));
                return;
            }
            // The raw bytes are offered for saving under the mark's name.
            DialogUtils.saveBytesToFile(act, pMark.name, bb);
        } else if (pMark.style == 13) {
            byte[] bbData = JNIOMapSrv.GetBbsContentDataBuf(ptc.cid, pMark.posX);
            if (null == bbData) {
                oFun.showMessage(act, LangUtil.format("%s[bbData == null]", LangUtil.translate("未知错误")));
                return;
            }
            VcMemData pStu = JNIOCommon.ByteArrayToMemData(bbData);
            if (null == pStu) {
                oFun.showMessage(act, LangUtil.translate("内存分配失败"));
                return;
            }

            Bundle bundle = new Bundle();
            // The mark's name is carried into the image viewer in sData alongside the decoded
            // memory data.
            pStu.sData = pMark.name;
            bundle.putSerializable("oMemData", pStu);
            UiHelper.startActivityWithExtras(act, ShowImgExtActivity.class, bundle);
        }
    }

    /**
     * Entries 0 and 2 open the message, and 1 and 3 add it to a favourites group. Entries 2 and 3
     * use object -1 in place of iObjID to cover every object.
     */
    public static void showMsgActionMenu(final Activity act, final long lMsg, final int iObjID, final VoidCallback callback) {
        String[] strItems = new String[]{
                LangUtil.translate("显示当前对象"),
                LangUtil.translate("收藏当前对象"),
                LangUtil.translate("显示所有对象"),
                LangUtil.translate("收藏所有对象")
        };

        DialogUtils.showItemsDialog(act, LangUtil.translate("消息"), strItems, (dialog, i) -> {
            int iObj = iObjID;
            if (i == 2 || i == 3) {
                iObj = -1;
            }
            if (i == 0 || i == 2) {
                openChatMsg(act, lMsg, iObj, 0, callback);
            } else if (i == 1 || i == 3) { // 收藏
                // The payload is nested under oBundleData so MapGroupSelActivity can hand it back
                // unchanged. onActivityResult reads it under request code 10002 and then calls
                // openChatMsg with the chosen group.
                Bundle bundle = new Bundle();
                bundle.putLong("lLongData", lMsg);
                bundle.putInt("iIntData", iObj);
                Bundle bundle2 = new Bundle();
                bundle2.putBundle("oBundleData", bundle);
                bundle2.putInt("idGroupSel", 1);
                UiHelper.startActivityForResultWithExtras(act, MapGroupSelActivity.class, 10002, bundle2);
            }
        });
    }


    /**
     * Rebuilds every row from stored content at offset pageIndex * pageSize, taking at most
     * pageSize posts. For example, page 2 reads posts 20 to 29. A null result leaves only the
     * title row.
     */
    public void loadContentList() {
        items.clear();

        RichTextBuilder ptc = new RichTextBuilder(this, DataUtils.bytesToString(bbsTitle.strTitle));

        items.add(ptc);

        BbsContentV1[] pC;
        pC = JNIOMapLib.DbGetBbsContent(bbsTitle.bid, pageIndex * pageSize, pageSize);

        for (int i = 0, iCnt = null != pC ? pC.length : 0; i < iCnt; i++) {
            BbsContentV1 pCV1;
            pCV1 = pC[i];
            ptc = new RichTextBuilder(this, pCV1);

            // Only the entry with floor index 0 can be shown as anonymous.
            if (pCV1.cidx == 0 && JNIOCommon.IsNeedAnonymity(bbsTitle.iPubFlag, bbsTitle.idUser)) {
                ptc.addTextItem(LangUtil.translate("匿名"));
            } else {
                ptc.addTypedItem(DataUtils.bytesToString(pCV1.strUser), 10);
            }

            String strFmt;
            strFmt = MapUtils.formatDateTime(pCV1.crtime, "yyyy-mm-dd hh:mi");
            String strFloor;
            strFloor = LangUtil.translate("楼主");
            // Floor 0 keeps the fixed label; any other floor gets a numbered label filled from
            // cidx.
            if (0 != pCV1.cidx) {
                strFloor = LangUtil.fillPlaceholders(LangUtil.translate("#%1楼"), pCV1.cidx);
            }

            String strPoint;
            strPoint = LangUtil.translate("得分");

            String strText;
            strText = LangUtil.format("(%d) %s %s %s:%d", pCV1.uscore, strFmt,
                    strFloor, strPoint, pCV1.score);

            ptc.addTextItem(strText);

            boolean bExt = false;
            // Every post with an attachment shows its size as a style 16 item. bExt is set only
            // when the attachment data is already present locally.
            if (pCV1.extType != 0) {

                {
                    ptc.addTextItem(" ");
                    String strFileSize;
                    strFileSize = LangUtil.format("%s: %s", LangUtil.translate("附件大小"), JNIOCommon.hfmtbytes(pCV1.extLen));
                    ptc.addTypedItem(strFileSize, 16);
                }

                if (0 != pCV1.bDataOK) {
                    bExt = true;
                }
            }

            // When attachment data is missing, the receive state of command 208 for this cid picks
            // the controls. State 0 shows waiting and state 1 shows progress, both with a style 18
            // status and a style 19 cancel. Any other state shows a style 17 download item with an
            // empty cancel text.
            if (!bExt && pCV1.extType != 0) {
                int[] iPct = new int[2], iStatus = new int[1];
                iStatus[0] = JNIOmClient.GetCmdRecvStatus(208,
                        (int) pCV1.cid, iPct, false);

                String strShow = null, strCancel = LangUtil.translate("取消");
                int iNewStyle = 18;
                int iOldStyle = 19;
                if (0 == iStatus[0]) {
                    strShow = LangUtil.translate("等待接收");
                } else if (1 == iStatus[0]) {
                    // iPct[0] is the total and iPct[1] the amount received; for example, {2000,
                    // 500} shows 25.0%. A zero total shows the label without a percentage, which
                    // avoids a division by zero.
                    strShow = 0 != iPct[0]
                            ? LangUtil.format("%s %.1f%% ...", LangUtil.translate("正在接收"), iPct[1] * 100.0 / iPct[0])
                            : LangUtil.translate("正在接收");
                } else {
                    strShow = LangUtil.translate("下载");
                    iNewStyle = 17;
                    strCancel = "";
                }

                ptc.addTextItem(" ");
                ptc.addTypedItem(strShow, iNewStyle);

                ptc.addTextItem(" ");
                ptc.addTypedItem(strCancel, iOldStyle);
            }

            ptc.addTextItem("\n");

            String strContent;
            int iLinkLv;
            // A blocked post shows a fixed notice with iLinkLv 0, so its text is split into tags
            // only when the post also has an attachment.
            if (pCV1.flag == 1) {
                strContent = LangUtil.translate("此用户发言被屏蔽");
                iLinkLv = 0;
            } else { //正常
                int[] pCnt = new int[1];
                strContent = DataUtils.bytesToString(JNIOCommon.FindLinkAndConvert(pCV1.strContent, pCnt));

                iLinkLv = pCnt[0];
            }

            if (pCV1.extType != 0 || iLinkLv != 0) {
                int iIndex1, iIndex2;
                String strMark;
                while ((iIndex1 = strContent.indexOf("<o")) >= 0 && (-1 != (iIndex2 = strContent.indexOf("/>", iIndex1)))) {
                    if (iIndex1 > 0) {
                        ptc.addTextItem(strContent.substring(0, iIndex1));
                    }

                    strMark = strContent.substring(iIndex1, iIndex2 + 2);
                    strContent = strContent.substring(iIndex2 + 2);


                    BbsObjArg pArg = JNIOCommon.GetBbsObjByString(DataUtils.utf8Bytes(strMark));
                    if (null == pArg) {
                        // A tag that cannot be parsed has already been cut from strContent, so it
                        // simply disappears from the row.
                        continue;
                    }

                    String strTemp = DataUtils.bytesToString(pArg.s);

                    // Type 24 becomes a style 12 summary item, which onContentItemAction shows as
                    // a route, followed by a style 11 download item in brackets.
                    if (pArg.t == 24) {
                        ptc.addTypedItem(LangUtil.translate("查看轨迹摘要"), 12);
                        ptc.addTextItem("[");
                        ptc.addTypedItem(LangUtil.translate("下载"), 11);
                        ptc.addTextItem("]");
                    } else if (pArg.t == 27) {
                        String strLink = DataUtils.bytesToString(pArg.s2);
                        // A link with an empty target falls back to its display text.
                        if (strLink.isEmpty()) {
                            strLink = strTemp;
                        }
                        ptc.addLinkItem(strTemp, strLink);
                    } else if (pArg.t == 22) {
                        Bitmap bmpIcon = null;
                        // Once data is present the real preview is used; before that, a
                        // placeholder sized by w and h stands in. onResult later swaps in the
                        // preview for style 13 marks.
                        if (0 != pCV1.bDataOK) {
                            bmpIcon = MapFunctions.getBbsPreviewBitmap(this, pCV1.cid, pArg.i);
                        } else {
                            bmpIcon = MapFunctions.getMsgImageBitmap(this, pArg.w, pArg.h);
                        }


                        if (null != bmpIcon) {
                            ptc.addImageItem(pArg.i, pArg.t, strTemp,
                                    bmpIcon, 13);
                        }
                    } else if (pArg.t == 23 ||
                            pArg.t == 29) {
                        // Type 23 gets the file icon with style 15 and type 29 the voice icon with
                        // style 24; onContentItemAction saves or plays them by those styles.
                        int iIconID = ResourceIds2.fileIcon, iObjStyle = 15;
                        if (pArg.t == 29) {
                            iIconID = ResourceIds2.voiceIcon;
                            iObjStyle = 24;
                        }

                        Bitmap bmpIcon = MapFunctions.decodeResourceOrNull(this, iIconID);
                        if (null != bmpIcon) {
                            ptc.addImageItem(pArg.i, pArg.t, strTemp,
                                    bmpIcon, iObjStyle);
                        }
                    } else if (JNIODef.IS_SIGN_EXT_MSG_TYPE(pArg.t)) {
                        Bitmap bmpIcon;
                        bmpIcon = oFun.loadSignIcon(pArg.t, pArg.ico);
                        if (null != bmpIcon) {
                            ptc.addImageItem(pArg.i, pArg.t, strTemp,
                                    bmpIcon, 14);
                        }
                    }

                    // The extra style 20 item is matched in onContentItemAction by its posY type,
                    // alongside the icon item.
                    if (pArg.t == 23 || JNIODef.IS_SIGN_EXT_MSG_TYPE(pArg.t)) {
                        ptc.addItem(pArg.i, pArg.t, strTemp, 20);
                    }
                }
            }

            if (!strContent.isEmpty()) {
                ptc.addTextItem(strContent);
            }

            items.add(ptc);
        }

        // Scrolling to row 0 places the view back on the title after each page load.
        adapter.notifyDataSetChanged();   // 重新显示列表
        listView.setSelection(0);
    }

    /**
     * Finishes the activity and returns false when the extras or bbsTitle are missing; onCreate
     * then stops before any view is set up.
     */
    boolean initBundleData() {
        Bundle bundle = getIntent().getExtras();

        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            this.finish();
            return false;
        }

        bbsTitle = (BbsTitle) bundle.getSerializable("bbsTitle");
        if (bbsTitle == null) {
            AppLog.logDetail(this, "InitBundleData mBbsTitle == null");
            this.finish();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // 回复
                    // The local reply count is raised without waiting for the server, and the view
                    // jumps to the page holding the new reply. For example, 29 replies become 30,
                    // giving pageIndex 3.
                    pageIndex = (++bbsTitle.replycnt / pageSize); // 不需要实时，本地先更新一次
                    refreshPage(true);
                    break;
                case 10002: {//加入收藏夹
                    Bundle bundle = UiHelper.getResultExtras(resultCode, data);
                    if (bundle == null) {
                        return;
                    }
                    Bundle bundle2 = bundle.getBundle("oBundleData");
                    int idGpSel = bundle.getInt("idGroupSel");
                    // Nothing happens without the echoed payload or when the group selection is 0.
                    if (bundle2 == null || idGpSel == 0) {
                        return;
                    }
                    long lMsg = bundle2.getLong("lLongData");
                    int iObj = bundle2.getInt("iIntData");
                    if (lMsg != 0) {
                        openChatMsg(BbsContentActivity.this, lMsg, iObj, idGpSel, null);
                    }
                    break;
                }
                default:
                    break;
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            this.finish();
        } else if (v == replyButton) {
            if (!oFun.confirmLogin(this, null, LangUtil.translate("您还未登录，不能回帖"))) {
                return;
            }

            if (JNIODef.IsBigChina() && !JNIOmClient.IsBindTel()) {
                oFun.showMessage(this, LangUtil.translate("您的账号还未绑定手机号码, 不允许回帖"));
                return;
            }

            Bundle bundle = new Bundle();
            bundle.putLong("bid", bbsTitle.bid);
            bundle.putInt("iCmdReply", 114);
            UiHelper.startActivityForResultWithExtras(this, BbsNewTitleActivity.class, 1, bundle);
        } else {
            int iPageIndex = pageIndex;
            // Highest zero-based page; with 25 replies it is 2, so the valid pages are 0 to 2.
            int iMaxIndex = (bbsTitle.replycnt / pageSize);

            if (v == firstPageButton || v == prevPageButton) {
                // Moves are made only while still inside the range, so on the first or last page
                // the same page is simply reloaded.
                if (iPageIndex > 0) {
                    iPageIndex--;
                    if (v == firstPageButton) {
                        iPageIndex = 0;
                    }
                }
            } else if (v == nextPageButton || v == lastPageButton) {
                if (iPageIndex < iMaxIndex) {
                    iPageIndex++;
                    if (v == lastPageButton) {
                        iPageIndex = iMaxIndex;
                    }
                }
            } else {
                // Clicks from views other than the known buttons are ignored, and nothing is
                // reloaded.
                return;
            }

            pageIndex = iPageIndex;
            refreshPage(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    private final int refreshIntervalMs = 1000;
    private final Handler handler = new Handler();
    /**
     * Runs on the main thread's handler and schedules itself again every refreshIntervalMs, so the
     * download progress text keeps updating until onDestroy removes it.
     */
    private final Runnable refreshTask = new Runnable() {

        void refresh() {
            refreshDownloadStatus();
        }

        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, refreshIntervalMs);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!initBundleData()) {
            return;
        }

        this.setContentView(R.layout.list_titlebar);

        titleView = findViewById(R.id.titleView);
        backButton = findViewById(R.id.backButton);
        listView = findViewById(R.id.listView);
        replyButton = findViewById(R.id.replyButton);


        firstPageButton = findViewById(R.id.firstPageButton);
        prevPageButton = findViewById(R.id.prevPageButton);
        nextPageButton = findViewById(R.id.nextPageButton);
        lastPageButton = findViewById(R.id.lastPageButton);
        pageText = (TextView) findViewById(R.id.pageText);

        initButtonTexts();
        // The reply button is made visible here, after initButtonTexts has set its label.
        UiHelper.setVisibility(replyButton, 0);

        replyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        firstPageButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        lastPageButton.setOnClickListener(this);

        // The adapter is built from the items list and passes row taps back to this activity
        // through onItemAction.
        adapter = new LinkTextAdapter(this, items, this);
        listView.setAdapter(adapter);

        UiHelper.setTextIfChanged(titleView, DataUtils.bytesToString(bbsTitle.strTitle));
        titleView.setSingleLine();
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // Registers this activity for replies to commands 110, 208 and 108, which are handled in
        // onResult. The same three are removed in onDestroy.
        OmCmdCallback.SetCmdCallback(110, true, 0, this);
        OmCmdCallback.SetCmdCallback(208, true, 0, this);
        OmCmdCallback.SetCmdCallback(108, true, 0, this);

        // A negative reply count means the thread info is not known yet. It is requested here, and
        // the page load is left to the 108 reply in onResult; until then only the page text is
        // set.
        if(bbsTitle.replycnt < 0) {
            JNIOMapLib.SendGetBbsTitle(0,0,0,bbsTitle.bid); // 获取帖子信息
        }
        refreshPage(bbsTitle.replycnt >= 0);
        handler.postDelayed(refreshTask, refreshIntervalMs);
    }

    @Override
    protected void onDestroy() {
        // Removing the task first stops the timer from touching views or the list after the
        // activity is gone.
        handler.removeCallbacks(refreshTask);
        OmCmdCallback.SetCmdCallback(110, false, 0, this);
        OmCmdCallback.SetCmdCallback(208, false, 0, this);
        OmCmdCallback.SetCmdCallback(108, false, 0, this);
        super.onDestroy();
    }

    void initButtonTexts() {
        UiHelper.setTextIfChanged(replyButton, LangUtil.translate("回复"));
        UiHelper.setTextIfChanged(firstPageButton, LangUtil.translate("第一页"));
        UiHelper.setTextIfChanged(prevPageButton, LangUtil.translate("前一页"));
        UiHelper.setTextIfChanged(nextPageButton, LangUtil.translate("后一页"));
        UiHelper.setTextIfChanged(lastPageButton, LangUtil.translate("最后页"));
    }

    @Override
    public void onItemAction(View v, RichTextBuilder ptc, MapMark pMark) {
        if (10 == pMark.style) {
            showUserScore(ptc.idUser);
            return;
        } else if (9 == pMark.style) {
            String strInfo = pMark.remark;
            if (strInfo.isEmpty()) {
                strInfo = pMark.name;
            }
            oFun.showTextDialog(this, strInfo);
            return;
        }

        if (!ptc.extDataOk && (ptc.extType != 0)) {
            // While data is missing, style 12 deliberately takes no action.
            if (12 == pMark.style) ; //保留
            else if (19 == pMark.style) {
                // Cancelling blanks the cancel item and turns the status item back into a style 17
                // download item, restoring the state that loadContentList builds for an idle
                // attachment.
                JNIOmClient.CancelRecvCmd(208, (int) ptc.cid, false);
                pMark.name = "";

                pMark = ptc.findItem(18);
                if (null != pMark) {
                    pMark.name = LangUtil.translate("下载");
                    pMark.style = 17;
                }
                adapter.notifyDataSetChanged();
                return;
            } else {
                refreshDownloadStatus();
                // Any other tap starts the download for this post's attachment. refreshPage(true)
                // then re-requests the page and rebuilds the rows so that the new receive state
                // shows.
                JNIOmClient.GetBbsContentData(ptc.cid, ptc.idExt, ptc.extType, ptc.extLen);
                refreshPage(true);
                return;
            }
        } else if (ptc.extType != 0) {
            // relaunchSelf is passed as the callback, so a shown route reopens this thread afresh.
            onContentItemAction(this, ptc, pMark, this::relaunchSelf);
        }
    }

    @Override
    public void onResult(NativeHandle pFileH) {
        int iCmd = pFileH.group;
        int iStatus = pFileH.subKind;

        if (iCmd == 110) {
            loadContentList();
        } else if (iCmd == 208) {
            if (iStatus != 0) {
                oFun.showErrorMessage(this, null, LangUtil.translate("从服务器获取信息超时"));
                return;
            }

            Object oReq = pFileH.extra;
            if (null == oReq) {
                oFun.showErrorMessage(this, null, LangUtil.translate("从服务器获取信息失败"));
                return;
            }

            BbsContentDataReq pReq = (BbsContentDataReq) oReq;

            RichTextBuilder ptc;
            MapMark pMark;
            boolean b = false;
            for (Object item : items) {
                ptc = (RichTextBuilder) item;
                // Rows are matched on both the attachment id and the content id; more than one row
                // may match.
                if (ptc.idExt != pReq.extId || ptc.cid != pReq.cid) {
                    continue;
                }
                ptc.extDataOk = true;
                b = true;

                for (Object o : ptc.items) {
                    pMark = (MapMark) o;
                    if (pMark.style == 13) {
                        Bitmap bmpIcon = MapFunctions.getBbsPreviewBitmap(this, ptc.cid, pMark.posX);
                        if (null != bmpIcon) {
                            pMark.icon = bmpIcon;
                        }
                    } else if (pMark.style == 17 || pMark.style == 19 || pMark.style == 18) {
                        // The download, status and cancel controls are blanked and set to style 0,
                        // so refreshDownloadStatus skips this row once extDataOk is true.
                        pMark.name = "";
                        pMark.style = 0;
                    }
                }
            }

            if (b) {
                adapter.notifyDataSetChanged();
            }
        } else if (iCmd == 108) {
            // The refreshed title replaces bbsTitle only when exactly one record comes back. The
            // page is loaded here only if the old reply count was negative, finishing the deferred
            // load from onCreate.
            BbsTitle[] bt = JNIOMapLib.DbGetBbsTitle(bbsTitle.bid, 0,0,0);
            if(bt != null && bt.length == 1) {
                int n = bbsTitle.replycnt;
                bbsTitle = bt[0];
                if(n < 0) {
                    refreshPage(true);
                }
            }
        }
    }

    /**
     * Finishes with RESULT_OK and asks the main activity to open this class again with the current
     * bbsTitle.
     */
    void relaunchSelf() {
        Bundle bundle;
        bundle = new Bundle();
        bundle.putSerializable("bbsTitle", bbsTitle);
        UiHelper.finishWithOkExtras(this, null);
        AppUtils.mainActivity.setPendingTarget(getClass(), bundle, null);
    }

    public void showUserScore(long idUser) {
        // Viewing a score requires a login, and the prompt handles the case where the user is not
        // logged in.
        if (!oFun.confirmLogin(this, null, LangUtil.translate("您还未登录, 不允许查看他人积分信息"))) {
            return;
        }

        Bundle bundle;
        bundle = new Bundle();
        bundle.putLong("lVaue_idUser", idUser);

        UiHelper.startActivityWithExtras(this, UserBbsInfoActivity.class, bundle);
    }

    /**
     * Runs each second from refreshTask. For rows whose data is not yet present and whose receive
     * state is 0 or 1, it turns a style 17 download item into a style 18 status item with a cancel
     * item. It then rewrites the status text in the same way as loadContentList. The adapter is
     * refreshed only when some row was in one of those states.
     */
    public void refreshDownloadStatus() {
        RichTextBuilder ptc;
        MapMark pMark;
        boolean b = false;
        for (Object item : items) {
            ptc = (RichTextBuilder) item;
            if (ptc.extDataOk) {
                continue;
            }

            {
                int[] iPct = new int[2], iStatus = new int[1];
                iStatus[0] = JNIOmClient.GetCmdRecvStatus(208,
                        (int) ptc.cid, iPct, false);
                if (0 != iStatus[0] && 1 != iStatus[0]) {
                    continue;
                }
                b = true;

                pMark = ptc.findItem(17);
                if (null != pMark) {
                    pMark.style = 18;
                    pMark = ptc.findItem(19);
                    pMark.style = 19;
                    pMark.name = LangUtil.translate("取消");
                }

                pMark = ptc.findItem(18);
                if (null != pMark) {
                    String strShow = null;
                    if (0 == iStatus[0]) {
                        strShow = LangUtil.translate("等待接收");
                    } else if (0 != iPct[0]) {
                        strShow = LangUtil.format("%s %.1f%% ...", LangUtil.translate("正在接收"), iPct[1] * 100.0 / iPct[0]);
                    }
                    pMark.name = strShow;
                }
            }
        }


        if (b) {
            adapter.notifyDataSetChanged();
        }
    }

    public void refreshPage(boolean bLoadPage) {
        // Page count for display: 25 replies give 3 pages and 30 give 4, shown as pageIndex + 1
        // over that count.
        int iMaxIndex = (bbsTitle.replycnt / pageSize) + 1;
        String strText = LangUtil.format("%d/%d", pageIndex + 1, iMaxIndex);
        UiHelper.setTextIfChanged(pageText, strText);

        if (bLoadPage) {
            // Requests the page from the server and at once rebuilds from the data already stored.
            // A later 110 reply calls loadContentList again to show what arrived.
            JNIOMapLib.SendGetBbsContent(bbsTitle.bid, pageIndex * pageSize, pageSize);
            loadContentList();
        }
    }
}
