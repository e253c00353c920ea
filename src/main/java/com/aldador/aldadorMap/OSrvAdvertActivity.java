/*
 * Shows one server advert message as a title, a rich-text body and previous/next buttons. onCreate
 * reads idMsg from the launching intent, registers for command group 316, then calls reloadMessage
 * to fetch the message info and a native message handle, and refreshViews to rebuild the single
 * list item through buildAdvertText. The prev/next buttons and each 316 result repeat that
 * reload-then-refresh pair. The activity owns the handle in dataHandle and frees it before
 * replacing it and in onDestroy.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.VoidCallback;

import java.util.ArrayList;

public class OSrvAdvertActivity extends ImmersiveBaseActivity implements
        View.OnClickListener, ResultCallback, ItemActionListener2 {

    TopBarViews titleBarViews;
    TitleBarHelper navViews;
    TextView titleView;
    ListView listView;

    /**
     * Id of the message being shown; zero counts as no message and makes initBundleData finish the
     * activity.
     */
    int idMsg = 0;
    /**
     * Holds at most one RichTextBuilder, rebuilt by refreshContent on every refresh.
     */
    ArrayList items = new ArrayList();
    LinkTextAdapter adapter = null;
    OSrvAdvertInfoNew info = null;
    /**
     * Native handle from JNIOMapSrv, zero when none; it must go through FreeSrvMsg before being
     * overwritten.
     */
    long dataHandle = 0L;

    /**
     * getInt yields 0 for a missing key, so an absent idMsg is rejected the same way as an
     * explicit zero.
     */
    boolean initBundleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            finish();
            return false;
        }

        idMsg = bundle.getInt("idMsg");
        if (idMsg == 0) {
            AppLog.logDetail(this, "InitBundleData idMsg == 0");
            finish();
            return false;
        }

        return true;
    }

    void bindLabels() {
        UiHelper.setTextIfChanged(titleBarViews.titleText, LangUtil.translate("消息"));
        UiHelper.setTextIfChanged(titleBarViews.rightButton, LangUtil.translate("确定"));
        UiHelper.setTextIfChanged(navViews.leftButton, LangUtil.translate("前一页"));
        UiHelper.setTextIfChanged(navViews.rightButton, LangUtil.translate("后一页"));
    }

    /**
     * Used as the callback for ChatActivity.handleMessageAction: finishes with an OK result and
     * asks the main activity to reopen this class on the same idMsg.
     */
    void relaunch() {
        UiHelper.finishWithOkExtras(this, null);
        Bundle bundle = new Bundle();
        bundle.putInt("idMsg", idMsg);
        AppUtils.mainActivity.setPendingTarget(getClass(), bundle, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results the shared helper leaves unhandled (negative return) are examined here, and
        // of those only request 10002 with a nonzero group id and nonzero lLongData loads message
        // objects.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
            Bundle extras = UiHelper.getResultExtras(resultCode, data);
            if (extras != null && requestCode == 10002) {
                Bundle values = extras.getBundle("oBundleData");
                int groupId = extras.getInt("idGroupSel");
                if (values != null && groupId != 0) {
                    long longValue = values.getLong("lLongData");
                    int type = values.getInt("iIntData");
                    if (longValue != 0L) {
                        ChatActivity.loadMsgObjects(this, longValue, type, groupId, false, false, null);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view == titleBarViews.leftButton) {
            finish();
            return;
        }
        if (view == titleBarViews.rightButton) {
            finish();
            return;
        }
        // Both title-bar buttons just finish; views other than the two navigation buttons are
        // ignored.
        if (view != navViews.leftButton && view != navViews.rightButton) {
            return;
        }
        if (info == null) {
            return;
        }

        // A zero neighbour id means there is none, so the click does nothing; otherwise, for
        // example, idPrevMsg 41 becomes idMsg 41 before the reload.
        if (view == navViews.leftButton) {
            if (info.idPrevMsg == 0) {
                return;
            }
            idMsg = info.idPrevMsg;
        } else {
            if (info.idNextMsg == 0) {
                return;
            }
            idMsg = info.idNextMsg;
        }
        reloadMessage();
        refreshViews();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initBundleData has already called finish, so view setup is skipped.
        if (!initBundleData()) return;

        setContentView(LayoutIds.osrvAdvertActivity);
        titleView = (TextView) findViewById(ViewIds.textViewMsgTitle);
        listView = (ListView) findViewById(ViewIds.listViewMain);
        titleBarViews = new TopBarViews(this);
        navViews = new TitleBarHelper(this);

        bindLabels();
        titleBarViews.setClickListeners(this, true);
        navViews.bindListeners(this, true);

        adapter = new LinkTextAdapter(this, items, this);
        listView.setAdapter(adapter);

        // Registered before the first reload so later 316 results reach onResult; onDestroy
        // unregisters with the same arguments.
        OmCmdCallback.SetCmdCallback(316, true, 0, this);
        reloadMessage();
        refreshViews();
    }

    @Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(316, false, 0, this);
        if (dataHandle != 0L) {
            JNIOMapSrv.FreeSrvMsg(dataHandle, 1);
            dataHandle = 0L;
        }
        super.onDestroy();
    }

    /**
     * Returns null when there is no info, the handle is zero or link conversion fails. Otherwise
     * it splits the converted text into plain-text runs and object tags, turning each tag into a
     * link or image item.
     */
    public RichTextBuilder buildAdvertText(long handle) {
        if (info == null || handle == 0L) {
            return null;
        }

        VcSrvMessage msg = JNIOMapSrv.GetSrvMessage(handle);
        if (msg == null) {
            // An empty VcSrvMessage stands in when the handle yields none, so bExtDataOK reads as
            // its default.
            msg = new VcSrvMessage();
        }

        int[] linkLength = new int[1];
        byte[] linkBytes = JNIOCommon.FindLinkAndConvert(info.strTxt, linkLength);
        if (linkBytes == null) {
            return null;
        }

        String text = DataUtils.bytesToString(linkBytes);
        RichTextBuilder builder = new RichTextBuilder(this, msg, false, null);
        // Split the text at embedded "<o .../>" object tags
        while (true) {
            // Trace for "ab<o x/>cd": start 2, end 6, "ab" is added as text, the tag is "<o x/>",
            // and "cd" remains to be added after the loop.
            int start = text.indexOf("<o");
            if (start < 0) {
                break;
            }

            int end = text.indexOf("/>", start);
            // An unterminated tag ends the loop, and everything from it onward is added as plain
            // text below.
            if (end < 0) {
                break;
            }

            if (start > 0) {
                builder.addTextItem(text.substring(0, start));
            }

            String tagText = text.substring(start, end + 2);
            text = text.substring(end + 2);

            BbsObjArg arg = JNIOCommon.GetBbsObjByString(DataUtils.utf8Bytes(tagText));
            // A tag that fails to parse is dropped, since its text has already been cut from text.
            if (arg == null) {
                continue;
            }

            String label = DataUtils.bytesToString(arg.s);
            // Type 27 becomes a link whose target comes from s2, falling back to the label when s2
            // is empty.
            if (arg.t == 27) {
                String url = DataUtils.bytesToString(arg.s2);
                if (url.isEmpty()) {
                    url = label;
                }
                builder.addLinkItem(label, url);
            } else if (arg.t == 22) {
                // With extended data the image comes from the message handle by the tag's i;
                // otherwise a bitmap is built from the tag's w and h.
                Bitmap bitmap = msg.bExtDataOK != 0
                        ? MapFunctions.getFndMsgPreviewBitmap(this, handle, arg.i)
                        : MapFunctions.getMsgImageBitmap(this, arg.w, arg.h);
                if (bitmap != null) {
                    builder.addImageItem(arg.i, arg.t, label, bitmap, 13);
                }
            } else if (arg.t == 23 || arg.t == 29) {
                // Types 23 and 29 use a bundled icon; 29 switches to its own icon and item kind
                // 24.
                int iconRes = ResourceIds2.iconBbsObj;
                int iconType = 15;
                if (arg.t == 29) {
                    iconRes = ResourceIds2.iconBbsObjType29;
                    iconType = 24;
                }

                Bitmap bitmap = MapFunctions.decodeResourceOrNull(this, iconRes);
                if (bitmap != null) {
                    builder.addImageItem(arg.i, arg.t, label, bitmap, iconType);
                }
            } else if (JNIODef.IS_SIGN_MSG_TYPE(arg.t)) {
                byte[] iconBytes = oFun.getSignIconBytes(arg.t, arg.ico, AppSettings.signStyle);
                Bitmap bitmap = DataUtils.decodeBitmap(iconBytes, null);
                if (bitmap != null) {
                    builder.addImageItem(arg.i, arg.t, label, bitmap, 14);
                }
            }

            // These types also get a kind-20 item with the same id and label, even when their
            // bitmap failed to decode.
            if (arg.t == 29 || arg.t == 23 || JNIODef.IS_SIGN_MSG_TYPE(arg.t)) {
                builder.addItem(arg.i, arg.t, label, 20);
            }
        }

        // Adds the text after the last tag, or the whole text when there were no tags.
        if (!text.isEmpty()) {
            builder.addTextItem(text);
        }
        return builder;
    }

    @Override
    public void onItemAction(View view, RichTextBuilder item, MapMark markInfo) {
        // Style 9 only shows an alert titled with the remark, or the name when the remark is
        // empty, and needs no message data.
        if (markInfo.style == 9) {
            String title = markInfo.remark.isEmpty() ? markInfo.name : markInfo.remark;
            oFun.showTextAlert(this, title);
            return;
        }

        if (info == null || dataHandle == 0L) {
            return;
        }

        VcSrvMessage msg = JNIOMapSrv.GetSrvMessage(dataHandle);
        if (msg == null) {
            return;
        }

        // Without extended data a tap only requests it for this idMsg; with it, the tap goes to
        // ChatActivity with relaunch as the callback.
        if (msg.bExtDataOK == 0) {
            JNIOmClient.SendGetOSrvAdvertData(info.idMsg);
        } else {
            VoidCallback callback = this::relaunch;
            ChatActivity.handleMessageAction(this, item, markInfo, dataHandle, 0L, callback, false, false);
        }
    }

    /**
     * Reloads info for idMsg, frees the old handle, then takes the stored data handle or, when
     * that is zero, a new one from NewFndMsg. When info is null the handle stays zero, so
     * buildAdvertText returns null and the list empties.
     */
    public void reloadMessage() {
        info = JNIOMapSrv.DbGetOsrvAdvertTextNew(idMsg);
        // The main activity may be null, in which case the unread recheck is skipped.
        aldadorMapActivity act = AppUtils.mainActivity;
        if (act != null) {
            act.checkAdvertUnread();
        }

        if (dataHandle != 0L) {
            JNIOMapSrv.FreeSrvMsg(dataHandle, 1);
            dataHandle = 0L;
        }

        if (info != null) {
            dataHandle = JNIOMapSrv.DbGetOsrvAdvertData(info.idMsg);
            if (dataHandle == 0L) {
                dataHandle = JNIOMapSrv.NewFndMsg();
            }
        }
    }

    @Override
    public void onResult(NativeHandle result) {
        if (result.group == 316) {
            reloadMessage();
            refreshViews();
        }
    }

    void refreshContent() {
        // With no info the title is cleared to an empty string.
        String title = info != null ? DataUtils.bytesToString(info.strTitle) : "";
        UiHelper.setTextIfChanged(titleView, title);

        items.clear();
        RichTextBuilder item = buildAdvertText(dataHandle);
        if (item != null) {
            items.add(item);
        }
        adapter.notifyDataSetChanged();
    }

    public void refreshViews() {
        refreshContent();

        boolean canPrev = false;
        boolean canNext = false;
        if (info != null) {
            // Buttons are enabled only for positive ids, while onClick rejects only zero.
            canPrev = info.idPrevMsg > 0;
            canNext = info.idNextMsg > 0;
        }

        UiHelper.setEnabledIfChanged(navViews.leftButton, canPrev);
        UiHelper.setEnabledIfChanged(navViews.rightButton, canNext);
    }
}
