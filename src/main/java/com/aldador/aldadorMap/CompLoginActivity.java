/*
 * Shows a login form for an enterprise server and connects through native calls, then waits for
 * the result. The form is filled from intent extras, or else from the saved login-address list and
 * the VIP auth record stored in the database. onClick checks the input, fills the shared loginExt
 * record and calls doLogin, which registers a callback for command 702 and shows a progress
 * dialog. onResult handles two groups: 642 brings the list of authorized users, which is split by
 * flag, and 702 brings the login outcome. loginExtList is a native-backed list that this activity
 * frees in onDestroy, and saveAuthUsers frees it before reloading it.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as a DialogHandler so that cancelling the progress dialog can unregister the login
 * callback, and as a ResultCallback to receive the native results for groups 642 and 702.
 */
public class CompLoginActivity extends ImmersiveBaseActivity implements View.OnClickListener, View.OnTouchListener, CompoundButton.OnCheckedChangeListener, DialogHandler, ResultCallback {

    EditText hostEdit, portEdit;
    EditText userEdit, pwdEdit;
    CheckBox rememberPwdBox, autoLoginBox, anonymousBox;
    Button proxyButton;
    Button loginButton;
    TextView tipText;
    Button historyButton;
    Button authButton;

    TopBarViews titleBar;

    /**
     * Local accounts, set from the auth activity's result or from DbGetUserList(1); saveAuthUsers
     * takes the user name of the first entry.
     */
    LocalUser localUsers[];

    /**
     * Port text from the "pt" extra; intent values are used only when both this and initHost are
     * non-null.
     */
    String portText;

    public final int reqProxySet = 101;
    public final int reqAuthSet = 102;

    /**
     * Host that the reverse-proxy setting belongs to; reverseProxy is applied to a login only when
     * the typed host equals this string exactly.
     */
    String lastHost = "";
    boolean reverseProxy = false;
    VcCompLoginAuthUser authUsers[] = null;
    /**
     * Value returned by SendGetCompLoginAuth; while it stays zero, onResult ignores group 642
     * results.
     */
    long idUser = 0;

    /**
     * Native array of saved logins: iData is the entry count and llData the native pointer that
     * entries are read from by index.
     */
    VcMyMixData loginExtList = null;
    /**
     * Single record reused by every login attempt and by saveAuthUsers, so its fields always hold
     * whatever was written last.
     */
    VcCompUserLoginExt loginExt = new VcCompUserLoginExt();
    boolean anonymousLogin = false;
    String initHost = null;
    String initUser = null;
    String initPwd = null;
    boolean initRememberPwd = false;
    boolean initAutoLogin = false;

    boolean reverseProxyForHost = false;
    /**
     * Progress dialog of the pending login; it is cleared when the dialog is cancelled or when
     * finishCommand reports the command done.
     */
    CommandProgressDialog loginDialog = null;

