/*
 * Lets the user choose a server type (HTTP, omsrv scheme or tileset URL), enter an address, fetch
 * a model list and pick one entry whose info is then fetched. Both fetches go to JNIOMapSrv, and
 * their results come back asynchronously through onStateChanged as commands 24 (list) and 25
 * (info). onCreate registers those callbacks and onDestroy removes them. The static instance and
 * progress dialog let showProgress and dismissProgress be called statically. One address per
 * server type is kept, and updateServerUi swaps them through the single edit box using
 * lastServerType.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.CommandProgressDialog;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.ArrayList;

/**
 * Implements StateListener so OmCmdCallback can deliver native results; a successful info fetch
 * ends the activity with an OK result.
 */
public class ModelNetListActivity extends ImmersiveBaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, StateListener
{
    TitleBar    titleBar;
    TextView    serverAddrLabel;
    TextView    serverTypeLabel;
    EditText    addressEdit;
    TextView    cacheHintLabel;
    Button      searchButton;
    Button      serverTypeButton;
    SlipButton  netCheckSwitch;
    ListView	listView;

    /**
     * Read from the "bNetModel" extra and only used to set the switch's starting state; an
     * unchecked switch later means selfServer is true.
     */
    boolean isNetModel = false;

    /**
     * Shared with the adapter, so every change must be followed by notifyDataSetChanged; each
     * node's selected flag holds the user's single choice.
     */
    ArrayList<TreeNode> items = new ArrayList<TreeNode>();
    ItemListAdapter4 adapter = null;

    String initialUrl = "";
    String httpPlaceholder = "";
    String omsrvPlaceholder = "";
    /**
     * -1 means no type has been shown yet, so the first updateServerUi call saves the box text
     * into none of the three slots.
     */
    int lastServerType = -1;

    /**
     * Set in onCreate and cleared in onDestroy; showProgress does nothing while it is null.
     */
    static ModelNetListActivity instance = null;
    boolean isCreateModel = false;
    /**
     * Static so at most one dialog exists; showProgress creates one only when this is null, and
     * dismissProgress nulls it again.
     */
    static CommandProgressDialog progressDialog = null;

    public static void dismissProgress() {
        // Posted to the main thread, so it can be called from any thread; nulling the field lets
        // the next showProgress create a fresh dialog.
        ThreadUtil.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * These four fields are overwritten on every callback from the payload; modelBaseUrl is later
     * joined with a selected model name.
     */
    String[] modelNames;
    String modelBaseUrl;
    long[] modelSizes;
    int modelCount;

    /**
     * The values double as indices into serverTypeNames and as the position returned by the
     * single-choice list, so their order must match that array.
     */
    static final int VT_HTTP = 0;
    static final int VT_OMSRV = 1;
    static final int VT_TILESET = 2;

    String httpAddress = "";
    String omsrvAddress = "";
    String tilesetAddress = "";
    String tilesetFileName = "tileset.json";
    String defaultTilesetUrl = "https://www.abc.com/tileset.json";
    String[] serverTypeNames = {
            StringRes.translate("奥维Http服务器"),
            StringRes.translate("奥维企业服务器"),
            StringRes.translate("3DTiles服务器"),
    };
    int serverType = VT_OMSRV;

    final int itemViewType = 11;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.modelNetListLayout);
        // Must run before the URL handling below, because it fills initialUrl and isCreateModel.
        readIntentExtras();

        // Published before any request can be sent, since showProgress reads it.
        instance = this;

        listView		= (ListView)findViewById(ViewIds.itemList);
        titleBar		= new TitleBar(this);
        serverAddrLabel	= (TextView)findViewById(ViewIds.serverAddrLabel);
        serverTypeLabel	= (TextView)findViewById(ViewIds.serverTypeLabel);
        addressEdit		= (EditText)findViewById(ViewIds.addressEdit);
        cacheHintLabel	= (TextView)findViewById(ViewIds.cacheHintLabel);
        netCheckSwitch = findViewById(ViewIds.netCheckSwitch);
        searchButton	= (Button)findViewById(ViewIds.searchButton);
        serverTypeButton = (Button)findViewById(ViewIds.serverTypeButton);

        initTexts();

