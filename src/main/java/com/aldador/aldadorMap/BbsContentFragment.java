/*
 * Shows one bulletin-board topic as a paged list and lets the user page through it, reply, look at
 * posters' scores, and download or open attachments. bbsTitle comes from the fragment arguments.
 * refreshPage asks the native layer for one page and then calls buildItems, which reads that page
 * from the local database and turns each post into a RichTextBuilder. Native command callbacks
 * 110, 208 and 108 go through onResult to rebuild the list, finish downloads or reload the title.
 * A Handler task polls download progress once a second from onCreateView until onDestroy.
 * onItemAction sends taps on typed items to downloads or to the static handleContentAction.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass. Use the {@link BbsContentFragment#newInstance} factory method to create an instance of this
 * fragment.
 */
public class BbsContentFragment extends Fragment implements View.OnClickListener, ResultCallback, ItemActionListener2 {
    Button backButton;
    Button replyButton;
    TextView titleView;
    ListView listView;
    Button firstPageButton;
    Button prevPageButton;
    Button nextPageButton;
    Button lastPageButton;
    TextView pageInfoView;
    /**
     * Zero-based page number; refreshPage, onClick and onActivityResult use it with pageSize to
     * compute the row offset pageIndex * pageSize.
     */
    int pageIndex;

    public final int startPage = 1, pageSize = 10;

    /**
     * Raw list backing the adapter: index 0 is always the topic title, then one RichTextBuilder
     * per post on the current page.
     */
    ArrayList items = new ArrayList();
    LinkTextAdapter adapter = null;
    public  BbsTitle bbsTitle = null;
    FragmentManager fragmentManager;
    FragmentTransaction fragmentTransaction;

    private final int refreshIntervalMs = 1000;
    private final Handler handler = new Handler();

    /**
     * Reposts itself after every run, so progress polling goes on until onDestroy removes it from
     * the handler.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            handler.postDelayed(this, refreshIntervalMs);
        }

        void refresh() {
            updateDownloadStatus();
        }
    };

    public BbsContentFragment() {
        // Required empty public constructor
    }

    /**
     * Does nothing when the native layer returns a zero message handle; otherwise it passes that
     * handle to ChatActivity to prepare the objects for display.
     */
    public static void showBbsContent(Activity act, final long cid, final int iObjType, final int idGroupFrom, final VoidCallback callback) {
        final long lMsg = JNIOMapSrv.GetBbsContentMsg(cid);
        if (0 == lMsg) {
            return;
        }
        ChatActivity.prepareMsgObjects(act, lMsg, iObjType, idGroupFrom, callback);
    }

    /**
     * Offers four choices. Choices 2 and 3 pass -1 as the object type instead of iObjType, which
     * applies the action to all objects. Choices 0 and 2 show the objects right away; choices 1
     * and 3 first open a group picker with request code 10002.
     */
    public static void showMessageMenu(final Activity act, final long idCont, final int iObjType, final VoidCallback callback) {
        String item[] = {
              LangUtil.translate("显示当前对象"),
              LangUtil.translate("收藏当前对象"),
              LangUtil.translate("显示所有对象"),
              LangUtil.translate("收藏所有对象"),
        };
        DialogUtils.showItemsDialog(act, LangUtil.translate("消息"),
                item, (dialog, which) -> {
                    int iSelObjType = (2 == which || 3 == which) ? -1 : iObjType;
                    if (0 == which || 2 == which) {//显示对象
                        showBbsContent(act, idCont, iSelObjType, 0, callback);
                    } else if (1 == which || 3 == which) {//收藏对象
                        Bundle bData = new Bundle();
                        bData.putLong("lLongData", idCont);
                        bData.putInt("iIntData", iSelObjType);
                        Bundle bData2 = new Bundle();
                        bData2.putBundle("oBundleData", bData);
                        // The request bundle is nested in the extras so that onActivityResult can
                        // read it back from the returned extras under the same keys.
                        bData2.putInt("idGroupSel", 1);
                        UiHelper.startActivityForResultWithExtras(act, MapGroupSelActivity.class,
                                10002, bData2);
                    }
                });
    }

