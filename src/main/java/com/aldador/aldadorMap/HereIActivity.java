/*
 * Shows a list of actions about the user's current location and runs the one that is tapped.
 * onCreate binds the views, and buildMenuItems fills the rows that onItemClick dispatches on by
 * each TreeNode's code. The map-tag and favorite actions first make sure fine-location permission
 * is held, through checkLocationPermission and onRequestPermissionsResult. The SMS, email, link,
 * favorite and share actions read the main activity's current position, convert it with
 * JNIOCommon.RealLlToGoogleL and hand it to a send or share helper. History-type actions instead
 * need a login, a nonzero user id and a VIP check. pendingDialog is shared by handleDialog and
 * onResult, and each clears it when it matches.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.LangUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;


import java.util.ArrayList;

public class HereIActivity extends ImmersiveBaseActivity
        implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        ResultCallback,
        DialogHandler {
    ListView listView;
    Button backButton;
    Button settingsButton;
    TextView hintText;
    /**
     * Raw list of TreeNode rows; the adapter is given this same list object, and onItemClick
     * indexes it by list position, so the order of rows here is the click mapping.
     */
    ArrayList items = new ArrayList();
    ToggleListAdapter adapter = null;
    /**
     * handleDialog and onResult set this to null once it matches or finishes its command.
     */
    CommandProgressDialog pendingDialog = null;

    /**
     * Codes stored in TreeNode.code; rows with code -1 are separators that onItemClick ignores.
     */
    final int typeMapTag = 1;
    final int typeFavorite = 3;
    final int typeShareFriend = 4;
    final int typeSms = 5;
    final int typeMapMark = 7;
    final int typeAddress = 8;
    final int typeFndArea = 9;
    final int typeHistory = 10;
    final int typeEmail = 11;
    final int typeLink = 12;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass runs first, then every result is routed through UiHelper rather than
        // handled here.
        super.onActivityResult(requestCode, resultCode, data);
        UiHelper.handleActivityResult(this, requestCode, resultCode, data);
    }

    /**
     * setTextIfChanged avoids resetting text that is already current, and each string goes through
     * LangUtil.translate.
     */
    void updateTexts() {
        UiHelper.setTextIfChanged(hintText, LangUtil.translate("\u6211\u5728\u8fd9"));
        UiHelper.setTextIfChanged(settingsButton, LangUtil.translate("\u8bbe\u7f6e"));
    }

    /**
     * Returns true only when fine location is already granted; otherwise it starts an asynchronous
     * request with code 23005 and returns false, so callers must stop and let
     * onRequestPermissionsResult carry on.
     */
    boolean checkLocationPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            AppLog.logInfoObject(this, "myCreateWithCheckPermession, req permission[%s] ...",
                    Manifest.permission.ACCESS_FINE_LOCATION);
            // Clearing the hint flag here interacts with onRequestPermissionsResult, which reads
            // AppSettings.showPermissionHint on denial to choose between showing the settings
            // prompt and re-arming the flag.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AppSettings.setShowPermissionHint(false);
            }
            // From API 30, background location has to be asked for in its own request, so only
            // fine location goes first; on older versions both are requested together, e.g. SDK 29
            // gives two permissions and SDK 33 gives one.
            String[] arr = Build.VERSION.SDK_INT >= 30
                    ? new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                    }
                    : new String[] {
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                    };
            // The explanation dialog is stored on the main activity so that
            // onRequestPermissionsResult can dismiss it; with no main activity held, the request
            // goes out without it.
            aldadorMapActivity ma = ActivityHolder.mainActivity;
            if (ma != null) {
                ma.locationNoticeDialog = oFun.showNoticeDialog(this,
                        LangUtil.translate("\u4f4d\u7f6e\u6743\u9650\u4f7f\u7528\u8bf4\u660e"),
                        LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u7cbe\u786e\u7684\u5b9a\u4f4d\u53ca\u5bfc\u822a\u7c7b\u670d\u52a1"));
            }
            ActivityCompat.requestPermissions(this, arr, 23005);
            return false;
        }
        return true;
    }

    @Override
    public boolean handleDialog(AlertDialog dialog) {
        // Claims the dialog only when it is the one this activity is waiting on, clearing
        // pendingDialog and returning true; any other dialog gets false.
        if (pendingDialog == dialog) {
            pendingDialog = null;
            return true;
        }
        return false;
    }

    public void onClick(View v) {
        // Only the back button has an action here; the settings button is hidden in onCreate.
        if (v == backButton) {
            finish();
            return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Views must be looked up before updateTexts and the listener setup, since both
        // dereference these fields.
        setContentView(ResourceIds3.layoutHereI);
        hintText = (TextView) findViewById(ViewIds.tvTitle);
        backButton = (Button) findViewById(ViewIds.btnBack);
        settingsButton = (Button) findViewById(ViewIds.btnRight);
        listView = (ListView) findViewById(ViewIds.listView);

        // text
        updateTexts();
        // visibility
        UiHelper.setVisibilityIfChanged(settingsButton, View.GONE);

        // click
        backButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
        // The adapter wraps the same items list, so buildMenuItems after setAdapter fills the rows
        // it shows.
        adapter = new ToggleListAdapter(this, items);
        listView.setAdapter(adapter);
        buildMenuItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Sends urlString as a web page message to a single WeChat chat through the WeChat SDK; if the
     * app is not installed, it shows a message and sends nothing.
     */
    void shareToWeChat(String urlString) {
        IWXAPI api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            oFun.showMessage(this, LangUtil.translate("\u5fae\u4fe1\u5e94\u7528\u7a0b\u5e8f\u672a\u5b89\u88c5"));
            return;
        }

        api.registerApp("WECHAT_APP_ID");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = urlString;
        WXMediaMessage msg_1 = new WXMediaMessage();
        msg_1.mediaObject = webpage;
        msg_1.title = LangUtil.format("%s: %s", LangUtil.translate("\u540d\u79f0"), LangUtil.translate("\u6211\u5728\u8fd9"));
        Bitmap thumb = MapFunctions.decodeResourceOrNull(this, ResourceIds2.shareThumb);
        // The thumbnail is optional; when decoding returns null, the message goes without one.
        if (thumb != null) {
            msg_1.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = PayActivity.appendTimestamp("WXWebpageObject");
        req.message = msg_1;
        // WXSceneSession targets a chat session rather than the timeline or favorites.
        req.scene = SendMessageToWX.Req.WXSceneSession;

        api.sendReq(req);
    }

    public void buildMenuItems() {
        // Rebuilds the rows from scratch, and clearing first keeps repeated calls from duplicating
        // them. The order is map tag, favorite, separator, share, SMS, email, separator, history,
        // separator, and onItemClick depends on it by position. Separator rows have an empty title
        // and code -1.
        items.clear();
        TreeNode node;
        node = new TreeNode(LangUtil.translate("\u751f\u6210\u5f53\u524d\u4f4d\u7f6e\u7684\u5965\u7ef4\u7b7e\u540d\u6807\u7b7e"), typeMapTag);
        node.index = 113;
        items.add(node);
        node = new TreeNode(LangUtil.translate("\u6536\u85cf\u6211\u7684\u4f4d\u7f6e"), typeFavorite);
        node.index = 112;
        items.add(node);
        node = new TreeNode("", -1);
        items.add(node);
        node = new TreeNode(LangUtil.translate("\u5206\u4eab\u7ed9\u597d\u53cb(\u6211\u7684\u4f4d\u7f6e)"), typeShareFriend);
        node.index = 112;
        items.add(node);
        node = new TreeNode(LangUtil.translate("\u53d1\u9001\u77ed\u4fe1(\u6211\u7684\u4f4d\u7f6e)"), typeSms);
        node.index = 112;
        items.add(node);
        node = new TreeNode(LangUtil.translate("\u53d1\u9001\u90ae\u4ef6(\u6211\u7684\u4f4d\u7f6e)"), typeEmail);
        node.index = 112;
        items.add(node);
        node = new TreeNode("", -1);
        items.add(node);
        node = new TreeNode(LangUtil.translate("\u67e5\u770b\u6211\u7684\u5386\u53f2\u4f4d\u7f6e"), typeHistory);
        node.index = 112;
        items.add(node);
        node = new TreeNode("", -1);
        items.add(node);
    }

    /**
     * Order of checks: separators are ignored; map tag and favorite need permission and start
     * location updates; map tag then ends at quickSignLocation; history-type codes go through
     * login and VIP checks; all other codes need a real current position, which is converted and
     * passed to the chosen send or share action.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int sel;
        Bundle params;
        aldadorMapActivity ma;

        if (parent == listView) {
            TreeNode m = (TreeNode) items.get(position);
            sel = m.code;
            if (sel == -1)
                return;
            if (sel == typeMapTag || sel == typeFavorite) {
                // When permission is missing, the request is started and the tap is dropped, so
                // the user must tap again after granting.
                if (!checkLocationPermission()) {
                    return;
                }
                ma = ActivityHolder.mainActivity;
                if (ma != null)
                    ma.startLocation();
            }

            // Map tagging sets the locating state and hands the work to
            // MapFunctions.quickSignLocation, returning before the position checks below.
            if (sel == typeMapTag) {
                oFun.setLocating(this, true);
                MapFunctions.quickSignLocation(this, false, 3);
                return;
            } else if (sel == typeMapMark || sel == typeAddress || sel == typeFndArea || sel == typeHistory) {
                // Each code in this branch needs a logged-in user with a nonzero id from
                // JNIOmClient; a zero id ends the tap without a message.
                if (oFun.checkLogin(this, null, null) == false)
                    return;
                long userIdDw = JNIOmClient.GetLoginUserId();
                if (userIdDw == 0)
                    return;
                // This code toggles: if the area view is on, it is closed and the row title is
                // updated in place; otherwise the area view is shown and the activity finishes
                // with a result.
                if (sel == typeFndArea) {
                    if (JNIOMapSrv.IsFndGoArea(userIdDw)) {
                        JNIOMapSrv.CloseFndGoArea();
                        m.title = LangUtil.translate("\u67e5\u770b\u6211\u7b7e\u540d\u8fc7\u7684\u5730\u5757");
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    JNIOMapSrv.ShowFndGoArea(0L);
                    m.title = LangUtil.translate("\u5173\u95ed\u67e5\u770b\u7b7e\u540d\u8fc7\u7684\u5730\u5757");
                    UiHelper.finishWithResult(this, null);
                    return;
                }

                String warning = LangUtil.translate("\u5f53\u60a8\u5728\u8d26\u6237\u8bbe\u7f6e\u4e2d\u5f00\u542f\u4e86\u4f4d\u7f6e\u91c7\u96c6\u540e\uff0c\u4f7f\u7528\u6b64\u529f\u80fd\u5c06\u53ef\u67e5\u770b\u5173\u8054\u8bbe\u5907\u7684\u5386\u53f2\u4f4d\u7f6e\u3002");
                // checkVip gets the warning and the VIP notice joined by a newline; a false return
                // stops the action.
                if (!oFun.checkVip(this, LangUtil.format("%s\n%s", warning,
                        LangUtil.translate("\u53ea\u6709VIP\u7528\u6237\u624d\u652f\u6301\u8be5\u64cd\u4f5c"))))
                    return;

                SrhSrvGpsTrackActivity.start(this, 0L, 0L);
                return;
            }
            GeoPoint gPt = null;
            ma = ActivityHolder.mainActivity;
            if (ma == null)
                return;
            gPt = ma.getCurrentLocation();
            // A null position, or a latitude and longitude both exactly 0, is treated as having no
            // fix.
            if (gPt == null || (gPt.lat == 0 && gPt.lng == 0)) {

                oFun.showMessage(this, LangUtil.translate("\u83b7\u53d6\u4e0d\u5230\u6211\u7684\u4f4d\u7f6e"));
                return;
            }

            double camAlt = gPt.altitude, cAltDw = 0;
            VcLatLng llDw = new VcLatLng(), llGoogle;
            llDw.lng = gPt.lng;
            llDw.lat = gPt.lat;
            cAltDw = gPt.altitude;
            // With a tolerance, values within 0.000001 of zero on both axes also count as no fix.
            if (Math.abs(llDw.lng) < 0.000001 && Math.abs(llDw.lat) < 0.000001) {
                oFun.showMessage(this, LangUtil.translate("\u83b7\u53d6\u4e0d\u5230\u6211\u7684\u4f4d\u7f6e"));
                return;
            }

            // llGoogle refers to the same object as llDw, not a copy, so whatever RealLlToGoogleL
            // changes in it is visible through both names.
            llGoogle = llDw;
            JNIOCommon.RealLlToGoogleL(llGoogle);

            switch (sel) {

                case typeSms: {

                    String content = oFun.buildLocationText(llGoogle.lat, llGoogle.lng, camAlt,
                            LangUtil.translate("\u6211\u5728\u8fd9"));
                    // buildLocationText can return null, in which case the user gets a
                    // not-supported message instead of an SMS.
                    if (content == null) {
                        oFun.showMessage(this, LangUtil.translate("\u4e0d\u652f\u6301\u8be5\u529f\u80fd"));
                        return;
                    }
                    oFun.sendSms(this, "", content);
                    break;
                }

                case typeEmail: {
                    String content = oFun.buildLocationText(llGoogle.lat, llGoogle.lng, camAlt,
                            LangUtil.translate("\u6211\u5728\u8fd9"));
                    if (content == null) {
                        oFun.showMessage(this, LangUtil.translate("\u4e0d\u652f\u6301\u8be5\u529f\u80fd"));
                        return;
                    }
                    oFun.sendEmail(this, content);
                    break;
                }

                case typeLink: {
                    // Latitude and longitude are formatted with 8 decimals and altitude with 2,
                    // e.g. 39.9, 116.4 and 50 become 39.90000000,116.40000000,50.00.
                    String content = LangUtil.format("https://map.example/obj/?obj=1&ll=%.8f,%.8f,%.2f",
                            llGoogle.lat, llGoogle.lng, camAlt);
                    content = LangUtil.format(content);
                    this.shareToWeChat(content);
                    break;
                }

                // Favorite, share and any other code reaching here place a temporary map sign. The
                // converted lng/lat becomes map pixels at the main activity's current level and
                // map type, and is passed to SetTmpMapSign with the unconverted altitude.
                case typeFavorite:
                case typeShareFriend:
                default: {
                    int camWidth = ma.getMapLevel();
                    int camHeight = ma.getMapType();
                    VcPoint64 ptDw = JNIOMapSrv.LngLatToMapPixel(llGoogle.lng, llGoogle.lat, camWidth, camHeight, false);

                    JNIOMapLib.SetTmpMapSign(ptDw.x, ptDw.y, camWidth, camHeight, cAltDw, -1, 1, 0,
                            true);
                    params = new Bundle();
                    if (sel == typeFavorite) {
                        // The default favorite name is a translated prefix plus the formatted
                        // server time; a non-null quick-favorite name from JNIOMapSrv replaces it.
                        int dwTime = JNIOmClient.GetSrvTime();
                        String name = LangUtil.format("%s-%s", LangUtil.translate("\u6211\u7684\u4f4d\u7f6e"),
                                DateUtil.formatDateTime(dwTime, "yyyy-mm-dd hh:mi:ss"));
                        String text = JNIOMapSrv.GetQuickFavSignName();
                        if (text != null)
                            name = text;
                        oFun.showAddFavorite(this, 7, 211, name);
                        return;
                    }
                    if (sel == typeShareFriend) {
                        oFun.showShareToFriend(this, 211, 0, false, false);
                        return;
                    }
                    // Codes not matched above only leave the temporary sign in place.
                    break;
                }

            }
        }

        return;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The explanation dialog stored on the main activity is dismissed first, for any request
        // code; exceptions from dismiss are swallowed.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        aldadorMapActivity ma = ActivityHolder.mainActivity;
        if (ma != null && ma.locationNoticeDialog != null) {
            try {
                if (this.isFinishing() == false && ma.locationNoticeDialog.isShowing() == true) {
                    ma.locationNoticeDialog.dismiss();
                }
            } catch (Exception e) {
            }
        }

        // Only code 23005 is handled, which both checkLocationPermission and the background
        // follow-up below send.
        if (23005 == requestCode) {

            int[] rst = grantResults;
            boolean noBactPer = true;
            boolean noFrntPer = true;
            // An empty result array means the request was interrupted, so no setting is written.
            if (0 == rst.length)
                return;
            // Current grant state is read directly rather than from grantResults, because that
            // array covers only the permissions in this request.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                noBactPer = false;
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                noFrntPer = false;
            }
            // rst[0] is the first permission asked for: fine location in the first request,
            // background location in the API 30 follow-up.
            if (rst[0] == PackageManager.PERMISSION_GRANTED) {
                AppSettings.putBoolean(this, "ShowLocationRequestPer", true);

                if (Build.VERSION.SDK_INT >= 30) {
                    // On API 30+ background location is requested on its own, and only while it is
                    // still missing and the main activity sets needBackgroundLocation; reusing
                    // 23005 brings the answer back here.
                    if (noBactPer && ma != null && ma.needBackgroundLocation) {
                        ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_BACKGROUND_LOCATION }, 23005);
                    }
                }
            } else {
                AppSettings.putBoolean(this, "ShowLocationRequestPer", false);
                // On denial, if showPermissionHint is set, a settings prompt names the missing
                // permission, foreground when fine location is missing and background otherwise.
                // If the flag is not set, it is set so that the next denial shows the prompt.
                if (noFrntPer || noBactPer) {
                    if (AppSettings.showPermissionHint == true) {
                        oFun.showPermissionSettings(this,
                                LangUtil.fillPlaceholders(LangUtil.translate("\u9700\u8981[%1]\u6743\u9650"),
                                        LangUtil.translate(noFrntPer ? "\u5b9a\u4f4d" : "\u540e\u53f0\u5b9a\u4f4d")),
                                LangUtil.translate("\u7528\u4e8e\u63d0\u4f9b\u7cbe\u786e\u7684\u5b9a\u4f4d\u53ca\u5bfc\u822a\u7c7b\u670d\u52a1"));
                    } else {
                        AppSettings.setShowPermissionHint(true);
                    }
                }
            }
        }
    }

    @Override
    public void onResult(NativeHandle command) {
        // finishCommand runs only when a dialog is pending; when it returns true for the command's
        // group, the pending dialog is dropped.
        CommandProgressDialog dialog = this.pendingDialog != null && this.pendingDialog.finishCommand(command.group, this) ? this.pendingDialog : null;
        if (dialog != null) {
            pendingDialog = null;
        }

    }
}
