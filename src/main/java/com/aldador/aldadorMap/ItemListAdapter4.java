/*
 * Binds each row of a settings-style list to a TreeNode, choosing which children of one shared row
 * layout to show by testing bits of node.index. getView inflates or reuses the row and looks up
 * every child view. On the first new row it records the value text and button defaults. It then
 * works out a visibility for each child in local ints and applies them all at the end, so a
 * recycled row never keeps an earlier node's layout. Thumbnail, button, image-button and overlay
 * clicks all call node.holder.onItemAction with this adapter, the position, the row and the node.
 */
package com.aldador.aldadorMap;

import app.device.compat.CompatHelper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.SlipButton;
import com.aldador.aldadorLib.StringRes;

import java.util.List;

/**
 * getView casts each element to TreeNode, so the list passed in is expected to hold only TreeNode
 * objects.
 */
class ItemListAdapter4 extends ArrayAdapter<Object>
{
	/* 
	 * Item.index含义
	 * index=0									文件/文本不可点击
	 * (index & 0x000002)	= 0x000002				开关
	 * (index & 0x000010)	= 0x000010				图标+文本
	 * (index & 0x000020)	= 0x000020				图标+文本+按钮(小)
	 * (index & 0x000040)	= 0x000040				图标+文本+按钮(长)
	 * (index & 0x000080)	= 0x000080				图标+文本+按钮(方)
	 * (index & 0x000100)	= 0x000100				图标+文本+图标按钮
	 * (index & 0x000200)	= 0x000200				图标按钮+文本
	 *
	 * (index & 0x001000)	= 0x001000				文件名
	 * (index & 0x002000)	= 0x002000				文件夹
	 * (index & 0x004000)	= 0x004000				radio选项
	 * (index & 0x008000)	= 0x008000				标题
	 * (index & 0x010000)	= 0x010000				选项
	 * (index & 0x020000)	= 0x020000				叶子栏目
	 * (index & 0x040000)	= 0x040000				真实叶子栏目(只影响显示)
	 * (index & 0x080000)	= 0x080000				缩略图
	 *(index & 0x100000)   = 0x100000,              左侧锁定按钮
	 *(index & 0x200000)=0x200000,            选中字体阴影效果
	 *(index & 0x400000)	= 0x400000 搜索要下载的瓦片范围
	 */
	public final int flagNone = 0;
	public final int flag2 =                       0x00000002; //= 0x00000002,               开关
	public final int flag16 =						0x00000010; //= 0x00000010,               图标+文本
	public final int flag32 =						0x00000020; //= 0x00000020,               图标+文本+按钮(小)
	public final int flag64 =						0x00000040; //= 0x00000040,               图标+文本+按钮(长)
	public final int flag128=						0x00000080; //= 0x00000080,               图标+文本+按钮(方)
	public final int flag256=						0x00000100; //= 0x00000100,               图标+文本+图标按钮
	public final int flag512=						0x00000200; //= 0x00000200,               图标按钮+文本
	public final int flag4096=						0x00001000; //= 0x00001000,               文件名
	public final int flag8192=						0x00002000; //= 0x00002000,               文件夹
	public final int flag16384=					0x00004000; //= 0x00004000,               radio选项
	public final int flag32768=					0x00008000; //= 0x00008000,               标题
	public final int flag65536=					0x00010000; //= 0x00010000,               选项
	public final int flag131072=					0x00020000; //= 0x00020000,               叶子栏目
	public final int flag262144=					0x00040000; //= 0x00040000,				缩略图
	public final int flag524288=					0x00080000; //= 0x00080000,				缩略图
	public final int flag1048576=                    0x00100000; // = 0x00100000,              左侧锁定按钮
	public final int flag2097152=                0x00200000; //= 0x00200000,            选中字体阴影效果
	/**
	 * This is the bit that getView tests as the literal 0x400000 for the hint row.
	 */
	public final int flag4194304=			    0x00400000;
	// The names the screens give these flags: a switch row, a row with a value and the indicator,
	// a full-width button row (its text is node.tip) and a small button beside the value.
	public final int idxSlip = flag2, typeSwitch = flag2, viewTypeSwitch = flag2, sliderType = flag2, INDEX_SWITCH = flag2;
	/**
	 * All eight names are the same bit, flag32768, which is also part of the 0x9000 mask that
	 * turns on search highlighting of the title.
	 */
	public final int itemNormal = flag32768, valueLeftToRight = flag32768, idxBindIntName = flag32768, viewTypeDynamicValue = flag32768,
			contentType = flag32768, hasListBoxType = flag32768, indexLeft = flag32768, INDEX_EDITABLE_ITEM = flag32768;
	public final int style = flag64, idxShowPopupWindow = flag64, typeButton = flag64, viewTypeWithAction = flag64, INDEX_EXECUTE_TRIGGER = flag64;
	public final int hasButtonType = flag32, INDEX_TIP_BUTTON = flag32;


