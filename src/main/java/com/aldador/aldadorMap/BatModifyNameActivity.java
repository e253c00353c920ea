/*
 * Lets the user edit a batch name-change rule passed in through the launching Intent, then returns
 * the edited rule to the caller. On creation the rule is read from the extras, and rebuildItems
 * turns its fields into a list of TreeNode rows; which rows appear depends on the chosen rule,
 * replace mode and numbering flag. Tapping a row opens a single-choice screen, opens a text input
 * dialog or flips a switch, and each path writes the new value straight into the shared ruleModify
 * object. Choice and switch changes rebuild the whole list, while text edits refresh only their
 * own row. Confirming validates the rule before handing it back.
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

import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

/**
 * Registers itself as the click listener for both title buttons, the list item listener and the
 * slip listener of every switch row, so each handler tells events apart by view identity or row
 * code.
 */
public class BatModifyNameActivity extends ImmersiveBaseActivity implements
        View.OnClickListener,  AdapterView.OnItemClickListener,
        SlipButton.OnSlipChangedListener {

    /**
     * Row codes: 21, 31 and 74 are also used as request codes for the single-choice screen and
     * come back in onActivityResult, 41 and 51 mark switch rows, and the rest mark rows edited in
     * the input dialog.
     */
    final int idCustomRule = 21;
    final int idReplaceMode = 31;
    final int idPosStart = 32;
    final int idPosEnd = 33;
    final int idSearch = 34;
    final int idReplace = 35;
    final int idKeepOldName = 41;
    final int idNumEnable = 51;
    final int idPrefix = 61;
    final int idSuffix = 62;
    final int idNumStart = 71;
    final int idNumStep = 72;
    final int idNumBits = 73;
    final int idNumPos = 74;

    TextView titleView;
    Button cancelButton;
    Button confirmButton;
    ListView itemList;

    /**
     * The rule under edit, shared by every handler; onCreate finishes early when it cannot be
     * loaded, so the other methods assume it is non-null.
     */
    VcNameRuleModifty ruleModify = null;

    /**
     * Rebuilt in place by rebuildItems; the adapter holds this same list, so list positions from
     * clicks and results index directly into it.
     */
    ArrayList<TreeNode> items = new ArrayList<>();
    ItemListAdapter4 adapter = null;

    /**
     * Returns false when there are no extras or when the cast of the "oNameRuleModifty" extra
     * yields null; on success it leaves ruleModify set.
     */
    boolean loadRuleFromIntent() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        ruleModify = DataUtils.castObject(bundle.getSerializable("oNameRuleModifty"), VcNameRuleModifty.class);
        if (ruleModify == null) {
            AppLog.logDetail(this, "InitBundleData data == null");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A non-negative return from the shared helper ends handling here, before this screen's
        // own request codes are checked.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        Bundle bd = UiHelper.getResultExtras(resultCode, data);
        if (bd == null) {
            return;
        }
        // iData is the list position that onItemClick passed to launchFromItem, and nSelect is the
        // picked entry's index; the node turns that index into its int value, which is copied into
        // the matching rule field.
        if (requestCode == idCustomRule
                || requestCode == idReplaceMode
                || requestCode == idNumPos) {
            int nSelect = bd.getInt("nSelect");
            int iData = bd.getInt("iData");

            TreeNode node = items.get(iData);
            if (null == node) {
                return;
            }
            node.valueIndex = nSelect;
            node.syncValue();

            if (requestCode == idCustomRule) {
                ruleModify.iCustomRule = node.getCurrentIntValue();
            } else if (requestCode == idNumPos) {
                ruleModify.iNumPos = node.getCurrentIntValue();
            } else {
                ruleModify.iReplaceMode = node.getCurrentIntValue();
            }
            // A new rule or replace mode changes which rows exist, so the list is rebuilt rather
            // than only refreshed.
            rebuildItems();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == cancelButton) {
            finish();
        } else if (view == confirmButton) {
            // true runs the validation checks; the truncation confirm dialog calls saveRule(false)
            // to bypass them.
            saveRule(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The rule must load before any view setup; returning here skips the layout, and no
        // handler that touches ruleModify gets registered.
        if (!loadRuleFromIntent()) {
            finish();
            return;
        }

        setContentView(ResourceIds3.listTitleLayout);

        titleView = (TextView) findViewById(ViewIds.titleText);
        cancelButton = (Button) findViewById(ViewIds.titleLeftButton);
        confirmButton = (Button) findViewById(ViewIds.titleRightButton);
        itemList = (ListView) findViewById(ViewIds.listView);

        setLabels();

        UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);

        // 设置监听器
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        itemList.setOnItemClickListener(this);

        // The adapter has to exist before rebuildItems runs, because rebuildItems ends by calling
        // adapter.notifyDataSetChanged.
        adapter = new ItemListAdapter4(this, items);
        itemList.setAdapter(adapter);

        rebuildItems();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        if (arg0 == itemList) {
            TreeNode node = items.get(arg2);
            if (null == node) {
                return;
            }
            int id = node.code;
            LangUtil.consume(id);
            // 2 is the switch row layout
            if (node.index == 2) {
                node.slipListener.onSlipChanged(node.switchButton, !node.selected);
            }
            // Choice rows pass their position along so the result can find the node again, and
            // numeric and text rows open the input dialog.
            if (id == idCustomRule || id == idReplaceMode || id == idNumPos) {
                SingleCheckActivity.launchFromItem(this, arg2, node);
            } else if (id == idPosStart || id == idPosEnd || id == idSearch || id == idReplace
                    || id == idPrefix || id == idSuffix || id == idNumStart
                    || id == idNumStep || id == idNumBits) {
                editItem(node);
            }
        }
    }

    void setLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("自定义名称规则"));
        UiHelper.setTextIfChanged(confirmButton, LangUtil.translate("确定"));
    }

    @Override
    public void onSlipChanged(View view, boolean bCheck) {
        // Events from views that map to no node, or from nodes other than the two switch rows, are
        // ignored and trigger no rebuild.
        TreeNode node = TreeNode.fromSwitchView(view);
        if (node == null) {
            return;
        }
        LangUtil.consume(node.code);
        byte flag = (byte) (bCheck ? 1 : 0);

        switch (node.code) {
            case idKeepOldName:
                ruleModify.bOldName = flag;
                break;
            case idNumEnable:
                ruleModify.bNumEnable = flag;
                break;
            default:
                return;
        }
        // Toggling numbering adds or removes the four numbering rows, so the list must be rebuilt.
        rebuildItems();
    }

    /**
     * With bNeedUser true, the custom and replace rules are checked first and any failure shows a
     * message and keeps the screen open; the default rule has no checks. The custom rule with
     * numbering on needs a non-zero step and a digit count from 0 to 19; for example, 20 is
     * rejected. The replace rule needs a start position above 0 in the position modes, or a
     * non-empty search text in search mode.
     */
    public void saveRule(boolean bNeedUser) {
        if (bNeedUser) {
            if (ruleModify.iCustomRule == IntConstants.NAME_RULE_CUSTOM) {
                if (ruleModify.bNumEnable != 0) {
                    if (ruleModify.iNumStep == 0) {
                        oFun.showMessage(this,
                                LangUtil.translate("增长量不能为0"));
                        return;
                    }
                    if (ruleModify.iNumBits < 0) {
                        oFun.showMessage(this,
                                LangUtil.translate("序号位数不能小于0"));
                        return;
                    }
                    if (ruleModify.iNumBits >= 20) {
                        oFun.showMessage(this,
                                LangUtil.translate("序号位数必须小于20"));
                        return;
                    }
                }
                // A positive result from the native length check asks the user first; the return
                // keeps the screen open, and accepting calls back with false, which skips every
                // check and saves.
                if (JNIOCommon.IsMapObjBufModifyNameExceed(ruleModify) > 0) {
                    oFun.showConfirm(
                            this,
                            null,
                            LangUtil.translate("名称太长, 将被截断\n确定要继续吗？"),
                            (dialog, which) -> saveRule(false));
                    return;
                }
            } else if (ruleModify.iCustomRule == IntConstants.NAME_RULE_REPLACE) {
                if (ruleModify.iReplaceMode == IntConstants.REPLACE_MODE_POS_1
                        || ruleModify.iReplaceMode == IntConstants.REPLACE_MODE_POS_2) {
                    if (ruleModify.iPosStart <= 0) {
                        oFun.showMessage(this,
                                LangUtil.translate("起始位置必须大于0"));
                        return;
                    }
                } else {
                    // Emptiness is measured on the stored bytes; editItem ignores empty input for
                    // the search row, so an empty value here can only come from the incoming rule.
                    if (DataUtils.byteLength(ruleModify.strSearch) == 0) {
                        oFun.showMessage(this,
                                LangUtil.translate("搜索内容不能为空"));
                        return;
                    }
                }
            }
        }
        // The rule goes back under the same key it was read from, with an OK result.
        Bundle bd = new Bundle();
        bd.putSerializable("oNameRuleModifty", ruleModify);
        UiHelper.finishOkWithExtras(this, bd);
    }

    /**
     * The rule row always comes first. The default rule shows nothing more. The replace rule adds
     * a mode row, then either a search row or start and end rows, then a replace row, giving 4 or
     * 5 rows. The custom rule shows prefix, two switches and suffix, which is 5 rows with the rule
     * row, or 9 when numbering adds start, step, digit count and position.
     */
    public void rebuildItems() {
        items.clear();

        {
            ArrayList<String> names = new ArrayList<>();
            ArrayList<Integer> values = new ArrayList<>();
            names.add(JNIOMultiLang.GetBatModifyNameRuleTxt(IntConstants.NAME_RULE_DEFAULT));
            names.add(JNIOMultiLang.GetBatModifyNameRuleTxt(IntConstants.NAME_RULE_REPLACE));
            names.add(JNIOMultiLang.GetBatModifyNameRuleTxt(IntConstants.NAME_RULE_CUSTOM));
            values.add(IntConstants.NAME_RULE_DEFAULT);
            values.add(IntConstants.NAME_RULE_REPLACE);
            values.add(IntConstants.NAME_RULE_CUSTOM);

            TreeNode ruleNode = new TreeNode(LangUtil.translate("规则"), idCustomRule);
            ruleNode.names = names;
            ruleNode.intValues = values;
            // The selection is made by the stored rule value, not by list index, so the order of
            // the entries here does not affect what is saved.
            ruleNode.selectIntValue(ruleModify.iCustomRule, 0);
            ruleNode.syncValue();
            ruleNode.index = 32768;
            items.add(ruleNode);
        }
        if (ruleModify.iCustomRule == IntConstants.NAME_RULE_REPLACE) {
            ArrayList<String> reMode = new ArrayList<>();
            ArrayList<Integer> reRule = new ArrayList<>();
            reMode.add(JNIOMultiLang.GetBatModifyReplaceModeTxt(IntConstants.REPLACE_MODE_SEARCH));
            reMode.add(JNIOMultiLang.GetBatModifyReplaceModeTxt(IntConstants.REPLACE_MODE_POS_1));
            reMode.add(JNIOMultiLang.GetBatModifyReplaceModeTxt(IntConstants.REPLACE_MODE_POS_2));
            reRule.add(IntConstants.REPLACE_MODE_SEARCH);
            reRule.add(IntConstants.REPLACE_MODE_POS_1);
            reRule.add(IntConstants.REPLACE_MODE_POS_2);

            TreeNode modeNode = new TreeNode(
                    LangUtil.translate("模式"), idReplaceMode);
            modeNode.names = reMode;
            modeNode.intValues = reRule;
            modeNode.selectIntValue(ruleModify.iReplaceMode, 0);
            modeNode.syncValue();
            modeNode.index = 32768;
            items.add(modeNode);
            if (ruleModify.iReplaceMode == IntConstants.REPLACE_MODE_SEARCH) {
                // Text and number rows override syncValue to reread their field from ruleModify,
                // so editItem can refresh a row after writing the field without rebuilding the
                // list.
                TreeNode searchNode = new TreeNode(
                        LangUtil.translate("搜索内容"), idSearch) {
                    @Override
                    public void syncValue() {
                        value = DataUtils.bytesToString(ruleModify.strSearch);
                    }
                };
                searchNode.syncValue();
                searchNode.index = 32768;
                items.add(searchNode);
            } else {
                TreeNode posStartNode = new TreeNode(
                        LangUtil.translate("起始位置"), idPosStart) {
                    @Override
                    public void syncValue() {
                        value = LangUtil.format("%d", ruleModify.iPosStart);
                    }
                };
                posStartNode.syncValue();
                posStartNode.index = 32768;
                items.add(posStartNode);

                TreeNode posEndNode = new TreeNode(
                        LangUtil.translate("终止位置"), idPosEnd) {
                    @Override
                    public void syncValue() {
                        value = LangUtil.format("%d", ruleModify.iPosEnd);
                    }
                };
                posEndNode.syncValue();
                posEndNode.index = 32768;
                items.add(posEndNode);
            }
            TreeNode replaceNode = new TreeNode(
                    LangUtil.translate("替换为"), idReplace) {
                @Override
                public void syncValue() {
                    value = DataUtils.bytesToString(ruleModify.strRepalce);
                }
            };
            replaceNode.syncValue();
            replaceNode.index = 32768;
            items.add(replaceNode);
        } else if (ruleModify.iCustomRule == IntConstants.NAME_RULE_CUSTOM) {

            TreeNode prefixNode = new TreeNode(
                    LangUtil.translate("名称前缀"), idPrefix) {
                @Override
                public void syncValue() {
                    value = DataUtils.bytesToString(ruleModify.strPrefix);
                }
            };
            prefixNode.syncValue();
            prefixNode.index = 32768;
            items.add(prefixNode);

            TreeNode oldNode = new TreeNode(
                    LangUtil.translate("保留原来名称"), idKeepOldName);
            // Switch rows take their state from the byte flags only at rebuild time; onSlipChanged
            // writes the flag and rebuilds to keep them in sync.
            oldNode.selected = (ruleModify.bOldName != 0);
            oldNode.index = 2;
            oldNode.slipListener = this;
            items.add(oldNode);

            TreeNode numEnanleNode = new TreeNode(
                    LangUtil.translate("启用自定义序号"), idNumEnable);
            numEnanleNode.selected = (ruleModify.bNumEnable != 0);
            numEnanleNode.index = 2;
            numEnanleNode.slipListener = this;
            items.add(numEnanleNode);

            if (ruleModify.bNumEnable != 0) {
                TreeNode numStartNode = new TreeNode(
                        LangUtil.translate("起始序号"), idNumStart) {
                    @Override
                    public void syncValue() {
                        value = LangUtil.format("%d", ruleModify.iNumStart);
                    }
                };
                numStartNode.syncValue();
                numStartNode.index = 32768;
                items.add(numStartNode);

                TreeNode numStepNode = new TreeNode(
                        LangUtil.translate("增长量"), idNumStep) {
                    @Override
                    public void syncValue() {
                        value = LangUtil.format("%d", ruleModify.iNumStep);
                    }
                };
                numStepNode.syncValue();
                numStepNode.index = 32768;
                items.add(numStepNode);

                TreeNode numBitsNode = new TreeNode(
                        LangUtil.translate("序号位数"), idNumBits) {
                    @Override
                    public void syncValue() {
                        value = LangUtil.format("%d", ruleModify.iNumBits);
                    }
                };
                numBitsNode.syncValue();
                numBitsNode.index = 32768;
                items.add(numBitsNode);

                // 序号位置列表
                NameList numPosList = new NameList();
                numPosList.addNamedValue(
                        JNIOMultiLang.GetBatModifyNameNumPosTxt(IntConstants.NUM_POS_2),
                        IntConstants.NUM_POS_2);
                numPosList
                        .addNamedValue(
                                JNIOMultiLang.GetBatModifyNameNumPosTxt(IntConstants.NUM_POS_3),
                                IntConstants.NUM_POS_3);
                numPosList.addNamedValue(
                        JNIOMultiLang.GetBatModifyNameNumPosTxt(IntConstants.NUM_POS_1),
                        IntConstants.NUM_POS_1);
                numPosList.addNamedValue(
                        JNIOMultiLang.GetBatModifyNameNumPosTxt(IntConstants.NUM_POS_4),
                        IntConstants.NUM_POS_4);

                TreeNode numPosNode = new TreeNode(
                        LangUtil.translate("序号位置"), idNumPos);
                numPosNode.index = 32768;
                numPosNode.bindIntNameData(numPosList);
                numPosNode.selectIntValue(ruleModify.iNumPos, 0);
                numPosNode.syncValue();
                items.add(numPosNode);
            }

            TreeNode suffixNode = new TreeNode(
                    LangUtil.translate("名称后缀"), idSuffix) {
                @Override
                public void syncValue() {
                    value = DataUtils.bytesToString(ruleModify.strSuffix);
                }
            };
            suffixNode.syncValue();
            suffixNode.index = 32768;
            items.add(suffixNode);
        }

        // The adapter shares the items list, so one notification shows the rebuilt rows.
        adapter.notifyDataSetChanged();
    }

    /**
     * The callback captures the row code and node, writes the typed value into the matching rule
     * field, then refreshes that row only.
     */
    void editItem(TreeNode node) {
        int id = node.code;
        String szValue = node.value;

        StringCallback callback = (String text) -> {
            // Empty input is ignored, except for the replace, prefix and suffix fields, which can
            // be cleared; the others keep their previous value.
            if (text.isEmpty() && id != idReplace && id != idPrefix && id != idSuffix) return;

            // Every value becomes UTF-8 bytes; text fields store those bytes as they are, and
            // numeric fields parse them with JNIOCommon.batoi.
            byte[] b = DataUtils.utf8Bytes(text);
            if (id == idPosStart) {
                ruleModify.iPosStart = JNIOCommon.batoi(b);
            } else if (id == idPosEnd) {
                ruleModify.iPosEnd = JNIOCommon.batoi(b);
            } else if (id == idSearch) {
                ruleModify.strSearch = b;
            } else if (id == idReplace) {
                ruleModify.strRepalce = b;
            } else if (id == idPrefix) {
                ruleModify.strPrefix = b;
            } else if (id == idSuffix) {
                ruleModify.strSuffix = b;
            } else if (id == idNumStart) {
                ruleModify.iNumStart = JNIOCommon.batoi(b);
            } else if (id == idNumStep) {
                ruleModify.iNumStep = JNIOCommon.batoi(b);
            } else if (id == idNumBits) {
                ruleModify.iNumBits = JNIOCommon.batoi(b);
            }
            // No dialog-edited field changes which rows are shown, so refreshing the row and
            // notifying the adapter is enough.
            node.syncValue();
            adapter.notifyDataSetChanged();
        };

        // text fields use 0, numeric fields use 4
        int inputType = 0;
        // Every field apart from the four text fields is numeric, so it gets input type 4.
        if (id != idSearch && id != idReplace && id != idPrefix && id != idSuffix) {
            inputType = 4;
        }

        // The row's current text is prefilled, so confirming without changes writes back the same
        // value.
        InputDialogHelper.showSimpleInputDialog(
                this,
                callback,
                node.title,
                LangUtil.format("%s:", LangUtil.translate("请输入")),
                szValue,
                null,
                null,
                inputType
        );
    }
}
