/*
 * Shows the directions of one map object as a collapsible three-level list and can send them as a
 * text message. onCreate requires a nonzero object id in the intent, builds the list adapter with
 * two level icons, and fills it through refresh, which expands every node. loadRouteItems and
 * buildRouteText walk the same native data in the same order: a title, its sections, then each
 * section's lines. Once the object is found, both call UnLockObj on every path before returning.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class MapRouteDetailActivity extends ImmersiveBaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    TextView titleView;
    Button sendButton;
    Button closeButton;
    ListView routeList = null;

    public final int sentinelId = -100000;
    public int selectedId = sentinelId;
    /**
     * Id of the map object whose route is shown; 0 closes the screen.
     */
    int objId = 0;
    ArrayList routeItems = new ArrayList();
    LevelListAdapter routeAdapter = null;

    Bitmap[] iconBitmaps = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishing before setContentView means no views are built when the id is missing.
        if (!readBundleData()) {
            this.finish();
            return;
        }
        setContentView(LayoutIds.mapRouteDetail);

        assignViews();
        applyClickListeners();
        setLabels();

        initList();

        refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    /**
     * Returns false, which closes the screen, when there are no extras or idObj is 0.
     */
    boolean readBundleData() {
        Bundle bundle = this.getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }

        this.objId = bundle.getInt("idObj");
        if (this.objId == 0) {
            AppLog.logDetail(this, "InitBundleData idObj == 0");
            return false;
        }

        return true;
    }

    void setLabels() {
        UiHelper.setTextIfChanged(this.titleView, LangUtil.translate("路线详情"));
        UiHelper.setTextIfChanged(this.sendButton, LangUtil.translate("发送"));
    }

    private void assignViews() {
        this.titleView = (TextView) findViewById(ViewIds.titleText);
        this.sendButton = (Button) findViewById(ViewIds.titleRightButton);
        this.closeButton = (Button) findViewById(ViewIds.titleLeftButton);
        this.routeList = (ListView) findViewById(ViewIds.listView);
    }

    private void applyClickListeners() {
        UiHelper.setVisibilityIfChanged(this.sendButton, View.VISIBLE);
        this.closeButton.setOnClickListener(this);
        this.sendButton.setOnClickListener(this);
    }

    private void initList() {
        // Index 0 is decoded from levelIconExpanded and index 1 from levelIconCollapsed, in the
        // order LevelListAdapter receives them.
        this.iconBitmaps = new Bitmap[2];
        this.iconBitmaps[0] = BitmapFactory.decodeResource(this.getResources(), DrawableRes.levelIconExpanded);
        this.iconBitmaps[1] = BitmapFactory.decodeResource(this.getResources(), DrawableRes.levelIconCollapsed);

        this.routeAdapter = new LevelListAdapter(this, this.routeItems, iconBitmaps);
        this.routeList.setAdapter(this.routeAdapter);
        this.routeList.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        View v = arg0;

        // The route text goes into the sms_body extra of an smsto: intent with no recipient. Any
        // exception, such as no app accepting the intent, shows a message instead.
        if (v == this.sendButton) {
            try {
                String shortMsg = buildRouteText(this.objId);
                Uri smsToUri = Uri.parse("smsto:");
                Intent itSend = new Intent(Intent.ACTION_SENDTO, smsToUri);
                itSend.putExtra("sms_body", shortMsg);
                startActivity(itSend);
            } catch (Exception e) {
                oFun.showMessage(this, LangUtil.translate("当前设备不支持发送短信"));
            }
        } else if (v == this.closeButton) {
            this.finish();
            return;
        }
    }

    /**
     * Rebuilds the tree from scratch each time, then expands all nodes so the full route shows
     * before the adapter redraws.
     */
    public void reloadRoute() {
        this.routeItems.clear();
        loadRouteItems(this.objId, false);
        TreeNode.expandAllNodes(this.routeItems);
        this.routeAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the node at the tapped position; the adapter must be notified before the change
        // shows.
        TreeNode.toggleAt(this.routeItems, position, 3);
        this.routeAdapter.notifyDataSetChanged();
    }

    public void refresh() {
        reloadRoute();
    }

    /**
     * Returns without adding anything when the object is missing, has no buffer, or is not of type
     * 11. The ray array is reused as an out value: the title call writes the section count, and
     * each section call writes that section's line count.
     */
    public void loadRouteItems(int objId, boolean showSubSegDistance) {
        VcObjItem item = JNIOMapSrv.GetObjItemFromTree(objId, true);
        if (item == null)
            return;
        if (item.lpObjBuf == 0 || item.iType != 11) {
            JNIOMapSrv.UnLockObj(true);
            return;
        }

        int[] ray = new int[1];
        byte[] dirTitleBuf = JNIOMapLib.GetMapDirectionsTitle(item.lpObjBuf, ray);
        if (dirTitleBuf != null) {
            int dirCount = ray[0];
            // A negative section count adds nothing, not even the title.
            if (dirCount < 0) {
                JNIOMapSrv.UnLockObj(true);
                return;
            }

            TreeNode titleNode = new TreeNode(DataUtils.bytesToString(dirTitleBuf));
            this.routeItems.add(titleNode);

            for (int i = 0; i < dirCount; i++) {
                byte[] subTitleBuf = JNIOMapLib.GetMapDirectionsTitleS(item.lpObjBuf, i, ray);
                // An empty section title stops the walk over all later sections, while an empty
                // line below only skips that line.
                if (subTitleBuf == null || subTitleBuf.length == 0)
                    break;
                int directionsCount = ray[0];
                TreeNode subTitleNode = new TreeNode(DataUtils.bytesToString(subTitleBuf));
                titleNode.addChild(subTitleNode);

                for (int j = 0; j < directionsCount; j++) {
                    byte[] subsubTitleBuf = JNIOMapLib.GetMapDirectionsTitleSS(item.lpObjBuf, i, j, ray);
                    if (subsubTitleBuf == null || subsubTitleBuf.length == 0)
                        continue;
                    TreeNode subsubTitleNode = new TreeNode(DataUtils.bytesToString(subsubTitleBuf));

                    subTitleNode.addChild(subsubTitleNode);
                }
            }
        }

        JNIOMapSrv.UnLockObj(true);
    }

    /**
     * Produces the same tree as text: the title first, then each section on a new line after one
     * tab and each line after two tabs. For example: Title, newline, tab, Section, newline, two
     * tabs, Step. An empty string comes back when the object is missing or unsuitable, or when its
     * section count is negative.
     */
    public String buildRouteText(int objId) {
        StringBuilder sb = new StringBuilder();

        VcObjItem item = JNIOMapSrv.GetObjItemFromTree(objId, true);
        if (item == null)
            return sb.toString();
        if (item.lpObjBuf == 0 || item.iType != 11) {
            JNIOMapSrv.UnLockObj(true);
            return sb.toString();
        }

        int[] ray = new int[1];
        byte[] dirTitleBuf = JNIOMapLib.GetMapDirectionsTitle(item.lpObjBuf, ray);
        if (dirTitleBuf != null) {
            int dirCount = ray[0];
            if (dirCount < 0) {
                JNIOMapSrv.UnLockObj(true);
                return sb.toString();
            }

            sb.append(DataUtils.bytesToString(dirTitleBuf));

            for (int i = 0; i < dirCount; i++) {
                byte[] subTitleBuf = JNIOMapLib.GetMapDirectionsTitleS(item.lpObjBuf, i, ray);
                if (subTitleBuf == null || subTitleBuf.length == 0)
                    break;
                int directionsCount = ray[0];
                sb.append("\n\t");
                sb.append(DataUtils.bytesToString(subTitleBuf));

                for (int j = 0; j < directionsCount; j++) {
                    byte[] subsubTitleBuf = JNIOMapLib.GetMapDirectionsTitleSS(item.lpObjBuf, i, j, ray);
                    if (subsubTitleBuf == null || subsubTitleBuf.length == 0)
                        continue;
                    sb.append("\n\t\t");
                    sb.append(DataUtils.bytesToString(subsubTitleBuf));
                }
            }
        }

        JNIOMapSrv.UnLockObj(true);

        return sb.toString();
    }
}
