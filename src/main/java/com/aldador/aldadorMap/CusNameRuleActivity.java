/*
 * Edits a batch rename rule received as a serializable VcNameRuleModifty extra and returns the
 * changed rule to the caller under the same key. The screen finishes at once when the extra is
 * missing. Each list row is a TreeNode whose code selects how it is edited. Text and number rows
 * open an input dialog, switch rows flip byte flags, and the number-position row opens a
 * single-choice screen. Every edit writes straight into the shared rule object and then refreshes
 * rows from it. Pressing close validates the rule and can ask for confirmation before it finishes.
 */
package com.aldador.aldadorMap;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.SlipButton;

import java.util.ArrayList;

public class CusNameRuleActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SlipButton.OnSlipChangedListener {
    TextView titleView;
    Button backButton;
    Button closeButton;
    ListView listView;
    /**
     * Owned by this screen after loadRuleData. All edits mutate it in place, and saveRule sends
     * this same object back.
     */
    VcNameRuleModifty rule;
    ArrayList items = new ArrayList();
    ItemListAdapter4 adapter = null;
    /**
     * Row codes. ITEM_NUM_POS is also the request code for the single-choice screen, which is how
     * onActivityResult recognises its result.
     */
    final int ITEM_POS_START = 32;
    final int ITEM_POS_END = 33;
    final int ITEM_SEARCH = 34;
    final int ITEM_REPLACE = 35;
    final int ITEM_OLD_NAME = 41;
    final int ITEM_NUM_ENABLE = 51;
    final int ITEM_PREFIX = 61;
    final int ITEM_SUFFIX = 62;
    final int ITEM_NUM_CUR = 71;
    final int ITEM_NUM_STEP = 72;
    final int ITEM_NUM_BITS = 73;
    final int ITEM_NUM_POS = 74;

