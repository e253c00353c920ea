/*
 * Renders each VcSignAttaOverlay as a row showing its one-based order, extension, icon type,
 * colour swatch, opacity, size and a "used" marker. Icon types 0 and 1 get text labels, while
 * higher types fetch image bytes from native code and show a scaled bitmap. The colour block and
 * its backdrop are shown only when the type is not 0.
 */
package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.List;

class SignAttaOverlayAdapter extends ArrayAdapter {
    int layoutRes;
    LayoutInflater inflater;
    List items;

    public SignAttaOverlayAdapter(Context context, List items) {
        super(context, LayoutIds.sign_atta_overlay_item, items);
        layoutRes = LayoutIds.sign_atta_overlay_item;
        inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = null;
        if (convertView != null) {
            row = convertView;
        } else {
            row = inflater.inflate(layoutRes, null);
            LangUtil.discard(Boolean.TRUE);
        }
        LinearLayout laLeft = row.findViewById(ViewIds.layout_item);
        LinearLayout laInfo = row.findViewById(ViewIds.layout_color);
        TextView tvOrder = row.findViewById(ViewIds.text_order);
        TextView tvIcon = row.findViewById(ViewIds.text_icon_type);
        ImageView icImg = row.findViewById(ViewIds.image_icon_type);
        TextView tvClrNote = row.findViewById(ViewIds.text_color_label);
        ImageView icClr = row.findViewById(ViewIds.image_color);
        TextView tvNote = row.findViewById(ViewIds.text_note);
        ImageView icUse = row.findViewById(ViewIds.image_used);

        VcSignAttaOverlay pObj = (VcSignAttaOverlay) items.get(position);

        // The position is shown one-based, so the first row reads 1.
        UiHelper.setTextIfChanged(tvOrder, LangUtil.format("%s: %d\n%s: %s", LangUtil.translate("序号"), position + 1, LangUtil.translate("扩展名"), DataUtils.bytesToString(pObj.strExt)));

        // Type 0 means none and type 1 means dot. Any other value leaves the label text empty and
        // shows an image instead.
        int ixType = pObj.iType;
        String sztxt = "";
        Bitmap bmp;
        if (ixType == 0) {
            sztxt = LangUtil.translate("无");
            bmp = null;
        } else if (ixType == 1) {
            sztxt = LangUtil.translate("圆点");
            bmp = null;
        } else {
            // The image bytes come from native code keyed by the type; a null bitmap after
            // decoding hides the image view below.
            byte[] imgData = JNIOCommon.GetSignAttaOverlayImg(ixType);
            bmp = DataUtils.decodeBitmap(imgData, null);
        }
        UiHelper.setVisibilityIfChanged(icImg, ((bmp == null) ? View.GONE : View.VISIBLE));
        if (bmp != null) {
            // Low density levels (1 or less) scale the bitmap by 3, and higher levels by 4.
            float sc = AppSettings.densityLevel <= 1 ? 3.0F : 4.0F;
            bmp = MapFunctions.scaleBitmap(bmp, sc);
            icImg.setImageBitmap(bmp);
        }
        UiHelper.setTextIfChanged(tvIcon, LangUtil.format("%s: %s", LangUtil.translate("图标类型"), sztxt));

        int iShow = View.GONE;
        sztxt = "";
        String sizeTxt = "";
        if (pObj.iType != 0) {
            iShow = View.VISIBLE;
            // Takes the alpha byte from the top eight bits of the colour. For example, dwClr
            // 0x80FF0000 is a negative int: widening to long sign-extends it, the mask keeps
            // 0x80000000, and shifting right by 24 gives 128. That byte is then converted to a
            // percentage.
            sztxt = LangUtil.format("%d", JNIODef.VALUE_BYTE_TO_PERCENT((int) (((long) pObj.dwClr & 0xFF000000L) >> 24), 0));
            // A size of 0 is shown as the default label instead of a pixel count.
            if (pObj.iSize == 0) {
                sizeTxt = LangUtil.translate("默认");
            } else {
                sizeTxt = LangUtil.format("%d %s", pObj.iSize, LangUtil.translate("像素"));
            }
            icClr.setBackgroundColor(DataUtils.withAlpha(pObj.dwClr, true));
            // -1 is opaque white and -0x01000000 is opaque black, so dark mode gets a white
            // backdrop behind the swatch and light mode a black one.
            int clrBk = oFun.isDarkMode(getContext()) ? -1 : -0x01000000;
            laInfo.setBackgroundColor(clrBk);
        }
        // For type 0 the swatch and its backdrop are hidden, and the note shows empty opacity and
        // size values.
        UiHelper.setVisibilityIfChanged(icClr, iShow);
        UiHelper.setVisibilityIfChanged(laInfo, iShow);

        UiHelper.setTextIfChanged(tvClrNote, LangUtil.format("%s: ", LangUtil.translate("颜色")));
        UiHelper.setTextIfChanged(tvNote, LangUtil.format("%s: %s\n%s: %s", LangUtil.translate("不透明度"), sztxt, LangUtil.translate("大小"), sizeTxt));

        // The marker is shown for any non-zero bRet.
        UiHelper.setVisibilityIfChanged(icUse, ((pObj.bRet != 0) ? View.VISIBLE : View.GONE));

        return row;
    }

}
