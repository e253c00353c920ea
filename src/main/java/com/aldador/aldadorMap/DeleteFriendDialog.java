/*
 * A confirmation dialog for deleting a friend. The caller sets the friend id and button texts
 * through chained setters before showing it, because onCreate reads them once. In initViews the
 * dialog looks up the friend entry, picks its message and checkbox from the entry's flag, and
 * keeps the entry in fnd. On confirm, onClick turns the flag and checkboxes into an operation code
 * for the native delete call, refreshes all activities and can finish the host activity. A
 * configuration listener is registered in onStart and removed in onStop.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

/**
 * Confirmation dialog for deleting a friend.
 */
public class DeleteFriendDialog extends Dialog implements View.OnClickListener {

    private CheckBox removeFromOtherCheck;
    private CheckBox deleteChatCheck;
    private TextView positiveButton;
    private TextView negativeButton;
    private String positiveText;
    private String negativeText;
    /**
     * Read only once, in initViews; if it is never set, the lookup uses 0.
     */
    private long friendId;
    private boolean finishOnDelete;
    /**
     * Loaded in initViews and read again in onClick for its flag and id.
     */
    FndList fnd = null;
    Activity mAct;
    /**
     * Stays null when initViews returns early, so onStart and onStop skip registration.
     */
    private DeleteFriendConfigListener configListener;

    public DeleteFriendDialog(Activity activity) {
        // mAct is kept so the host can be finished after a delete and so the side-dialog width can
        // be measured.
        super(activity, oFun.getDialogTheme(activity));
        mAct = activity;
    }

    private void initViews() {
        TextView titleView = findViewById(ViewIds.textTitle);
        TextView messageView = findViewById(ViewIds.textMessage);
        removeFromOtherCheck = findViewById(ViewIds.checkRemoveFromOther);
        deleteChatCheck = findViewById(ViewIds.checkDeleteChat);
        positiveButton = findViewById(ViewIds.btnPositive);
        negativeButton = findViewById(ViewIds.btnNegative);

        // Both buttons share one handler, which tells them apart by identity.
        positiveButton.setOnClickListener(this);
        negativeButton.setOnClickListener(this);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // An empty or null text keeps the label that the layout gives the button.
        if (!TextUtils.isEmpty(positiveText)) {
            UiHelper.setTextIfChanged(positiveButton, positiveText);
        }
        if (!TextUtils.isEmpty(negativeText)) {
            UiHelper.setTextIfChanged(negativeButton, negativeText);
        } else {
            negativeButton.setVisibility(View.GONE);
            positiveButton.setBackgroundResource(ResourceIds2.bgSingleButton);
        }

        // If no entry is found, the dialog dismisses before any text is set and before the
        // listener is created.
        fnd = JNIOmClient.GetFndListItem(true, false, friendId);
        if (fnd == null) {
            dismiss();
            return;
        }
        String msg;
        // Flags 1 and 3 share one message and keep the extra checkbox, flag 2 hides it, and any
        // other flag dismisses the dialog.
        switch (fnd.flag) {
            case 1:
            case 3:
                // The translated text has %1 replaced by the nickname decoded from bytes.
                msg = LangUtil.fillPlaceholders(LangUtil.translate("您确定要删除好友 \"%1\" 吗？"),
                        DataUtils.bytesToString(fnd.strNick));
                break;
            case 2:
                // Only removing oneself from the other side's list is possible
                msg = LangUtil.fillPlaceholders(LangUtil.translate("您确定要从 \"%1\" 的好友列表中删除自己吗？"),
                        DataUtils.bytesToString(fnd.strNick));
                removeFromOtherCheck.setVisibility(View.GONE);
                break;
            default:
                dismiss();
                return;
        }

        UiHelper.setTextIfChanged(removeFromOtherCheck, LangUtil.translate("从对方好友列表中删除"));
        UiHelper.setTextIfChanged(deleteChatCheck, LangUtil.translate("删除聊天记录"));
        UiHelper.setTextIfChanged(messageView, msg);
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("删除好友"));

        Window window = getWindow();
        // In side layout the window is pinned to the end or start edge following
        // AppSettings.alignEnd; offset and width are set only when the main activity exists.
        if (oFun.isSideLayout(getContext()) && window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(AppSettings.alignEnd ? Gravity.END : Gravity.START);
            if (AppUtils.mainActivity != null) {
                // 17 dp is converted to pixels for the current display density.
                lp.x = oFun.dipToPx(getContext(), 17.0F);
                lp.width = oFun.getSideDialogWidth(mAct);
            }
            window.setAttributes(lp);
        }
        // The listener is registered while the dialog is started. It re-adjusts the window
        // after configuration changes.
        configListener = new DeleteFriendConfigListener(this, window);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (configListener != null) {
            // Registration here and removal in onStop keep the two calls paired across each
            // start/stop cycle.
            getContext().registerComponentCallbacks(configListener);
        }
    }

    @Override
    protected void onStop() {
        if (configListener != null) {
            getContext().unregisterComponentCallbacks(configListener);
        }
        super.onStop();
    }

    public DeleteFriendDialog setFinishOnDelete(boolean finishOnDelete) {
        this.finishOnDelete = finishOnDelete;
        return this;
    }

    public DeleteFriendDialog setFriendId(long friendId) {
        this.friendId = friendId;
        return this;
    }

    public DeleteFriendDialog setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public DeleteFriendDialog setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    @Override
    public void onClick(View v) {
        // The negative button, or any other view, only dismisses.
        if (v == positiveButton) {
            boolean removeFromOther = removeFromOtherCheck.isChecked();
            boolean deleteChat = deleteChatCheck.isChecked();
            if (fnd == null) { dismiss(); return; }
            int opFlag;
            switch (fnd.flag) {
                case 1:
                case 3:
                    // Flag 1 or 3 with the checkbox ticked gives 3, unticked gives 1; flag 2
                    // always gives 2, because its checkbox is hidden.
                    opFlag = removeFromOther ? 3 : 1;
                    break;
                case 2:
                    opFlag = 2;
                    break;
                default:
                    opFlag = 1;
                    break;
            }
            // The entry's id, the operation code and the chat choice go to the native delete;
            // every activity is then refreshed so that lists drop the friend.
            JNIOMapLib.DelFnd(fnd.idFnd, opFlag, deleteChat);
            AppUtils.refreshAllActivities();
            if (finishOnDelete) {
                mAct.finish();
            }
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initViews looks up its views.
        setContentView(ResourceIds3.dialogDeleteFriend);
        initViews();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On back, any pending key and data on the main activity are cleared when a handler
            // exists and the key is non-empty; normal back handling then closes the dialog.
            if (AppUtils.mainActivity != null && AppUtils.mainActivity.pendingHandler != null
                    && !AppUtils.mainActivity.pendingKey.isEmpty()) {
                AppUtils.mainActivity.pendingKey = "";
                AppUtils.mainActivity.pendingData = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
