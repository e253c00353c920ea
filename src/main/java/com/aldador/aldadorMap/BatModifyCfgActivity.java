/*
 * Lets the user pick which attributes of a map object to apply in a batch change, and returns the
 * chosen set to the caller. onCreate reads the caller's object and ids from the intent, then loads
 * per-type attribute entries from the native layer and makes an editable copy. refreshItems
 * rebuilds the switch list from those entries and the copy's baAttr bytes, where byte i belongs to
 * resBmpInfos[i]. Toggles write a byte and rebuild the list, and the name-rule row opens a child
 * screen whose result replaces the copy's rule. Confirm validates the bytes and returns the copy
 * as a result.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;

public class BatModifyCfgActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener {
   TextView titleView;
   Button backButton;
   Button confirmButton;
   ListView listView;
   LinearLayout container;
   Button resetButton;
   Button extraButton;

   /**
    * originalObj is the caller's object and is only read. editedObj is the working copy that the
    * toggles change and confirm returns.
    */
   VcMapObjModifty originalObj;
   VcMapObjModifty editedObj;
   /**
    * objectIds, parentId and isDstGroupCompany are read only by the confirm checks, and extFlag
    * only by the row-visibility query.
    */
   int[] objectIds;
   int parentId;
   int extFlag;
   boolean isCompany;
   boolean isDstGroupCompany;

   /**
    * Native control ids, fetched once per instance, are compared with each entry's iData and with
    * each row's code.
    */
   final int nameRuleId = JNIOCommon.IDC_BTN_NAME_RULE();
   final int nameCheckId = JNIOCommon.IDC_CK_BMC_NAME();
   final int showProjId = JNIOCommon.IDC_CK_BMC_SHAPE_SHOW_PROJ();
   final int lineWidthId = JNIOCommon.IDC_CK_BMC_SHAPE_LINE_WIDTH();
   final int lineAlphaId = JNIOCommon.IDC_CK_BMC_SHAPE_LINE_ALPHA();
   final int lineColorId = JNIOCommon.IDC_CK_BMC_SHAPE_LINE_CLR();
   final int areaAlphaId = JNIOCommon.IDC_CK_BMC_SHAPE_AREA_ALPHA();
   final int areaColorId = JNIOCommon.IDC_CK_BMC_SHAPE_AREA_CLR();

   ArrayList items = new ArrayList();
   ItemAdapter2 adapter = null;
   /**
    * resBmpInfos runs parallel to editedObj.baAttr, and resCount is its length.
    */
   VcMixDataInt1Txt2[] resBmpInfos = null;
   int resCount = 0;
   /**
    * Request code that onActivityResult matches to pick out the name-rule screen's result.
    */
   final int nameRuleRequestCode = 10000 + 1;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Bundle data must load first because loadResBmpInfo needs originalObj. Finishing before
      // setContentView means no views are touched on failure.
      if (!initBundleData()) {
         finish();
         return;
      }
      if (!loadResBmpInfo()) {
         DebugLog.logDetail(this, "getResBmcInfo error");
         finish();
         return;
      }
      setContentView(LayoutIds.bat_modify_cfg);
      titleView = (TextView) findViewById(ViewIds.textView_title);
      backButton = (Button) findViewById(ViewIds.btn_back);
      confirmButton = (Button) findViewById(ViewIds.btn_ok);
      listView = (ListView) findViewById(ViewIds.listView_content);
      container = (LinearLayout) findViewById(ViewIds.layout_btns);
      resetButton = (Button) findViewById(ViewIds.btn_default);
      extraButton = (Button) findViewById(ViewIds.btn_extra);
      setupTexts();
      UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
      backButton.setOnClickListener(this);
      confirmButton.setOnClickListener(this);
      listView.setOnItemClickListener(this);
      resetButton.setOnClickListener(this);
      extraButton.setOnClickListener(this);
      // Replaces the plain title from setupTexts with one that also names the object type.
      String title = StringRes.format("%s[%s]", StringRes.text("\u6279\u91cf\u4fee\u6539\u914d\u7f6e"), DateUtil.getSignObjTypeName(editedObj.iObjType));
      UiHelper.setTextIfChanged(titleView, title);
      // The adapter must exist before refreshItems, which notifies it. It shares the items list,
      // so refilling that list updates the view.
      adapter = new ItemAdapter2(this, items);
      listView.setAdapter(adapter);
      refreshItems();
      return;
   }

   void setupTexts() {
      UiHelper.setTextIfChanged(titleView, StringRes.text("\u6279\u91cf\u4fee\u6539\u914d\u7f6e"));
      UiHelper.setTextIfChanged(confirmButton, StringRes.text("\u786e\u5b9a"));
      UiHelper.setTextIfChanged(resetButton, StringRes.text("\u9ed8\u8ba4"));
   }

   boolean initBundleData() {
      Bundle bundle = getIntent().getExtras();
      if (bundle == null) {
         DebugLog.logDetail(this, "InitBundleData bundle == null");
         return false;
      }
      originalObj = DataUtils.castObject(bundle.getSerializable("oMapObjModify"), VcMapObjModifty.class);
      // Android returns 0, false or null for absent extras, so a missing idParent leaves parentId
      // 0, which confirm rejects when index 1 is set.
      objectIds = bundle.getIntArray("idList");
      extFlag = bundle.getInt("iExtFlag");
      parentId = bundle.getInt("idParent");
      isCompany = bundle.getBoolean("bCompany");
      isDstGroupCompany = bundle.getBoolean("bDstGroupIsComp");
      return true;
   }

   public boolean loadResBmpInfo() {
      if (originalObj == null) {
         return false;
      }
      // The local array shadows the field, so a null lookup leaves the field unset and onCreate
      // finishes.
      VcMixDataInt1Txt2[] resBmpInfos = JNIOCommon.GetBatModifyResBmpInfo(originalObj.iObjType);
      if (resBmpInfos == null) {
         return false;
      }
      this.resBmpInfos = resBmpInfos;
      resCount = resBmpInfos.length;
      // Runs after resCount is set because resetEditedObj copies it into iAttrCnt.
      resetEditedObj();
      return true;
   }

   public void resetEditedObj() {
      // Builds a fresh copy each time. The rule is deep-copied, so a reset restores the rule
      // received from the caller.
      editedObj = new VcMapObjModifty();
      editedObj.nrm = DataUtils.castObject(AppUtil.deepCopy(originalObj.nrm), VcNameRuleModifty.class);
      editedObj.iObjType = originalObj.iObjType;
      editedObj.iAttrCnt = resCount;
      editedObj.baAttr = AppUtil.truncateBytes(originalObj.baAttr, resCount);
   }

   public void refreshItems() {
      // Rows are rebuilt from scratch on every state change, never patched.
      items.clear();
      TreeNode node = null;
      boolean isCheckBindLine = false;
      // Walks every entry, including hidden ones. node points only at a row added for the current
      // entry, or is null.
      for (int i = 0; i < resCount; ++i) {
         VcMixDataInt1Txt2 item = resBmpInfos[i];
         node = null;
         // Hidden entries get no row, but their byte still counts in the confirm check. sortOrder
         // keeps i so onSlipChanged can find the byte.
         if (JNIOCommon.IsShowBatModifyResBmpItem(originalObj.iObjType, extFlag, item.iData)) {
            node = new TreeNode(StringRes.textPair(item.strData2, item.strData1), item.iData);
            node.index = adapter.ITEM_SWITCH;
            node.selected = editedObj.baAttr[i] == 0 ? false : true;
            node.slipListener = this;
            node.sortOrder = i;
            items.add(node);
         }
         // The custom-rule text row follows the name switch only while that entry's byte is
         // nonzero.
         if (!(item.iData != nameCheckId || editedObj.baAttr[i] == 0)) {
            node = new TreeNode(StringRes.text("\u81ea\u5b9a\u4e49\u89c4\u5219"), nameRuleId);
            node.index = adapter.ITEM_NORMALTEXT;
            items.add(node);
         }
         // isCheckBindLine starts false and is set only when the show-proj entry is reached, so
         // only shape entries after it are affected. Example: show-proj at 2 is 1 and line width
         // at 4 gives baAttr[4] = 1, with the row selected and hidden. Clearing show-proj shows
         // the row again but leaves the byte at 1.
         if (originalObj.iObjType == 13) {
            if (item.iData == showProjId) {
               isCheckBindLine = (editedObj.baAttr[i] == 0 ? false : true);
            }
            if (!(item.iData != lineWidthId && item.iData != lineAlphaId && item.iData != lineColorId && item.iData != areaAlphaId && item.iData != areaColorId)) {
               if (isCheckBindLine) {
                  editedObj.baAttr[i] = 1;
               }
               // node is null when this entry was hidden, yet the byte is still forced above.
               if (node != null) {
                  if (isCheckBindLine) {
                     node.selected = true;
                  }
                  node.visible = !isCheckBindLine;
               }
            }
         }
      }
      adapter.notifyDataSetChanged();
   }

   @Override
   public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Results that UiHelper handles, shown by a non-negative return, stop here.
      if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
         return;
      }
      Bundle extras = UiHelper.getResultExtras(resultCode, data);
      if (extras == null) {
         return;
      }
      Bundle bundle = extras;
      if (requestCode == nameRuleRequestCode) {
         VcNameRuleModifty nameRuleModifty = DataUtils.castObject(bundle.getSerializable("oNameRuleModifty"), VcNameRuleModifty.class);
         if (nameRuleModifty != null) {
            // A result that fails the cast keeps the previous rule.
            editedObj.nrm = nameRuleModifty;
         }
      }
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
         // At least one of the iAttrCnt bytes must be nonzero, otherwise a message shows and the
         // screen stays open.
         boolean isCheckedAny = false;
         for (int i = 0; i < editedObj.iAttrCnt; ++i) {
            if (editedObj.baAttr[i] != 0) {
               isCheckedAny = true;
               break;
            }
         }
         if (!isCheckedAny) {
            oFun.showMessage(this, null, StringRes.text("\u60a8\u5fc5\u987b\u81f3\u5c11\u9009\u4e2d\u4e00\u9879\u4fee\u6539\u5185\u5bb9"));
            return;
         }
         // Byte 1 triggers extra checks: a nonzero parent, a non-empty id list, a destination not
         // flagged company, then a native move query.
         if (editedObj.baAttr[1] != 0) {
            if (parentId == 0) {
               oFun.showAlert(this, StringRes.textPair("\u5965\u7ef4\u5bf9\u8c61", "\u65e0\u6cd5\u6279\u91cf\u79fb\u52a8\u5230\u76ee\u6807\u6587\u4ef6\u5939"));
               return;
            }
            if (objectIds == null || objectIds.length <= 0) {
               oFun.showAlert(this, StringRes.textPair("\u5965\u7ef4\u5bf9\u8c61", "\u65e0\u6cd5\u6279\u91cf\u79fb\u52a8\u5230\u76ee\u6807\u6587\u4ef6\u5939"));
               return;
            }
            if (isDstGroupCompany) {
               oFun.showAlert(this,
                     StringRes.format("%s\n%s: %s", StringRes.text("\u4e0d\u652f\u6301\u901a\u8fc7\u6279\u91cf\u4fee\u6539, \u5c06\u5bf9\u8c61\u79fb\u52a8\u5230\u4f01\u4e1a\u4e91\u6536\u85cf\u5939\u4e0b"), StringRes.text("\u63d0\u793a"),
                           StringRes.textPair("\u5965\u7ef4\u5bf9\u8c61", "\u8bf7\u4e0d\u8981\u52fe\u9009\u6587\u4ef6\u5939\u9009\u9879")));
               return;
            }
            // The lock is released before the null check, so the early return never leaves it
            // held. The selection must be made before CanMove is queried.
            JNIOMapSrv.LockObj(true);
            JNIOMapSrv.SelectObjItemInTree(objectIds, false, 0);
            VcObjItem scr_item = JNIOMapSrv.CanMoveSelectedObjItemInTree(parentId, false, false);
            JNIOMapSrv.UnLockObj(true);
            if (scr_item == null) {
               oFun.showAlert(this, StringRes.textPair("\u5965\u7ef4\u5bf9\u8c61", "\u65e0\u6cd5\u6279\u91cf\u79fb\u52a8\u5230\u76ee\u6807\u6587\u4ef6\u5939"));
               return;
            }
         }
         Bundle bundle = new Bundle();
         // Returned under the same key it arrived under.
         bundle.putSerializable("oMapObjModify", editedObj);
         UiHelper.finishOkWithExtras(this, bundle);
         return;
      } else if (v == resetButton) {
         // Discards both the toggles and any edited name rule.
         resetEditedObj();
         refreshItems();
      }
   }

   @Override
   public void onSlipChanged(View swchView, boolean checkState) {
      // sortOrder maps the row back to its byte. The rebuild updates dependent rows, such as the
      // custom-rule row and the type-13 shape rows.
      TreeNode tNode = TreeNode.fromSwitchView(swchView);
      if (tNode == null) {
         return;
      }
      int resIdx = tNode.sortOrder;
      editedObj.baAttr[resIdx] = (byte) (checkState ? 1 : 0);
      refreshItems();
   }

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      if (parent == listView) {
         TreeNode node = (TreeNode) items.get(position);
         if (node == null) {
            return;
         }
         // A tap on a switch row goes through the same listener as sliding, which rebuilds items,
         // so only values already read from node are used after it.
         if (node.index == adapter.ITEM_SWITCH) {
            node.slipListener.onSlipChanged(node.switchButton, !node.selected);
         }
         int code = node.code;
         StringRes.discard(code);
         // Passes the current rule to the name screen, and the reply comes back through
         // onActivityResult under nameRuleRequestCode.
         if (code == nameRuleId) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("oNameRuleModifty", editedObj.nrm);
            UiHelper.startActivityForResultWithExtras(this, BatModifyNameActivity.class, nameRuleRequestCode, bundle);
         }
      }
   }
}
