/*
 * Edits two overlay layers for one map, a small-font one and a big-font one, each with a layer id,
 * a color and a transparency percentage. readExtras loads the ids and flags from the launching
 * intent, and buildItems turns them into list rows. Layer and transparency rows are answered
 * through onActivityResult, and color rows through applyPicked. Transparency is merged into each
 * flag's top byte only when confirmButton is pressed, and that step returns every value to the
 * caller.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class CusMapLayerActivity extends ImmersiveBaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, ItemActionListener{
    ListView listView;
    ItemListAdapter4 adapter=null;
    /**
     * Rows backing the adapter, rebuilt by buildItems; their positions are the indices onItemClick
     * and onActivityResult use.
     */
    ArrayList items = new ArrayList<>();

    TextView titleView;
    Button cancelButton;
    Button confirmButton;

    int mapId;
    int coordType;

    int bigLayerId;
    int smallLayerId;
    int smallAlpha;
    int bigAlpha;
    /**
     * A flag of 0 is treated as unset by buildItems; after confirm the top byte carries opacity
     * and the low 24 bits are kept as they were.
     */
    int bigLayerFlag;
    int smallLayerFlag;

    /**
     * Each req constant is both the code of its row in items and the request code of the screen
     * that row opens, so clicks and results switch on the same values.
     */
    final int reqSmallLayer=12;
    final int reqSmallColor=13;
    final int reqSmallAlpha=14;
    final int reqBigLayer=15;
    final int reqBigAlpha=16;
    final int reqBigColor=17;

    /**
     * Returns false only when the intent has no extras, which makes onCreate finish; missing keys
     * read as 0 through Bundle.getInt.
     */
    boolean readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            AppLog.logDetail(this,"InitBundleData bundle == null");
            return false;
        }
        mapId=extras.getInt("idMap");
        bigLayerId=extras.getInt("idLayerBig");
        smallLayerId=extras.getInt("idLayerSmall");
        bigLayerFlag=extras.getInt("iLayerBigFlag");
        smallLayerFlag=extras.getInt("iLayerSmallFlag");
        coordType=extras.getInt("iCoordType");
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A nonnegative return means the helper already consumed this result.
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) >= 0) {
            return;
        }

        Bundle bBack = UiHelper.getResultExtras(resultCode, data);
        if (bBack == null) {
            return;
        }

        // nSelect is the index chosen in the picker, and iData is the position of the edited row
        // in items.
        int nSelect = bBack.getInt("nSelect");
        int iData = bBack.getInt("iData");
        TreeNode item = (TreeNode)items.get(iData);
        if (item == null) {
            return;
        }
        switch (requestCode) {
            case reqSmallLayer:
            case reqBigLayer:
                item.valueIndex=nSelect;
                item.syncValue();
                if(requestCode==reqSmallLayer){
                    // getCurrentIntValue maps the chosen index through intValues, so the stored
                    // value is a map id, with 0 for the leading entry, not a list index.
                    smallLayerId=item.getCurrentIntValue();
                }else{
                    bigLayerId=item.getCurrentIntValue();
                }
                adapter.notifyDataSetChanged();
                break;
            case reqSmallAlpha:
            case reqBigAlpha:
                item.valueIndex=nSelect;
                item.syncValue();
                if(requestCode==reqSmallAlpha){
                    // The transparency list has a label at index 0 and then 1% to 99%, so the
                    // chosen index is the percentage itself.
                    smallAlpha=nSelect;
                }else{
                    bigAlpha=nSelect;
                }
                adapter.notifyDataSetChanged();
                break;
        }

    }

    @Override
    public void onClick(View v) {
        if (v == cancelButton) {
            finish();

        } else if (v == confirmButton) {
            // the top byte of a layer flag holds the layer's opacity
            smallLayerFlag =
                    ((255 - JNIODef.VALUE_PERCENT_TO_BYTE(smallAlpha, 0)) << 24)
                            | (smallLayerFlag & 0xffffff);
            // Same merge for the big layer: the low 24 bits are kept and bits 24 to 31 become 255
            // minus the byte for the percentage, which can make the int negative.
            bigLayerFlag =
                    ((255 - JNIODef.VALUE_PERCENT_TO_BYTE(bigAlpha, 0)) << 24)
                            | (bigLayerFlag & 0xffffff);
            Bundle bundle = new Bundle();
            bundle.putInt("idMap", mapId);
            bundle.putInt("idLayerSmall", smallLayerId);
            bundle.putInt("idLayerBig", bigLayerId);
            bundle.putInt("iLayerSmallFlag", smallLayerFlag);
            bundle.putInt("iLayerBigFlag", bigLayerFlag);
            UiHelper.finishOkWithExtras(this, bundle);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!readExtras()) {
            finish();
            return;
        }
        setContentView(LayoutIds.activityTitleList);
        titleView = findViewById(ViewIds.textViewTitle);
        cancelButton = findViewById(ViewIds.btnTitleLeft);
        confirmButton = findViewById(ViewIds.btnTitleRight);
        listView=findViewById(ViewIds.listViewMain);
        setLabels();


        UiHelper.setVisibilityIfChanged(confirmButton, View.VISIBLE);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        listView.setOnItemClickListener(this);
        // The adapter must exist before buildItems, which ends by notifying it.
        adapter = new ItemListAdapter4(this,items);
        listView.setAdapter(adapter);

        buildItems();


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(parent==listView){
            TreeNode item = (TreeNode)items.get(position);
            if (item == null) {
                return;
            }
            int nSelID = item.code;
            LangUtil.discard(nSelID);

            if (nSelID == reqSmallLayer
                    || nSelID == reqBigLayer
                    || nSelID == reqSmallAlpha
                    || nSelID == reqBigAlpha
            ) {
                // Layer and transparency rows open a single-choice screen; other rows go to
                // openPicker, which acts only on the two color codes and ignores header rows with
                // code -1.
                SingleCheckActivity.launchFromItem(this, position, item);
            } else {
                openPicker(nSelID);
                return;
            }
        }

    }

    void setLabels() {
        UiHelper.setTextIfChanged(titleView, LangUtil.translate("叠加层设置"));
        UiHelper.setTextIfChanged(confirmButton,LangUtil.translate("确定"));
    }
    public void buildItems() {
        items.clear();
        // A zero flag becomes 0xffffffff, so the alpha read below starts from 255 - 255 = 0.
        if(smallLayerFlag==0){
            smallLayerFlag=0xffffffff;
        }
        if(bigLayerFlag==0){
            bigLayerFlag=0xffffffff;
        }

        TreeNode smallItem=new TreeNode(LangUtil.translate("小字体"), -1);
        items.add(smallItem);

        // A null result from the native query is treated as no maps, leaving only the first entry
        // with id 0.
        int[] mapIds = JNIOMapSrv.GetAllMktMapIndex(mapId, false);
        if (mapIds == null) {
            mapIds = new int[0];
        }
        ArrayList smallMapNames = new ArrayList<>();
        ArrayList smallMapIds = new ArrayList<>();
        // Names and ids are added in step, so one index selects both; index 0 carries id 0.
        smallMapNames.add(LangUtil.translate("无"));
        smallMapIds.add(0);

        for (int i = 0, len = mapIds.length; i < len; i++) {
            int curMapId = mapIds[i];
            int index = JNIOCommon.GetMapTypeBySdbIndex(mapIds[i]);
            String name = MapUtils.getMapNameById(index);
            int type = JNIOMapSrvFunc.GetMapCoordType(index);
            // Maps whose coordinate type differs from the caller's coordType are left out.
            if(type!=coordType)
            {
                continue;
            }
            smallMapNames.add(LangUtil.format("%d[%s]", curMapId, name));
            smallMapIds.add(curMapId);
        }
        TreeNode smallMapSelIndex=new TreeNode(LangUtil.translate("叠加层"), reqSmallLayer);
        smallMapSelIndex.index=32768;
        smallMapSelIndex.names=smallMapNames;
        smallMapSelIndex.intValues=smallMapIds;
        smallMapSelIndex.selectIntValue(smallLayerId, 0);
        smallMapSelIndex.syncValue();
        items.add(smallMapSelIndex);

        TreeNode smallLayerItem=new TreeNode(LangUtil.translate("颜色"), reqSmallColor);
        smallLayerItem.index=16;
        smallLayerItem.kind=DataUtils.withAlpha(smallLayerFlag, true);
        smallLayerItem.holder=this;
        items.add(smallLayerItem);

        smallAlpha=JNIODef.VALUE_BYTE_TO_PERCENT(255 - ((smallLayerFlag >> 24) & 0xff), 0);
        // This local list shadows the smallAlpha field, hence this.smallAlpha below; the big
        // transparency row reuses the same list.
        ArrayList smallAlpha = new ArrayList<>();
        smallAlpha.add(LangUtil.translate("不透明"));
        for(int i=1;i<100;i++){
            smallAlpha.add(LangUtil.format("%d%%", i));
        }
        TreeNode smallAlphaItem=new TreeNode(LangUtil.translate("透明度"), reqSmallAlpha);
        smallAlphaItem.index=32768;
        smallAlphaItem.names=smallAlpha;
        smallAlphaItem.valueIndex=this.smallAlpha;
        smallAlphaItem.syncValue();
        items.add(smallAlphaItem);



        TreeNode bigItem=new TreeNode(LangUtil.translate("大字体"), -1);
        items.add(bigItem);

        TreeNode bigLayerItem=new TreeNode(LangUtil.translate("叠加层"), reqBigLayer);
        bigLayerItem.index=32768;
        // The big layer shares the small layer's filtered name and id lists.
        bigLayerItem.names=smallMapNames;
        bigLayerItem.intValues=smallMapIds;
        bigLayerItem.selectIntValue(bigLayerId, 0);
        bigLayerItem.syncValue();
        items.add(bigLayerItem);


        TreeNode bigLayerItem2=new TreeNode(LangUtil.translate("颜色"), reqBigColor);
        bigLayerItem2.index=16;
        bigLayerItem2.kind=DataUtils.withAlpha(bigLayerFlag, true);
        bigLayerItem2.holder=this;
        items.add(bigLayerItem2);

        bigAlpha=JNIODef.VALUE_BYTE_TO_PERCENT(255 - ((bigLayerFlag >> 24) & 0xff), 0);
        TreeNode bigAlphaItem=new TreeNode(LangUtil.translate("透明度"), reqBigAlpha);
        bigAlphaItem.index=32768;
        bigAlphaItem.names=smallAlpha;
        bigAlphaItem.valueIndex=this.bigAlpha;
        bigAlphaItem.syncValue();
        items.add(bigAlphaItem);




        adapter.notifyDataSetChanged();

    }

    @Override
    public void onItemAction(ArrayAdapter adapter, int position, View v, TreeNode item, Object actionTag) {
        // Action taps on color rows, whose holder is this activity, open the color picker for that
        // row's code.
        openPicker(item.code);
    }

    void openPicker(int nSelID){
            if(nSelID==reqSmallColor){
                oFun.showColorPicker(this, smallLayerFlag, selected -> applyPicked(reqSmallColor, (Integer) selected));
            }else if(nSelID==reqBigColor){
                oFun.showColorPicker(this, bigLayerFlag, selected -> applyPicked(reqBigColor, (Integer) selected));
            }
    }

    void applyPicked(int nSelID, int color) {
        TreeNode item = TreeNode.findByCode(items, nSelID);
        if (item == null) {
            return;
        }
        // A picked 0 is stored as -1 so buildItems won't treat it as unset; the pick replaces the
        // whole flag, and confirm then rewrites the top byte from the alpha percentage.
        int selectColor = color==0?-1:color;
        if (nSelID == reqSmallColor) {
            smallLayerFlag = selectColor;
        } else {
            bigLayerFlag = selectColor;
        }
        item.kind=DataUtils.withAlpha(selectColor, true);
        adapter.notifyDataSetChanged();
    }

}
