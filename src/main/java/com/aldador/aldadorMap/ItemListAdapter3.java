/*
 * Shows TreeNode rows in a list, building every row from scratch on each getView call. The
 * constructor decodes a fixed set of built-in images into bitmapCache, keyed by image type.
 * getView draws the tree connector lines from the node's items list, picks an image type through
 * JNIOCommon and JNIODef, looks it up in that cache, and colors the title from the pinned, color
 * and editable flags. Clicks on the icon, action icon and more row are passed to the node's holder
 * with an action code.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LongSparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.customView.MoreView;
import com.aldador.customView.line.LShapeDottedLineView;
import com.aldador.customView.line.TShapeDottedLineView;
import com.aldador.customView.line.VerticalDashedLineView;

import java.util.List;

class ItemListAdapter3 extends ArrayAdapter<TreeNode>
{	
	LayoutInflater inflater;
	List<TreeNode> 		items;
	/**
	 * Image type to decoded bitmap. It is filled only in the constructor, so types that failed to
	 * load stay absent for the adapter's whole life.
	 */
	LongSparseArray<Bitmap> bitmapCache = new LongSparseArray<>();
	int itemLayoutRes = ResourceIds3.treeItemLayout;
	
	Context context;
	
	/**
	 * A new holder is made on every getView call and is never attached to the row, so it only
	 * groups the lookups for one bind.
	 */
	class ViewHolder 
	{
		LinearLayout lineContainer; // 左侧树线容器
		LinearLayout dividerRow; // 分割线行
		LinearLayout moreRow;
		TextView nameText;
		ImageView iconView;
		VerticalDashedLineView leftDashedLine, rightDashedLine; // 展开图标下虚线
		ImageView statusIcon; // 小图标
		MoreView moreView;
		ImageView    actionIcon;
	}
	
	public ItemListAdapter3(Context context, List<TreeNode> items) 
	{
		super(context, ResourceIds3.treeItemLayout, items);
		 inflater = LayoutInflater.from(context);
		 this.items = items; 
		 this.context = context;

		 // 预先缓存的内置图标类型
		 int []placeholderImageList={41, 42, 51, 52, 31, 32, 33, 21, 22, 61, 62};
		 
		  Bitmap bitmap;
			
		// Stops at the first failed decode, so every later type is skipped as well: if 51 fails,
		// then 52 through 62 are never cached.
		for(int i=0;i<placeholderImageList.length;i++)
		{
		    bitmap =DataUtils.decodeBitmap( JNIOMapSrvFunc.GetAldadorInnerImgBuf(placeholderImageList[i] , AppSettings.imgSize),null);
			if(bitmap==null)
				break;
			else
				  bitmapCache.put(placeholderImageList[i], bitmap);
		}
	}

	/**
	 * Inflates a new row on every call instead of reusing convertView, so lineContainer starts
	 * empty and the connectors added below never pile up.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{ 
		final View itemView = inflater.inflate(itemLayoutRes,null);
		final ViewHolder viewHolder=new ViewHolder();
		viewHolder.lineContainer = (LinearLayout) itemView.findViewById(ViewIds.lineContainer); 
		viewHolder.dividerRow = (LinearLayout) itemView.findViewById(ViewIds.dividerRow);
		viewHolder.moreRow = (LinearLayout) itemView.findViewById(ViewIds.moreRow);
		viewHolder.nameText = (TextView) itemView.findViewById(ViewIds.nameText);
		viewHolder.iconView = (ImageView) itemView.findViewById(ViewIds.iconView);
		viewHolder.leftDashedLine = (VerticalDashedLineView) itemView.findViewById(ViewIds.leftDashedLine);
		viewHolder.rightDashedLine = (VerticalDashedLineView) itemView.findViewById(ViewIds.rightDashedLine);
		viewHolder.statusIcon = (ImageView) itemView.findViewById(ViewIds.statusIcon);
		viewHolder.moreView = (MoreView) itemView.findViewById(ViewIds.moreView);
		viewHolder.actionIcon = (ImageView) itemView.findViewById(ViewIds.actionIcon);
		 
		// With an empty list or a stale position, the bare inflated row is returned without any
		// binding.
		if(items==null||items.isEmpty() || position>=items.size())
		{
			return itemView;
		}
	    
		final TreeNode item = items.get(position);
		final int level=item.getLevel();
		 
		UiHelper.setTextIfChanged(viewHolder.nameText, item.getTitle());
		// The divider is hidden only under the last row.
		UiHelper.setVisibilityIfChanged(viewHolder.dividerRow, items.size()-1 == position?View.GONE:View.VISIBLE);
		 
		if(item.getTitle().indexOf("dggds")>=0)
			System.out.println(item.getTitle());
		 
		// Top-level rows (level 0) get no connector lines.
		if(level!=0)
		{
			int childpos=0;
			 ImageView imageView2 =null;
			 View lineView;
			 // One 30dp dashed spacer is added per entry in item.items, and each entry is cast to
			 // Integer. A 0 entry keeps its width but is invisible. For items [1,0], two spacers
			 // are added and the second is hidden, so childpos ends at 2.
			 for (int i = 0; i < item.items.size(); i++) 
			 {  
				 lineView = new VerticalDashedLineView(context);
	
				 // 设置像素值，-1 表示 match_parent，-2 表示 wrap_content
				 lineView.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(context, 30), -1));
			           
				 if((Integer) item.items.get(i)==0)
					 lineView.setVisibility(View.INVISIBLE);
				 viewHolder.lineContainer.addView(lineView, i);
				 childpos=i+1;
			 }
				  
			 imageView2 = new ImageView(context);
			 imageView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
				  
			  // A disabled node gets a T-shaped connector and an enabled one gets an L shape.
			  // Either way it goes at childpos, right after the spacers.
			  if(!item.enabled)
			  {
				  lineView = new TShapeDottedLineView(context);
				  lineView.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(context, 30), -1));
				  viewHolder.lineContainer.addView(lineView, childpos);
			   }
			   else
			   {
				  lineView = new LShapeDottedLineView(context);
				  lineView.setLayoutParams(new ViewGroup.LayoutParams(oFun.dpToPx(context, 30), -1));
				  viewHolder.lineContainer.addView(lineView, childpos);
			   }
			} 
		// The lines under the expand icon show only when the node is expanded and has children.
		// The right one is INVISIBLE rather than VISIBLE, so it takes up space without drawing.
		boolean bIsExpand = item.isExpanded() && !item.children.isEmpty();
			
		UiHelper.setVisibilityIfChanged(viewHolder.leftDashedLine, bIsExpand ? View.VISIBLE : View.GONE);
		UiHelper.setVisibilityIfChanged(viewHolder.rightDashedLine, bIsExpand ? View.INVISIBLE : View.GONE);
		 
		int nStyle = item.style;
		boolean isPined = item.pinned;
		boolean hasColor = item.colorIndex != 0;
		boolean editable=item.editable;
		// Any rowHeight other than 2 gets the group/tag background.
		boolean   bIsForGroupOrTag=item.rowHeight!=2;
		
		int imgIdTmp=item.iconRes;
		// The JNI call maps the flags and iconRes to a built-in image type. Collapsed directory
		// styles that are not team styles are then forced to type 22.
		imgIdTmp= JNIOCommon.GetCompUserImageInnerType( isPined, hasColor, nStyle, imgIdTmp);
		imgIdTmp = JNIODef.IS_USER_ITEM_TYPE_DIR(nStyle) && !item.expanded && !JNIODef.IS_USER_ITEM_TYPE_TEAM(nStyle) ? 22 : imgIdTmp;
		
		int resImageBack= !bIsForGroupOrTag?(AppSettings.nightMode ? ResourceIds2.itemIconBgNight : ResourceIds2.itemIconBg)
				:(AppSettings.nightMode ? ResourceIds2.groupIconBgNight: ResourceIds2.groupIconBg);
			
		// Returns null when the type was not cached in the constructor.
		Bitmap bitmap =bitmapCache.get(imgIdTmp);
			
		if(item.style==ErrorCodes.styleSpecial)
			viewHolder.iconView.setBackgroundResource(ResourceIds2.specialIconBg);
		else
			viewHolder.iconView.setBackgroundResource(resImageBack);
		  
		// Converts 15dp to pixels, so at a display density of 2.0 this is 30px.
		int pixelSize=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
		bitmap = Bitmap.createScaledBitmap(bitmap, pixelSize, pixelSize, false);
		viewHolder.statusIcon.setImageBitmap(bitmap);
			  
		// For the special style the small icon is hidden and the scaled bitmap goes into the main
		// icon instead.
		if(item.style==ErrorCodes.styleSpecial)
		{
			UiHelper.setVisibilityIfChanged(viewHolder.statusIcon, View.GONE);
			viewHolder.iconView.setImageBitmap(bitmap);
		}
		else
			UiHelper.setVisibilityIfChanged(viewHolder.statusIcon, View.VISIBLE);
				
				// The more row shows for every style except special and secondary. INVISIBLE keeps
				// its space in the layout.
				boolean bIsDownload=item.style!=ErrorCodes.styleSpecial&&item.style!=ErrorCodes.styleSecondary;
				
				// Priority order is pinned, then a color index other than 0 or 2, then editable,
				// then the default.
				int textColor = 0xff808080;
				if(isPined)
					textColor = AppSettings.nightMode ? 0xFFFFFFFF : 0xFF000000;
				else if(hasColor && item.colorIndex != 2)
					textColor = editable ? 0xffff0000 : (AppSettings.nightMode ? 0xFFFFFFFF : 0xFF000000);
				else if(editable)
					textColor = 0xffff8080;
				int   visibility=bIsDownload?View.VISIBLE:View.INVISIBLE;
				
				viewHolder.nameText.setTextColor(textColor);
				// The holder is read when the click happens, not at bind time. A null holder makes
				// the click do nothing. The action icon and the more row both send code 2.
				viewHolder.actionIcon.setOnClickListener(v -> {
					ItemActionListener holder = item.holder;
					if (holder == null)
						return;
					holder.onItemAction(this, position, itemView, item, 2);
				});
				viewHolder.moreRow.setOnClickListener(v -> {
					ItemActionListener holder = item.holder;
					if (holder == null)
						return;
					holder.onItemAction(this, position, itemView, item, 2);
				});
				UiHelper.setVisibilityIfChanged(viewHolder.moreRow, visibility);
				// The main icon sends action code 1.
				viewHolder.iconView.setOnClickListener(v -> {
					ItemActionListener holder = item.holder;
					if (holder == null)
						return;
					holder.onItemAction(this, position, itemView, item, 1);
				});
		return itemView;
	}


}
