/*
 * Shows a themed AlertDialog list in which each row is a TreeNode with an optional title, an
 * optional bitmap icon and a marker background chosen by its index field. The static show*Dialog
 * helpers turn strings or a node's mixed values into TreeNode rows and mark the preselected row
 * through setSelectedIndex. They then pass the rows to showAlertDialog, which builds the adapter
 * and reports the tapped row position to an IntCallback. When the device needs it, the dialog is
 * also resized after each configuration change until it is dismissed.
 */
package com.aldador.aldadorMap;

import android.app.AlertDialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.IntCallback;

import java.util.ArrayList;
import java.util.List;

class IconDialogAdapter extends ArrayAdapter {
    Context context;
    LayoutInflater inflater;
    /**
     * Backing rows read by getItem, getCount and getView; every element is cast to TreeNode, so
     * the list must hold only TreeNodes.
     */
    List items;
    int layoutRes = LayoutIds.iconDialogItem;

    public IconDialogAdapter(Context context, String[] image_names, int[] in_array) {
        super(context, LayoutIds.iconDialogItem);
        this.context = context;
        // The theme is switched to night or day before the inflater is taken from this context, so
        // inflated rows use the current theme.
        context.setTheme(AppSettings.nightTheme ? StyleRes.themeNight : StyleRes.themeDay);
        inflater = LayoutInflater.from(context);
        layoutRes = LayoutIds.iconDialogItem;

        ArrayList items = new ArrayList<>();
        int len = image_names.length;
        int alen = in_array.length;


        for (int i=0; i < len; i++) {
            TreeNode item = new TreeNode(image_names[i]);

            // in_array may be shorter than image_names; rows past its end keep whatever index the
            // TreeNode constructor gave them.
            if (i < alen) {
                item.index = in_array[i];
            }
            items.add(item);
        }
        this.items = items;
    }

    public IconDialogAdapter(Context context, List objects) {
        super(context, LayoutIds.iconDialogItem, objects);
        this.context = context;
        context.setTheme(AppSettings.nightTheme ? StyleRes.themeNight : StyleRes.themeDay);
        inflater = LayoutInflater.from(context);

        this.items = objects;
    }

    @Override
    public TreeNode getItem(int position) {
        return (TreeNode) items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        boolean showTitle = false;

        // Hiding the leading image and setting the 22sp title size happen only for newly inflated
        // rows; a recycled convertView already got them when it was first inflated.
        if (convertView == null) {
            view = inflater.inflate(layoutRes, null);
            showTitle = true;
        } else {
            view = convertView;
        }

        ImageView lblTitle = (ImageView) view.findViewById(ViewIds.leadingImage);
        TextView lblTitle2 = (TextView) view.findViewById(ViewIds.titleText);
        ImageView imageView = (ImageView) view.findViewById(ViewIds.iconImage);
        ImageView backView = (ImageView) view.findViewById(ViewIds.markerImage);
        if (showTitle) {
            UiHelper.setVisibilityIfChanged(lblTitle, View.INVISIBLE);
            lblTitle2.setTextSize(22);
        }

        TreeNode item = (TreeNode) items.get(position);
        String title = item.title;
        int index = item.index;
        Bitmap bitmap = item.icon;

        // A null title is shown as an empty string, so a recycled row does not keep the previous
        // row's text.
        UiHelper.setTextIfChanged(lblTitle2, title != null ? title : "");
        if (bitmap == null) {
            UiHelper.setVisibilityIfChanged(imageView, View.GONE);
        } else {
            imageView.setImageBitmap(bitmap);
            UiHelper.setVisibilityIfChanged(imageView, View.VISIBLE);
        }

        // The index picks the marker: 1 is the selected drawable and 2 to 4 are state drawables,
        // while 0 or any other value leaves id at 0 and hides the marker. For example, after
        // setSelectedIndex(items, 2) only row 2 has index 1 and shows markerSelected.
        int id = 0;
        if (index == 1) {
            id = DrawableRes.markerSelected;
        } else if (index == 3) {
            id = DrawableRes.markerState3;
        } else if (index == 2) {
            id = DrawableRes.markerState2;
        } else if (index == 4) {
            id = DrawableRes.markerState4;
        }
        // The background is replaced only for a non-zero id; otherwise the old background stays on
        // the view, but the view is made invisible.
        if (id != 0) {
            backView.setBackgroundResource(id);
        }
        UiHelper.setVisibilityIfChanged(backView, id == 0 ? View.INVISIBLE : View.VISIBLE);

        return view;
    }

