/*
 * List adapter that draws TreeNode items in one shared row layout and picks which of three
 * sections is visible from the node's index field. Index 1 or 2 shows text, 3 or 4 a centered
 * button, 5 a function row with icons, and any other value hides all three. Clicks on the text
 * lines of index 2 rows and on the button are sent to the node's ItemActionListener holder,
 * together with the adapter, position, row view and node. Rows may be recycled, so every branch
 * sets the visibility of all three sections.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

class PointListAdapter extends ArrayAdapter {
    private final List items;

    private final int layoutRes;
    private final LayoutInflater inflater;

    /**
     * Fixed type codes 1 to 5, compared with TreeNode.index in getView.
     */
    public final int itemTypeOne;  //标题
	public final int itemTypeTwo;  //多行标题
	public final int itemTypeThree;  //按钮
	public final int itemTypeFour;  //按钮2
	public final int itemTypeFive;  //功能
    
    public PointListAdapter(Context context, List items) {
        super(context, LayoutIds.pointListItem, items);
        this.itemTypeOne = 1;  //标题
		this.itemTypeTwo = 2;  //多行标题
		this.itemTypeThree = 3;  //按钮
		this.itemTypeFour = 4;  //按钮2
		this.itemTypeFive = 5;  //功能
		this.layoutRes = LayoutIds.pointListItem;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // bFirst marks a newly inflated row, so setup done once per view is skipped when a row is
        // rebound.
        boolean bFirst = false;
        if (v == null) {
            v = inflater.inflate(layoutRes, null);
            bFirst = true;
        }
        
        LinearLayout layoutOne = v.findViewById(ViewIds.layoutItemText);
        LinearLayout layoutTwo = v.findViewById(ViewIds.layoutItemButton);
        LinearLayout layoutFive = v.findViewById(ViewIds.layoutItemFunction);
        ImageView left = v.findViewById(ViewIds.imageItemLeft);
        TextView tvLeft = v.findViewById(ViewIds.textItemLeft);
		TextView tvLeft2 = v.findViewById(ViewIds.textItemLeft2);
		Button btMiddle = v.findViewById(ViewIds.buttonItemMiddle);
		TextView tvSubName = v.findViewById(ViewIds.textItemSubName);
        TextView tvSubValue = v.findViewById(ViewIds.textItemSubValue);
        ImageView right = v.findViewById(ViewIds.imageItemRight);
        ImageView right2 = v.findViewById(ViewIds.imageItemRight2);
        if(bFirst){
        	UiHelper.setVisibilityIfChanged( right2, View.VISIBLE );//只需要设置一次
        }
        TreeNode pn = (TreeNode)items.get(position);
        
        // For locked nodes the left image is removed entirely; otherwise it is only hidden and
        // keeps its space. This applies after every branch.
        int visibleAdd = pn.locked ? View.GONE : View.INVISIBLE;
		String sItemName = pn.getTitle();
		if(pn.index==itemTypeOne||pn.index==itemTypeTwo){//两行字/一行字
			UiHelper.setTextIfChanged(tvLeft, sItemName);
			UiHelper.setTextAppearance(tvLeft, getContext(), pn.styleDefault);
			UiHelper.setTextAppearance(tvLeft2, getContext(), pn.styleDefault);
			
			// Index 1 text has a null listener and is not clickable. Index 2 shows the node value
			// on a second line in link colour, and both lines become clickable.
			View.OnClickListener leftListener=null; int imgTwoColor= AppSettings.nightMode?DrawableRes.colorTextNight:DrawableRes.colorTextDay;
			if(pn.index==itemTypeTwo){
				// v1 captures the row view, because the click parameter v hides the outer name.
				final View v1=v;
				 leftListener=new View.OnClickListener() {
						public void onClick(View v) {
							ItemActionListener holder = pn.holder;
							if (holder == null) {
								return;
							}
							// The first text line reports subIndex 0, and the second line reports
							// 1.
							Integer subIndex=v==tvLeft?0:1;
							holder.onItemAction(PointListAdapter.this,position,v1,pn,subIndex);
						}
					};
				imgTwoColor=DrawableRes.colorTextLink;
				UiHelper.setTextIfChanged(tvLeft2, pn.value);
				tvLeft2.setOnClickListener(leftListener);
				UiHelper.setTextColorFromRes(getContext(), tvLeft2, imgTwoColor);
				UiHelper.setVisibilityIfChanged(tvLeft2, View.VISIBLE);
			}else{
				UiHelper.setVisibilityIfChanged(tvLeft2, View.GONE);
			}
			// Set for both types, so a recycled index 2 row loses its listener when it is rebound
			// as index 1.
			tvLeft.setOnClickListener(leftListener);
			tvLeft.setClickable(leftListener != null);
			UiHelper.setTextColorFromRes(getContext(), tvLeft, imgTwoColor);
			
			UiHelper.setVisibilityIfChanged(layoutTwo, View.GONE);
			UiHelper.setVisibilityIfChanged(layoutFive, View.GONE);
			UiHelper.setVisibilityIfChanged(layoutOne, View.VISIBLE);
		}else if(pn.index==itemTypeThree||pn.index==itemTypeFour){//中间按钮
			UiHelper.setTextIfChanged(btMiddle, sItemName);
			UiHelper.setTextAppearance(btMiddle, getContext(), pn.styleDefault);
			// Index 3 uses the highlight background with the night text colour; index 4 uses the
			// normal background with white or black text depending on night mode.
			if(pn.index==itemTypeThree){
				btMiddle.setBackgroundResource(DrawableRes.bgButtonHighlight);
				UiHelper.setTextColorFromRes(getContext(), btMiddle, DrawableRes.colorTextNight);
            }
			else{
				btMiddle.setBackgroundResource(DrawableRes.bgButtonNormal);
				btMiddle.setTextColor(AppSettings.nightMode?0xffffffff:0xff000000);
			}
			final View v1=v;
			btMiddle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					ItemActionListener holder = pn.holder;
					if (holder == null) {
						return;
					}
					holder.onItemAction(PointListAdapter.this,position,v1,pn,null);
					
				}
			});
			UiHelper.setVisibilityIfChanged(layoutTwo, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(layoutFive, View.GONE);
			UiHelper.setVisibilityIfChanged(layoutOne, View.GONE);
		
		}else if(pn.index==itemTypeFive){//功能选项
			// Checked nodes get black text, the on arrow and their position as the right icon;
			// unchecked nodes get grey text, the off arrow and their tag. Both position and tag
			// are therefore used as drawable resource ids here.
			int iLeftTextColor=pn.checked?0xff000000:0xff808080;
        	int	id=pn.checked?pn.position:pn.tag;
    		int id1=pn.checked?DrawableRes.iconArrowOn:DrawableRes.iconArrowOff;
    		int id2;
    		if(AppSettings.nightMode){
    			id2=pn.checked?DrawableRes.bgItemNight:DrawableRes.bgItemDisabled;
    		}else{
    			id2=pn.checked?DrawableRes.bgItemDay:DrawableRes.bgItemDisabled;
    		}
    		String sSubValue=pn.value!=null?pn.value:"";
    		UiHelper.setTextIfChanged(tvSubName, sItemName);
			UiHelper.setTextIfChanged(tvSubValue, sSubValue);
    		tvSubName.setTextColor(iLeftTextColor);
    		tvSubValue.setTextColor(iLeftTextColor);
    		right2.setBackgroundResource(id);
    		right.setBackgroundResource(id1);
    		layoutFive.setBackgroundResource(id2);

			UiHelper.setVisibilityIfChanged(layoutTwo, View.GONE);
			UiHelper.setVisibilityIfChanged(layoutFive, View.VISIBLE);
			UiHelper.setVisibilityIfChanged(layoutOne, View.GONE);
		}else{
			UiHelper.setVisibilityIfChanged(layoutTwo, View.GONE);
			UiHelper.setVisibilityIfChanged(layoutFive, View.GONE);
			UiHelper.setVisibilityIfChanged(layoutOne, View.GONE);
		}
		UiHelper.setVisibilityIfChanged( left , visibleAdd );
        
        return v;
    }
   
    
    
}
