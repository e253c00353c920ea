/*
 * Two-pane forum screen: a FragmenForumLeftLayout from the layout holds the board tree and a
 * BbsTitleListFragment fills the content container. onCreate finds the left fragment, stores its
 * ListView in the static forumList, takes over its item clicks and adds a BbsTitleListFragment
 * with no board argument. Clicking a parent row toggles it in the fragment's treeItems. Clicking a
 * leaf with a positive id replaces the content fragment with one built for that board. Activity
 * results and permission results are also handled here, including opening the camera and showing
 * permission tips.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;

import com.aldador.aldadorLib.LangUtil;

public class FragmentForumActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Static so FragmenForumLeftLayout.onResult can click its first row; cleared in onDestroy so
     * it does not outlive the activity.
     */
    public static ListView forumList;
    BbsTitleListFragment contentFragment;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    FragmenForumLeftLayout leftFragment;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int iWorkStep = UiHelper.handleActivityResult(this, requestCode, resultCode, data);
        // A step of 0 or more means the shared handler took the result, so nothing else runs.
        if (iWorkStep >= 0)
            return;
        // An OK result for request 21001 closes this activity as cancelled.
        if (requestCode == 21001 && resultCode == Activity.RESULT_OK) {
            UiHelper.finishCancelled(this);
            return;
        }
        final Bundle bExtras = UiHelper.getResultExtras(resultCode, data);
        // The do-while(false) lets each failed check break straight to the end.
        do {
            if (bExtras == null)
                break;
            if (requestCode == 10002) {
                BaseBundle baseBundle = bExtras.getBundle("oBundleData");
                int idGroupSel = bExtras.getInt("idGroupSel");
                // Both a nested bundle and a non-zero group id are needed, and below the host id
                // must also be non-zero.
                if (baseBundle == null || idGroupSel == 0)
                    break;
                long idHost=baseBundle.getLong("lLongData");
                int idTopic=baseBundle.getInt("iIntData");
                if (idHost==0)
                    break;
                BbsContentFragment.showBbsContent(this, idHost, idTopic, idGroupSel, null);
                break;
            }
        } while (false);
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.layoutFragmentForum);

        fragmentManager = getFragmentManager();
        // 找到LeftFragment的引用
        leftFragment = (FragmenForumLeftLayout) fragmentManager.findFragmentById(ViewIds.fragmentLeft);

        // Relies on the fragment's view already existing; getView returns null before onCreateView
        // has run.
        forumList=(ListView) leftFragment.getView().findViewById(ViewIds.listViewForum);

        // A ListView holds one item-click listener, so this replaces the fragment's own, and
        // clicks come to onItemClick below.
        forumList.setOnItemClickListener(this);

        fragmentManager = getFragmentManager();
        // 开启事务
        transaction = fragmentManager.beginTransaction();
        // 向container容器中添加一个Fragment
        contentFragment = new BbsTitleListFragment();
        // The first content fragment is added, and each leaf click replaces it afterwards.
        transaction.add(ViewIds.fragmentContent, contentFragment);
        // 提交事务
        transaction.commit();

    }
    @Override
    protected void onDestroy() {
        if (forumList != null) {
            forumList.setOnItemClickListener(null);
            forumList = null;
        }
        super.onDestroy();
    }
    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent==forumList) {
            // Indexes the fragment's public treeItems, which backs the list's adapter, so the
            // clicked position matches.
            TreeNode node=(TreeNode) leftFragment.treeItems.get(position);
            if(node.hasChildren()){
                TreeNode.toggleAt(leftFragment.treeItems, position, 3);
                leftFragment.adapter.notifyDataSetChanged();
            }
            else {
                Intent i = this.getIntent();
                // The extra is removed before the id check, so a leaf with id 0 or less still
                // clears it; this stops FragmenForumLeftLayout.onResult from returning early on
                // later callbacks.
                i.removeExtra("bbsTree");
                BbsTree tree=(BbsTree)node.userData;
                if(tree.id>0) {
                    fragmentManager = getFragmentManager();
                    // 开启事务
                    transaction = fragmentManager.beginTransaction();
                    // 向container容器中添加一个Fragment
                    contentFragment = BbsTitleListFragment.newInstance(tree);
                    // Uses replace, so each leaf tap swaps out the fragment already in the
                    // container.
                    transaction.replace(ViewIds.fragmentContent, contentFragment);
                    // 提交事务
                    transaction.commit();
                }
            }
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Nothing below runs unless oFun reports that it handled the result.
        if (oFun.handlePermissionResult(requestCode, permissions, grantResults)) {
            Dialog keepLive = ActivityHolder.mainActivity.bgKeepLive;
            if (keepLive != null) keepLive.dismiss();
            if (requestCode == 23001) {
                // Only the first entry of grantResults is checked.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppSettings.subPageMode = 0;
                    // subPageMode is reset before the camera opens, and the returned handle is
                    // kept in AppSettings.
                    AppSettings.cameraHandle = oFun.openCamera(this, 0, false, 3, false, false);
                } else {
                    oFun.showPermissionTip(this,
                        LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("相机")),
                        LangUtil.translate("用于提供扫一扫、识别相册二维码、添加拍照附件、发送图像消息等服务"));
                }
            } else if (requestCode == 23003) {
                // A tip is considered only when storage access is denied and the system will not
                // show a rationale.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                    // The first time, only the flag is set; from then on the storage tip is shown.
                    if (AppSettings.storageRationaleShown)
                        oFun.showPermissionTip(this,
                            LangUtil.fillPlaceholders(LangUtil.translate("需要[%1]权限"), LangUtil.translate("手机存储")),
                            LangUtil.translate("用于提供添加文件附件、发送文件、导入文件等服务"));
                    else AppSettings.setStorageRationale(true);
                }
            }
        }
    }
}