	private final int layoutId;
	private final LayoutInflater inflater;

	private final List items;
	/**
	 * A text appearance resource for the title, applied only to freshly inflated rows; 0 means
	 * none, and a non-zero node.styleDefault takes its place.
	 */
	public int textStyle=0;
	/**
	 * When true, every file row (flag4096) gets the checked file icon, whatever the node's own
	 * selected or checked state is.
	 */
	public boolean selected=false;

	// Look of the value text and the button as first inflated from the layout.
	private boolean defaultsCaptured = false;
	private float textDefaultSize;
	private Typeface textDefaultTypeface;
	/**
	 * Kept as a ConstantState so each restore builds a fresh Drawable through newDrawable instead
	 * of sharing one instance between rows.
	 */
	private Drawable.ConstantState btnDefaultBackground;
	private ColorStateList btnDefaultTextColors;
	private int btnDefaultMinHeight, btnDefaultMinLines, btnDefaultMaxHeight, btnDefaultMaxLines;

	/**
	 * Both super and layoutId use ResourceIds3.listItem; objects is held by reference and read
	 * again on every bind.
	 */
	public ItemListAdapter4(Context context, List objects)
	{
		super(context, ResourceIds3.listItem, objects);
		layoutId = ResourceIds3.listItem;

		inflater = LayoutInflater.from(context);
		items = objects;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final View view;
		boolean isNew = false;
		
		// With a null parent the root's XML layout params are ignored. A reused row still carries
		// whatever the previous node set, which is why the code below resets visibilities, styles
		// and listeners on every bind.
		if (convertView == null) {
			view = inflater.inflate(layoutId, null);
			isNew = true;
		} else {
			view = convertView;
		}

		View.OnClickListener listener;
		final LinearLayout textLayout = view.findViewById(ViewIds.itemTextLayout);
		
		final LinearLayout drawingLayout = view.findViewById(ViewIds.itemDrawingLayout);
		final ImageView thumb = view.findViewById(ViewIds.itemThumb);
		final TextView title = view.findViewById(ViewIds.itemTitle);
		final TextView text = view.findViewById(ViewIds.itemText);
		final SlipButton slip = view.findViewById(ViewIds.itemSlip);
		final Button btn = view.findViewById(ViewIds.itemButton);
		final ImageButton btnI = view.findViewById(ViewIds.itemImageButton);
		final View btnILine=view.findViewById(ViewIds.itemImageButtonLine);
		final ImageView viewBackground = view.findViewById(ViewIds.itemBackground);
		final ImageView marked = view.findViewById(ViewIds.itemMark);
		final ImageView pressed = view.findViewById(ViewIds.itemPressed);
		final TextView tHintSet = view.findViewById(ViewIds.itemHint);

		// Defaults are read only from a newly inflated row, before any node has styled it, so
		// later restores bring rows back to the layout's own look.
		if (isNew && !defaultsCaptured) {
			defaultsCaptured = true;
			textDefaultSize = text.getTextSize();
			textDefaultTypeface = text.getTypeface();
			Drawable bg = btn.getBackground();
			btnDefaultBackground = (bg != null) ? bg.getConstantState() : null;
			btnDefaultTextColors = btn.getTextColors();
			btnDefaultMinHeight = btn.getMinHeight();
			btnDefaultMinLines = btn.getMinLines();
			btnDefaultMaxHeight = btn.getMaxHeight();
			btnDefaultMaxLines = btn.getMaxLines();
		}

		// A position with no item gets the row back unbound; for example, position 5 in a list of
		// 5 items.
		if (this.items == null || this.items.isEmpty() || position >= this.items.size()) {
			return view;
		}
		
		final TreeNode node = (TreeNode)this.items.get(position);
		
		int level=node.code;
		String s1 = node.getTitle();
		String s2 = node.value;
		if(null==s2)s2="";
		UiHelper.setTextIfChanged(title, s1);

		if(node.removable)
			s2 = StringRes.translate("已下载");

		UiHelper.setTextIfChanged(text, s2);
		// setTextSize(float) is in sp, whereas getTextSize returned pixels. That is why other
		// codes restore the captured size with COMPLEX_UNIT_PX, undoing the 16 or 15 a code-15
		// node left on a reused row.
		if(node.code == 15)
		{
			if(node.highlighted)
			{
				text.setTextSize(16f);
				text.setTypeface(Typeface.DEFAULT_BOLD);
			}
			else
			{
				text.setTextSize(15f);
				text.setTypeface(Typeface.DEFAULT);
			}
		}
		else if (defaultsCaptured)
		{
			text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textDefaultSize);
			text.setTypeface(textDefaultTypeface);
		}

