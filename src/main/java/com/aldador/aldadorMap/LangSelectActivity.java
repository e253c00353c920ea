/*
 * Shows a checkable list of display languages and applies the one the user taps. Row 0 is the
 * follow-system option, and rows 1 up to IntlMax-1 come from native language names, so a row's
 * position equals its language index. The saved language's row is checked. Tapping an unchecked
 * row saves that language through LangUtil on the main activity, refreshes its texts and closes
 * the screen. The back button and back key close the screen without changing anything.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class LangSelectActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    TextView titleView;
    Button backButton;
    ListView langListView;

    ArrayList langItems = new ArrayList();
    CheckableListAdapter adapter = null;
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    void showTitle() {
        String title = LangUtil.translate("显示语言");
        UiHelper.setTextIfChanged(this.titleView, title);
    }

    public void closeScreen() {
        this.finish();
    }

    public void loadLanguages() {
        ArrayList<TreeNode> items = this.langItems;

        // 0 means follow the system; any other value indexes the native language table.
        int selectedLang = LangUtil.getSavedLanguage(AppUtils.mainActivity);// 获取当前语言设置

        // The list is cleared first so that reloading does not duplicate rows.
        items.clear();

        TreeNode systemLang = new TreeNode( LangUtil.translate( "与系统语言一致"), 0);

        items.add(systemLang);
        if(selectedLang == 0){
            systemLang.checked = true;
        }

        int langCount = JNIODef.IntlMax();

        // Starts at 1 because index 0 is the system entry added above; with IntlMax of 3 the rows
        // are system, language 1, language 2.
        for(int i = 1; i < langCount; ++i) {
            byte[] langBytes = JNIOCommon.GetLanguageUtf8(i);
            String langName = DataUtils.bytesToString(langBytes);
            TreeNode langNode = new TreeNode(langName, i);
            items.add(langNode);
            if(selectedLang == i){
                langNode.checked = true;
            }

        }

        // The adapter must already exist here; onCreate creates it before calling this method.
        this.adapter.notifyDataSetChanged();

    }


    public void onClick(View view) {
     if(view == backButton) {
            this.closeScreen();
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(LayoutIds.activityLangSelect);

        this.titleView = (TextView)this.findViewById(ViewIds.textTitleBar);

        this.backButton = (Button)this.findViewById(ViewIds.btnBack);

        this.langListView = (ListView)this.findViewById(ViewIds.listContent);

        this.showTitle();

        this.backButton.setOnClickListener(this);

        this.langListView.setOnItemClickListener(this);

        // The adapter wraps langItems itself, so rows added later in loadLanguages appear after
        // notifyDataSetChanged.
        this.adapter = new CheckableListAdapter(this, this.langItems, AppUtils.iconBitmaps);

        this.langListView.setAdapter(this.adapter);

        this.adapter.checkable = true;

        this.adapter.maxLevel = -1;

        this.loadLanguages();
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if(parent == this.langListView) {
            TreeNode node = (TreeNode)this.langItems.get(position);
            // Tapping the row that is already checked does nothing and keeps the screen open.
            if(!node.checked) {
                int langCount = JNIODef.IntlMax();
                if(position >= 0 && position < langCount) {
                    aldadorMapActivity mainActivity = AppUtils.mainActivity;
                    // Without a main activity no language is saved, yet the screen still closes.
                    if(mainActivity != null) {
                    	LangUtil.setLanguage(mainActivity, position);
                        AppUtils.mainActivity.refreshTexts();
                    }

                    this.finish();
                }
            }
        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here, so it only closes this screen.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.closeScreen();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
