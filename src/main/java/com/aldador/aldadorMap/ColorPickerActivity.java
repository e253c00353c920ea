/*
 * Lets the user pick an RGB color, either by typing each channel or by tapping a swatch, and
 * returns it to the caller. onCreate reads the incoming color into red, green and blue, binds the
 * views, and fills colorItems with a palette that ColorGridAdapter draws. Tapping a channel row
 * opens an input dialog whose callback clamps and stores that channel. Tapping a swatch copies its
 * three channels. Both paths end in updatePreview. OK packs the channels with DataUtils.packColor
 * and finishes with that color and the incoming iDataValue.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.AppUtil;
import com.aldador.aldadorLib.StringRes;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerActivity extends ImmersiveBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	TextView titleView;
	Button closeButton;
	Button okButton;
	LinearLayout headerLayout;
	TextView colorLabel;
	TextView previewView;
	LinearLayout redRow;
	TextView redLabel;
	TextView redValue;
	LinearLayout greenRow;
	TextView greenLabel;
	TextView greenValue;
	LinearLayout blueRow;
	TextView blueLabel;
	TextView blueValue;
	GridView colorGrid;
	/**
	 * red, green and blue hold the current color, each within 0–255: intent values are masked to
	 * one byte, typed values are clamped and palette values come from the grid loop.
	 */
	int red;
	int green;
	int blue;
	/**
	 * This is only carried through: it is read from the intent and returned unchanged with the
	 * result.
	 */
	int dataValue;
	/**
	 * Holds TreeNode swatches whose fields are reused: sortOrder holds the packed color, and
	 * style, rootKind and rowHeight hold red, green and blue.
	 */
	ArrayList colorItems = new ArrayList<>();
	ColorGridAdapter colorAdapter = null;

	/**
	 * Returns false when the intent has no extras, so onCreate finishes before any view is bound;
	 * a missing key reads as 0 through Bundle.getInt.
	 */
	boolean readIntentData()
	{
		Bundle bundle = getIntent().getExtras();
		if( bundle == null )
		{
			AppLog.logDetail(this, "InitBundleData bundle == null");
			return false;
		}

		int colorValue = bundle.getInt("iColorValue");
		dataValue = bundle.getInt("iDataValue");
		// Channels are taken one byte each, from low to high; for example 0x00FF8040 gives red
		// 0x40 = 64, green 0x80 = 128 and blue 0xFF = 255.
		red = colorValue & 0xFF;
		green = ( colorValue >> 8 ) & 0xFF;
		blue = ( colorValue >> 16 ) & 0xFF;
		return true;
	}

	void setLabelTexts()
	{
		UiHelper.setTextIfChanged(titleView, StringRes.translate("选择颜色") );
		UiHelper.setTextIfChanged(okButton, StringRes.translate("确定"));
		UiHelper.setTextIfChanged(colorLabel, StringRes.translate("颜色"));

		UiHelper.setTextIfChanged(redLabel, StringRes.translate("红"));
		UiHelper.setTextIfChanged(greenLabel, StringRes.translate("绿"));
		UiHelper.setTextIfChanged(blueLabel, StringRes.translate("蓝"));
	}

	@Override
	public void onClick(View v)
	{
		if (v == closeButton)
		{
			finish();
		}
		else if (v == okButton)
		{
			// The result color is rebuilt from the current channels, and dataValue goes back
			// unchanged so the caller can tell which request this answers.
			int value = DataUtils.packColor( red, green, blue, true );
			Bundle bundle = new Bundle();
			bundle.putInt( "iColorValue", value );
			bundle.putInt( "iDataValue", dataValue );

			UiHelper.finishOkWithExtras(this, bundle);
		}
		else if( v == redRow || v == greenRow || v == blueRow )
		{
			// Runs after the dialog is confirmed; the captured v decides which channel receives
			// the typed number.
			StringCallback callback = value ->
			{
				int colorValue = JNIOCommon.batoi(DataUtils.utf8Bytes(value));
				// Out-of-range input is clamped rather than rejected, so a typed 300 becomes 255
				// and -7 becomes 0.
				if( colorValue < 0 ) colorValue = 0;
				if( colorValue > 255 ) colorValue = 255;

				if( v == redRow ) red = colorValue;
				else if( v == greenRow ) green = colorValue;
				else if( v == blueRow ) blue = colorValue;
				
				updatePreview();
			};
			// The dialog is prefilled with the chosen channel's current value, and its prompt
			// shows the 0–255 range.
			String str;
			String valueText;
			if( v == redRow )
			{
				str = StringRes.translate("红");
				valueText = StringRes.format("%s", red);
			}
			else if( v == greenRow )
			{
				str = StringRes.translate("绿");
				valueText = StringRes.format("%s", green);
			}
			else
			{
				str = StringRes.translate("蓝");
				valueText = StringRes.format("%s", blue);
			}

			InputDialogHelper.showSimpleInputDialog(this, callback, StringRes.translate("颜色"), StringRes.format("%s[0 - 255]", str) 
			        , valueText, null, null, 1);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if( !readIntentData() )
		{
			// Returning right after finish keeps the rest of setup from running with no color
			// data.
			finish();
			return;
		}

		setContentView(LayoutIds.colorPicker);

		titleView = findViewById( ViewIds.textTitle );
		closeButton = findViewById( ViewIds.btnTitleLeft );
		okButton = findViewById( ViewIds.btnTitleRight );

		headerLayout = findViewById( ViewIds.layoutColor );
		colorLabel = findViewById( ViewIds.textColorLabel );
		previewView = findViewById( ViewIds.textColorPreview );

		redRow = findViewById( ViewIds.layoutRed );
		redLabel = findViewById( ViewIds.textRedLabel );
		redValue = findViewById( ViewIds.textRedValue );

		greenRow = findViewById( ViewIds.layoutGreen );
		greenLabel = findViewById( ViewIds.textGreenLabel );
		greenValue = findViewById( ViewIds.textGreenValue );

		blueRow = findViewById( ViewIds.layoutBlue );
		blueLabel = findViewById( ViewIds.textBlueLabel );
		blueValue = findViewById( ViewIds.textBlueValue );
		colorGrid = findViewById( ViewIds.gridColors );

		setLabelTexts();

		UiHelper.setVisibilityIfChanged(okButton, View.VISIBLE);

		closeButton.setOnClickListener(this);
		okButton.setOnClickListener(this);

		redRow.setOnClickListener(this);
		greenRow.setOnClickListener(this);
		blueRow.setOnClickListener(this);
		

		colorAdapter = new ColorGridAdapter(this, colorItems);
		colorGrid.setAdapter(colorAdapter);
		colorGrid.setOnItemClickListener(this);
		// Each channel takes 0, 64, 128 and 192; then 256 is pulled down to 255 so full intensity
		// is included, and the next step, 319, ends the loop. That gives 5 values per channel and
		// 5×5×5 = 125 swatches.
		for( int r=0; r<256+1; r+=64 )
		{
			if(  r >= 256 ) r = 255;
			for( int g=0; g<256+1; g+=64 )
			{
				if( g >= 256 ) g = 255;
				for( int b=0; b<256+1; b+=64 )
				{
					if( b >= 256 ) b = 255;

					TreeNode treeNode = new TreeNode();
					// The adapter paints the swatch from sortOrder, and onItemClick reads the
					// channels back from the other three fields.
					treeNode.sortOrder = DataUtils.packColor( r, g, b, false );
					treeNode.style = r;
					treeNode.rootKind = g;
					treeNode.rowHeight = b;
					colorItems.add(treeNode);
				}
			}
		}
		// The adapter was attached while the list was empty, so it must be told the list is now
		// filled.
		colorAdapter.notifyDataSetChanged();
		
		// Shows the color that came in with the intent before the user changes anything.
		updatePreview();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id)
	{
		if( av == colorGrid )
		{
			// The list is indexed directly because the adapter's getItem returns the position, not
			// the node.
			TreeNode treeNode = (TreeNode)colorItems.get(position);
			if( treeNode == null ) return;
			
			red = treeNode.style;
			green = treeNode.rootKind;
			blue = treeNode.rowHeight;
			
			updatePreview();
		}
	}
	
	void updatePreview()
	{
		// Repaints the preview and rewrites all three number labels, whichever path changed a
		// channel.
		int value = DataUtils.packColor( red, green, blue, false );
		previewView.setBackgroundColor( value );
		UiHelper.setTextIfChanged(redValue, StringRes.format("%s", red));
		UiHelper.setTextIfChanged(greenValue, StringRes.format("%s", green));
		UiHelper.setTextIfChanged(blueValue, StringRes.format("%s", blue));
	}

	/**
	 * Draws each swatch as a plain colored ImageView sized 32 dp.
	 */
	class ColorGridAdapter extends BaseAdapter
	{
		Context context;
		List items;

		public ColorGridAdapter(Context context, List colorItems)
		{
			this.context = context;
			this.items = colorItems;
		}

		@Override
		public int getCount()
		{
			return items.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself; callers that need the node read the backing list
			// instead.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			TreeNode treeNode = ((TreeNode) items.get(position));
			int colorValue = treeNode.sortOrder;
			ImageView view;

			// 如果没有自己的view，就只有自己创建
			if (convertView == null)
			{
				view = new ImageView(context);
				view.setAdjustViewBounds(false);
				view.setScaleType(ImageView.ScaleType.CENTER);
				view.setPadding(3, 3, 3, 3);
				AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.width = AppUtil.dpToPx(context, 32.0f);
				layoutParams.height = AppUtil.dpToPx(context, 32.0f);
				view.setLayoutParams(layoutParams);
			}
			else
			{
				view = (ImageView) convertView;
			}

			view.setBackgroundColor(colorValue);

			return view;
	
		}
	}
}