    @Override
    public boolean handleDialog(AlertDialog dialog) {
        // Every dialog routed here is assumed to be a CommandProgressDialog, since its command id
        // is read directly.
        int cmdID = DataUtils.castObject(dialog, CommandProgressDialog.class).cmdId;

        if (cmdID == 702) {
            // Cancelling the login progress unregisters the 702 callback, so a late login result
            // no longer reaches onResult.
            OmCmdCallback.SetCompCmdCallback(cmdID, false, 0, this);
        }
        if (dialog == loginDialog) {
            loginDialog = null;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Nothing is read when the helper yields no result extras.
        Bundle b = UiHelper.getResultExtras(resultCode, data);
        if (b == null) {
            return;
        }
        if (requestCode == reqProxySet) {
            // Keeps the current value when the returned bundle lacks the key.
            reverseProxy = b.getBoolean("ReverseProxy", reverseProxy);
        } else if (requestCode == reqAuthSet) {
            authUsers = (VcCompLoginAuthUser[]) b.getSerializable("oCompLoginAuth");
            // An empty or missing list leaves localUsers unchanged and sends nothing.
            if (authUsers == null || authUsers.length <= 0) {
                return;
            }
            localUsers = (LocalUser[]) b.getSerializable("oluList");
            // Sends the edited list to the server, then adds the entries flagged 1 to the saved
            // address list.
            JNIOmClient.SendSetCompLoginAuth(authUsers, authUsers.length);
            saveAuthUsers(authUsers);
        } else if (requestCode == 21002) {
            // Re-registers the callback for group 642.
            OmCmdCallback.SetCmdCallback(642, true, 0, this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Keeps the rule that auto login implies remember password. Each setChecked here fires
        // this listener again, but the condition is false on that pass, so it stops after one
        // step.
        if (buttonView == rememberPwdBox) {
            if (!isChecked && autoLoginBox.isChecked()) {
                autoLoginBox.setChecked(false);
            }
        } else if (buttonView == autoLoginBox) {
            if (isChecked && !rememberPwdBox.isChecked()) {
                rememberPwdBox.setChecked(true);
            }
        } else if (buttonView == anonymousBox) {
            updateAnonymousState();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.leftButton) {
            finish();
        } else if (v == loginButton) {
            // When already connected, the button only closes the screen.
            if (JNIOmCompany.IsConnect()) {
                finish();
                return;
            }

            // Host and port are trimmed, while user and password are taken exactly as typed.
            String host = UiHelper.getEditTextText(hostEdit).trim();
            String portStr = UiHelper.getEditTextText(portEdit).trim();
            String user = UiHelper.getEditTextText(userEdit);
            String pwd = UiHelper.getEditTextText(pwdEdit);

            byte borneHost[] = DataUtils.utf8Bytes(host);
            byte borneUser[] = DataUtils.utf8Bytes(user);
            final byte borneyPwd[] = DataUtils.utf8Bytes(pwd);

            if (borneHost == null || borneHost.length == 0) {
                oFun.showMessage(this, LangUtil.translate("服务器地址不能为空"));
                return;
            }
            if (portStr.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("端口号不能为空"));
                return;
            }

            int port = JNIOCommon.atoi(portStr);
            boolean bRemPwd = rememberPwdBox.isChecked();
            int bAutoLogin = autoLoginBox.isChecked() ? 1 : 0;
            loginExt.strSrvHost = borneHost;
            loginExt.strSrvUser = borneUser;
            // Only the hash is stored with the record, and only when remembering is on; doLogin
            // still gets the plain password bytes.
            if (bRemPwd) {//记住密码
                loginExt.strSrvPwd = JNIOmShare.GetHashPwd(borneyPwd);
            } else loginExt.strSrvPwd = null;
            loginExt.uPort = port;
            loginExt.bAutoLogin = bAutoLogin;

            // A host without a dot is looked up by name. For example, "mycomp" that resolves to
            // port 2000 overwrites both loginExt.uPort and the port field; a resolved port of 0
            // keeps the typed port.
            if (host.indexOf('.') < 0) {
                final int iPort[] = new int[1];

                if (!JNIOMapSrvFunc.GetCompHostAndPortByName(host, iPort)) {
                    oFun.showMessage(this, LangUtil.fillPlaceholders(LangUtil.translate("无法从奥维互动地图服务器中解析[%1]"), host));
                    return;
                }

                if (iPort[0] > 0) {
                    loginExt.uPort = iPort[0];
                    UiHelper.setTextIfChanged(portEdit, LangUtil.format("%d", iPort[0]));
                }
            }

            reverseProxyForHost = false;
            // The stored proxy flag applies only to the host it was set for. Set for "a.com", then
            // logging in to "b.com", sends 0.
            if (lastHost.equals(host)) {
                reverseProxyForHost = reverseProxy;
            }
            loginExt.bReverseProxy = (byte) (reverseProxyForHost ? 1 : 0);

            final boolean pDialogFlag[] = new boolean[1];
            // The whitelist check returns tip text and fills pDialogFlag through the one-element
            // array; that flag decides in doLogin whether a connection is made at all.
            byte bTipTxt[] = JNIOmCompany.CheckCompWhiteList(loginExt.strSrvHost, pDialogFlag);
            final boolean isNoTip = pDialogFlag[0];
            final String strTip = DataUtils.bytesToString(bTipTxt);
            // With tip text, login waits until the alert's action is pressed; otherwise it starts
            // at once.
            if (bTipTxt != null && bTipTxt.length > 0) {
                oFun.showAlertWithAction(this,
                        null,
                        strTip,
                        (dialog, which) -> {
                            doLogin(borneyPwd, reverseProxyForHost, isNoTip);
                        });
            } else {
                doLogin(borneyPwd, reverseProxyForHost, isNoTip);
            }
        } else if (v == historyButton) {
            showAddressList();
        } else if (v == userEdit) {
            if (anonymousLogin) {
                oFun.showMessage(this, LangUtil.translate("当前为匿名登录"));
            }
        } else if (v == proxyButton) {
            // The host is required before the proxy screen opens, and the untrimmed text becomes
            // lastHost.
            String host = UiHelper.getEditTextText(hostEdit);
            if (host.trim().isEmpty() || host.isEmpty()) {
                oFun.showMessage(this, LangUtil.translate("服务器地址不能为空"));
                return;
            }
            lastHost = host;
            Bundle b = new Bundle();
            b.putSerializable("ReverseProxy", reverseProxy);
            UiHelper.startActivityForResultWithExtras(this, ReverseProxySetActivity.class, reqProxySet, b);
        } else if (v == authButton) {
            Bundle b = new Bundle();
            // Passes the current auth list, idUser and local users; the edited result comes back
            // through onActivityResult with reqAuthSet.
            b.putSerializable("oCompLoginAuth", authUsers);
            b.putLong("lVaue_idUser", idUser);
            b.putSerializable("oluList", localUsers);
            UiHelper.startActivityForResultWithExtras(this, SetCompLoginAuthActivity.class, reqAuthSet, b);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 不做任何 处理
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read first so that the init fields are ready when the views are filled below.
        readIntentExtras();
        CompatHelper.setFinishOnTouchOutsideCompat(this, false);
        this.setTitle(LangUtil.translate("登录企业服务器"));
        this.setContentView(ResourceIds3.layout_comp_login);
        titleBar = new TopBarViews(this);
        historyButton = (Button) findViewById(ViewIds.btn_addr_list);
        proxyButton = (Button) findViewById(ViewIds.btn_reverse_proxy);
        authButton = (Button) findViewById(ViewIds.btn_login_auth);
        hostEdit = (EditText) findViewById(ViewIds.edit_srv_host);
        portEdit = (EditText) findViewById(ViewIds.edit_srv_port);
        userEdit = (EditText) findViewById(ViewIds.edit_srv_user);
        pwdEdit = (EditText) findViewById(ViewIds.edit_srv_pwd);
        rememberPwdBox = (CheckBox) findViewById(ViewIds.check_remember_pwd);
        autoLoginBox = (CheckBox) findViewById(ViewIds.check_auto_login);
        anonymousBox = (CheckBox) findViewById(ViewIds.check_anonymous);
        tipText = (TextView) findViewById(ViewIds.text_tip);
        loginButton = (Button) findViewById(ViewIds.btn_login);
        setupTexts();
        titleBar.setClickListeners(this, false);

        rememberPwdBox.setOnCheckedChangeListener(this);
        autoLoginBox.setOnCheckedChangeListener(this);
        anonymousBox.setOnCheckedChangeListener(this);
        historyButton.setOnClickListener(this);
        proxyButton.setOnClickListener(this);
        authButton.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        userEdit.setOnClickListener(this);
        pwdEdit.setOnClickListener(this);
        // A null list is replaced by an empty one so that later reads of iData are safe.
        loginExtList = JNIOMapSrv.DbCfgGetCompLoginExtListP();
        if (loginExtList == null) loginExtList = new VcMyMixData();

        // The intent path fills the form and returns, skipping the auth request and the database
        // autofill below.
        if (initHost != null && portText != null) {
            UiHelper.setTextIfChanged(hostEdit, initHost);
            UiHelper.setTextIfChanged(portEdit, portText);
            UiHelper.setTextIfChanged(userEdit, initUser);
            UiHelper.setTextIfChanged(pwdEdit, initPwd);
            rememberPwdBox.setChecked(initRememberPwd);
            autoLoginBox.setChecked(initAutoLogin);
            anonymousBox.setChecked(anonymousLogin);

            if (initAutoLogin) {
                // Auto login from the intent presses the login button at once, which runs the full
                // onClick validation.
                onClick(loginButton);
            }
            return;
        }

        // Default port shown until a saved entry or the auth record replaces it.
        UiHelper.setTextIfChanged(portEdit, LangUtil.format("%d", 1616));
        // Requests the auth list; the answer arrives in onResult as group 642.
        idUser = JNIOmClient.SendGetCompLoginAuth();
        OmCmdCallback.SetCmdCallback(642, true, 0, this);

        if (loginExtList == null) loginExtList = new VcMyMixData();
        // The first saved entry prefills the form.
        if (loginExtList.iData > 0) {
            loadSavedServer(0);
        }

        VcVipAuthInfo pAuthInfo = JNIOMapSrv.GetVipAuthInfoFromDb();
        if (pAuthInfo != null) {
            String strCompDomain = DataUtils.bytesToString(pAuthInfo.strCompDomain);
            String strCompUser = DataUtils.bytesToString(pAuthInfo.strCompUser);
            if (strCompDomain != null && !strCompDomain.isEmpty()) {
                UiHelper.setTextIfChanged(hostEdit, strCompDomain);
                if (pAuthInfo.iCompPort > 0) {
                    UiHelper.setTextIfChanged(portEdit, LangUtil.format("%s", pAuthInfo.iCompPort));
                }
                if (strCompUser != null && !strCompUser.isEmpty()) {
                    // The password is cleared only when the user text actually changed, so a
                    // password typed for another user is not kept.
                    int ret = UiHelper.setTextIfChanged(userEdit, strCompUser);
                    if (ret > 0) {
                        UiHelper.setTextIfChanged(pwdEdit, "");
                    }
                }
                // When bit 4 is set, an alert is shown and the remaining setup, including the bit
                // 2 locking, is skipped.
                if ((pAuthInfo.iCompLockStatus & 4) != 0) {
                    oFun.showAlert(this, null, LangUtil.translate("您的账号已被企业管理员设置为禁止登录服务器！"));
                    return;
                }
                // Bit 2 locks the host and hides the history button; port and user are locked only
                // when the record supplied them.
                if ((pAuthInfo.iCompLockStatus & 2) != 0) {
                    UiHelper.setVisibilityIfChanged(historyButton, View.INVISIBLE);
                    UiHelper.setEnabledIfChanged(hostEdit, false);
                    if (pAuthInfo.iCompPort > 0) {
                        UiHelper.setEnabledIfChanged(portEdit, false);
                    }
                    if (strCompUser != null && !strCompUser.isEmpty()) {
                        UiHelper.setEnabledIfChanged(userEdit, false);
                    }
                }
            }
        }
    }

    void readIntentExtras() {
        Intent intent = this.getIntent();
        Bundle data = intent.getExtras();
        if (data != null) {
            initHost = data.getString("ip");
            portText = data.getString("pt");
            initUser = data.getString("ns");
            initPwd = data.getString("ps");
            initRememberPwd = data.getBoolean("rs");
            initAutoLogin = data.getBoolean("as");
            anonymousLogin = data.getBoolean("nl");
            // An empty user or password forces anonymous login plus auto login, so onCreate starts
            // the login immediately.
            if (initUser.isEmpty() || initPwd.isEmpty()) {
                anonymousLogin = true;
                initAutoLogin = true;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Both callbacks are removed before the native list is freed and set to null.
        OmCmdCallback.SetCompCmdCallback(702, false, 0, this);
        OmCmdCallback.SetCmdCallback(642, false, 0, this);

        if (loginExtList != null) {
            JNIOmShare.OmFree(loginExtList.llData);
            loginExtList = null;
        }

        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch-down outside the window is consumed; together with
        // setFinishOnTouchOutsideCompat(false), this keeps an outside tap from closing the screen.
        if (MapFunctions.isOutsideTouchDown(this, event)) {
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onResult(NativeHandle packet) {
        int iGroupID = packet.group;
        int iMsgID = packet.subKind;
        int iMsgType = packet.kind;
        int iLen = packet.slotCount;
        long llBuf = packet.nativePtr;
        LangUtil.discard(iGroupID, iMsgType, iMsgID, llBuf, iLen);

        // finishCommand closes the progress dialog when it belongs to this group; the field is
        // then cleared.
        if (loginDialog != null && loginDialog.finishCommand(iGroupID, null)) {
            loginDialog = null;
        }

        if (iGroupID == 642) {
            // idUser is set only on the non-intent path of onCreate, so on any other path 642
            // results are ignored.
            if (idUser == 0) {
                return;
            }
            VcCompLoginAuthUser authUsers[] = null;
            ArrayList<VcCompLoginAuthUser> listOffDevice = new ArrayList<>();
            ArrayList<VcCompLoginAuthUser> listOnDevice = new ArrayList<>();
            int iOffDeviceCount = 0;
            int iOnDeviceCount = 0;

            authUsers = JNIODeco.decodeCompLoginAuthArray(llBuf, iLen);

            // The decoded list replaces the field even when it is empty.
            this.authUsers = authUsers;

            if (authUsers == null || authUsers.length <= 0) {
                return;
            }

            // Flag 0 goes to the off-device list and flag 1 to the on-device list; other flags are
            // skipped. For example, flags [1,0,1] save two entries and send one to the auth
            // screen.
            for (VcCompLoginAuthUser tmpUser : authUsers) {
                if (tmpUser.iFlag == 0) {
                    iOffDeviceCount += 1;
                    listOffDevice.add(tmpUser);
                }
                if (tmpUser.iFlag == 1) {
                    iOnDeviceCount += 1;
                    listOnDevice.add(tmpUser);
                }
            }

            if (iOnDeviceCount > 0) {
                VcCompLoginAuthUser authUsersOnDevice[] = new VcCompLoginAuthUser[iOnDeviceCount];
                for (int i = 0; i < authUsersOnDevice.length; i++) {
                    authUsersOnDevice[i] = listOnDevice.get(i);
                }
                saveAuthUsers(authUsersOnDevice);
            }

            if (iOffDeviceCount > 0) {
                // Off-device entries need local accounts. If there are none, the user is asked to
                // log in; if there are some, SetCompLoginAuthActivity opens with only those
                // entries.
                localUsers = JNIOMapLib.DbGetUserList(1);
                if (localUsers == null || localUsers.length <= 0) {
                    if (!oFun.checkUserLogin(this, null, null)) {
                        return;
                    }
                } else {
                    VcCompLoginAuthUser authUsersOffDevice[] = new VcCompLoginAuthUser[iOffDeviceCount];
                    for (int i = 0; i < authUsersOffDevice.length; i++) {
                        authUsersOffDevice[i] = listOffDevice.get(i);
                    }
                    Bundle b = new Bundle();
                    b.putSerializable("oCompLoginAuth", authUsersOffDevice);
                    b.putLong("lVaue_idUser", idUser);
                    b.putSerializable("oluList", localUsers);
                    UiHelper.startActivityForResultWithExtras(this, SetCompLoginAuthActivity.class, reqAuthSet, b);
                    return;
                }
            }
        }
        if (iGroupID == 702) { // 登录结果
            OmCmdCallback.SetCompCmdCallback(iGroupID, false, 0, this);
            // Success means a type of zero or more and a subKind of 0. The attempt's record is
            // appended to the list, the list is persisted, and the screen closes.
            if (iMsgType >= 0 && iMsgID == 0) {
                JNIOCommon.AddCompUserLoginExt(loginExt, loginExtList, 0, 0);
                JNIOMapSrv.DbCfgSetCompLoginExtListP(loginExtList.llData, loginExtList.iData);

                finish();
                return;
            }

            String strTip = null;
            // A non-zero subKind is reported as a timeout, with a proxy hint added when agent flag
            // bit 2 is set.
            if (iMsgID != 0) {
                strTip = LangUtil.translate("登录超时");
                VcHttpAgent pAgent = new VcHttpAgent();

                JNIOMapSrv.GetHttpAgent(pAgent);
                if ((pAgent.iAgentFlag & 2) != 0) {
                    strTip += LangUtil.format("\n%s", LangUtil.translate("检测到你配置了代理, 请确认代理服务器是否可以正常使用"));
                }
            } else {
                strTip = JNIOCommon.GetCompLoginErrTxt(iMsgType);
            }

            // Dismissing the error through its action disconnects, so the next attempt starts from
            // a clean state.
            oFun.showAlertWithAction(this, null, strTip, (dialog, which) -> {
                JNIOmCompany.DisConnect();
            });

            return;
        }
    }

    void setupTexts() {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("登录企业服务器"));
        hostEdit.setHint(LangUtil.translate("服务器地址"));
        portEdit.setHint(LangUtil.translate("端口"));
        userEdit.setHint(LangUtil.translate("用户名"));
        pwdEdit.setHint(LangUtil.translate("密码"));
        UiHelper.setTextIfChanged(rememberPwdBox, LangUtil.translate("记住密码"));
        UiHelper.setTextIfChanged(autoLoginBox, LangUtil.translate("自动登录"));
        UiHelper.setTextIfChanged(anonymousBox, LangUtil.translate("匿名登录"));

        UiHelper.setTextIfChanged(loginButton, LangUtil.translate("登录"));
        UiHelper.setTextIfChanged(tipText, LangUtil.format("%s:%s", LangUtil.translate("提示"), LangUtil.translate("只有本单位部署了奥维企业服务器软件或者购买了奥维云服务的用户才可以从这里登录企业服务器；个人用户只能登录奥维服务器，点击地图主页面的左上角人头图像完成登录")));
    }

    void showAddressList() {
        // Without saved entries, no dialog opens.
        if (loginExtList.iData <= 0) return;

        ArrayList<String> listAddress = new ArrayList<String>();

        // Names are added in list order, so the dialog's "which" index points to the same native
        // entry.
        for (int i = 0; i < loginExtList.iData; i++) {
            VcCompUserLoginExt loginExtObj = JNIOConvObj.MyGetCompUserLoginExtObj(loginExtList.llData, i);
            String addr = DataUtils.bytesToString(loginExtObj.strSrvHost);
            listAddress.add(addr);
        }

        //show list dialog
        DialogUtils.showListChooserDialog(
                this,
                LangUtil.translate("地址"),
                listAddress,
                (dlgInterface, which, isLongClick) -> {
                    if (isLongClick) {
                        // A long press asks whether to delete the entry; the index is checked
                        // again against the current count.
                        if (which >= 0 && which < loginExtList.iData) {
                            VcCompUserLoginExt loginExtObj = JNIOConvObj.MyGetCompUserLoginExtObj(loginExtList.llData, which);
                            String addr = DataUtils.bytesToString(loginExtObj.strSrvHost);

                            oFun.showConfirm(this, null, LangUtil.fillPlaceholders(LangUtil.translate("确定要删除地址[%1]吗？"), addr), (dialognterface, arg1) -> {
                                dlgInterface.dismiss();//关闭地址列表窗口
                                // A non-zero idBak marks an entry added by saveAuthUsers; a
                                // one-element record with flag 2 for that user is sent before the
                                // local delete.
                                if (loginExtObj.idBak != 0) {
                                    VcCompLoginAuthUser authUser[] = new VcCompLoginAuthUser[1];
                                    authUser[0] = new VcCompLoginAuthUser();
                                    authUser[0].strHost = loginExtObj.strSrvHost;
                                    authUser[0].iPort = loginExtObj.uPort;
                                    authUser[0].idUser = loginExtObj.idBak;
                                    authUser[0].iFlag = 2;
                                    JNIOmClient.SendSetCompLoginAuth(authUser, authUser.length);
                                }

                                // Deletes by host bytes, then persists the shrunken list.
                                JNIOCommon.DelCompUserLoginExt(loginExtObj.strSrvHost, loginExtList);
                                JNIOMapSrv.DbCfgSetCompLoginExtListP(loginExtList.llData, loginExtList.iData);
                                String strEditHost = UiHelper.getEditTextText(hostEdit);
                                String strDelHost = DataUtils.bytesToString(loginExtObj.strSrvHost);

                                // When the deleted host is the one in the form, the form and its
                                // check boxes are reset.
                                if (strEditHost.equals(strDelHost)) {
                                    UiHelper.setTextIfChanged(hostEdit, "");
                                    UiHelper.setTextIfChanged(userEdit, "");
                                    UiHelper.setTextIfChanged(pwdEdit, "");
                                    anonymousBox.setChecked(false);
                                    autoLoginBox.setChecked(false);
                                    rememberPwdBox.setChecked(false);
                                }
                            });
                        }
                    } else {
                        dlgInterface.dismiss();
                        // A short tap loads the chosen entry into the form.
                        loadSavedServer(which);
                    }
                });
    }

    void doLogin(byte borneyPwd[], boolean reverseProxyForHost, boolean isNoTip) {
        // Without the flag from the whitelist check, nothing connects and no dialog appears.
        if (!isNoTip) return;
        JNIOmCompany.SetLoginUser(loginExt.strSrvUser, borneyPwd);
        JNIOmCompany.Connect(loginExt.strSrvHost, loginExt.uPort, reverseProxyForHost);//*****************尝试连接服务器*****************

        // The callback is registered after Connect, and the progress dialog is tied to command 702
        // so that handleDialog can unregister it on cancel.
        OmCmdCallback.SetCompCmdCallback(702, true, 15, this);
        loginDialog = oFun.showCommandProgress(this, LangUtil.translate("正在登录，请稍候 ..."), 702, null, false);
    }

    void saveAuthUsers(VcCompLoginAuthUser authUsers[]) {
        int iSaveFlag = -1;

        // Entries added here get fixed credential bytes rather than the form's values.
        byte borneyPwd[] = DataUtils.utf8Bytes("#AldadorPwd");
        byte borneyUser[];
        // The user name comes from the first local account, or from idUser as decimal text when
        // that name is null (idUser 12345 gives "12345"); with no local accounts a fixed name is
        // used.
        if (localUsers != null && localUsers.length > 0) {
            borneyUser = localUsers[0].strUser;
            if (borneyUser == null && idUser != 0) {
                borneyUser = DataUtils.utf8Bytes(LangUtil.format("%d", idUser));
            }
        } else {
            borneyUser = DataUtils.utf8Bytes("#AldadorUser");
        }

        VcMyMixData LoginHostSet = loginExtList;
        for (VcCompLoginAuthUser pUser : authUsers) {
            // Only entries flagged 1 are saved.
            if (pUser.iFlag != 1) {
                continue;
            }

            boolean bSame = false;
            // Hosts already present, compared byte by byte, are skipped, so repeated auth lists
            // add no duplicates.
            for (int i = 0; i < LoginHostSet.iData; i++) {
                VcCompUserLoginExt pExt = JNIOConvObj.MyGetCompUserLoginExtObj(LoginHostSet.llData, i);
                if (Arrays.equals(pExt.strSrvHost, pUser.strHost)) {
                    bSame = true;
                    break;
                }
            }
            if (bSame) continue;

            loginExt.strSrvHost = pUser.strHost;
            loginExt.uPort = pUser.iPort;
            loginExt.strSrvUser = borneyUser;
            loginExt.strSrvPwd = borneyPwd;
            loginExt.idBak = (int) pUser.idUser;

            // After each add, the list is persisted, the old buffer freed and the list reloaded,
            // so the next duplicate check sees the new entry.
            JNIOCommon.AddCompUserLoginExt(loginExt, this.loginExtList, 0, iSaveFlag);
            JNIOMapSrv.DbCfgSetCompLoginExtListP(loginExtList.llData, loginExtList.iData);//保存登录地址
            JNIOmShare.OmFree(loginExtList.llData);
            loginExtList = JNIOMapSrv.DbCfgGetCompLoginExtListP();
            if (loginExtList == null) loginExtList = new VcMyMixData();
            LoginHostSet = loginExtList;
        }
        // An empty host field is filled from the first saved entry.
        if (UiHelper.getEditTextText(hostEdit).isEmpty()) {
            loadSavedServer(0);
        }
    }

    public boolean loadSavedServer(int addrId) {
        // An index outside the list returns false and leaves the form unchanged.
        if (addrId < 0 || addrId >= loginExtList.iData) return false;
        VcCompUserLoginExt loginExtObj = JNIOConvObj.MyGetCompUserLoginExtObj(loginExtList.llData, addrId);
        if (loginExtObj == null) return false;
        UiHelper.setTextIfChanged(hostEdit, DataUtils.bytesToString(loginExtObj.strSrvHost));
        UiHelper.setTextIfChanged(portEdit, LangUtil.format("%s", loginExtObj.uPort));
        UiHelper.setTextIfChanged(userEdit, DataUtils.bytesToString(loginExtObj.strSrvUser));
        // The stored value is what onClick saved, the hash, so it is what appears in the password
        // field.
        UiHelper.setTextIfChanged(pwdEdit, DataUtils.bytesToString(loginExtObj.strSrvPwd));
        // Remember is checked when a password is stored, and anonymous when the user name is
        // empty.
        rememberPwdBox.setChecked(loginExtObj.strSrvPwd != null && loginExtObj.strSrvPwd.length > 0);
        autoLoginBox.setChecked(loginExtObj.bAutoLogin != 0);
        anonymousBox.setChecked(loginExtObj.strSrvUser == null || loginExtObj.strSrvUser.length == 0);
        // Restores the proxy flag together with its host, so the flag applies if the host is left
        // as loaded.
        lastHost = DataUtils.bytesToString(loginExtObj.strSrvHost);
        reverseProxy = loginExtObj.bReverseProxy != 0;
        // Called directly because setChecked does not fire the listener when the state is
        // unchanged.
        updateAnonymousState();
        return true;
    }

    void updateAnonymousState() {
        // Anonymous mode clears, hides and unfocuses the user field; turning it off shows the
        // field again but leaves it empty.
        anonymousLogin = anonymousBox.isChecked();
        if (anonymousLogin) {
            UiHelper.setTextIfChanged(userEdit, "");
        }
        UiHelper.setVisibilityIfChanged(userEdit, anonymousLogin ? View.GONE : View.VISIBLE);
        UiHelper.setFocusableAll(userEdit, !anonymousLogin);
    }
}
