/*
 * Shows a selectable list of custom maps and keeps fast scrolling on only while the list is being
 * scrolled. onCreate builds the list through reloadMapList and registers for native command group
 * 256 before sending command 255. When onResult receives group 256 with subKind 0, it stores the
 * template data and rebuilds the list so the template row can appear. Row clicks are routed by
 * each TreeNode's code: the manage and template rows open other screens, whose results trigger
 * another reload. Group rows open a child screen, and a direct map row switches the main
 * activity's map type.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.Timer2;

import java.util.ArrayList;

public class CusMapSelActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, Timer2.TimerListener, ResultCallback {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView listView;
    int mapId;
    int dbEngineType;
    /**
     * Shared with the adapter. reloadMapList clears and refills this same list and then calls
     * notifyDataSetChanged, so the adapter never has to be replaced.
     */
    ArrayList items = new ArrayList();
    LocationListAdapter adapter = null;
    /**
     * Starts false, so the template row stays hidden until onResult reports a template count above
     * zero.
     */
    boolean hasTemplate = false;
    /**
     * Scroll and tick counters used together: onScroll increments scrollCount, going idle copies
     * it into lastScrollCount, and onTick compares the two.
     */
    boolean scrollIdle = false;
    int scrollCount = 0;
    int lastScrollCount = 0;
    int timerTicks = 0;
    Timer2 timer = new Timer2(this);

    /**
     * Each value serves both as a TreeNode row code and as the request code for the screen that
     * row launches, so onActivityResult can test requestCode against the same constants.
     */
    final int ITEM_MANAGE = 10;
    final int ITEM_CHILD = 11;
    final int ITEM_SQLITE = 12;
    final int ITEM_TEMPLATE = 13;

    public void finishActivity() {
        UiHelper.finishCancelled(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-negative return from the shared helper means the result needs no further handling
        // here.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        // The manage and template screens can change the set of custom maps, so the list is
        // rebuilt after either one returns.
        if (requestCode == ITEM_MANAGE || requestCode == ITEM_TEMPLATE) {
            reloadMapList();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finishActivity();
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

        titleView = (TextView) findViewById(ViewIds.titleText);
        backButton = (Button) findViewById(ViewIds.backButton);
        closeButton = (Button) findViewById(ViewIds.closeButton);
        listView = (ListView) findViewById(ViewIds.listView);
        applyLabels();

        UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                case SCROLL_STATE_IDLE:
                    scrollIdle = true;
                    lastScrollCount = scrollCount;
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:
                case SCROLL_STATE_FLING:
                    scrollIdle = false;
                    // Fast scroll is switched on only once the user touches or flings the list;
                    // onTick switches it off again after scrolling stops.
                    if (!listView.isFastScrollEnabled())
                        listView.setFastScrollEnabled(true);
                    break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                scrollCount++;
            }
        });

        adapter = new LocationListAdapter(this, items);
        listView.setAdapter(adapter);

        mapId = ActivityHolder.mainActivity.getMapType();
        dbEngineType = JNIOMapSrv.GetMapDbEngineType();

        // The callback is registered before command 255 is sent, so its reply can reach onResult;
        // onDestroy removes the same registration.
        OmCmdCallback.SetCmdCallback(256, true, 0, this);
        JNIOmClient.SendCmd(255);

        reloadMapList();

        // Drives onTick, which only acts on every tenth tick.
        timer.start(100L, 100L);

        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                finishActivity();
            }
        });

    }

    @Override
    protected void onDestroy() {
        timer.stop();
        OmCmdCallback.SetCmdCallback(256, false, 0, this);
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent == listView) {
            // Rows are read by adapter position, so the order built in reloadMapList decides which
            // TreeNode a click reaches.
            final TreeNode item = (TreeNode) items.get(position);
            if (item != null) {
                final int code = item.code;
                LangUtil.discard(code);
                if (code == ITEM_MANAGE) {
                    CusMapMgrActivity.launch(this, ITEM_MANAGE);
                } else if (code == ITEM_CHILD) {
                    Bundle bundle = new Bundle();
                    // The group's stored child pointer and child count, saved by reloadMapList in
                    // lastTime and sortOrder, are forwarded so the child screen can list that
                    // group's maps.
                    bundle.putLong("lVaue_data1", item.lastTime);
                    bundle.putInt("iVaue_data1", item.sortOrder);
                    bundle.putString("strTitle", item.title);
                    UiHelper.startActivityForResultWithExtras(this, CusMapSelChildActivity.class, ITEM_CHILD, bundle);
                } else if (code == ITEM_SQLITE) {
                    // These rows are still built under other engines but marked invisible, and
                    // this check also blocks a click from switching maps.
                    if (dbEngineType == JNIODef.DB_ENGINE_TYPE_SQLITE()) {
                        // sortOrder holds the map's idMap for these rows.
                        ActivityHolder.mainActivity.switchMapType(item.sortOrder);
                        UiHelper.finishWithOkExtras(this, null);
                    }
                } else if (code == ITEM_TEMPLATE) {
                    UiHelper.startActivityForResultWithExtras(this, AddCusMapByTemplateActivity.class, ITEM_TEMPLATE, null);
                }
            }
        }
    }

    public void reloadMapList() {
        items.clear();
        TreeNode item = new TreeNode(LangUtil.translate("自定义地图管理"), ITEM_MANAGE);
        item.index = 2;
        items.add(item);
        if (hasTemplate) {
            item = new TreeNode(LangUtil.translate("添加知名卫星图"), ITEM_TEMPLATE);
            item.index = 2;
            items.add(item);
        }
        // An empty separator row. Its code of -1 matches no branch in onItemClick, so clicking it
        // does nothing.
        items.add(new TreeNode("", -1));

        VcCustomMap[] list = JNIOMapSrv.MakeCustomMapGroup();
        if (list != null) {
            TreeNode item2;
            for (VcCustomMap data : list) {
                // An idMap of 0 marks a group of child maps rather than a single map. For a group
                // row, the native child list is scanned so the row shows as selected when any
                // child's idMap equals the current mapId.
                if (data.idMap == 0) {
                    item2 = new TreeNode(DataUtils.bytesToString(data.strName), ITEM_CHILD);
                    item2.index = 2;
                    item2.lastTime = data.lpTmpChild;
                    item2.sortOrder = data.nTmpChild;
                    VcCustomMap[] childMaps = JNIOMapSrv.GetCustomMapCfgTmpChildList(item2.lastTime,
                            item2.sortOrder);
                    item2.selected = false;
                    if (childMaps != null) {
                        for (VcCustomMap map : childMaps) {
                            if (map.idMap == mapId) {
                                item2.selected = true;
                                break;
                            }
                        }
                    }
                } else {
                    // Any nonzero idMap is a single map row, selected only when its idMap equals
                    // mapId.
                    item2 = new TreeNode(DataUtils.bytesToString(data.strName), ITEM_SQLITE);
                    item2.index = 1;
                    item2.sortOrder = data.idMap;
                    item2.description = "ID_ITEM_MAP_SEL";
                    if (data.idMap == mapId) {
                        item2.selected = true;
                    }
                    item2.visible = dbEngineType == JNIODef.DB_ENGINE_TYPE_SQLITE();
                }
                items.add(item2);
            }
        }
        adapter.notifyDataSetChanged();
    }

    // 加载完成
    @Override
    public void onResult(NativeHandle pNotify) {
        final int subKind = pNotify.subKind;
        final int group = pNotify.group;
        int param1 = pNotify.slotCount;
        long param2 = pNotify.nativePtr;

        // Only this group and subKind are handled. slotCount is passed as the count alongside the
        // native pointer, and a count of zero leaves hasTemplate false.
        if (group == 256 && subKind == 0) {
            JNIODeco.SetCusMapTemplateXml(param2, param1);
            hasTemplate = param1 > 0;
            reloadMapList();
        }
    }

    @Override
    public void onTick(Timer2 timer2) {
        timerTicks++;

        // lastScrollCount is only updated when the list goes idle. If scrollCount still matches it
        // on a tenth tick, no onScroll arrived since then, and the fast scroll thumb is removed.
        if (scrollIdle) {
            // 每一秒判断是否需要禁用滚动条
            if (timerTicks % 10 == 0) {
                if (scrollCount == lastScrollCount) // 没有滚动
                {
                    if (listView.isFastScrollEnabled()) {
                        listView.setFastScrollEnabled(false);
                    }
                }
            }
        }
    }

    void applyLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("自定义地图"));
        UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
    }
}