        listView.setOnItemClickListener(this);
        titleBar.setClickListeners(this, true);
        searchButton.setOnClickListener(this);
        serverTypeButton.setOnClickListener(this);

        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        if (initialUrl != null && !initialUrl.isEmpty()) {
            String urlText = "";
            if (initialUrl.endsWith(tilesetFileName) || initialUrl.contains(tilesetFileName)) {
                urlText = initialUrl;
                serverType = VT_TILESET;
            } else if (initialUrl.startsWith("http://") || initialUrl.startsWith("https://")
                    || initialUrl.startsWith("omsrv://")) {
                if (initialUrl.startsWith("omsrv://")) {
                    serverType = VT_OMSRV;
                } else {
                    serverType = VT_HTTP;
                }
                // The box shows the host-and-URL form returned by the native call, not the raw
                // initial URL.
                byte[] baHost = JNIOCommon.GetHostAndUrlFromFullUrl(DataUtils.utf8Bytes(initialUrl));
                urlText = DataUtils.bytesToString(baHost);
            }
            UiHelper.setTextIfChanged(addressEdit, urlText);
        }
        // Makes updateServerUi below treat the box text as belonging to the current type, so the
        // parsed box text, not initialUrl, ends up in that type's slot.
        lastServerType = serverType;
        if (serverType == VT_HTTP) {
            httpAddress = initialUrl;
        } else if (serverType == VT_OMSRV) {
            omsrvAddress = initialUrl;
        } else if (serverType == VT_TILESET) {
            tilesetAddress = initialUrl;
        }
        if (omsrvAddress != null && omsrvAddress.isEmpty() && JNIOmCompany.IsConnect()) {
            byte[] baHost = JNIOmCompany.GetHost();
            omsrvAddress = StringRes.format("omsrv://%s:%d", DataUtils.bytesToString(baHost), JNIOmCompany.GetSrvPort());
            if (isCreateModel && (initialUrl == null || initialUrl.isEmpty())) {
                UiHelper.setTextIfChanged(addressEdit, omsrvAddress);
            }
        }
        updateServerUi();

        addressEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME_NULL also covers the hardware Enter key; returning false leaves the editor's
                // default handling in place.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager   manager = ((InputMethodManager)  getSystemService(Activity.INPUT_METHOD_SERVICE));
                    manager.hideSoftInputFromWindow(ModelNetListActivity.this.getWindow().getDecorView().getWindowToken(), 0);

