/*
 * Shows the forum's board hierarchy as an expandable list in a full-screen activity. onCreate
 * binds the views, puts a ForumTreeAdapter over the treeItems list, registers this activity for
 * command callback 102 and calls loadForumTree(true). That call rebuilds the tree from the local
 * database and also sends a refresh request. When the callback fires, onResult rebuilds the list
 * from the database again without sending another request. Taps on parent rows fold or unfold them
 * in place, and taps on leaf rows with a positive id open BbsTitleActivity for that board.
 */
package com.aldador.aldadorMap;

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
import java.util.List;

public class ForumActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ResultCallback 
{   
	TextView titleView;
	Button backButton;
	Button closeButton;
	ListView forumList;
	LinearLayout listContainer;
	Button pointsButton;
    Button clearCacheButton;
	/**
	 * The same list object backs the adapter, so row positions in onItemClick index it directly,
	 * and every change to it must be followed by notifyDataSetChanged.
	 */
	ArrayList treeItems=new ArrayList();
	/**
	 * Null until onCreate builds it; loadForumTree dereferences it, so that method must not run
	 * before onCreate has reached the adapter setup.
	 */
	ForumTreeAdapter adapter=null;
    
	void initTexts() {
		UiHelper.setTextIfChanged(titleView, LangUtil.translate("社区"));
        UiHelper.setTextIfChanged(closeButton, LangUtil.translate("关闭"));
        UiHelper.setTextIfChanged(pointsButton, LangUtil.translate("我的积分"));
        UiHelper.setTextIfChanged(clearCacheButton, LangUtil.translate("清空缓冲"));
	}