    /**
     * Sets the row at index to 1 and every other row to 0, overwriting any state values 2 to 4.
     * For three rows and index 1 the indices become 0, 1, 0, and an index outside 0..size-1, such
     * as -1, leaves all rows at 0, so no marker shows.
     */
    public static void setSelectedIndex(ArrayList items, int index) {
        int len = items.size();
        int i = 0;
        for (; i < len; ++i) {
            TreeNode item = (TreeNode) items.get(i);
            item.index = i == index ? 1 : 0;
        }
    }

    public static void showAlertDialog(Context context, String title, ArrayList items, IntCallback callback) {
        IconDialogAdapter adapter = new IconDialogAdapter(context, items);
        AlertDialog dialog = new AlertDialog.Builder(context, AppSettings.dialogTheme)
                .setTitle(title)
                .setAdapter(adapter, (dialog1, which) -> {
                    if (callback != null) {
                        callback.onInt(which);
                    }
                }).setNegativeButton(LangUtil.translate("返回"), oFun.getCancelListener()).show();

        if (oFun.needsDialogResize(context)) {
            oFun.resizeDialog(context, dialog);
            // The first resize runs right after show(); later ones run 250 ms after each
            // configuration change, posted through a Handler on the thread that delivers the
            // callback.
            ComponentCallbacks callbacks = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    Handler handler = new Handler();
                    Runnable runnable = () -> oFun.resizeDialog(context, dialog);
                    handler.postDelayed(runnable, 250);
                }

                @Override
                public void onLowMemory() {
                }
            };
            dialog.getContext().registerComponentCallbacks(callbacks);
            // Unregistering on dismiss stops the delayed resizes once the dialog is gone and
            // releases the callbacks' hold on the dialog.
            dialog.setOnDismissListener(d -> dialog.getContext().unregisterComponentCallbacks(callbacks));
        }
    }

    public static void showItemDialog(Context context, TreeNode treeNode, IntCallback callback) {
        ArrayList items = new ArrayList<>();

        // Each value yields exactly one row, even when it is neither a String nor a Bitmap, so
        // dialog positions match positions in objectValues and valueIndex.
        for (Object object : treeNode.objectValues) {
            TreeNode item = new TreeNode();
            if (object instanceof String) {
                item.title = DataUtils.castObject(object, String.class);
            } else if (object instanceof Bitmap) {
                Bitmap bitmap = DataUtils.castObject(object, Bitmap.class);
                // Only inside SignAttaIconSetActivity are 16-pixel-wide bitmaps enlarged, by a
                // factor of 3 when AppSettings.scale is at most 1 and by 4 otherwise.
                if (context.getClass().equals(SignAttaIconSetActivity.class)
                        && bitmap.getWidth() == 16) {
                    bitmap = MapFunctions.scaleBitmap(bitmap, AppSettings.scale <= 1 ? 3.0F : 4.0F);
                }
                item.icon = bitmap;
            }
            items.add(item);
        }
        setSelectedIndex(items, treeNode.valueIndex);
        showAlertDialog(context, treeNode.title, items, callback);
    }

    public static void showObjectDialog(Context context, TreeNode treeNode, IntCallback callback) {
        showListDialog(context, treeNode.title, treeNode.names, treeNode.valueIndex, callback);
    }

    public static void showListDialog(Context context, String title, ArrayList values, int graphIndex,
                                      IntCallback callback) {
        // toArray(new String[0]) requires every element of values to be a String; any other type
        // throws ArrayStoreException.
        showStringDialog(context, title, (String[]) values.toArray(new String[0]),
                graphIndex, callback);
    }

    public static void showStringDialog(Context context, String title, String[] values, int graphIndex,
                                        IntCallback callback) {
        ArrayList cusItems = new ArrayList<>();
        for (String one : values) {
            TreeNode item = new TreeNode(one);
            cusItems.add(item);
        }
        setSelectedIndex(cusItems, graphIndex);
        showAlertDialog(context, title, cusItems, callback);
    }
}
