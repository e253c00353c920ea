/*
 * Lets the user pick an account type and a charge mode for the Cresda imagery service, then either
 * applies them at once or logs in through a native Cresda manager before closing with an OK
 * result. onCreate loads the saved user, mode and account type from JNIOMapSrv, creates the native
 * handle cresdaHandle and starts sessionTimer. The save button starts a background token request,
 * and loginTimer polls it in onTick until it succeeds, fails or times out. updateVisibility swaps
 * the login panels and the area/flow panels whenever accountType or chargeMode changes, and
 * onDestroy stops both timers before it releases the handle.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

//Cresda服务
public class CresdaSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnTouchListener, Timer2.TimerListener {
    /**
     * chargeMode indexes chargeModeNames and is 0 or 1; accountType is the dialog index 0 or 1,
     * while accountTypeRaw keeps the stored value that accountTypeToIndex converts.
     */
    int chargeMode = 0, accountTypeRaw = 0, accountType = 0;
    TextView userLabel, pwdLabel, loginTitle, flowInfoText;
    ImageView chargeModeArrow, accountTypeArrow;
    EditText userNameEdit, pwdEdit;
    TextView chargeModeLabel, accountTypeLabel;
    Button saveButton, buyFlowButton, chargeModeButton, accountTypeButton;
    Button viewBoughtButton, viewDemoButton;
    TopBarViews titleBar;
    /**
     * Request code for the LoginActivity opened from the view-bought button; a result with extras
     * continues into showPurchasedArea.
     */
    final int REQUEST_LOGIN = 1003;
	
	/**
	 * The dialog position is stored as chargeMode and passed straight to SetCresdaAccTypeAndMode,
	 * so index 0 is the per-area entry and 1 the per-flow entry, and the order must not change.
	 */
	String[] chargeModeNames = {
        LangUtil.translate("按区域收费"),
        LangUtil.translate("按流量收费"),
    };
	
    /**
     * The position here is the accountType index; indexToAccountType maps 0 to stored type 0 and 1
     * to stored type 2.
     */
    String[] accountTypeNames = {
        LangUtil.translate("奥维账户"),
        LangUtil.translate("四维地球账户"),
    };
    LinearLayout loginPanel, tokenPanel, areaPanel;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Called from onCreate after titleBar is built, because it writes into titleBar's text views.
     */
    void initTexts() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("四维地球日新图设置"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("注册"));
        UiHelper.setTextIfChanged(chargeModeLabel, LangUtil.translate("计费模式"));
        UiHelper.setTextIfChanged(accountTypeLabel, LangUtil.translate("账号类型"));
        userNameEdit.setHint(LangUtil.translate("用户名"));
        pwdEdit.setHint(LangUtil.translate("密码"));
        UiHelper.setTextIfChanged(loginTitle, LangUtil.translate("登录设置"));
        UiHelper.setTextIfChanged(userLabel, LangUtil.translate("用户名"));
        UiHelper.setTextIfChanged(pwdLabel, LangUtil.translate("密码"));
        UiHelper.setTextIfChanged(flowInfoText, LangUtil.translate("正在获取剩余流量"));
        UiHelper.setTextIfChanged(saveButton, LangUtil.translate("保存"));        
        UiHelper.setTextIfChanged(buyFlowButton, LangUtil.translate("购买流量"));        
        UiHelper.setTextIfChanged(viewBoughtButton, LangUtil.translate("查看已购买区域"));
        UiHelper.setTextIfChanged(viewDemoButton, LangUtil.translate("查看演示区域"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // For 24002 a result without extras stops here; otherwise the buy-area web page opens, and
        // since this block is outside the else-if chain below, those checks still run for the same
        // code.
        if (requestCode == 24002) {
            Bundle bundle = UiHelper.getResultExtras(resultCode, dataIntent);
            if (bundle == null) return;
            String url = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaArea.ordinal()));
            Bundle extras = new Bundle();
            extras.putString(WebActivity.EXTRA_URL, url);
            extras.putBoolean(WebActivity.EXTRA_URL_FLAG, true);
            UiHelper.startActivityForDefaultResult(this, WebActivity.class, extras);
        }
        if (requestCode == REQUEST_LOGIN) {
            Bundle bundle = UiHelper.getResultExtras(resultCode, dataIntent);
            if (bundle == null) return;
            showPurchasedArea();
        } else if (requestCode == 21002) {
            UiHelper.startActivityForDefaultResult(this, CresdaFlowInfoActivity.class, null);
        } else if (requestCode == 24005) {
            String url = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaFlow.ordinal()));
            Bundle extras = new Bundle();
            extras.putString(WebActivity.EXTRA_URL, url);
            extras.putBoolean(WebActivity.EXTRA_URL_FLAG, true);
            UiHelper.startActivityForDefaultResult(this, WebActivity.class, extras);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.leftButton) {
            finish();
        } else if (v == saveButton) {
            // Saving needs the native manager made in onCreate; a zero handle means it was never
            // created or has already been freed.
            if (cresdaHandle == 0) { oFun.showToast(this, LangUtil.translate("未知错误")); return; }
            String user = UiHelper.getEditTextText(userNameEdit);
            String pwd = UiHelper.getEditTextText(pwdEdit);

            // Index 0 needs no Cresda credentials: the settings are stored, any Cresda login is
            // logged out and the screen closes at once, with no token request.
            if (accountType == 0) {
                JNIOMapSrv.SetCresdaAccTypeAndMode(indexToAccountType(accountType), chargeMode);
                AppUtils.mainActivity.setLastSatelliteMode(AppUtils.mainActivity.getMapType());
                JNIOmClient.LogoutCresdaUser();
                finishLogin();
                return;
            }

            if (user.isEmpty()) { oFun.showToast(this, LangUtil.translate("输入您的用户名")); return; }
            if (pwd.isEmpty()) { oFun.showToast(this, LangUtil.translate("密码不能为空")); return; }
            // The token request runs in the background; the button stays disabled while loginTimer
            // polls, and loginTries is reset so each save gets the full retry budget.
            JNIOConvObj.CresdaMgrGetToken(cresdaHandle, user, pwd, true); // 后台get token
            UiHelper.setEnabledIfChanged(saveButton, false);
            loginTries = 0;
            loginTimer.start(100, 100);
        } else if (v == buyFlowButton) {
            String url = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.BuyCresdaFlow.ordinal()));
            // For account index 0, buying flow needs the app's own login; when LoginActivity
            // returns, onActivityResult code 24005 opens the same page.
            if (accountType == 0 && !JNIOmClient.IsLoginExt(false)) {
                Bundle extras = new Bundle();
                extras.putBoolean("bBuyCresda", true);
                UiHelper.startActivityForResultWithExtras(this, LoginActivity.class, 24005, extras);
                return;
            }
            Bundle extras = new Bundle();
            extras.putString(WebActivity.EXTRA_URL, url);
            extras.putBoolean(WebActivity.EXTRA_URL_FLAG, true);
            UiHelper.startActivityForDefaultResult(this, WebActivity.class, extras);
        } else if (v == accountTypeButton || v == accountTypeArrow) {
            // The dialog position becomes accountType directly, so it has to match the order of
            // accountTypeNames.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                accountType = which;
                updateVisibility();
                UiHelper.setTextIfChanged(accountTypeButton, accountTypeNames[accountType]);
                dialog.dismiss();
            };
            oFun.showSingleChoiceDialog(this, accountTypeNames, LangUtil.translate("账号类型"), Gravity.CENTER, accountType, listener, null);
        } else if (v == chargeModeButton || v == chargeModeArrow) {
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                chargeMode = which;
                UiHelper.setTextIfChanged(chargeModeButton, chargeModeNames[chargeMode]);
                updateVisibility();
                dialog.dismiss();
            };
            oFun.showSingleChoiceDialog(this, chargeModeNames, LangUtil.translate("计费模式"), Gravity.CENTER, chargeMode, listener, null);
        } else if (v == viewBoughtButton || v == viewDemoButton) {
            // Both area buttons first switch the main map to type 23 if it isn't already, before
            // any area is shown.
            if (AppUtils.mainActivity.getMapType() != 23)
                AppUtils.mainActivity.switchMapType(23);
            if (v == viewDemoButton) {
                oFun.showDemoArea(this, 1, true);
                return;
            }
            // Purchased areas need a login; REQUEST_LOGIN brings the user back to
            // showPurchasedArea once LoginActivity returns extras.
            if (!JNIOmClient.IsLoginExt(false)) {
                Bundle extras = new Bundle();
                extras.putBoolean("bLoginContinue", true);
                UiHelper.startActivityForResultWithExtras(this, LoginActivity.class, REQUEST_LOGIN, extras);
                return;
            }

            showPurchasedArea();
        } else if (v == flowInfoText) {
            if (oFun.checkLogin(this, null, null)) {
                UiHelper.startActivityForDefaultResult(this, CresdaFlowInfoActivity.class, null);
            }
        }
    }

    /**
     * A null area means nothing was bought. With a positive level the activity finishes with OK
     * and the map moves to that point on the current map type; a level of 0 or less does nothing.
     */
    public void showPurchasedArea() {
        VcLatLngLv area = JNIOMapSrv.ShowCresdaPurchasedArea();
        if (area == null) {
            oFun.showToast(this, LangUtil.translate("没有已购买区域")); return;
        }
        if (area.iLevel > 0) {
            UiHelper.finishWithOkExtras(this, null);
            oFun.moveMapTo(area.lng, area.lat, area.iLevel, AppUtils.mainActivity.getMapType(), false, false);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Both timers call back into onTick, which tells them apart by identity.
     */
    Timer2 loginTimer = new Timer2(this);
    Timer2 sessionTimer = new Timer2(this);

    long cresdaHandle = 0;
    int loginTries = 0;
    @Override
    public void onTick(Timer2 t) {
        // loginTries starts at 0 and is checked before it is incremented, so ticks with values 0
        // through 50 poll the manager (51 polls) and the 52nd tick times out; ticks while
        // cresdaHandle is 0 are not counted.
        if (t == loginTimer) {
            if (cresdaHandle == 0) return;
            if (loginTries > 50) {
                loginTimer.stop();
                UiHelper.setEnabledIfChanged(saveButton, true);
                oFun.showToast(this, LangUtil.translate("登录超时"));
                return;
            }
            ++loginTries;

            // A negative step means the credentials were rejected; any non-negative step keeps
            // polling until a session appears.
            long ret = JNIOConvObj.CresdaMgrGetGeRunStep(cresdaHandle);
            if (ret < 0) {
                loginTimer.stop();
                UiHelper.setEnabledIfChanged(saveButton, true);
                oFun.showToast(this, LangUtil.translate("用户名或密码错误"));
                return;
            }

            String token = JNIOConvObj.CresdaMgrGetSession(cresdaHandle);
            // With no session yet, wait for the next tick. Once a session exists, the mode is
            // stored, the user is saved through the handle and finishLogin closes the screen,
            // which also stops this timer.
            if (token == null || token.isEmpty()) return;
            JNIOMapSrv.SetCresdaAccTypeAndMode(indexToAccountType(accountType), chargeMode);
            JNIOMapSrv.DbSetCresdaUser(false, cresdaHandle);
            AppUtils.mainActivity.setLastSatelliteMode(AppUtils.mainActivity.getMapType());
            finishLogin();
        }
        if (t == sessionTimer) {
            // indexToAccountType returns only 0 or 2, so this holds just for account index 0 with
            // chargeMode 1, the one case where flowInfoText is visible.
            if ((indexToAccountType(accountType) < 2 && chargeMode == 1)) {
                String newinfo = DataUtils.bytesToString(JNIOCommon.GetFlowInfo());
                UiHelper.setTextIfChanged(flowInfoText, newinfo);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState); // 调用父类方法

        // Touches outside the window don't finish the activity; onTouchEvent also consumes outside
        // touch-downs.
        CompatHelper.setFinishOnTouchOutsideCompat(this, false);
        setContentView(ResourceIds3.layoutCresdaSet);

        userLabel = findViewById(ViewIds.tvUserName);
        pwdLabel = findViewById(ViewIds.tvPassword);
        loginTitle = findViewById(ViewIds.tvLoginTitle);
        flowInfoText = findViewById(ViewIds.tvFlowInfo);
        chargeModeArrow = findViewById(ViewIds.ivChargeMode);
        accountTypeArrow = findViewById(ViewIds.ivAccountType);
        userNameEdit = findViewById(ViewIds.editUserName);
        pwdEdit = findViewById(ViewIds.editPassword);
        chargeModeLabel = findViewById(ViewIds.tvChargeMode);
        accountTypeLabel = findViewById(ViewIds.tvAccountType);
        chargeModeButton = findViewById(ViewIds.btnChargeMode);
        accountTypeButton = findViewById(ViewIds.btnAccountType);
        viewBoughtButton = findViewById(ViewIds.btnViewBought);
        viewDemoButton = findViewById(ViewIds.btnViewDemo);
        loginPanel = findViewById(ViewIds.linearLayoutLogin);
        tokenPanel = findViewById(ViewIds.linearLayoutToken);
        areaPanel = findViewById(ViewIds.linearLayoutArea);
        saveButton = findViewById(ViewIds.btnSave);
        buyFlowButton = findViewById(ViewIds.btnBuyFlow);

        titleBar = new TopBarViews(this);
        initTexts();

        titleBar.setClickListeners(this, false);
        saveButton.setOnClickListener(this);
        buyFlowButton.setOnClickListener(this);
        chargeModeButton.setOnClickListener(this);
        accountTypeButton.setOnClickListener(this);
        chargeModeArrow.setOnClickListener(this);
        accountTypeArrow.setOnClickListener(this);
        viewBoughtButton.setOnClickListener(this);
        viewDemoButton.setOnClickListener(this);
        flowInfoText.setOnClickListener(this);

        VcCresdaUser user = JNIOMapSrv.DbGetCresdaUser();
        if (user != null) {
            UiHelper.setTextIfChanged(userNameEdit, DataUtils.bytesToString(user.strUser));
            UiHelper.setTextIfChanged(pwdEdit, DataUtils.bytesToString(user.strPwd));
        }
        // The stored chargeMode indexes chargeModeNames directly, while the raw account type is
        // mapped to a dialog index first.
        chargeMode = JNIOMapSrv.GetCresdaChargeMode();
        accountTypeRaw = JNIOMapSrv.GetCresdaAccountType();
        accountType = accountTypeToIndex(accountTypeRaw);
        UiHelper.setTextIfChanged(chargeModeButton, chargeModeNames[chargeMode]);
        UiHelper.setTextIfChanged(accountTypeButton, accountTypeNames[accountType]);
        
        // The two area buttons start hidden, and updateVisibility never shows them; it only
        // toggles areaPanel.
        UiHelper.setVisibilityIfChanged(viewDemoButton, View.GONE);
        UiHelper.setVisibilityIfChanged(viewBoughtButton, View.GONE);
        // Runs before cresdaHandle exists; for index 0 with flow charging it also asks the server
        // for flow info, which sessionTimer then reads.
        updateVisibility();
        
        cresdaHandle = JNIOConvObj.CresdaMgrNewObj();
        sessionTimer.start(500, 500);
    }

    @Override
    protected void onDestroy() {
        // The timers stop first so that no onTick touches the handle while it is stopped and
        // freed; zeroing it makes later checks treat it as gone.
        loginTimer.stop();
        sessionTimer.stop();
        if (cresdaHandle != 0) {
            boolean bWaitAbort = true;
            JNIOConvObj.CresdaMgrStopCre(cresdaHandle, bWaitAbort);
            JNIOConvObj.CresdaMgrFreeObj(cresdaHandle);
            cresdaHandle = 0;
        }
        JNIOCommon.CloseCreFlow();
        super.onDestroy();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (MapFunctions.isOutsideTouchDown(this, event)) return true;
        return super.onTouchEvent(event);
    }

    /**
     * Stored type 2 maps to index 1 and every other value, including 1, maps to index 0, so a
     * stored 1 is written back as 0 through indexToAccountType.
     */
    public int accountTypeToIndex(int accType) {
        switch (accType) {
        case 2: return 1;
        default: return 0;
        }
    }

    public int indexToAccountType(int idx) {
        switch (idx) {
        case 1: return 2;
        default: return 0;
        }
    }

    /**
     * Index 0 hides the login fields and shows areaPanel, with buy-flow and flow info only for
     * chargeMode 1; index 1 shows only the login fields. Called from onCreate and after each
     * dialog choice.
     */
    void updateVisibility() {
        if (accountType == 0) {
            UiHelper.setVisibilityIfChanged(loginPanel, View.GONE);
            UiHelper.setVisibilityIfChanged(tokenPanel, View.GONE);
            boolean bVis = (chargeMode != 0);
            UiHelper.setVisibilityIfChanged(buyFlowButton, bVis ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(flowInfoText, bVis ? View.VISIBLE : View.GONE);
            UiHelper.setVisibilityIfChanged(areaPanel, View.VISIBLE);
            if (bVis) JNIOCommon.ReqCreFlowInfoFromSrv();
        }  else {
            UiHelper.setVisibilityIfChanged(loginPanel, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(tokenPanel, View.VISIBLE);
            UiHelper.setVisibilityIfChanged(areaPanel, View.GONE);
            UiHelper.setVisibilityIfChanged(buyFlowButton, View.GONE);
            UiHelper.setVisibilityIfChanged(flowInfoText, View.GONE);
        }
    }

    /**
     * Shared exit for both save paths: it stops polling so no later tick can save again, then
     * closes with an OK result and no extras.
     */
    void finishLogin() {
        loginTimer.stop();
        UiHelper.finishOkWithExtras(this, null);
    }
}