	/**
	 * Clears and refills treeItems from DbGetBbsTree, which also writes a node id into iNodeID[0].
	 * When refresh is true that id goes to SendGetBbsTree. onResult passes false, so a reload
	 * caused by the callback never sends a new request. Entries must come parent-before-child,
	 * because a child is only linked to an earlier entry.
	 */
	public void loadForumTree(boolean refresh) {
		treeItems.clear();
		int[] iNodeID=new int[1];
        BbsTree[] aBbsTree=JNIOMapLib.DbGetBbsTree(iNodeID);
		int i;
		// A null result is treated as empty: the list is cleared, the adapter is notified and,
		// with refresh set, the request is still sent.
		int len=aBbsTree!=null?aBbsTree.length:0;
        if(refresh)
		    JNIOmClient.SendGetBbsTree(iNodeID[0]);
		TreeNode parentNode=null;
		// Parallel to aBbsTree, so the backward pid search can return the TreeNode built for an
		// earlier index.
		TreeNode[] nodes=new TreeNode[len];
        for (i=0;i<len ;i++ ) {
            TreeNode node=new TreeNode(aBbsTree[i]);
            nodes[i]=node;
            // Entries with pid 0, or met before any parent was set, go to the top level.
            // Every other entry attaches to the nearest earlier entry whose id is its pid, or
            // else to the last node so marked.
            if (aBbsTree[i].pid!=0&&parentNode!=null) {
            	// Example with (id,pid) entries (1,0),(2,1),(3,1),(4,2): 1 is top level and marked
            	// as parent by the lookahead; 2 scans back to index 0 and joins 1; 3 skips index
            	// 1, finds index 0 and joins 1; 4 finds index 1 and joins 2.
            	for (int j=i-1;j>=0;j--) {
            		if (aBbsTree[j].id==aBbsTree[i].pid) {
            			parentNode=nodes[j];
            			break;
            		}
            	}
            	parentNode.addChild(node);
            } else {
            	treeItems.add(node);
            }
            // Lookahead marks this node as a parent only when the very next entry is its child.
            // This is what makes parentNode non-null for the first child of a top-level entry,
            // which the check above requires.
            if(i<(len-1)&&aBbsTree[i+1].pid==aBbsTree[i].id) {
            	parentNode=node;
            }
        }
        TreeNode.expandAll(treeItems);
        adapter.notifyDataSetChanged();
	}
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// The return value of the shared result handler is not used here.
    	UiHelper.handleActivityResult(this, requestCode, resultCode, data);
    }
	@Override
    public void onClick(View v) {
    	// Back finishes with no result, while close goes through finishWithOkExtras with null
    	// extras so the caller receives an OK result.
    	if (v==backButton) {
    		finish();
    		return;
    	}
    	if(v==closeButton) {
    		UiHelper.finishWithOkExtras(this, null);
    		return;
    	}
    	if (v==pointsButton) {
    		// When checkLogin returns false nothing more happens here.
    		if (oFun.checkLogin(this, null, null)) {
	    		Intent intent=new Intent(this, UserBbsInfoActivity.class);
	    		Bundle b=new Bundle();
	    		b.putLong("lVaue_idUser", JNIOmClient.GetUserInfo(false).id);
	    		intent.putExtras(b);
				startActivity(intent);
    		}
    		return;
    	}
        if (v==clearCacheButton) {
            // The cache is cleared only if the dialog calls this listener; the tree on screen is
            // not reloaded afterwards.
            DialogInterface.OnClickListener listener = (dialog, which) -> JNIOMapLib.DbCleanBbsCache();
            oFun.showConfirmDialog(this, LangUtil.translate("清空缓冲"), LangUtil.translate("社区缓冲采用了增量下载技术，每次只下载有更新的帖子以提高下载速度。您可以每隔一段时间清空缓冲以减少磁盘占用空间\n\n是否要现在清除社区缓冲？"), listener);
            return;
        }
    }
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the app is not ready, nothing below runs, so the views and adapter stay null;
        // onDestroy still unregisters the callback.
        if (!ActivityHolder.checkAppReady(this))
            return;
    	
    	AppSettings.pageMode=0;
        setContentView(ResourceIds3.layoutForum);
        
        titleView=(TextView) findViewById(ViewIds.textViewTitle);
        backButton=(Button) findViewById(ViewIds.btnBack);
        closeButton=(Button) findViewById(ViewIds.btnClose);
        forumList=(ListView) findViewById(ViewIds.listViewForum);
        listContainer=(LinearLayout) findViewById(ViewIds.layoutContainer);
        pointsButton=(Button) findViewById(ViewIds.btnPoints);
        clearCacheButton=(Button) findViewById(ViewIds.btnClearCache);
        
        initTexts();
        UiHelper.setVisibilityIfChanged(closeButton, View.VISIBLE);
        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        forumList.setOnItemClickListener(this);
        UiHelper.setVisibilityIfChanged(clearCacheButton, View.VISIBLE);
        pointsButton.setOnClickListener(this);
        clearCacheButton.setOnClickListener(this);
        // The adapter reads iconBitmaps[0] for a collapsed arrow and [1] for an expanded one, so
        // the array needs at least two entries.
        adapter=new ForumTreeAdapter(this, ResourceIds3.layoutForumItem, treeItems, ActivityHolder.iconBitmaps);
        forumList.setAdapter(adapter);
        forumList.setOnItemClickListener(this);
        
        // Registered before loadForumTree(true) sends its request, so a reply handled through this
        // callback can reach onResult.
        OmCmdCallback.SetCmdCallback(102, true, 0, this);
        loadForumTree(true);
    }
	@Override
    protected void onDestroy() {
        OmCmdCallback.SetCmdCallback(102, false, 0, this);
        super.onDestroy();
    }
    @Override  
    public void onItemClick(AdapterView parent, View view, int position, long id) { 
    	if (parent==forumList) {
    		TreeNode node=(TreeNode) treeItems.get(position);
    		if(node.hasChildren()){
    			// Rows shown under a node live in the same flat list, so toggling changes the
    			// positions of later rows and the adapter must be notified.
    			TreeNode.toggleAt(treeItems, position, 3);
    			adapter.notifyDataSetChanged();
    		} else {
	    		BbsTree tree=(BbsTree)node.userData;
	    		// A leaf with id 0 or less is ignored.
	    		if(tree.id>0) {
                    Bundle b=new Bundle();
                    b.putSerializable("bbsTree", tree);
            		// The result of BbsTitleActivity comes back through onActivityResult.
            		UiHelper.startActivityForDefaultResult(this, BbsTitleActivity.class, b);
	    		}
    		}
    	}
    }
    @Override
    public void onResult(NativeHandle result) {
        // The result argument is not read; the callback only reloads from the database.
        loadForumTree(false); 
    }
    /**
     * Turns each TreeNode into a row with depth-based indent, the board title and an expand arrow.
     */
    class ForumTreeAdapter extends ArrayAdapter {  
        LayoutInflater inflater;
        int layoutId;
        List items;
        Bitmap[] icons;
        public ForumTreeAdapter(Context context, int textViewResourceId, List objects, Bitmap[] iconObjects) {
            super(context, textViewResourceId, objects); 
            inflater = LayoutInflater.from(context);
            layoutId = textViewResourceId;
            items = objects;
            icons = iconObjects;
        } 
        @Override
        public View getView(int position, View convertView, ViewGroup parent) { 
            // Recycled rows are reused, so every child view is reset below instead of relying on
            // earlier state.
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
            // Indent is a fixed 30 pixels per level, not density-scaled: a node at level 2 gets a
            // 60 pixel left margin.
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
        		// INVISIBLE rather than GONE keeps the arrow's space, so leaf titles line up with
        		// titles of rows that have arrows.
        		UiHelper.setVisibilityIfChanged(arrowImageView, View.INVISIBLE);
        	}
            // The icon view is hidden on every row.
            UiHelper.setVisibilityIfChanged(iconImageView, View.GONE);
            return convertView;
        }
    }
}