		/* xx: update textAppearance */
		int appearanceRes = (!isNew || this.textStyle == 0) ? 0 : this.textStyle;
		// Because textStyle applies only to new rows, a reused row keeps its appearance unless
		// node.styleDefault sets one on this bind.
		if (node.styleDefault != 0) {
			appearanceRes = node.styleDefault;
		}
		if (appearanceRes != 0) {
			UiHelper.setTextAppearance(title, getContext(), appearanceRes);
		}

		int textColor     = node.getColorRes(1);
		boolean bScaleUsed=false;
		// 8 is View.GONE, 4 INVISIBLE and 0 VISIBLE. Every child starts GONE, and each branch
		// below turns on only what the node needs.
		int titleVisibility = 8;
		int textVisibility = 8;
		int thumbVisibility = 8;
		int slipVisibility = 8;
		int btnVisibility = 8;
		int btnIVisibility = 8;
		int viewBackgroundVisibility = 8;
		int markVisibility = 8;
		// A negative code skips all index-driven layout. The else branch then shows just the
		// title, and only when it is non-empty.
		if(level > -1)
		{
			// The mark is INVISIBLE rather than GONE, so it keeps its space and rows stay aligned.
			markVisibility = 4;
			/* xx: 添加图标Banner */
			if((node.index & flag1048576) != 0)
			{
				thumbVisibility = 0;
				thumb.setImageBitmap(node.icon);
				// The thumbnail takes clicks only when the node is loaded and has a holder. The
				// listener reads node.holder again at click time, so a holder cleared later turns
				// the click into a no-op.
				if (node.loaded && (node.holder != null)) {
					final int pos = position;
					final View v = view;
					listener = clicked -> {
						ItemActionListener holder = node.holder;
						if (holder == null) {
							return;
						}
						holder.onItemAction(ItemListAdapter4.this, pos, v, node, null);
					};
					thumb.setOnClickListener(listener);
					thumb.setClickable(true);
				} else {
					thumb.setOnClickListener(null);
					thumb.setClickable(false);
				}
			}
			if((node.index & 0x02) != 0)
			{
				slipVisibility = 0;
				slip.status=level;
				slip.tag=node;
				// The switch shows as on if the node is selected or checked. Only a node whose
				// index is exactly 0x02 keeps a reference to this switch.
				slip.setCheckAndRedraw(node.selected || node.checked, true);
				slip.setOnSlipChangedListener(node.slipListener);
				if(node.index == 0x02)
					node.switchButton=slip;
			}
			// The mask covers flag16 through flag512 plus flag524288 and flag2097152. A row with
			// empty title and value and none of those bits shows the drawing layout instead of the
			// text layout. "".equals also covers a null title.
			if ("".equals(s1) && s2.isEmpty() && (node.index & 0x2803f0) == 0) {
				UiHelper.setVisibilityIfChanged(drawingLayout, 0/*VISIBLE*/);
				UiHelper.setVisibilityIfChanged(textLayout, 8);
			} else {
				UiHelper.setVisibilityIfChanged(drawingLayout, 8);
				UiHelper.setVisibilityIfChanged(textLayout, 0/*VISIBLE*/);
			}

			/* xx: 添加按钮 */
			if((node.index & 0x2803f0)!= 0)
			{

				// The listener captures this bind's position and row. It fires only while a holder
				// is set and isEnabled allows the position.
				View.OnClickListener onClick = new View.OnClickListener() {
					
						@Override
					public void onClick(View v)
					{
						if (null != node.holder && isEnabled(position)) {
							node.holder.onItemAction(ItemListAdapter4.this, position, view, node, null);
						}
					}
				};
				
				// 0x280210 is flag16, flag512, flag524288 and flag2097152. Those rows use the
				// image button in the else branch; other button bits use the text Button.
				if((node.index&0x280210)==0)
				{
					String buttonText = node.tip;
					LinearLayout.LayoutParams lays = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					lays.gravity = Gravity.CENTER_VERTICAL;
					// The thumbnail becomes the button's background, sized to its pixel width and
					// height, so node.thumbnail must be set for these rows. Clearing onClick
					// leaves the button not clickable.
					if((node.index & flag256) != 0)
					{
						titleVisibility = 0;
						textVisibility = 0;
						lays.leftMargin=lays.rightMargin=AppUtil.dpToPx(getContext(), 6f);
						CompatHelper.setBackgroundCompat(btn, AppUtil.bitmapToDrawable(node.thumbnail));
						lays.width=node.thumbnail.getWidth();
						lays.height=node.thumbnail.getHeight();
						onClick=null;
					}
					else
					{
						// If flag64 and flag128 are both set, the square background and text color
						// set second replace the long ones, but the 46 dp height stays.
						if((node.index & flag64) != 0)
						{
							btn.setBackgroundResource(ResourceIds2.buttonLongBackground);
							btn.setHeight(oFun.dip2px(getContext(),46));
							btn.setTextColor(Color.WHITE);
						}
						if((node.index & flag128) != 0)
						{
							btn.setBackgroundResource(ResourceIds2.buttonSquareBackground);
							UiHelper.setTextColorFromRes(getContext(), btn, ResourceIds2.buttonSquareTextColor);
						}
						if((node.index & flag32) != 0)
						{
							// A small button without the long or square bits goes back to the
							// captured defaults, because a reused row may still carry an earlier
							// node's long or square style.
							if((node.index & (flag64 + flag128)) == 0)
								restoreButtonDefaults(btn);
							lays.leftMargin=lays.rightMargin=AppUtil.dpToPx(getContext(), 6f);
							// On large screens the small button gets a fixed 64 by 40 dp;
							// elsewhere it wraps its text.
							if(oFun.isLargeScreen(getContext())){
								lays.width=AppUtil.dpToPx(getContext(),64);
								lays.height=AppUtil.dpToPx(getContext(),40);
							}
							titleVisibility = 0;
							textVisibility = 0;
						}
						else if((node.index & flag64+flag128) != 0)
						{
							// The very large weight lets the button claim nearly all spare width.
							// Title, value and mark are hidden, so the button fills the row alone.
							lays.weight = 9999;
							lays.leftMargin=lays.rightMargin=AppUtil.dpToPx(getContext(), 0f);
							lays.topMargin=lays.bottomMargin=AppUtil.dpToPx(getContext(), 3f);
							titleVisibility = 8;
							textVisibility = 8;
							markVisibility = 8;
						}
						else
						{
							titleVisibility = 0;
							textVisibility = 0;
						}
					}
					if(null==buttonText)
						buttonText = "";
					btn.setLayoutParams(lays);
					UiHelper.setTextIfChanged(btn, buttonText);
					btn.setOnClickListener(onClick);
					// A thumbnail takes no touch, so a finger on its row reaches the row.
					btn.setClickable(onClick != null);
					btn.setFocusable(onClick != null);
					btnIVisibility = 8;
					btnVisibility = 0;
				}
				else
				{
					// flag16, flag524288 and flag2097152 all paint the image button with the color
					// in node.kind and a separator line that is white at night and black by day.
					// flag512 instead treats node.position as an image resource id.
					if((node.index & flag16) != 0)
					{
						btnI.setBackgroundColor(node.kind);
						btnILine.setBackgroundColor(oFun.isNightMode(getContext())?Color.WHITE:Color.BLACK);
						btnI.setImageDrawable(null);
					}
					else if((node.index & flag512) != 0)
					{
						btnI.setBackgroundResource(ResourceIds2.buttonSquareBackground);
						btnI.setImageResource(node.position);
					}
					else if((0x080000 & node.index) != 0)
					{
						btnI.setBackgroundColor(node.kind);
						btnILine.setBackgroundColor(oFun.isNightMode(getContext())?Color.WHITE:Color.BLACK);
						btnI.setImageDrawable(null);
					}
					else if((0x200000 & node.index) != 0){
						btnI.setBackgroundColor(node.kind);
						btnILine.setBackgroundColor(oFun.isNightMode(getContext())?Color.WHITE:Color.BLACK);
						btnI.setImageDrawable(null);
					}
					btnI.setOnClickListener(onClick);
					btnI.setFocusable(false);
					// Rows with flag524288 or flag2097152 hide the image button while the node is
					// selected.
					if((node.index & 0x280000) != 0 && node.selected)
					{
						btnIVisibility = 8;
					}
					else
					{
						btnIVisibility = 0;
					}
					btnVisibility = 8;
					textVisibility = 0;
					titleVisibility = 0;
				}
			}
			else
			{
				btnIVisibility = 8;
				btnVisibility = 8;
				textVisibility = 0;
				titleVisibility = 0;
			}
			/* 文件名 文件夹/radio 要放在更高层,优先处理 */
			if((node.index & 0x0FF000) != 0)
			{
				int iResCur = 0;
				Bitmap bmp = null;
				if((node.index & flag4096) != 0)
				{
					if(node.selected || node.checked)
						textColor     = node.getColorRes(2);
					if(selected)
						iResCur = ResourceIds2.fileCheckedIcon;
					else if(node.selected || node.checked)
						iResCur = ResourceIds2.fileSelectedIcon;
				}
				else if((node.index & flag8192) != 0)
				{
					if(node.selected)
						iResCur = ResourceIds2.folderSelectedIcon;
				}
				else if((0x88000 & node.index) != 0)
				{
					iResCur= ResourceIds2.itemIndicatorIcon;
				}
				else if((node.index & 0x04000) != 0)
				{
					if(node.selected)
						iResCur = ResourceIds2.radioCheckedIcon;
					else
						iResCur = ResourceIds2.radioUncheckedIcon;
				}
				else if((0x20000 & node.index)!=0)
				{
					if(node.selected)
						iResCur = ResourceIds2.leafCheckedIcon;
					else
						iResCur = ResourceIds2.leafUncheckedIcon;
				}
				else if((0x40000 & node.index)!=0)
				{
					bmp = node.thumbnail;
				}

				// The background icon view is made visible only when an icon or a bitmap was
				// chosen; an unselected folder, for example, leaves it gone.
				if(iResCur!=0 ||  bmp!=null)
				{
					if(iResCur!=0)
						viewBackground.setBackgroundResource(iResCur);
					else
						CompatHelper.setBackgroundCompat(viewBackground, AppUtil.bitmapToDrawable(bmp));

					viewBackgroundVisibility = 0;
				}
			}
		}
		else
		{
			if (s1 != null && !s1.isEmpty()) {
				textColor = node.getColorRes(node.selected ? 11 : 4);
				titleVisibility = 0;
			}
		}

