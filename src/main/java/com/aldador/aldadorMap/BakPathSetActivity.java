/*
 * Lets the user pick the automatic favorites-backup folder mode and path, and hands both to the
 * native map service. onCreate reads the stored mode from JNIOMapSrv, giving it pathBytes as a
 * buffer, and builds two rows: a mode row with two choices and a path row shown only in mode 1.
 * Tapping a row opens SingleCheckActivity or FileSelectActivity; their results return through
 * onActivityResult, which updates pathMode or pathBytes and rebuilds the rows. Confirm checks a
 * mode-1 path, stores mode and path with SetAutoBackupFavDir, and finishes.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class BakPathSetActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
   /**
    * Each request code doubles as the code of its list row, so onItemClick and onActivityResult
    * branch on the same constants.
    */
   public final int modeRequestCode = 28;
   public final int pathRequestCode = 29;

   TextView titleView;
   Button backButton;
   Button confirmButton;
   ListView listView;

   /**
    * 0 or 1, matching the two names of the mode row; onClick rejects any other value with a
    * message.
    */
   int pathMode = 0;
   ArrayList items = new ArrayList();
   ItemAdapter2 adapter = null;

   int pendingIndex = 0;
   /**
    * Path buffer handed to the native service; a picked path replaces it with a new array from
    * DataUtils.utf8Bytes, so its length need not stay 1024.
    */
   byte[] pathBytes = new byte[1024];

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(LayoutIds.bak_path_set);
      titleView = (TextView) findViewById(ViewIds.textView_title);
      backButton = (Button) findViewById(ViewIds.btn_back);
      confirmButton = (Button) findViewById(ViewIds.btn_ok);
      listView = (ListView) findViewById(ViewIds.listView_content);
      setupTexts();
      UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
      backButton.setOnClickListener(this);
      confirmButton.setOnClickListener(this);
      listView.setOnItemClickListener(this);
      adapter = new ItemAdapter2(this, items);
      listView.setAdapter(adapter);
      pathMode = JNIOMapSrv.GetAutoBackupFavDir(pathBytes);
      // Must come after the adapter is created, since refreshItems reads adapter constants and
      // notifies it.
      refreshItems();
      return;
   }

   void setupTexts() {
      UiHelper.setTextIfChanged(titleView, StringRes.text("\u5907\u4efd\u8def\u5f84"));
      UiHelper.setTextIfChanged(confirmButton, StringRes.text("\u786e\u5b9a"));
   }

   public void refreshItems() {
      // Rebuilds both rows from pathMode and pathBytes; onActivityResult indexes items by the
      // returned position, so the mode row stays at 0 and the path row at 1.
      items.clear();
      TreeNode pathModeItem = new TreeNode(StringRes.text("\u8def\u5f84\u7c7b\u578b"), modeRequestCode);
      pathModeItem.valueIndex = pathMode;
      pathModeItem.index = adapter.ITEM_NORMALTEXT;
      pathModeItem.names = new ArrayList<String>();
      pathModeItem.names.add(StringRes.text("\u9ed8\u8ba4"));
      pathModeItem.names.add(StringRes.text("\u81ea\u5b9a\u4e49"));
      pathModeItem.syncValue();
      items.add(pathModeItem);
      // Overrides syncValue so this row's value is decoded from pathBytes whenever it is synced.
      TreeNode pathItem = new TreeNode(StringRes.text("\u8def\u5f84"), pathRequestCode) {
         @Override
         public void syncValue() {
            value = DataUtils.bytesToString(pathBytes);
         }
      };
      pathItem.index = adapter.ITEM_NORMALTEXT;
      pathItem.syncValue();
      // The path row is shown only when pathMode is 1.
      pathItem.visible = (pathMode == 1);
      items.add(pathItem);
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // A non-negative return means the shared handler consumed the result.
      if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
         return;
      }
      Bundle extras = UiHelper.getResultExtras(resultCode, data);
      if (extras == null) {
         return;
      }
      Bundle bundle = extras;
      int result = bundle.getInt("nSelect");
      int index = bundle.getInt("iData");
      TreeNode item = (TreeNode) items.get(index);
      if (item == null) {
         return;
      }
      if (requestCode == modeRequestCode) {
         // Only the mode request changes pathMode; the path request swaps pathBytes only when a
         // path string came back. Either way the rows are rebuilt.
         pathMode = result;
         item.valueIndex = result;
      } else if (requestCode == pathRequestCode) {
         String selectedPath = bundle.getString("strPath");
         if (selectedPath != null) {
            pathBytes = DataUtils.utf8Bytes(selectedPath);
         }
      }
      refreshItems();
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
   }

   @Override
   public void onClick(View v) {
      if (v == backButton) {
         finish();
      } else if (v == confirmButton) {
         String path;
         // Mode 0 sends this zero-filled buffer; mode 1 swaps in pathBytes once the path is known
         // to be non-empty.
         byte[] strBuf = new byte[1024];
         switch (pathMode) {
            case 0:
               break;
            case 1:
               path = DataUtils.bytesToString(pathBytes);
               if (path.isEmpty()) {
                  oFun.showMessage(this, null, StringRes.text("\u8bf7\u8bbe\u7f6e\u8def\u5f84\u503c"));
                  return;
               }
               strBuf = pathBytes;
               // Only a return of 2 passes this check; any other value, like an unwritable folder
               // below, shows a message and keeps the screen open.
               if (JNIOCommon.hIsFileExist(path) != 2) {
                  oFun.showMessage(this, null, StringRes.text("\u8def\u5f84\u503c\u4e0d\u662f\u6587\u4ef6\u5939"));
                  return;
               }
               if (!JNIOCommon.IsFileCanWrite(path)) {
                  oFun.showMessage(this, null, StringRes.text("\u6587\u4ef6\u5939\u6ca1\u6709\u5199\u6743\u9650"));
                  return;
               }
               break;
            default:
               oFun.showMessage(this, null, StringRes.text("\u8bf7\u9009\u62e91\u4e2a\u6709\u6548\u7684\u6761\u76ee"));
               return;
         }
         // Reached only for mode 0 or a mode-1 path that passed every check.
         JNIOMapSrv.SetAutoBackupFavDir(pathMode, strBuf);
         finish();
      }
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      String path;
      if (parent == listView) {
         TreeNode node = (TreeNode) items.get(position);
         if (node == null) {
            return;
         }
         int code = node.code;
         StringRes.discard(code);
         switch (code) {
            case modeRequestCode:
               SingleCheckActivity.launchFromItem(this, position, node);
               return;
            case pathRequestCode:
               Bundle bundle = new Bundle();
               // Flags the picker request with bDirPatten and pre-fills the current path when one
               // is set.
               bundle.putBoolean("bDirPatten", true);
               path = DataUtils.bytesToString(pathBytes);
               if (!path.isEmpty()) {
                  bundle.putString("strDirPath", path);
               }
               UiHelper.startActivityForResultWithExtras(this, FileSelectActivity.class, pathRequestCode, bundle);
               return;
            default:
         }
      }
   }

}