                    searchButton.performClick();
                }

                return false;
            }
        });

        // Subscribes to the list (24) and info (25) commands; the matching unsubscribe in
        // onDestroy must stay paired with these.
        OmCmdCallback.SetNoCmdCallback(24, true, this);
        OmCmdCallback.SetNoCmdCallback(25, true, this);

        netCheckSwitch.setCheck(isNetModel);
    }

    @Override
    protected void onDestroy()
    {
        // Unsubscribed before instance is cleared, so no late callback reaches a destroyed
        // activity.
        OmCmdCallback.SetNoCmdCallback(24, false, this);
        OmCmdCallback.SetNoCmdCallback(25, false, this);

        instance = null;
        super.onDestroy();
    }

    /**
     * The two placeholders are only stored here; updateServerUi chooses which one becomes the
     * hint.
     */
    void initTexts() {
        UiHelper.setTextIfChanged(titleBar.titleText, StringRes.translate("从网络加载模型"));
        UiHelper.setTextIfChanged(titleBar.rightButton, StringRes.translate("确定"));
        UiHelper.setTextIfChanged(searchButton, StringRes.translate("搜索"));
        UiHelper.setTextIfChanged(cacheHintLabel, StringRes.translate("缓存已浏览的模型数据到本地数据库"));
        UiHelper.setTextIfChanged(serverAddrLabel, StringRes.translate("服务器地址:"));
        UiHelper.setTextIfChanged(serverTypeLabel, StringRes.translate("服务器类型:"));
        httpPlaceholder = StringRes.translate("http://服务器:端口号");
        omsrvPlaceholder = StringRes.translate("omsrv://服务器:端口号");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative value means the helper handled the result, so nothing more is done.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        UiHelper.getResultExtras(resultCode, data);
    }

    @Override
    public void onClick(View view)
    {
        if ( view == titleBar.leftButton )
        {
            finish();
        }
        else if (view == titleBar.rightButton )
        {
            // Disabled at once to block a second submission. It is re-enabled when the "select an
            // item" box is acknowledged, or later by a command 24 or a failed command 25.
            UiHelper.setEnabledIfChanged(titleBar.rightButton, false);

            TreeNode node = TreeNode.findOnlyShown(items);
            if (null == node) {
                oFun.showMessageBoxWithButton(this, null, StringRes.translate("请选择一个条目"),
                    (DialogInterface dialog, int which) -> {
                        UiHelper.setEnabledIfChanged(titleBar.rightButton, true);
                    },
                    StringRes.translate("确定"));
                return;
            }
            // The switch's checked state is inverted: checked sends false.
            boolean selfServer = !netCheckSwitch.isChecked();
            // These stay disabled until a failed command 25 re-enables them; on success the
            // activity finishes instead.
            UiHelper.setEnabledIfChanged(listView, false);
            UiHelper.setEnabledIfChanged(searchButton, false);
            UiHelper.setEnabledIfChanged(serverTypeButton, false);
            JNIOMapSrv.GetModelInfo(DataUtils.utf8Bytes(modelBaseUrl + node.subtitle), selfServer);
            showProgress(StringRes.translate("正在获取模型数据"));
        }
        else if (view == searchButton)
        {
            AppUtil.hideSoftInput(this, addressEdit);
            String url = UiHelper.getEditTextText(addressEdit);
            // The lowercased, trimmed copy is only for validation; url keeps the user's spelling
            // and is what gets sent.
            String check = url.toLowerCase().trim();
            if (check.isEmpty()) {
                oFun.showMessageBox(this, null, StringRes.translate("服务器地址不能为空"));
                return;
            }
            if (serverType == VT_HTTP) {
                if (!check.contains("://")) {
                    url = "http://" + url;
                    UiHelper.setTextIfChanged(addressEdit, url);
                } else if (check.startsWith("omsrv://")) {
                    oFun.showMessageBox(this, null, StringRes.translate("Http服务器地址格式错误，仅支持 http://服务器:端口号 或 https://服务器:端口号"));
                    return;
                }
            } else if (serverType == VT_OMSRV) {
                if (!check.contains("://")) {
                    if (!check.startsWith("omsrv://")) {
                        url = "omsrv://" + url;
                        UiHelper.setTextIfChanged(addressEdit, url);
                    }
                } else if (check.startsWith("http://") || check.startsWith("https://")) {
                    oFun.showMessageBox(this, null, StringRes.translate("企业服务器地址格式错误，仅支持 omsrv://服务器:端口号"));
                    return;
                }
            } else if (serverType == VT_TILESET) {
                // The check is case-insensitive because it runs on the lowercased copy.
                if (!check.contains(tilesetFileName)) {
                    oFun.showMessageBox(this, null, StringRes.translate("3DTiles服务器地址格式错误，路径需包含'tileset.json'字符串"));
                    return;
                }
            }
            byte[] baAddress = DataUtils.utf8Bytes(url.isEmpty() ? httpPlaceholder : url);
            // Sent as UTF-8; the answer arrives later as command 24.
            JNIOMapSrv.GetModelList(baAddress);

            // Confirming is blocked while a search is pending; command 24 re-enables it.
            UiHelper.setEnabledIfChanged(titleBar.rightButton, false);
            showProgress(StringRes.translate("正在搜索模型列表"));
        }
        else if (view == serverTypeButton) {
            DialogInterface.OnClickListener cb = (DialogInterface dialog, int which) -> {
                // The chosen index is used directly as the VT_ constant, relying on the array
                // order.
                serverType = which;
                updateServerUi();
                dialog.dismiss();
            };
            oFun.showSingleChoiceList(this, serverTypeNames, StringRes.translate("服务器类型"), Gravity.CENTER,
                    serverType, cb, null);
        }
    }

    // Keeps the edited address for the previous server type and shows the one of the selected type
    private void updateServerUi() {
        // Read before the text is replaced below; lastServerType says which slot the edited text
        // belongs to.
        String current = UiHelper.getEditTextText(addressEdit);
        if (lastServerType == VT_HTTP) {
            httpAddress = current;
        } else if (lastServerType == VT_OMSRV) {
            omsrvAddress = current;
        } else if (lastServerType == VT_TILESET) {
            tilesetAddress = current;
        }
        String hint;
        String text;
        if (serverType == VT_HTTP) {
            hint = httpPlaceholder;
            text = httpAddress;
        } else if (serverType == VT_OMSRV) {
            hint = omsrvPlaceholder;
            text = omsrvAddress;
        } else {
            // Any type other than HTTP or omsrv is handled as tileset, with the sample tileset URL
            // as its hint.
            hint = defaultTilesetUrl;
            text = tilesetAddress;
        }
        UiHelper.setHintIfChanged(addressEdit, hint);
        UiHelper.setTextIfChanged(addressEdit, text);
        // Recorded so the next switch saves the box into this type's slot.
        lastServerType = serverType;
        UiHelper.setTextIfChanged(serverTypeButton, serverTypeNames[serverType]);
    }

    static void showProgress(String msg) {
        if (progressDialog == null && instance != null) {
            // Formats as "<msg>, <please wait> ..."; nothing is shown if a dialog already exists
            // or no instance is alive.
            String showMsg = StringRes.format("%s, %s ...", msg, StringRes.translate("请稍候"));
            progressDialog = oFun.createProgressDialog(instance, showMsg, null);
        }
    }

    @Override
    public void onStateChanged(int state, NativeHandle aux)
    {
        // Copied for every callback, whatever the command.
        modelNames = aux.stringValues;
        modelSizes = aux.longValues;
        int cmd = aux.state;
        // kind carries either the number of models or a negative error code.
        modelCount = aux.kind;
        modelBaseUrl = aux.label;

        if (cmd == 24) {
            if (modelCount < 0 )
            {
                if (modelCount == JNIODef.ERR_GET_MODEL_LIST_NET) {
                    String msg = StringRes.translate("获取模型列表失败！请检查服务器地址是否正确（非80、443端口需要写上端口号如 http://192.168.1.101:3333）");
                    // The hint text follows the currently selected server type, each variant
                    // naming the port that must be written out.
                    if (serverType == VT_OMSRV) {
                        msg = StringRes.translate("获取模型列表失败！请检查服务器地址是否正确（非1616端口需要写上端口号如 omsrv://192.168.1.101:3333）");
                    } else if (serverType == VT_TILESET) {
                        msg = StringRes.translate("获取模型列表失败！请检查服务器地址是否正确（路径需包含'tileset.json'字符串）");
                    }
                    oFun.showMessageBox(this, null, msg);
                } else if (modelCount == JNIODef.ERR_GET_MODEL_LIST_SERVICE)
                {
                    oFun.showMessageBox(this, null, StringRes.translate("此服务器未开启模型服务"));
                }
                else if (modelCount == JNIODef.ERR_GET_MODEL_LIST_IP)
                {
                    oFun.showMessageBox(this, null, StringRes.translate("您的IP未获得授权访问此服务器模型服务"));
                }
                else if (modelCount == JNIODef.ERR_GET_MODEL_LIST_USERMAC)
                {
                    oFun.showMessageBox(this, null, StringRes.translate("您的用户ID或机器未获得授权访问此服务器模型服务"));
                }
                else
                {
                    oFun.showMessageBox(this, null, StringRes.translate("未知错误"));
                }
            }
            else if (modelCount == 0)
            {
                oFun.showMessageBox(this, null, StringRes.translate("此服务器的模型目录没有可共享的模型"));
            }
            // Every list outcome ends here: the dialog closes, confirm is re-enabled and the list
            // is rebuilt. A negative or zero count leaves it empty.
            dismissProgress();
            UiHelper.setEnabledIfChanged(titleBar.rightButton, true);
            fillModelList();
        }
        else if (cmd == 25)
        {
            dismissProgress();

            // kind -1 marks failure; the controls disabled at the confirm step are re-enabled so
            // the user can try again.
            if ( aux.kind == -1 ) {
                UiHelper.setEnabledIfChanged(searchButton, true);
                UiHelper.setEnabledIfChanged(titleBar.rightButton, true);
                UiHelper.setEnabledIfChanged(listView, true);
                UiHelper.setEnabledIfChanged(serverTypeButton, true);

                oFun.showMessageBox(this, null, StringRes.translate("获取模型信息失败"));
                return;
            }
            Bundle extras = new Bundle();
            // Success returns an empty extras bundle and closes the activity.
            UiHelper.finishOkWithExtras(this, extras);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v,
                            int position, long subposition)
    {
        if ( parent == listView )
        {
            TreeNode node = items.get(position);
            if ( node == null ) return;
            StringRes.markUsed(node.code);
            // Single selection: every other node is cleared, then the clicked one toggles, so
            // clicking the selected entry again leaves nothing selected.
            for (TreeNode n : items)
            {
                if ( !node.equals(n)){
                    n.selected = false;
                }
            }
            node.selected = !node.selected;
            adapter.notifyDataSetChanged();
        }
    }

    void readIntentExtras(){
        // Without extras the field defaults stay: empty URL, switch off, not creating a model.
        Bundle extras = getIntent().getExtras();
        if ( extras == null )
            return;
        initialUrl = extras.getString(Set3dModelActivity.KEY_RELATE_PATH, "");
        isNetModel = extras.getBoolean("bNetModel", false);
        isCreateModel = extras.getBoolean("bCreateModel", false);
    }

    /**
     * Rebuilds the list from the last list callback; with no name or size array it just shows an
     * empty list.
     */
    public void fillModelList(){
        items.clear();
        if (modelNames == null || modelSizes == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // Walks modelCount entries, not the array lengths, so both arrays must hold at least that
        // many. A negative count adds nothing.
        for (int i = 0; i < modelCount; i++) {
            String subtitle = "";
            // Two display lines, name then size; for example, name "house" with a size value
            // passed through hfmtbytes.
            subtitle = StringRes.translate("模型名称") + ": " + modelNames[i];
            subtitle += "\n" + StringRes.translate("文件大小") + ": " + JNIOCommon.hfmtbytes(modelSizes[i]);
            TreeNode node = new TreeNode(subtitle, itemViewType);
            // style keeps the list position and subtitle the raw name used when the model is
            // requested; every node gets the same index value.
            node.style = i;
            node.subtitle = modelNames[i];
            node.index = 4096;
            items.add(node);
        }
        adapter.notifyDataSetChanged();
    }
}