    /**
     * Rebuilds the whole list for the current page from the local database, so it must run after
     * the page data has arrived; onResult(110) calls it for that. The first row is the topic
     * title, and each post gets a header (user or anonymous, score, time, floor, attachment
     * status), then its body text with embedded object tags turned into typed items.
     */
    public void buildItems() {
        items.clear();
        RichTextBuilder itemEx = new RichTextBuilder(getActivity(), DataUtils.bytesToString(bbsTitle.strTitle));
        items.add(itemEx);
        // For example, pageIndex 2 with pageSize 10 reads rows 20 to 29. A null result leaves the
        // list holding only the title.
        BbsContentV1[] bci = JNIOMapLib.DbGetBbsContent(bbsTitle.bid, pageIndex * pageSize, pageSize);
        int iCount = 0;
        if (null != bci) {
            iCount = bci.length;
        }
        for (int i2 = 0; i2 < iCount; ++i2) {
            BbsContentV1 bc = bci[i2];
            RichTextBuilder item = new RichTextBuilder(getActivity(), bc);
            // Floor 0 is the opening post. Only there is the author name hidden, when the topic's
            // publish flag and user id call for anonymity.
            if (bc.cidx == 0 && JNIOCommon.IsNeedAnonymity(bbsTitle.iPubFlag, bbsTitle.idUser))
                item.addTextItem(LangUtil.translate("匿名"));
            else {
                item.addTypedItem(DataUtils.bytesToString(bc.strUser), 10);
            }
            String strTime = MapUtils.formatDateTime(bc.crtime, "yyyy-mm-dd hh:mi");
            String strNM = LangUtil.translate("楼主");
            if (bc.cidx != 0) {
                // Replies get a numbered floor label built from cidx; the opening post keeps the
                // fixed label.
                strNM = LangUtil.fillPlaceholders(LangUtil.translate("#%1楼"), bc.cidx);
            }
            String strSc = LangUtil.translate("得分");
            item.addTextItem(LangUtil.format("(%d) %s %s %s:%d", bc.uscore, strTime, strNM, strSc, bc.score));

            if (bc.extType != 0) {
                item.addTextItem(" ");
                String strSize = LangUtil.format("%s: %s", LangUtil.translate("附件大小"),JNIOCommon.hfmtbytes(bc.extLen));
                item.addTypedItem(strSize, 16);

                // While the attachment is not local, status (type 18 or 17) and cancel (type 19)
                // items are added; updateDownloadStatus and onResult later find and rewrite them
                // by those type numbers.
                if (bc.bDataOK == 0) {
                    int[] iRecvedLen = new int[2];
                    int iStatus = JNIOmClient.GetCmdRecvStatus(208, (int) bc.cid, iRecvedLen, false);
                    String strStatus, strCancel = LangUtil.translate("取消");
                    int type = 18;
                    if (iStatus == 0) {
                        strStatus = LangUtil.translate("等待接收");
                    } else if (iStatus == 1) {
                        // Progress is received over total. For example, iRecvedLen {2000, 500}
                        // gives 500*100.0/2000 = 25.0%. A zero total shows the plain label and
                        // avoids dividing by zero.
                        strStatus = iRecvedLen[0] != 0 ? LangUtil.format("%s %.1f%% ...", LangUtil.translate("正在接收"), iRecvedLen[1]*100.0/iRecvedLen[0]) : LangUtil.translate("正在接收");
                    } else {
                        strStatus = LangUtil.translate("下载");
                        strCancel = "";
                        // Any status other than 0 or 1 offers a download (type 17) with an empty
                        // cancel label.
                        type = 17;
                    }
                    item.addTextItem(" ");
                    item.addTypedItem(strStatus, type);
                    item.addTextItem(" ");
                    item.addTypedItem(strCancel, 19);
                }
            }
            item.addTextItem("\n");
            String strT = "";
            int iArgCount = 0;
            if (bc.flag == 1) {//屏蔽
                strT = LangUtil.translate("此用户发言被屏蔽");
            } else {
                int[] index = new int[1];
                strT = DataUtils.bytesToString(JNIOCommon.FindLinkAndConvert(bc.strContent, index));
                iArgCount = index[0];
            }
            // Takes out each "<o ... />" tag from the front of the text in turn. Text before a tag
            // becomes plain text, and the tag is parsed into an object item. The loop stops when
            // no complete tag is left.
            if (bc.extType != 0 || iArgCount != 0){
                while(true) {
                    int index1 = strT.indexOf("<o", 0);
                    if (index1 < 0) {
                        break;
                    }
                    int index2 = strT.indexOf("/>", index1 );
                    if (index2 < 0) {
                        break;
                    }
                    if (index1 > 0) {
                        String s1 = strT.substring(0, index1 );
                        item.addTextItem(s1);
                    }
                    int indexEnd = index2 + 2;
                    String sTag = strT.substring(index1, indexEnd);
                    // The text is cut after the tag before it is parsed, so a tag that fails to
                    // parse is dropped and the loop still moves forward.
                    strT = strT.substring(indexEnd);
                    BbsObjArg oArg = JNIOCommon.GetBbsObjByString(DataUtils.utf8Bytes(sTag));
                    if (null == oArg) {
                        continue;
                    }
                    String name = DataUtils.bytesToString(oArg.s);
                    if (oArg.t == 24) {//轨迹
                        item.addTypedItem(LangUtil.translate("查看轨迹摘要"), 12);
                        item.addTextItem("[");
                        item.addTypedItem(LangUtil.translate("下载"), 11);
                        item.addTextItem("]");
                    } else if (oArg.t == 27) {//链接
                        String targetUrl = DataUtils.bytesToString(oArg.s2);
                        // A link with no separate target uses its display name as the URL.
                        if (targetUrl.isEmpty()) {
                            targetUrl = name;
                        }
                        item.addLinkItem(name, targetUrl);
                    } else if (oArg.t == 22) {//图片
                        Bitmap bmp;
                        // Once the attachment data is local, the real preview is drawn; until then
                        // a placeholder bitmap of the object's width and height stands in.
                        if (bc.bDataOK != 0) {
                            bmp = MapFunctions.getBbsPreviewBitmap(getActivity(), bc.cid, oArg.i);
                        } else {
                            bmp = MapFunctions.getMsgImageBitmap(getActivity(), oArg.w, oArg.h);
                        }
                        if (null != bmp) {
                            item.addImageItem(oArg.i, oArg.t, name, bmp, 13);
                        }
                    } else if (oArg.t == 23) {//文件
                        Bitmap bmp = MapFunctions.decodeResourceOrNull(getActivity(), ResourceIds2.fileIcon);
                        if (null != bmp) {
                            item.addImageItem(oArg.i, oArg.t, name, bmp, 15);
                        }
                    } else if (oArg.t == 29) {//语音
                        Bitmap bmp = MapFunctions.decodeResourceOrNull(getActivity(), ResourceIds2.soundIcon);
                        if (null != bmp) {
                            item.addImageItem(oArg.i, oArg.t, name, bmp, 24);
                        }
                    } else if (JNIODef.IS_SIGN_EXT_MSG_TYPE(oArg.t)) {
                        Bitmap bmp = oFun.getSignExtBitmap(oArg.t, oArg.ico);
                        if (null != bmp) {
                            item.addImageItem(oArg.i, oArg.t, name, bmp, 14);
                        }
                    }
                    // Types 23 and sign-extension objects also get a type-20 item;
                    // handleContentAction treats style 20 by the object type stored in posY.
                    if (oArg.t == 23 || JNIODef.IS_SIGN_EXT_MSG_TYPE(oArg.t)) {
                        item.addItem(oArg.i, oArg.t, name, 20);
                    }
                }
            }

            //非tag部分
            if (0 != strT.length()) {
                // Whatever follows the last tag, or the whole text when no tags were found, is
                // added as plain text.
                item.addTextItem(strT);
            }
            items.add(item);
        }
        // The first row is selected after each rebuild, so the list scrolls back to the top on
        // every page change.
        adapter.notifyDataSetChanged();
        listView.setSelection(0);
    }

