/*
 * Shows the state of the external language file for the saved language and reloads it on request.
 * onCreate resolves the language id, file name and config path, then builds the rows: a warning if
 * the file is missing, the file name, and usage notes. The right button checks the file again,
 * shows the native report in a confirm dialog and, on confirm, loads the language, redraws every
 * map, returns OK and refreshes the main activity's texts. Results for REQ_SELECT write the chosen
 * value back into a row.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class LangSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    TopBarViews views;
    ListView listView;
    ArrayList items = new ArrayList();
    ToggleListAdapter adapter = null;
    String cfgPath;
    int langId;
    final int REQ_SELECT = 11;

    final int REQ_OTHER = 12;

    String langFileName;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void bindTitles() {
        UiHelper.setTextIfChanged(this.views.titleText, LangUtil.translate("语言文件"));
        UiHelper.setTextIfChanged(this.views.rightButton, LangUtil.translate("重新载入"));
    }

    /**
     * Requires cfgPath and langFileName to be set first; onCreate assigns both before calling
     * this.
     */
    public void loadFileItems() {
        this.items.clear();

        String path = LangUtil.format("%s/%s", this.cfgPath, this.langFileName);
        int ret = JNIOCommon.hIsFileExist(path);

        // Any result other than 1 puts a "file missing" hint row at the top of the list.
        if(ret != 1) {
        	String hintText = LangUtil.translate("文件不存在");
            TreeNode hintNode = new TreeNode(hintText, -1);
            this.items.add(hintNode);
        }

        TreeNode fileNameNode = new TreeNode(LangUtil.translate("文件名"), 12);
        fileNameNode.index = 113;
        fileNameNode.value = this.langFileName;
        this.items.add(fileNameNode);

        String pathText = LangUtil.format("%s: %s", LangUtil.translate( "配置文件路径"), this.cfgPath);

        // The path text fills the [%1] placeholder in the translated sentence, and that sentence
        // becomes note 1 under the heading.
        String placeText = LangUtil.fillPlaceholders(LangUtil.translate("请将语言文件放在[%1]"), pathText);
        String noteText = LangUtil.format("%s\n1. %s\n2. %s", LangUtil.translate("注意事项"), placeText,
                LangUtil.translate( "若要导出语言文件进行翻译请使用PC版本"));

        TreeNode noteNode = new TreeNode(noteText, -1);
        this.items.add(noteNode);
        this.adapter.notifyDataSetChanged();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results that the shared handler does not consume, reported as a negative return,
        // reach the request-specific handling.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {

            BaseBundle extras = UiHelper.getResultExtras(resultCode, data);
            if(extras != null) {
                switch(requestCode) {
                    case REQ_SELECT:
                        int select = extras.getInt("nSelect");
                        // iData is used as an index into items. If the key is missing,
                        // Bundle.getInt gives 0 and the first row is updated.
                        int dataIndex = extras.getInt("iData");
                        TreeNode node = (TreeNode) items.get(dataIndex);
                        if (node != null) {
                            // Stores the chosen index and lets the node rebuild its value from it
                            // before the list redraws.
                            node.valueIndex = select;
                            node.syncValue();
                            adapter.notifyDataSetChanged();
                        }
                        break;
                    default:

                }
            }

        }
    }

    public void onClick(View view) {
        final TopBarViews bar = this.views;
        if(view == bar.leftButton) {
            this.finish();
            return;
        }

        if(view == bar.rightButton) {
            String path = LangUtil.format("%s/%s", this.cfgPath, this.langFileName);
            // The file is checked again on each tap, since it may have changed while the screen
            // was open.
            if(JNIOCommon.hIsFileExist(path) != 1) {
                oFun.showTip(this, LangUtil.translate("文件不存在"));
                return;
            }

            String report = JNIOCommon.GetMultiLangReportTxt(this.langId);
            if(report == null) {
                oFun.showTip(this, LangUtil.translate("未知错误"));
                return;
            }

            LangSetActivity act = this;
            // Nothing is loaded unless the user confirms. The order then is: load the file, redraw
            // the maps, finish with an OK result, and refresh the main texts.
            oFun.showConfirm(this, (String)null, report, (dialog, which) -> {
                JNIOMapSrv.LoadExtLang(langId);
                JNIOmClient.RedrawAllMap();
                UiHelper.finishWithOkExtras(act, null);
                AppUtils.mainActivity.refreshTexts();
            });
            
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityLangSet);
        this.listView = (ListView) this.findViewById(ViewIds.listContent);
        this.views = new TopBarViews(this);

        this.bindTitles();
        this.listView.setOnItemClickListener(this);
        this.views.setClickListeners(this, true);
        this.adapter = new ToggleListAdapter(this, this.items);
        this.listView.setAdapter(this.adapter);
        // The language comes from the saved setting, not from an intent extra.
        this.langId = LangUtil.getSavedLanguage(AppUtils.mainActivity);
        byte[] langBytes = JNIOCommon.GetLanguageUtf8(this.langId);
        String langName = DataUtils.bytesToString(langBytes);
        // The custom language id shows a translated custom label instead of the native name.
        if (this.langId == ErrorCodes.customLangId) {
            langName = LangUtil.translate( "自定义");
        }

        // Produces "<translated heading>[<language name>]" and overwrites the plain title that
        // bindTitles set.
        langName = LangUtil.format("%s[%s]",LangUtil.translate("语言文件"), langName);
        UiHelper.setTextIfChanged(this.views.titleText, langName);
        this.langFileName = JNIOCommon.GetMultiLangFileName(this.langId);
        this.cfgPath = JNIOMapSrv.GetCfgPath();

        this.loadFileItems();


    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
    }

}
