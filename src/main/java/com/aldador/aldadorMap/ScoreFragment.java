/*
 * Shows one user's score summary by asking the native client for it and filling in the returned
 * values. onCreateView reads the user id from the arguments, binds the views, registers this
 * fragment as the callback for command 122 and then sends command 121 with that id. onResult hands
 * the reply to showScore. onDestroy removes the same registration, so the callback is held only
 * while the fragment exists. The OK button in the shared button row closes the fragment.
 */
package com.aldador.aldadorMap;

import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

public class ScoreFragment extends Fragment implements View.OnClickListener, CmdCallback  {
    /**
     * Shared title-and-button row; showScore overwrites its title once the reply arrives.
     */
    ButtonRowHolder holder;
    TextView titleText;
    TextView scoreText;
    TextView totalRankLabel;
    TextView rankText;
    TextView availableLabel;
    TextView availableScoreText;
    TextView postCountLabel;
    TextView postCountText;
    TextView replyCountLabel;
    TextView replyCountText;
    LinearLayout rankLayout;
    LinearLayout hideLayout;
    /**
     * Id of the user whose score is requested, read from the arguments in onCreateView.
     */
    long userId;

    public static ScoreFragment newInstance(Bundle args) {
        ScoreFragment fragment = new ScoreFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets only the static captions; the value fields stay empty until showScore runs.
     */
    void setLabels() {
        UiHelper.setTextIfChanged(holder.titleText, LangUtil.translate("积分信息"));
        UiHelper.setTextIfChanged(titleText, LangUtil.translate("总积分"));
        UiHelper.setTextIfChanged(totalRankLabel, LangUtil.translate("总积分排名"));
        UiHelper.setTextIfChanged(availableLabel, LangUtil.translate("可用分"));
        UiHelper.setTextIfChanged(postCountLabel, LangUtil.translate("发帖数量"));
        UiHelper.setTextIfChanged(replyCountLabel, LangUtil.translate("回帖数量"));
    }

    public void showScore(UserScoreInfo info) {
        // The signed-in user's info is used below to decide whether these scores are the viewer's
        // own.
        UserInfo userInfo = JNIOmClient.GetUserInfo(false);

        UiHelper.setVisibilityIfChanged(rankLayout, View.VISIBLE);

        String rankStr = LangUtil.translate("无");
        // A rank index of 0 shows the translated placeholder instead of a number: uscoreidx 15
        // shows "15", uscoreidx 0 shows the placeholder.
        String totalRankStr = info.uscoreidx != 0 ? LangUtil.format("%s", info.uscoreidx) : rankStr;
        String totalScoreStr = LangUtil.format("%s", info.uscore);

        UiHelper.setTextIfChanged(scoreText, totalScoreStr);
        UiHelper.setTextIfChanged(rankText, totalRankStr);

        UiHelper.setTextIfChanged(postCountText, LangUtil.format("%s", info.bbstitle));
        UiHelper.setTextIfChanged(replyCountText, LangUtil.format("%s", info.bbsreply));

        // Only the viewer's own scores show the available score; for another user the title names
        // them by nickname and the available-score row is hidden.
        if (info.idUser == userInfo.id) {
            UiHelper.setTextIfChanged(holder.titleText, LangUtil.translate("我的积分信息"));
            String remainingStr = LangUtil.format("%s", info.rscore);
            UiHelper.setTextIfChanged(availableScoreText, remainingStr);
        } else {
            String nick = DataUtils.bytesToString(info.strUser);
            String value = LangUtil.format("[%s]%s", nick, LangUtil.translate("的积分信息"));
            UiHelper.setTextIfChanged(holder.titleText, value);
            UiHelper.setVisibilityIfChanged(hideLayout, View.GONE);
        }
    }

    public void onClick(View v) {
        if (v == holder.okButton) {
            oFun.closeFragment(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle args) {
        super.onCreate(args);
        View root = inflater.inflate(LayoutIds.fragmentUserScore, container, false);

        Bundle bundle = getArguments();
        // Without arguments there is no user id to query, so the fragment closes itself and
        // returns no view.
        if (bundle == null) {
            oFun.closeFragment(ScoreFragment.this);
            return null;
        }

        this.userId = bundle.getLong("lVaue_idUser");

        titleText = root.findViewById(ViewIds.totalScoreLabel);
        scoreText = root.findViewById(ViewIds.totalScoreText);
        totalRankLabel = root.findViewById(ViewIds.scoreRankLabel);
        rankText = root.findViewById(ViewIds.scoreRankText);
        availableLabel = root.findViewById(ViewIds.availableScoreLabel);
        availableScoreText = root.findViewById(ViewIds.availableScoreText);
        postCountLabel = root.findViewById(ViewIds.postCountLabel);
        postCountText = root.findViewById(ViewIds.postCountText);
        replyCountLabel = root.findViewById(ViewIds.replyCountLabel);
        replyCountText = root.findViewById(ViewIds.replyCountText);
        rankLayout = root.findViewById(ViewIds.scoreRankLayout);
        hideLayout = root.findViewById(ViewIds.myScoreLayout);
        holder = new ButtonRowHolder(root);

        setLabels();
        holder.setClickListeners(this, false);

        // Registered before the request is sent, so the listener is already in place when a reply
        // for command 122 comes back.
        OmCmdCallback.SetCmdCallback(122, true, 0, this);

        // The user id is turned into bytes to form the request payload.
        byte[] data = ActivityHolder.longToBytes(userId);
        JNIOmClient.SendCmdByte(121, 0, data);

        return root;
    }

    @Override
    public void onDestroy() {
        // Removes the registration made in onCreateView so later replies are no longer delivered
        // to this fragment.
        OmCmdCallback.SetCmdCallback(122, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onResult(NativeHandle result) {
        // The reply's extra payload is cast to UserScoreInfo; any other type would throw
        // ClassCastException.
        UserScoreInfo info = (UserScoreInfo)result.extra;
        showScore(info);
    }
}