    /**
     * Returns false and closes the fragment when the arguments or their serialized "bbsTitle" are
     * missing; onCreateView then skips all view wiring.
     */
    boolean initBundleData() {
        Bundle bd = getArguments();
        if (null == bd) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            oFun.closeFragment(this);
            return false;
        }
        bbsTitle = (BbsTitle)bd.getSerializable("bbsTitle");
        if (null == bbsTitle) {
            AppLog.logDetail(this, "InitBundleData mBbsTitle == null");
            oFun.closeFragment(this);
            return false;
        }
        return true;
    }

    void setButtonLabels()
    {
        UiHelper.setTextIfChanged(replyButton, LangUtil.translate("回复"));
        UiHelper.setTextIfChanged(firstPageButton, LangUtil.translate("第一页"));
        UiHelper.setTextIfChanged(prevPageButton, LangUtil.translate("前一页"));
        UiHelper.setTextIfChanged(nextPageButton, LangUtil.translate("后一页"));
        UiHelper.setTextIfChanged(lastPageButton, LangUtil.translate("最后页"));
    }

    /**
     * Finishes the host activity with an OK result and asks the main activity to reopen this
     * activity class, with the fragment arguments or, failing those, the activity's intent extras.
     */
    void openParentPage()
    {
        UiHelper.finishWithOkExtras(getActivity(), null);
        Bundle bd = getArguments();
        if (null == bd) bd = getActivity().getIntent().getExtras();
        AppUtils.mainActivity.setPendingTarget(getActivity().getClass(), bd, null);
    }

    /**
     * Needs a logged-in user. ScoreFragment is added on top of the container without a back-stack
     * entry, unlike the reply editor in onClick.
     */
    public void showUserScore(long idUser)
    {
        if (!oFun.checkLogin(getActivity(), null, LangUtil.translate("您还未登录, 不允许查看他人积分信息")))
            return;

        Bundle data = new Bundle();
        data.putLong("lVaue_idUser", idUser);
        fragmentManager = getFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        ScoreFragment scoreFragment = ScoreFragment.newInstance(data);
        fragmentTransaction.add(ViewIds.fragmentContainer, scoreFragment);
        fragmentTransaction.commit();
    }

    /**
     * Called by the one-second task and when the fragment is shown again. Rows whose attachment is
     * already local are skipped, and the adapter is only notified when some row is waiting or
     * receiving.
     */
    public void updateDownloadStatus() {
        boolean bUpdated = false;
        for (Object obj : items) {
            RichTextBuilder items = (RichTextBuilder) obj;
            if (items.extDataOk) { //附件数据已经下载
                continue;
            }
            int[] iRecvedLen = new int[2];
            int iStatus = JNIOmClient.GetCmdRecvStatus(208, (int) items.cid, iRecvedLen, false);
            if (iStatus == 0 || iStatus == 1) {//等待接收 or 正在接收
                bUpdated = true;
                // A download offer (17) that has turned active becomes a status item (18), and its
                // cancel item gets its label back.
                MapMark item17 = items.findItem(17);
                if (null != item17) {
                    item17.style = 18;
                    MapMark item19 = items.findItem(19);
                    item19.style = 19;
                    item19.name = LangUtil.translate("取消");
                }
                MapMark item18 = items.findItem(18);
                if (null != item18) {
                    String strStatus;
                    if (iStatus == 0) {
                        strStatus = LangUtil.translate("等待接收");
                    } else {
                        if (iRecvedLen[0] != 0) {
                            strStatus = LangUtil.format("%s %.1f%% ...", LangUtil.translate("正在接收"), iRecvedLen[1] * 100.0 / iRecvedLen[0]);
                        } else {
                            strStatus = null;
                        }
                    }
                    item18.name = strStatus;
                }
            }
        }
        if (!bUpdated) {
            return;
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Always updates the "current/total" label; only bForce also asks the server for the page and
     * rebuilds the list at once from the local database. For example, replycnt 25 gives 25/10 + 1
     * = 3 pages, so page index 2 shows "3/3".
     */
    public void refreshPage(boolean bForce) {
        int iPageCount = bbsTitle.replycnt/pageSize + 1;
        String strPage = LangUtil.format("%d/%d", pageIndex + 1, iPageCount);
        UiHelper.setTextIfChanged(pageInfoView, strPage);

        if (!bForce) {
            return;
        }
        JNIOMapLib.SendGetBbsContent(bbsTitle.bid, pageIndex * pageSize, pageSize);
        buildItems();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bundleBbsTitle arguments holding the BbsTitle to show under "bbsTitle".
     * @return A new instance of fragment BbsContentFragment.
     */
    public static BbsContentFragment newInstance(Bundle bundleBbsTitle) {
        // The bundle must hold a serializable BbsTitle under "bbsTitle", or initBundleData closes
        // the fragment.
        BbsContentFragment fragment = new BbsContentFragment();
        fragment.setArguments(bundleBbsTitle);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final Activity act = getActivity();
        if (Activity.RESULT_OK == resultCode) {
            if (1 == requestCode) {
                // The pre-increment applies to replycnt before the division. For example, replycnt
                // 19 becomes 20 and pageIndex becomes 20/10 = 2, which jumps to the page holding
                // the new reply.
                pageIndex = ++ bbsTitle.replycnt/pageSize;
                refreshPage(true);
                return;
            }

            Bundle bRetData = UiHelper.getResultExtras(resultCode, data);
            if (null == bRetData) {
                return;
            }
            // The result of the group picker started by showMessageMenu: the original content id
            // and object type come back in the nested bundle, and the objects are then shown for
            // the chosen group.
            if (10002 == requestCode) {
                Bundle bData = bRetData.getBundle("oBundleData");
                int idGroupSel = bRetData.getInt("idGroupSel");
                if (null == bData || 0 == idGroupSel) {
                    return;
                }
                long lLongData = bData.getLong("lLongData");
                int iIntData = bData.getInt("iIntData");
                if (0 != lLongData)
                    showBbsContent(act, lLongData, iIntData, idGroupSel, null);
                return;
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backButton) {
            oFun.closeFragment(this);
            return;
        }
        if (v == replyButton) {
            if (!oFun.checkLogin(getActivity(), null, LangUtil.translate("您还未登录，不能回帖"))) return;
            // Under the IsBigChina check, replying also needs a bound phone number.
            if (JNIODef.IsBigChina() && !JNIOmClient.IsBindTel()) {
                String msg = LangUtil.translate("您的账号还未绑定手机号码, 不允许回帖");
                oFun.showMessage(getActivity(), msg);
                return;
            }
            Bundle data = new Bundle();
            data.putLong("bid", bbsTitle.bid);
            data.putInt("iCmdReply", 114);//回复
            fragmentManager = getFragmentManager();
            fragmentTransaction = fragmentManager.beginTransaction();
            PostEditFragment postEditFragment = PostEditFragment.newInstance(data);
            // Unlike showUserScore, the editor replaces this fragment and is put on the back
            // stack.
            fragmentTransaction.replace(ViewIds.fragmentContainer, postEditFragment)
                    .addToBackStack(null);
            fragmentTransaction.commit();
            return;
        }
        int total = bbsTitle.replycnt;
        int index = pageIndex;
        // pageCount here is the last valid zero-based index, not a count. For example, replycnt 25
        // gives 2, so from index 0 "next" goes to 1 and "last" goes to 2, while "prev" at 0 leaves
        // the index unchanged.
        int pageCount = total/pageSize;
        if (v == firstPageButton || v == prevPageButton) {
            if (index > 0) {
                --index;
                if (v == firstPageButton) {
                    index = 0;
                }
            }
        } else if (v == nextPageButton || v == lastPageButton) {
            if (index < pageCount) {
                ++index;
                if (v == lastPageButton) {
                    index = pageCount;
                }
            }
        } else {
            return;
        }
        // Reached for any paging button, even when the index did not move, so the current page is
        // fetched again.
        pageIndex = index;
        refreshPage(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        View fragmentView = inflater.inflate(ResourceIds3.layoutBbsContent, container, false);
        super.onCreate(savedInstanceState);
        // Without a valid title the bare inflated view is returned, with no listeners, adapter or
        // callbacks registered.
        if (!initBundleData()) {
            return fragmentView;
        }

        titleView = (TextView) fragmentView.findViewById(ViewIds.textViewTitle);
        backButton = (Button) fragmentView.findViewById(ViewIds.btnBack);
        replyButton = (Button) fragmentView.findViewById(ViewIds.btnReply);
        listView = (ListView) fragmentView.findViewById(ViewIds.listViewContent);
        firstPageButton = (Button) fragmentView.findViewById(ViewIds.btnFirstPage);
        prevPageButton = (Button) fragmentView.findViewById(ViewIds.btnPrevPage);
        nextPageButton = (Button) fragmentView.findViewById(ViewIds.btnNextPage);
        lastPageButton = (Button) fragmentView.findViewById(ViewIds.btnLastPage);
        pageInfoView = (TextView) fragmentView.findViewById(ViewIds.textViewPage);
        setButtonLabels();

        UiHelper.setVisibilityIfChanged(replyButton, View.VISIBLE);

        backButton.setOnClickListener(this);
        replyButton.setOnClickListener(this);
        firstPageButton.setOnClickListener(this);
        prevPageButton.setOnClickListener(this);
        nextPageButton.setOnClickListener(this);
        lastPageButton.setOnClickListener(this);
        adapter = new LinkTextAdapter(getActivity(), items, this);
        listView.setAdapter(adapter);
        UiHelper.setTextIfChanged(titleView, DataUtils.bytesToString(bbsTitle.strTitle));
        titleView.setSingleLine();

        // 设置超出显示样式 ...
        titleView.setEllipsize(TextUtils.TruncateAt.END);

        // Registers this fragment for native results 110, 208 and 108, which onResult handles;
        // onDestroy unregisters the same three.
        OmCmdCallback.SetCmdCallback(110, true, 0, this);
        OmCmdCallback.SetCmdCallback(208, true, 0, this);
        OmCmdCallback.SetCmdCallback(108, true, 0, this);
        // A negative reply count means the title is not yet known. The title is requested first,
        // and onResult(108) forces the page load once it arrives.
        if (bbsTitle.replycnt < 0) {
            JNIOMapLib.SendGetBbsTitle(0, 0, 0, bbsTitle.bid);
        }

        // With an unknown reply count only the page label is set here; no content request is sent
        // yet.
        refreshPage(bbsTitle.replycnt >= 0);
        handler.postDelayed(refreshTask, refreshIntervalMs);
        return fragmentView;
    }

    @Override
    public void onDestroy() {
        // Stops the polling task first, so it cannot touch the adapter after the view is gone.
        handler.removeCallbacks(refreshTask);

        OmCmdCallback.SetCmdCallback(110, false, 0, this);
        OmCmdCallback.SetCmdCallback(208, false, 0, this);
        OmCmdCallback.SetCmdCallback(108, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) return;
        updateDownloadStatus();
    }

    @Override
    public void onResume() {
        super.onResume();
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // Turns a hardware back press into a back-button click, which closes the fragment.
        getView().setOnKeyListener((v1, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN ) {
                if( keyCode == KeyEvent.KEYCODE_BACK ) {
                    backButton.performClick();
                    return true;
                }
                return false;
            }
            return false;
        });
    }

    /**
     * Style 10 opens the poster's score and style 9 opens a URL. For any other style on a row with
     * an attachment, the tap either manages the download while the data is not local, or hands off
     * to handleContentAction once it is.
     */
    @Override
    public void onItemAction(View view, RichTextBuilder itemEx, MapMark item) {

        final Activity act = getActivity();
        int style = item.style;

        if (style == 10) {
            this.showUserScore(itemEx.idUser);
            return;
        }

        if (style == 9) {
            // The link target kept in remark is used, or the display name when it is empty,
            // matching how buildItems builds link items.
            String s = item.remark;
            if (s.isEmpty()) {
                s = item.name;
            }
            oFun.openUrl(act, s);
            return;
        }

        if (!itemEx.extDataOk && itemEx.extType != 0) {
            // 附件未下载时不处理轨迹摘要
            if (item.style == 12) {
                // The route-summary item is left alone while the attachment is not downloaded.
                ;
            }
            else if (item.style == 19) {
                // Cancelling clears the cancel label and turns the status item back into a
                // download offer (17).
                JNIOmClient.CancelRecvCmd(208, (int) itemEx.cid, false);
                item.name = "";
                MapMark mi = itemEx.findItem(18);
                if (null != mi) {
                    mi.name = LangUtil.translate("下载");
                    mi.style = 17;
                }
                adapter.notifyDataSetChanged();
                return;
            } else {
                // Any other tap on a pending attachment starts the download with the row's content
                // id, attachment id, type and length, then reloads the page.
                updateDownloadStatus();
                JNIOmClient.GetBbsContentData(itemEx.cid, itemEx.idExt, itemEx.extType, itemEx.extLen);
                refreshPage(true);
                return;
            }
        } else if (itemEx.extType != 0) {
            VoidCallback callback = () -> openParentPage();
            handleContentAction(getActivity(), itemEx, item, callback);
        }

    }

    /**
     * Dispatches by item style, with style 20 refined by the object type kept in posY, and fetches
     * the attachment data for the object index kept in posX. The callback is only invoked after a
     * route summary is shown.
     */
    public static void handleContentAction(Activity act, RichTextBuilder itemEx, MapMark item, VoidCallback callback) {

        if (item.style == 12) {
            VcLatLngLv sumNode = JNIOMapSrv.ShowBbsContentData(itemEx.cid, item.posX);
            if (sumNode != null) {
                oFun.showLatLngLevel(sumNode);
                callback.invoke();
            }
        } else if (item.style == 14 ||
                (item.style == 20 && (JNIODef.IS_SIGN_EXT_MSG_TYPE(item.posY) || item.posY == 31)) ) {
            // The message handle is freed at the end of this branch whether or not the sub-message
            // was found; the sub-message buffer is freed only when it is non-zero.
            long lMsg = JNIOMapSrv.GetBbsContentMsg(itemEx.cid);
            if (0 == lMsg) {
                return;
            }

            int[] lLen = new int[1];
            long lMsgL = JNIOMapSrv.GetFndMsgL(lMsg, item.posX, lLen);
            int iType = lLen[0];
            if (0 == lMsgL) {
                String s = LangUtil.format("%s[lMsg == null]", LangUtil.translate("未知错误"));
                oFun.showMessage(act, s);
            } else {
                BbsContentFragment.showMessageMenu(act, itemEx.cid, item.posX, callback);
                JNIOMapSrv.FreeOmapBuf(lMsgL, iType);
            }

            JNIOMapSrv.FreeSrvMsg(lMsg, 1);

        } else if (item.style == 24 || (item.style == 20 && item.posY == 29)) {
            String strFile = oFun.getTempFilePath("spx");
            byte[] buf = DataUtils.utf8Bytes(strFile);
            // The voice data is written to a temporary spx file and decoded to a temporary wav
            // file. The spx file is deleted on both paths, and the wav file is deleted only when
            // decoding fails.
            if (!JNIOMapSrv.SaveBbsContentDataBufToFile(itemEx.cid, item.posX, buf)) {
                MapFunctions.deleteFileIfExists(strFile);
                String s = LangUtil.translate("释放[spx]文件失败");
                oFun.showMessage(act, s);
                return;
            }
            String strFileWav = oFun.getTempFilePath("wav");
            byte[] ar1 = DataUtils.utf8Bytes(strFileWav);
            boolean b = JNIOCommon.SpeexDecodeFile(buf, ar1);
            MapFunctions.deleteFileIfExists(strFile);
            if (!b) {
                MapFunctions.deleteFileIfExists(strFileWav);
                String s = LangUtil.fillPlaceholders(LangUtil.translate("转换%1文件为%2文件失败"), "spx", "wav");
                oFun.showMessage(act, s);
                return;
            }

            Bundle bData = new Bundle();
            bData.putString("strPlayFile", strFileWav);
            UiHelper.startActivityWithExtras(act, RecordAudioActivity.class,
                    bData);
        } else if (item.style == 15 || (item.style == 20 && item.posY == 23)) {
            byte[] bb = JNIOMapSrv.GetBbsContentDataBuf(itemEx.cid, item.posX);
            if (null == bb) {
                String s = LangUtil.format("%s[bb == null]", LangUtil.translate("未知错误"));
                oFun.showMessage(act, s);
            } else {
                DialogUtils.saveBytesToFile(act, item.name, bb);
            }
        } else if (item.style == 13) {
            // The raw image bytes are wrapped in a serializable memory object, given the item
            // name, and passed to the image viewer.
            byte[] bb = JNIOMapSrv.GetBbsContentDataBuf(itemEx.cid, item.posX);
            if (null == bb) {
                String s = LangUtil.format("%s[bbData == null]", LangUtil.translate("未知错误"));
                oFun.showMessage(act, s);
                return;
            }
            VcMemData bbData = JNIOCommon.ByteArrayToMemData(bb);
            if (bbData == null) {
                String s = LangUtil.translate("内存分配失败");
                oFun.showMessage(act, s);
                return;
            }
            Bundle bData = new Bundle();
            bbData.sData = item.name;
            bData.putSerializable("oMemData", bbData);
            UiHelper.startActivityWithExtras(act, ShowImgExtActivity.class, bData);
        }
    }

    /**
     * Dispatches on the command group: 110 rebuilds the list, 208 reports an attachment download,
     * and 108 reloads the topic title. For 208, a non-zero sub-kind is reported as a timeout and a
     * null payload as a failure.
     */
    @Override
    public void onResult(NativeHandle result) {
        final Activity act = getActivity();
        int cmd = result.group;
        int subCmd = result.subKind;
        if (cmd == 110) {
            buildItems();
            return;
        }
        if (cmd == 208) {
            if (subCmd != 0) {
                String s = LangUtil.translate("从服务器获取信息超时");
                oFun.showMessage(act, s);
                return;
            }
            Object obj = result.extra;
            if (obj == null) {
                String s = LangUtil.translate("从服务器获取信息失败");
                oFun.showMessage(act, s);
                return;
            }
            boolean bUpdated = false;
            BbsContentDataReq o = (BbsContentDataReq) obj;
            for (Object objItem : items) {
                RichTextBuilder items = (RichTextBuilder) objItem;
                // Rows are matched on both attachment id and content id. A match is marked
                // downloaded, so the poller skips it from then on.
                if (items.idExt == o.extId && items.cid == o.cid) {
                    bUpdated = true;
                    items.extDataOk = true;
                    for (Object objMapMark : items.items) {
                        MapMark item = (MapMark) objMapMark;
                        if (item.style == 13) {//显示主附件图标
                            Bitmap img = MapFunctions.getBbsPreviewBitmap(getActivity(), items.cid, item.posX);
                            if (null != img) {
                                item.icon = img;
                            }
                        } else if (item.style == 17
                                || item.style == 19
                                || item.style == 18) {
                            // Download status, offer and cancel items are emptied and given style
                            // 0, so they no longer respond as download controls.
                            item.name = "";
                            item.style = 0;
                        }
                    }
                }

            }
            if (!bUpdated) {
                return;
            }
            adapter.notifyDataSetChanged();
            return;
        }
        if (cmd == 108) {
            // The title is accepted only when exactly one row matches the topic id; it replaces
            // bbsTitle, which updates replycnt for paging.
            BbsTitle[] btis = JNIOMapLib.DbGetBbsTitle(bbsTitle.bid, 0, 0, 0);
            if (btis == null || btis.length != 1) {
                return;
            }
            int orgCnt = bbsTitle.replycnt;

            bbsTitle = btis[0];
            // A forced load happens only when the old count was negative, which finishes the
            // deferred first load begun in onCreateView.
            if (orgCnt < 0) {
                refreshPage(true);
            }
            return;
        }
    }

}
