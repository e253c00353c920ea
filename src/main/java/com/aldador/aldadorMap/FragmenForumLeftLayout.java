/*
 * Fragment form of the forum board tree, found by FragmentForumActivity in its left pane. It
 * builds the same expandable list as ForumActivity but finds parents through a map keyed by id
 * instead of a backward scan. It exposes treeItems and adapter publicly so the host activity can
 * read and toggle them. onCreateView inflates and wires the layout, registers for command callback
 * 102 and loads the tree with a refresh request. Each callback reloads from the database and then,
 * unless the launching intent carries both bbsTitle and bbsTree, clicks the first row through the
 * activity's static forumList.
 */
package com.aldador.aldadorMap;

import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FragmenForumLeftLayout extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, ResultCallback {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView forumList;
    LinearLayout listContainer;
    Button pointsButton;
    Button clearCacheButton;
    /**
     * Read and toggled by FragmentForumActivity.onItemClick, so its order must stay the same as
     * the adapter's rows.
     */
    public ArrayList treeItems=new ArrayList();
    public LeftTreeAdapter adapter=null;

    void initTexts() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("社区"));
        UiHelper.setTextIfChanged(pointsButton, LangUtil.translate("我的积分"));
        UiHelper.setTextIfChanged(clearCacheButton, LangUtil.translate("清空缓冲"));
    }

    /**
     * Same flow as ForumActivity.loadForumTree: reads the database snapshot, optionally sends
     * SendGetBbsTree with the node id written to iNodeID[0], rebuilds treeItems and notifies the
     * adapter. A null snapshot gives an empty list.
     */
    public void loadForumTree(boolean refresh) {
        treeItems.clear();
        int[] iNodeID=new int[1];
        BbsTree[] aBbsTree=JNIOMapLib.DbGetBbsTree(iNodeID);
        int i;
        int len=aBbsTree!=null?aBbsTree.length:0;
        if(refresh)
            JNIOmClient.SendGetBbsTree(iNodeID[0]);
        TreeNode parentNode=null;
        // Filled as the loop runs, so a lookup only finds entries earlier in the array; a child
        // listed before its parent is not linked to it.
        HashMap<Long, TreeNode> nodesById=new HashMap<Long, TreeNode>();
        for (i=0;i<len ;i++ ) {
            TreeNode node=new TreeNode(aBbsTree[i]);
            // The pid is widened to a long to match the map keys. A pid of 0 matches only if some
            // earlier entry had id 0.
            TreeNode realParent=nodesById.get((long)aBbsTree[i].pid);
            // With no match, parentNode keeps whatever value it had, so the node may attach to the
            // last parent seen.
            if (realParent!=null) {
                parentNode=realParent;
            }
            // Stored after the lookup, so an entry whose pid equals its own id cannot become its
            // own parent; a repeated id replaces the earlier map entry.
            nodesById.put((long)aBbsTree[i].id, node);
            // pid 0 entries, or those before any parent exists, are top level. The rest attach to
            // the earlier node whose id matches their pid, else to the last parent seen.
            if (aBbsTree[i].pid!=0&&parentNode!=null) {
                parentNode.addChild(node);
            } else {
                treeItems.add(node);
            }
            // Example: (id 5, pid 0) followed by (id 7, pid 5) makes 5 the parent of 7 and of any
            // following entries with pid 5.
            if(i<(len-1)&&aBbsTree[i+1].pid==aBbsTree[i].id) {
                parentNode=node;
            }
        }
        TreeNode.expandAll(treeItems);
        adapter.notifyDataSetChanged();
    }
    @Override
    public void onClick(View v) {
        if (v==backButton) {
            // Back closes the whole host activity, not just this fragment.
            getActivity().finish();
            return;
        }
        if (v==pointsButton) {
            // When checkLogin returns false nothing more happens.
            if (oFun.checkLogin(getActivity(),null, null)) {
                Intent intent=new Intent(getActivity(), UserBbsInfoActivity.class);
                Bundle b=new Bundle();
                b.putLong("lVaue_idUser", JNIOmClient.GetUserInfo(false).id);
                intent.putExtras(b);
                startActivity(intent);
            }
            return;
        }
        if (v==clearCacheButton) {
            // The cache is cleared only if the dialog calls this listener; the tree is not
            // reloaded afterwards.
            DialogInterface.OnClickListener listener = (dialog, which) -> JNIOMapLib.DbCleanBbsCache();
            oFun.showConfirmDialog(getActivity(), LangUtil.translate("清空缓冲"), LangUtil.translate("社区缓冲采用了增量下载技术，每次只下载有更新的帖子以提高下载速度。您可以每隔一段时间清空缓冲以减少磁盘占用空间\n\n是否要现在清除社区缓冲？"), listener);
            return;
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated before the readiness check; if the app is not ready, null is
        // returned and no field, listener or callback is set up.
        View view=inflater.inflate(ResourceIds3.layoutForum, container, false);

        if (!ActivityHolder.checkAppReady(getActivity())) {
            return null;
        }

        AppSettings.pageMode=0;

        titleView=(TextView) view.findViewById(ViewIds.textViewTitle);
        backButton=(Button) view.findViewById(ViewIds.btnBack);
        closeButton=(Button) view.findViewById(ViewIds.btnClose);
        forumList=(ListView) view.findViewById(ViewIds.listViewForum);
        listContainer=(LinearLayout) view.findViewById(ViewIds.layoutContainer);
        pointsButton=(Button) view.findViewById(ViewIds.btnPoints);
        clearCacheButton=(Button) view.findViewById(ViewIds.btnClearCache);

        initTexts();
        // The close button gets neither a listener nor a translated text here, unlike in
        // ForumActivity.
        backButton.setOnClickListener(this);
        forumList.setOnItemClickListener(this);
        UiHelper.setVisibilityIfChanged(clearCacheButton, View.VISIBLE);
        pointsButton.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);
        // The adapter holds the same treeItems object, so the host activity's toggles on that list
        // show up after notifyDataSetChanged.
        adapter=new LeftTreeAdapter(getActivity(), ResourceIds3.layoutForumItem, treeItems, ActivityHolder.iconBitmaps);
        forumList.setAdapter(adapter);
        forumList.setOnItemClickListener(this);

        // Registered before the refresh request is sent, so a reply handled through this callback
        // can reach onResult.
        OmCmdCallback.SetCmdCallback(102, true, 0, this);
        loadForumTree(true);
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters with the same id and listener used in onCreateView.
        OmCmdCallback.SetCmdCallback(102, false, 0, this);
        super.onDestroy();
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent==forumList) {
            // Positions match treeItems because the adapter is backed by that list.
            TreeNode node=(TreeNode) treeItems.get(position);
            if(node.hasChildren()){
                TreeNode.toggleAt(treeItems, position, 3);
                adapter.notifyDataSetChanged();
            } else {
                BbsTree tree=(BbsTree)node.userData;
                // A leaf with id 0 or less is ignored.
                if(tree.id>0) {
                    Bundle b=new Bundle();
                    b.putSerializable("bbsTree", tree);
                    UiHelper.startActivityForDefaultResult(getActivity(), BbsTitleActivity.class, b);
                }
            }
        }
    }
    @Override
    public void onResult(NativeHandle result) {
        // The result argument is not read; the tree is reloaded from the database.
        loadForumTree(false);

        //默认加载首个模块
        Bundle b=getActivity().getIntent().getExtras();
        // If the launching intent carries both extras, the first row is not clicked.
        if(b!=null && b.getSerializable("bbsTitle") != null && b.getSerializable("bbsTree") != null){
            return;
        }
        // FragmentForumActivity.onItemClick removes bbsTree from the intent on each leaf click, so
        // after that, later callbacks no longer stop at the check above. getChildAt(0) is the
        // first laid-out row view, and the click goes to whatever listener forumList holds.
        ListView list=FragmentForumActivity.forumList;
        list.performItemClick(list.getChildAt(0), 0, FragmentForumActivity.forumList.getItemIdAtPosition(0));
    }
    /**
     * Same row rendering as ForumTreeAdapter: indent by level, title, and an arrow bitmap taken
     * from index 0 or 1.
     */
    class LeftTreeAdapter extends ArrayAdapter {
        LayoutInflater inflater;
        int layoutId;
        List items;
        Bitmap[] icons;
        public LeftTreeAdapter(Context context, int textViewResourceId, List objects, Bitmap[] iconObjects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
            layoutId = textViewResourceId;
            items = objects;
            icons = iconObjects;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                convertView=inflater.inflate(layoutId, null);
            }
            LinearLayout indentLayout=(LinearLayout)convertView.findViewById(ViewIds.layoutIndent);
            TextView textView=(TextView)convertView.findViewById(ViewIds.textViewItem);
            ImageView arrowImageView=(ImageView)convertView.findViewById(ViewIds.imageViewArrow);
            ImageView iconImageView=(ImageView)convertView.findViewById(ViewIds.imageViewIcon);

            TreeNode node=(TreeNode) items.get(position);
            int layer=node.getLevel();
            LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int indentPixel=30;
            // 30 pixels per level: a level 1 node gets a 30 pixel left margin.
            llp.setMargins(indentPixel*layer, 0, 0, 0);
            indentLayout.setLayoutParams(llp);

            BbsTree tree=(BbsTree)node.userData;
            UiHelper.setTextIfChanged(textView, DataUtils.bytesToString(tree.strTitle));
            if(node.hasChildren()) {
                if(node.isExpanded())
                    arrowImageView.setImageBitmap(icons[1]);
                else
                    arrowImageView.setImageBitmap(icons[0]);
                UiHelper.setVisibilityIfChanged(arrowImageView, View.VISIBLE);
            } else {
                arrowImageView.setImageBitmap(icons[0]);
                // INVISIBLE keeps the arrow's space, so leaf titles line up with titles of rows
                // that have arrows.
                UiHelper.setVisibilityIfChanged(arrowImageView, View.INVISIBLE);
            }
            UiHelper.setVisibilityIfChanged(iconImageView, View.GONE);
            return convertView;
        }
    }
}
