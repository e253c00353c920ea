/*
 * Renders one row per VcTrackClass: a numbered text summary, optional line color and line type
 * swatches, and a delete button that reports the clicked item to a listener. The showDetails flag
 * switches between a two-line summary and a detailed form. In the detailed form each style value
 * is listed, and is left blank when its matching bClose flag is nonzero.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;
import java.util.List;

class TrackInfoAdapter extends ArrayAdapter {
	LayoutInflater inflater;
	List items;
    ArrayList lineIcons;
    /**
     * The listener is read at click time, so it can be set or replaced after rows are drawn; while
     * it is null, clicks do nothing.
     */
    TrackItemListener listener = null;
    boolean showDetails;
    int itemLayoutId = LayoutIds.trackInfoItem;
    
	public TrackInfoAdapter(Context c, List objects)
	{
		super(c, LayoutIds.trackInfoItem, objects);
		inflater = LayoutInflater.from(c);
		items = objects;
        // Line type images are looked up by iLineType as the index, so a line type of 2 shows the
        // third image.
        lineIcons = DateUtil.createTrackLineTypeImages(c);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View row;

        boolean bInit = false;
		if (convertView == null) {
			row = inflater.inflate(itemLayoutId, null);
            bInit = true;
		} else {
			row = convertView;
		}
        
        TextView txtInfo = (TextView) row.findViewById(R.id.txtTitle);
        TextView txtLineColor = (TextView) row.findViewById(R.id.txtLineColor);
        LinearLayout layoutLineColor = (LinearLayout) row.findViewById(R.id.layoutLineColor);
        ImageView imgColor = (ImageView) row.findViewById(R.id.imgColor);
        TextView txtLineType = (TextView) row.findViewById(R.id.txtLineType);
        LinearLayout layoutLineType = (LinearLayout) row.findViewById(R.id.layoutLineType);
        ImageView imgLineType = (ImageView) row.findViewById(R.id.imgLineType);
        final Button btnDelete = (Button) row.findViewById(R.id.btnDelete);
        final View rowView = row;
        
        // The labels are set only on freshly inflated rows because their text does not depend on
        // the item, and recycled rows already carry them.
        if (bInit) {
            UiHelper.setTextIfChanged(txtLineColor, LangUtil.format("%s:", LangUtil.translate("线条颜色")));
            UiHelper.setTextIfChanged(txtLineType, LangUtil.format("%s:", LangUtil.translate("线型")));
            UiHelper.setTextIfChanged(btnDelete, LangUtil.translate("删除"));
        }

        final VcTrackClass obj = (VcTrackClass)items.get(position);
        
        StringBuilder sb = new StringBuilder();
        String strTmp = "";
        // The shown number is one-based; the item at position 0 is labelled 1.
        sb.append(LangUtil.translate("序号")).append(": ").append(position + 1).append("\n");
        sb.append(LangUtil.translate("轨迹类别")).append(": ").append(DataUtils.bytesToString(obj.strClassName));
        if (showDetails) {
            strTmp = LangUtil.translate(obj.iLinkAttr != 0 ? "是" : "否");
            sb.append("\n").append(LangUtil.translate("关联属性")).append(": ").append(strTmp);
            
            String strLineWdt = "";
            String strOpacity = "";
            String strStyle = "";
            // Swatches start out INVISIBLE rather than GONE, so a hidden color or line type still
            // takes its space and the rows line up.
            int lineClrVisibility = View.INVISIBLE;
            int lineTypeVisibility = View.INVISIBLE;
            if (obj.iLinkAttr != 0) {
                if (obj.bCloseLineWidth == 0) {
                    // Track styles for which IS_MAP_TRACK_TYPE_CM is true show width in
                    // centimeters and all others in pixels; for example, width 3 with a pixel
                    // style reads "3" followed by the translated pixel unit.
                    String strUnit = LangUtil.translate(JNIODef.IS_MAP_TRACK_TYPE_CM(obj.iTrackStyle) ?
                            "厘米" : "像素");
                    strLineWdt = LangUtil.format("%d%s", obj.iLineWidth, LangUtil.translate(strUnit));
                }
                if (obj.bCloseOpacity == 0) {
                    // The doubled percent sign prints a literal percent, so an opacity of 80 shows
                    // as "80%".
                    strOpacity = LangUtil.format("%d%%", obj.iOpacity);
                }
                if (obj.bCloseTrackStyle == 0) {
                    strStyle = JNIOCommon.GetMapTrackStyleTxt(obj.iTrackStyle);
                }
                
                if (obj.bCloseLineClr == 0) {
                    imgColor.setBackgroundColor(DataUtils.withAlpha(obj.iLineClr, true));
                    lineClrVisibility = View.VISIBLE;
                }
                if (obj.bCloseLineType == 0) {
                    // Line types outside the image list clear the bitmap instead of throwing,
                    // which keeps a recycled row from showing the previous item's line type.
                    if (obj.iLineType >= 0 && obj.iLineType < lineIcons.size()) {
                        imgLineType.setImageBitmap((Bitmap) lineIcons.get(obj.iLineType));
                    } else {
                        imgLineType.setImageBitmap(null);
                    }
                    lineTypeVisibility = View.VISIBLE;
                }
            }
            
            UiHelper.setVisibilityIfChanged(layoutLineColor, LinearLayout.VISIBLE);
            UiHelper.setVisibilityIfChanged(layoutLineType, LinearLayout.VISIBLE);
            UiHelper.setVisibilityIfChanged(imgColor, lineClrVisibility);
            UiHelper.setVisibilityIfChanged(imgLineType, lineTypeVisibility);
            
            // These three lines are appended even when the values stayed empty, so a detailed row
            // always has the same number of lines.
            sb.append("\n").append(LangUtil.translate("线条宽度")).append(": ").append(strLineWdt);
            sb.append("\n").append(LangUtil.translate("不透明度")).append(": ").append(strOpacity);
            sb.append("\n").append(LangUtil.translate("轨迹风格")).append(": ").append(strStyle);
        } else {
            UiHelper.setVisibilityIfChanged(layoutLineColor, LinearLayout.GONE);
            UiHelper.setVisibilityIfChanged(layoutLineType, LinearLayout.GONE);
        }
        
        UiHelper.setTextIfChanged(txtInfo, (sb.toString()));
        
        
        // A new listener is attached on every call, so a recycled row reports its current position
        // and item instead of the ones it was first drawn for.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (listener == null) return;
                
                listener.onItemButtonClick(TrackInfoAdapter.this, position, rowView, obj);
            }
        });
        
		return row;
	}
}