		/* xx: 添加搜索要下载的瓦片范围 */
		int hintVisibility = 8;
		// This runs whatever the level is. It writes the value into the hint field, shows a
		// translated placeholder when the value is empty, and hides the normal value text.
		if((node.index & 0x400000) != 0)
		{
			viewBackground.setBackgroundResource(ResourceIds2.itemIndicatorIcon);
			UiHelper.setTextIfChanged(tHintSet, s2);
			if (s2.isEmpty()){
				UiHelper.setHintIfChanged(tHintSet, StringRes.translate("请输入"));
			}
			textVisibility = 8;
			viewBackgroundVisibility = 0;
			hintVisibility = 0;
		}

		/* xx: 添加悬浮按钮 */
		int pressedVisibility = 8;
		// The overlay button is clickable only when a holder exists. Like the thumbnail, it reads
		// node.holder again when clicked.
		if(node.pressed)
		{
			if(null==node.holder)listener=null;
			else
			{
				final int pos=position;
				final View v=view;
				listener = clicked -> {
					ItemActionListener holder = node.holder;
					if (holder == null) {
						return;
					}
					holder.onItemAction(ItemListAdapter4.this, pos, v, node, null);
				};
			}
			pressed.setImageResource(ResourceIds2.pressedButtonIcon);
			pressed.setOnClickListener(listener);
			pressed.setClickable(listener != null);
			pressedVisibility = 0;
		}
		if(node.visible)
		{
			// node.textRes is passed straight to setTextColor as a color value, while textColor
			// goes through setTextColorFromRes as a resource id.
			if(node.textRes!=0)
				title.setTextColor(node.textRes);
			else
				UiHelper.setTextColorFromRes(getContext(),title,textColor);
			UiHelper.setTextColorFromRes(getContext(),text,
					AppSettings.useAltLayout?ResourceIds2.valueTextColorAlt:
							ResourceIds2.valueTextColor);
		}
		else
		{
			// Hidden nodes get opaque mid-grey text, and their button is disabled further down
			// through node.visible.
			title.setTextColor(0xFF808080);
			text.setTextColor(0xFF808080);
		}
		int nColorDigit = 0;
		// A non-zero rowHeight greys the title and raises nColorDigit to 0x80, which softens the
		// viewType tints: viewType 1 then gives rgb(E0,80,80) instead of rgb(E0,0,0).
		bScaleUsed = (node.rowHeight != 0);
		if(bScaleUsed)
		{
			title.setTextColor(Color.rgb(0x80, 0x80, 0x80));
			nColorDigit = 0x80;
		}
		if(node.viewType != 0)
		{
			if(node.viewType == 1)
				title.setTextColor(Color.rgb(0xE0, nColorDigit, nColorDigit));					
			else if(node.viewType == 2)
				title.setTextColor(Color.rgb(nColorDigit, 0xE0, nColorDigit));
		}
		// 0x9000 is flag4096 or flag32768. The highlighted title replaces the text set earlier,
		// and an unmatched node passes an empty query.
		if ((node.index & 0x9000) != 0) {
			title.setText(oFun.highlightMatch(node.matchLevel, node.title, node.matched ? node.query : ""));
		}
		// Every visibility decided above is applied here in one place, so no branch leaves a child
		// with a stale state from a reused row.
		UiHelper.setVisibilityIfChanged(thumb, thumbVisibility);
		UiHelper.setVisibilityIfChanged(title, titleVisibility);
		UiHelper.setVisibilityIfChanged(text, textVisibility);
		UiHelper.setVisibilityIfChanged(marked, markVisibility);
		UiHelper.setVisibilityIfChanged(slip, slipVisibility);
		UiHelper.setVisibilityIfChanged(btn, btnVisibility);
		UiHelper.setEnabledIfChanged(btn, node.visible);
		UiHelper.setVisibilityIfChanged(btnI, btnIVisibility);
		UiHelper.setVisibilityIfChanged(btnILine, btnIVisibility);
		UiHelper.setVisibilityIfChanged(viewBackground, viewBackgroundVisibility);
		UiHelper.setVisibilityIfChanged(pressed, pressedVisibility);
		UiHelper.setVisibilityIfChanged(tHintSet, hintVisibility);
		Paint tp=title.getPaint();
		// Bold with a transparent background applies to negative-level rows and to rows whose
		// index is exactly flag64 or flag128 alone, not combined with other bits.
		if(!(level > -1) || node.index == 0x000040 || node.index == 0x000080 )
		{
			tp.setFakeBoldText(true);
			textLayout.setBackgroundColor(Color.TRANSPARENT);
		}
		else
		{
			tp.setFakeBoldText(false);
			textLayout.setBackgroundResource(oFun.isNightMode(getContext())?ResourceIds2.itemBackgroundNight:ResourceIds2.itemBackgroundDay);
		}
		/* 带按钮的行重绘文本区域 */
		if((node.index&0x2803f0)!=0)
			textLayout.invalidate();	

		return view;
	}
	
	/**
	 * Does nothing until defaults have been captured. TextView reports a min or max height of -1
	 * when that limit was set in lines, so the code restores the line count in that case and the
	 * pixel height otherwise.
	 */
	private void restoreButtonDefaults(Button btn)
	{
		if (!defaultsCaptured) {
			return;
		}
		if (btnDefaultBackground != null)
			CompatHelper.setBackgroundCompat(btn, btnDefaultBackground.newDrawable());
		if (btnDefaultTextColors != null)
			btn.setTextColor(btnDefaultTextColors);
		if (btnDefaultMinHeight >= 0) btn.setMinHeight(btnDefaultMinHeight); else btn.setMinLines(btnDefaultMinLines);
		if (btnDefaultMaxHeight >= 0) btn.setMaxHeight(btnDefaultMaxHeight); else btn.setMaxLines(btnDefaultMaxLines);
	}

	/**
	 * Rows that TreeNode.isVisibleAt rejects are disabled. That also blocks the text and image
	 * button clicks, which check isEnabled.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		if (!TreeNode.isVisibleAt(items, position)) {
			return false;
		}
		return super.isEnabled(position);
	}

}
