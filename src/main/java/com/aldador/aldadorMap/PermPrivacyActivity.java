/*
 * Shows the privacy and service agreement screen as a list of TreeNode rows built by loadItems.
 * One row links to the privacy policy and the user agreement, and when the screen is opened with
 * bPermFirstShow it also gets agree and disagree rows. Row widgets report back through
 * onItemAction, which acts on each node's code. Agreeing stores bShowPrivacy as false, requests
 * notification permission on API 33 and above, and then either asks to restart the app or finishes
 * as cancelled, depending on bNeedRestart. onCreate runs loadExtras before setupTitles and
 * loadItems because both read firstShow.
 */
package com.aldador.aldadorMap;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class PermPrivacyActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ItemActionListener
{

    TopBarViews titleBar;
    TitleBarHelper policyBar;
    ListView listView;

    final int dialogRequestCode = 10001;
    boolean firstShow = false;
    /**
     * Stays true when there are no extras or no bNeedRestart key.
     */
    boolean needRestart = true;

    /**
     * Shared with the adapter; loadItems refills this same list in place, so the adapter keeps
     * pointing at it.
     */
    ArrayList items = new ArrayList();
    PointListAdapter adapter = null;

    final int requestCodeItem = 11;

    /**
     * Row codes handled by onItemAction; text and spacer rows use -1 and fall through every branch
     * there.
     */
    final int privacyId = 31;
    final int agreeId = 32;
    final int disagreeId = 33;

    /**
     * For the policy row the action must turn into an Integer: 0 opens the privacy policy and 1
     * the agreement, while null, any other number or a failed cast does nothing.
     */
    @Override
    public void onItemAction(ArrayAdapter adapterSrc, int which, View view, TreeNode node, Object action)
    {
        if(node.code == privacyId) {
            if(action !=null ) {
                Integer aa = DataUtils.castObject(action, Integer.class);
                if(aa != null) {
                    if (aa == 0) {
                        openPrivacy();
                    }else if (aa == 1)
                    {
                        openAgreement();
                    }
                }
            }
        }else if(node.code == agreeId) {
            onAgreed();
        }else if(node.code == disagreeId) {
            final Activity activity = this;
            // The first button's listener is empty, so the dialog closes and the user stays on
            // this screen; the second button closes the activity.
            oFun.showTwoButtonDialog(this
                    , LangUtil.translate("您需要同意协议\n才能体验奥维互动地图")
                    , LangUtil.translate("若您不同意协议，很遗憾我们将无法为您提供服务")
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                            }
                    , LangUtil.translate("查看协议")
                    , new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.finish();
                        }
                    }
                    , LangUtil.translate("仍不同意")
                    );
            return;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0)
            return;
        Bundle b = UiHelper.getResultExtras(resultCode, data);
        if(null == b) {
            return;
        }
        // items.get throws for an index outside the list; the null check only covers a null entry.
        if(requestCode == requestCodeItem) {
            int nSelect = b.getInt("nSelect");
            int index = b.getInt("iData");

            TreeNode item = (TreeNode) items.get(index);
            if(item != null) {
                // The chosen option index is stored, syncValue is called on the node, and then the
                // list is redrawn.
                item.valueIndex = nSelect;
                item.syncValue();
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View view)
    {
        if(view == titleBar.leftButton) {
            finish();
            return;
        }else if(view == titleBar.rightButton) {
            // Opens the permission request screen without extras; it is the title bar's right
            // button, which is hidden on first show.
            UiHelper.startActivityWithExtras(this, RequestPermissionActivity.class, null);
        }else if(view == policyBar.leftButton) {
            openPrivacy();
        }else if(view == policyBar.rightButton) {
            openAgreement();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // loadExtras returns true on every path, so the finish branch is not reached from here.
        boolean rc = loadExtras();
        if(rc == false) {
            finish();
            return;
        }

        setContentView(ResLt.activityPermPrivacy);
        listView = (ListView)findViewById(R.id.listView);
        titleBar = new TopBarViews(this);
        policyBar = new TitleBarHelper(this);

        setupTitles();

        listView.setOnItemClickListener(this);

        titleBar.setClickListeners(this, false);
        policyBar.bindListeners(this, true);

        // The policy bar is hidden even though its buttons have listeners, so the links are
        // reached through the policy row in the list.
        UiHelper.setVisibilityIfChanged(policyBar.root, View.GONE);
        if(firstShow) {
            // INVISIBLE keeps the buttons' space in the layout while making them unusable; back
            // still finishes the screen through the callback below.
            UiHelper.setVisibilityIfChanged(titleBar.leftButton, View.INVISIBLE);
            UiHelper.setVisibilityIfChanged(titleBar.rightButton, View.INVISIBLE);
        }

        // The adapter must exist before loadItems runs, because loadItems ends by calling
        // notifyDataSetChanged on it.
        adapter = new PointListAdapter(this, items);
        listView.setAdapter(adapter);

        loadItems();

        // Back always just finishes, even on first show when the close button is hidden, and it
        // records no agreement.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id)
    {
        if(parent == listView)
        {
            // Toggles the tapped row's checked flag and redraws; the row's code is passed to
            // LangUtil.consume first.
            TreeNode item = (TreeNode) items.get(index);
            if(item != null) {

                LangUtil.consume(item.code);

                item.checked = !item.checked;
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Runs only when the shared handler accepts the result. It dismisses the main activity's
        // bgKeepLive when present and finishes as cancelled unless the first permission is
        // BLUETOOTH_CONNECT; ActivityHolder.mainActivity must be set here.
        if(oFun.handlePermissionsResult(requestCode, permissions, grantResults)) {

            if (ActivityHolder.mainActivity.bgKeepLive != null)
                ActivityHolder.mainActivity.bgKeepLive.dismiss();
            if(!permissions[0].equals("android.permission.BLUETOOTH_CONNECT")) {
                UiHelper.finishCancelled(this);
            }
        }
    }

    /**
     * Without extras the defaults stand: firstShow false and needRestart true.
     */
    boolean loadExtras()
    {
        Bundle b = getIntent().getExtras();
        if(null == b) {
            return true;
        }

        firstShow = b.getBoolean("bPermFirstShow");
        needRestart = b.getBoolean("bNeedRestart", true);

        return true;
    }

    /**
     * Reads firstShow, so loadExtras must run first; the close text is set only on first show.
     */
    void setupTitles()
    {
        UiHelper.setTextIfChanged(titleBar.titleText, LangUtil.translate("隐私与服务协议"));
        UiHelper.setTextIfChanged(titleBar.rightButton, LangUtil.translate("申请权限"));
        UiHelper.setTextIfChanged(policyBar.leftButton, LangUtil.translate("隐私政策"));
        UiHelper.setTextIfChanged(policyBar.rightButton, LangUtil.translate("用户服务协议"));
        if(firstShow) {
            UiHelper.setTextIfChanged(titleBar.leftButton, LangUtil.translate("关闭"));
        }
    }


    void onAgreed()
    {
        // Saved before any prompt, so the flag is already stored when the restart below runs.
        AppSettings.putBoolean(this, "bShowPrivacy", false);
        if (Build.VERSION.SDK_INT >= 33) {
            if (ActivityCompat.checkSelfPermission(PermPrivacyActivity.this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // The request is not awaited: the restart dialog or finish below runs right away,
                // and the answer comes later through onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 23011);
            }
        }
        if(needRestart)
        {
            DialogInterface.OnClickListener dlg = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming the dialog restarts the app through the main activity.
                    ActivityHolder.mainActivity.restartApp(true);
                }
            };
            oFun.showMessageDialog(this
                    , LangUtil.translate("奥维互动地图")
                    , LangUtil.translate("您同意了隐私与服务协议，需要重新启动APP才能生效，点确定按钮后将重新启动。")
                    ,  dlg
                    , LangUtil.translate("确定"));
        }else {
            UiHelper.finishCancelled(this);
        }

    }

    /**
     * Rebuilds the rows in display order: intro text, prompt, the combined policy row and a blank
     * spacer. On first show it adds another spacer plus the agree and disagree rows, so the list
     * holds four or seven rows.
     */
    public void loadItems()
    {
        items.clear();
        TreeNode item;
        String name ;

        name = LangUtil.translate("感谢您信任并使用奥维互动地图！\n奥维非常重视您的个人信息保护，特就《隐私政策》向您说明如下：\n1、奥维互动地图APP默认使用高德定位SDK获取粗略位置（通过WIFI列表与IP地址）与精确位置，启动APP后，在地图主页面上（含静默状态）将每秒一次调用SDK获取位置，用于实时更新您当前的位置方位等信息。\n2、奥维互动地图APP部分功能需要用到麦克风、相册、存储等权限，如：当您希望在指定位置生成关联的录音附件、照片附件、视频附件时，需要录音、相册、拍照权限；导出收藏夹数据时需要数据存储权限。当您用到此功能时，奥维互动地图APP会弹窗提示您并由您来决定是否允许使用相应权限，如您拒绝也并不影响您使用奥维互动地图的其他功能。\n3、我们会采用业界先进的安全措施保护您的个人信息安全。");
        item = new TreeNode(name, -1);
        item.index = 1;
        item.styleDefault = android.R.style.TextAppearance_Medium;
        items.add(item);

        name = LangUtil.translate("请您在使用奥维互动地图前仔细阅读并同意");
        item = new TreeNode(name, -1);
        item.index = 1;
        item.locked = true;
        item.styleDefault = android.R.style.TextAppearance_Large;
        items.add(item);

        name = LangUtil.format("《%s》", LangUtil.translate("隐私政策"));
        // This row's name holds the privacy policy title and its value holds the agreement title,
        // so one row carries both links, told apart in onItemAction by action 0 or 1.
        item = new TreeNode(name, privacyId);
        name = LangUtil.format("《%s》", LangUtil.translate("用户服务协议"));
        item.value = name;
        item.index = 2;
        item.locked = true;
        item.styleDefault = android.R.style.TextAppearance_Medium;
        // Only the three rows with codes that onItemAction handles get this activity as holder.
        item.holder = this;
        items.add(item);

        // Empty name with code -1, used as a blank spacer.
        item = new TreeNode("", -1);
        items.add(item);

        if(firstShow) {
            item = new TreeNode("", -1);
            items.add(item);

            name = LangUtil.translate("同意");
            item = new TreeNode(name, agreeId);
            item.index = 3;
            item.styleDefault = android.R.style.TextAppearance_Large;
            item.holder = this;
            items.add(item);

            name = LangUtil.translate("不同意");
            item = new TreeNode(name, disagreeId);
            item.index = 4;
            item.styleDefault = android.R.style.TextAppearance_Small;
            item.holder = this;
            items.add(item);
        }

        adapter.notifyDataSetChanged();
    }

    void openPrivacy() {
        // The page id is the enum ordinal, so reordering PageId changes which link is fetched; the
        // returned bytes are turned into the link string.
        String link = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.Privacy.ordinal()));
        oFun.openWebLink(this, link);
    }
    void openAgreement() {
        String link = DataUtils.bytesToString(JNIOmClient.GetPageWebLink(oFun.PageId.Agreement.ordinal()));
        oFun.openWebLink(this, link);
    }


}