    @Override
    public void onClick(View view) {
        if (view == backButton) {
            finish();
        } else if (view == closeButton) {
            saveRule(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onSlipChanged(View view, boolean isChecked) {
        TreeNode item = TreeNode.fromSwitchView(view);
        if (item == null)
            return;
        final int code = item.code;
        LangUtil.discard(code);
        // The rule stores flags as bytes: 1 when on and 0 when off.
        byte bChecked = isChecked ? (byte) 1 : (byte) 0;
        if (code == ITEM_OLD_NAME) {
            rule.bOldName = bChecked;
        } else if (code == ITEM_NUM_ENABLE) {
            rule.bNumEnable = bChecked;
        } else {
            return;
        }
        // A full rebuild is needed because turning numbering on or off adds or removes the four
        // number rows. Codes other than the two flags return earlier without rebuilding.
        reloadRuleList();
    }

    boolean loadRuleData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            AppLog.logDetail(this, "InitBundleData bundle == null");
            return false;
        }
        // castObject yields null when the extra is absent or not a VcNameRuleModifty, and onCreate
        // then finishes without building the UI.
        rule = DataUtils.castObject(bundle.getSerializable("oNameRuleModifty"), VcNameRuleModifty.class);
        if (rule == null) {
            AppLog.logDetail(this, "InitBundleData data == null");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }
        BaseBundle bundle = UiHelper.getResultExtras(resultCode, data);
        if (bundle == null)
            return;
        if (requestCode == ITEM_NUM_POS) {
            // nSelect is the chosen option index. iData is used as the row position, which matches
            // the position handed to SingleCheckActivity.launchFromItem.
            int bSelect = bundle.getInt("nSelect");
            int data0 = bundle.getInt("iData");
            final TreeNode item = (TreeNode) items.get(data0);
            if (item != null) {
                item.valueIndex = bSelect;
                // syncValue refreshes the row from the new valueIndex, and getCurrentIntValue maps
                // that index back to its bound NUM_POS constant before it is stored in the rule.
                item.syncValue();
                rule.iNumPos = item.getCurrentIntValue();
                reloadRuleList();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before any view setup. Without a rule, reloadRuleList and every handler would
        // have nothing to read or write.
        if (!loadRuleData()) {
            finish();
            return;
        }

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

        adapter = new ItemListAdapter4(this, items);
        listView.setAdapter(adapter);

        reloadRuleList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (parent == listView) {
            TreeNode item = (TreeNode) items.get(position);
            if (item != null) {
                int code = item.code;
                LangUtil.discard(code);
                // Rows with index 2 are the switch rows built in reloadRuleList, so a tap anywhere
                // on the row toggles the switch by reporting the opposite of its current selected
                // state.
                if (item.index == 2) {
                    item.slipListener.onSlipChanged(item.switchButton, !item.selected);
                }
                if (code == ITEM_NUM_POS) {
                    SingleCheckActivity.launchFromItem(this, position, item);
                } else if (code == ITEM_POS_START || code == ITEM_POS_END || code == ITEM_SEARCH
                        || code == ITEM_REPLACE || code == ITEM_PREFIX || code == ITEM_SUFFIX
                        || code == ITEM_NUM_CUR || code == ITEM_NUM_STEP || code == ITEM_NUM_BITS) {
                    editItem(item);
                }
            }
        }
    }

    void applyLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("自定义名称规则"));
        UiHelper.setTextIfChanged(closeButton, LangUtil.translate("确定"));
    }

    public void saveRule(boolean bCheck) {
        // Marks the rule as custom on every path, including the unchecked path reached from the
        // confirm dialog.
        rule.iCustomRule = IntConstants.NAME_RULE_CUSTOM;
        // Numbering checks run only when numbering is enabled. The step must be nonzero, and the
        // digit count must lie in 0 to 19: for example, 19 passes but 20 is rejected with an
        // alert.
        if (bCheck) {
            if (rule.bNumEnable != 0) // 启用自定义序号
            {
                if (rule.iNumStep == 0) {
                    oFun.showAlert(this, LangUtil.translate("增长量不能为0"));
                    return;
                }
                if (rule.iNumBits < 0) {
                    oFun.showAlert(this, LangUtil.translate("序号位数不能小于0"));
                    return;
                }
                if (rule.iNumBits >= 20) {
                    oFun.showAlert(this, LangUtil.translate("序号位数必须小于20"));
                    return;
                }
            }
            /* 检查名称是否过长, 将被截断 */
            if (JNIOCommon.IsMapObjBufModifyNameExceed(rule) > 0) {
                DialogInterface.OnClickListener okClick = (dialog, which) -> {
                    saveRule(false);
                };
                oFun.showConfirm(this, null,
                        LangUtil.translate("名称太长, 将被截断\n确定要继续吗？"), okClick);
                return;
            }
        }
        Bundle bundle = new Bundle();
        // Returned under the same key loadRuleData read, so the caller can read it back the same
        // way it passed it in.
        bundle.putSerializable("oNameRuleModifty", rule);
        UiHelper.finishOkWithExtras(this, bundle);
    }

    public void reloadRuleList() {
        items.clear();
        TreeNode item;
        // Anonymous subclasses override syncValue to format the row text from the live rule. After
        // an edit, editItem can then call item.syncValue to refresh the text without rebuilding
        // the list.
        item = new TreeNode(LangUtil.translate("名称前缀"), ITEM_PREFIX) {
            @Override
            public void syncValue() {
                value = DataUtils.bytesToString(rule.strPrefix);
            }
        };
        item.syncValue();
        item.index = 32768;
        items.add(item);
        item = new TreeNode(LangUtil.translate("保留原来名称"), ITEM_OLD_NAME);
        // Switch rows take their state from the rule's byte flags, where any nonzero value counts
        // as on, and report changes back through onSlipChanged.
        item.selected = rule.bOldName != 0;
        item.index = 2;
        item.slipListener = this;
        items.add(item);
        item = new TreeNode(LangUtil.translate("启用自定义序号"), ITEM_NUM_ENABLE);
        item.selected = rule.bNumEnable != 0;
        item.index = 2;
        item.slipListener = this;
        items.add(item);
        // The current value, step, digit count and position rows exist only while numbering is
        // enabled, so their positions shift whenever this flag changes.
        if (rule.bNumEnable != 0) {
            item = new TreeNode(LangUtil.translate("当前序号"), ITEM_NUM_CUR) {
                @Override
                public void syncValue() {
                    value = LangUtil.format("%d", rule.iNumCur);
                }
            };
            item.syncValue();
            item.index = 32768;
            items.add(item);
            item = new TreeNode(LangUtil.translate("增长量"), ITEM_NUM_STEP) {
                @Override
                public void syncValue() {
                    value = LangUtil.format("%d", rule.iNumStep);
                }
            };
            item.syncValue();
            item.index = 32768;
            items.add(item);
            item = new TreeNode(LangUtil.translate("序号位数"), ITEM_NUM_BITS) {
                @Override
                public void syncValue() {
                    value = LangUtil.format("%d", rule.iNumBits);
                }
            };
            item.syncValue();
            item.index = 32768;
            items.add(item);

            NameList nlPos = new NameList();
            // Three options are bound to the position row. The text for the before and after
            // options comes from the native multilingual table, and the middle option is the
            // default.
            nlPos.addNamedValue(JNIOMultiLang.GetBatModifyNameNumPosTxt(IntConstants.NUM_POS_BEFORE), IntConstants.NUM_POS_BEFORE);
            nlPos.addNamedValue(LangUtil.translate("默认"), IntConstants.NUM_POS_DEFAULT);
            nlPos.addNamedValue(JNIOMultiLang.GetBatModifyNameNumPosTxt(IntConstants.NUM_POS_AFTER), IntConstants.NUM_POS_AFTER);
            item = new TreeNode(LangUtil.translate("序号位置"), ITEM_NUM_POS);
            item.index = 32768;
            item.bindIntNameData(nlPos);
            // The stored iNumPos chooses the initially selected option, with 0 passed as the
            // second argument.
            item.selectIntValue(rule.iNumPos, 0);
            item.syncValue();
            items.add(item);
        }

        item = new TreeNode(LangUtil.translate("名称后缀"), ITEM_SUFFIX) {
            @Override
            public void syncValue() {
                value = DataUtils.bytesToString(rule.strSuffix);
            }
        };
        item.syncValue();
        item.index = 32768;
        items.add(item);
        adapter.notifyDataSetChanged();
    }

    void editItem(final TreeNode item) {
        final int code = item.code;
        String szValue = item.value;
        // Runs when the dialog is confirmed. The typed text is converted to UTF-8 bytes, which are
        // either stored as-is for text fields or parsed with JNIOCommon.batoi for numeric ones.
        StringCallback okClick = text -> {
            byte[] bData = DataUtils.utf8Bytes(text);
            // prefix and suffix may be cleared, other fields need a value
            if (code != ITEM_PREFIX && code != ITEM_SUFFIX && text.isEmpty()) {
                return;
            }
            if (code == ITEM_PREFIX) {
                rule.strPrefix = bData;
            } else if (code == ITEM_SUFFIX) {
                rule.strSuffix = bData;
            } else if (code == ITEM_POS_START) {
                rule.iPosStart = JNIOCommon.batoi(bData);
            } else if (code == ITEM_POS_END) {
                rule.iPosEnd = JNIOCommon.batoi(bData);
            } else if (code == ITEM_SEARCH) {
                rule.strSearch = bData;
            } else if (code == ITEM_REPLACE) {
                rule.strRepalce = bData;
            } else if (code == ITEM_NUM_CUR) {
                rule.iNumCur = JNIOCommon.batoi(bData);
            } else if (code == ITEM_NUM_STEP) {
                rule.iNumStep = JNIOCommon.batoi(bData);
            } else if (code == ITEM_NUM_BITS) {
                rule.iNumBits = JNIOCommon.batoi(bData);
            }
            // Only this row's text changes, so the adapter is notified without rebuilding the
            // list.
            item.syncValue();
            adapter.notifyDataSetChanged();
        };
        // The search, replace, prefix and suffix fields open the dialog with input type 0. Every
        // other field, including all numeric ones, uses input type 1.
        boolean allowAll = !(code == ITEM_SEARCH || code == ITEM_REPLACE
                || code == ITEM_PREFIX || code == ITEM_SUFFIX);
        int inputType = allowAll ? 1 : 0;
        DialogUtils.showSimpleInputDialog(this, okClick, item.title,
                LangUtil.format("%s:", LangUtil.translate("请输入")), szValue, null, null, inputType);
    }
}
