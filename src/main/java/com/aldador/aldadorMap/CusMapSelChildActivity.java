/*
 * Shows the maps inside one custom-map group chosen in CusMapSelActivity. It marks the current map
 * and switches to a tapped map when the database engine is SQLite. The group is identified by two
 * extras, which are passed back to GetCustomMapCfgTmpChildList to fetch the children. Close
 * finishes with an OK result, and back just finishes.
 */
package com.aldador.aldadorMap;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CusMapSelChildActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView listView;
    int mapId;
    int dbEngineType;
    String title;
    ArrayList items = new ArrayList();
    OptionListAdapter adapter = null;
    long parentId;
    int tmplCount;

    /**
     * Same value as ITEM_SQLITE in the parent screen; here it is the only row code.
     */
    final int ITEM_MAP = 12;

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == closeButton) {
            UiHelper.finishWithOkExtras(this, null);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceIds3.resLh1);

        Bundle bundle = getIntent().getExtras();
        // With no extras, onCreate stops after setting the layout, so no views, listeners or
        // adapter are bound.
        if (bundle == null) {
            return;
        }
        // The keys and meanings match what CusMapSelActivity writes for group rows: lpTmpChild as
        // the long and nTmpChild as the int.
        parentId = bundle.getLong("lVaue_data1");
        tmplCount = bundle.getInt("iVaue_data1");
        title = bundle.getString("strTitle");

        titleView = (TextView) findViewById(ViewIds.titleText);
        backButton = (Button) findViewById(ViewIds.backButton);
        closeButton = (Button) findViewById(ViewIds.closeButton);
        listView = (ListView) findViewById(ViewIds.listView);
        applyLabels();

        UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        adapter = new OptionListAdapter(this, items);
        listView.setAdapter(adapter);

        // Captured once; used only to mark which row is the active map.
        mapId = ActivityHolder.mainActivity.getMapType();
        dbEngineType = JNIOMapSrv.GetMapDbEngineType();
        reloadChildMaps();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent == listView) {
            final TreeNode item = (TreeNode) items.get(position);
            if (item != null) {
                final int code = item.code;
                LangUtil.discard(code);
                if (code == ITEM_MAP) {
                    // Rows are hidden unless the engine is SQLite, and the same check guards the
                    // switch here.
                    if (dbEngineType == JNIODef.DB_ENGINE_TYPE_SQLITE()) {
                        ActivityHolder.mainActivity.switchMapType(item.sortOrder);
                        UiHelper.finishWithOkExtras(this, null);
                    }
                }
            }
        }
    }

    public void reloadChildMaps() {
        items.clear();
        // This is the same query the parent uses to mark the group as selected, so that group's
        // highlighted map shows up in this list.
        VcCustomMap[] list = JNIOMapSrv.GetCustomMapCfgTmpChildList(parentId, tmplCount);
        TreeNode item;
        if (list != null) {
            for (VcCustomMap map : list) {
                item = new TreeNode(DataUtils.bytesToString(map.strName), ITEM_MAP);
                item.index = 1;
                item.sortOrder = map.idMap;
                if (map.idMap == mapId) {
                    item.selected = true;
                }
                // Rows stay in the list but are hidden for non-SQLite engines.
                item.visible = dbEngineType == JNIODef.DB_ENGINE_TYPE_SQLITE();
                items.add(item);
            }
        }
        adapter.notifyDataSetChanged();
    }

    void applyLabels() {
        // The title is the group name passed in the extras, not a translated label.
        UiHelper.setTextIfChanged(titleView, title);
        UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
    }
}
