/*
 * Shows a list of text choices above an optional title and a cancel row, built directly through a
 * constructor or through the nested Builder. The constructor inflates the layout, places the
 * window and applies the title and cancel visibility at once. Sizes, colors and boldness are only
 * stored by the setters and are applied when show() runs styleViews and buildItems. Each row gets
 * a background from its position, the title and the selected index. A click reports the index to
 * the listener and then either dismisses or redraws with the new selection. Builder-made callbacks
 * stay registered while the dialog is started, so a configuration change on a wide screen lays the
 * dialog out again after a delay.
 */
package com.aldador.aldadorMap;

import android.app.Dialog;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldador.aldadorLib.LangUtil;

import java.util.List;

/**
 * Style fields below hold dp or sp values and color strings, and keep their defaults unless a
 * setter runs before show().
 */
public class ChoiceDialog extends Dialog {
    private ScrollView scrollView;
    private LinearLayout contentLayout;
    private TextView titleView, cancelView;
    private final String title;
    private int titleTextSize = 13, titleHeight = 45;
    private String titleColor = "#8F8F8F";
    private int itemTextSize = 18, itemHeight = 45;
    private boolean itemBold = false;
    private int cancelHeight = 45;
    private int cancelTextSize = 18;
    private String cancelColor = "#037BFF";
    private boolean cancelBold = false;
    private OnClickListener itemClickListener;
    /**
     * A value of -1 matches no row, so no row is drawn as selected; it is overwritten by a click
     * when dismissOnClick is false.
     */
    private int selectedIndex = -1;
    private boolean dismissOnClick = true;
    /**
     * Read once from the default display in the constructor and not refreshed afterwards, so they
     * keep the size seen at construction.
     */
    private final int screenWidth, screenHeight;
    private final float density;
    private boolean hideCancel = false;
    /**
     * Both constructors overwrite this default with their gravity argument before initView reads
     * it.
     */
    private int gravity = AppSettings.isRtl ? Gravity.BOTTOM | Gravity.END : Gravity.BOTTOM | Gravity.START;
    private Context context;
    private String[] items;
    /**
     * itemPixelHeight is recomputed on each buildItems call, while listMaxHeight stays 0 until a
     * list first needs capping and then keeps that value across rebuilds.
     */
    private int itemPixelHeight = 0, listMaxHeight = 0;
    /**
     * Set only by setTitle and never cleared; buildItems reads it to choose row backgrounds.
     */
    private boolean hasTitle;
    private List listItems;
    /**
     * Assigned by Builder.build after construction, so a dialog made with a constructor keeps null
     * and registers nothing.
     */
    private ComponentCallbacks configCallbacks;

    /**
     * The Builder exposes no setters for the title, item or cancel styling fields, so build always
     * passes their defaults to the dialog's setters.
     */
    public static class Builder {
        private boolean cancelable = true, hideCancel = false, canceledOnTouchOutside = true;
        private int titleTextSize = 13, titleHeight = 45;
        private String titleColor = "#8F8F8F";
        private int itemTextSize = 18, itemHeight = 45;
        private int cancelHeight = 45;
        private int cancelTextSize = 18;
        private String cancelColor = "#037BFF";
        private boolean cancelBold = false, itemBold = false;
        private int selectedIndex = -1;
        private boolean dismissOnClick = true;

        final Context context;
        private String[] items;
        private String title;
        private DialogInterface.OnClickListener itemClickListener;
        private OnCancelListener cancelListener;

        private int gravity = Gravity.BOTTOM;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The constructor runs initView first, then the style setters only store values that
         * show() applies later.
         */
        public ChoiceDialog build() {
            final ChoiceDialog dialog = new ChoiceDialog(context, items, title,
                    gravity, hideCancel, itemClickListener, cancelListener,
                    cancelable, canceledOnTouchOutside, selectedIndex, dismissOnClick);
            dialog.setTitleHeight(titleHeight);
            dialog.setTitleTextSize(titleTextSize);
            dialog.setTitleColor(titleColor);

            dialog.setItemHeight(itemHeight);
            dialog.setItemTextSize(itemTextSize);

            dialog.setCancelHeight(cancelHeight);
            dialog.setCancelTextSize(cancelTextSize);
            dialog.setCancelColor(cancelColor);
            dialog.setItemBold(itemBold);
            dialog.setCancelBold(cancelBold);
            // Holds context and dialog in this anonymous class, and is registered only between
            // onStart and onStop.
            dialog.configCallbacks = new ComponentCallbacks() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    // On a wide screen the relayout is posted 250 ms later on a Handler created on
                    // the calling thread, so it runs after the configuration change is handled.
                    if (oFun.isWideScreen(context)) {
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                oFun.updateDialogLayout(context, dialog);
                            }
                        }, 250);
                    }
                }

                @Override
                public void onLowMemory() {
                }
            };
            return dialog;
        }

        public Builder setHideCancel(boolean hideCancel) {
            this.hideCancel = hideCancel;
            return this;
        }

        /**
         * The setters ending in 2 store values for build() and return the Builder for chaining.
         */
        public Builder setCancelable2(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside2(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setDismissOnClick(Boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setOnCancelListener2(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setOnItemClickListener(OnClickListener listener) {
            this.itemClickListener = listener;
            return this;
        }

        public Builder setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            return this;
        }

        public Builder setItems(String[] items) {
            this.items = items;
            return this;
        }

        public Builder setTitle2(String title) {
            this.title = title;
            return this;
        }
    }

    /**
     * Unlike the other constructor this one takes no cancel listener, so a cancel listener must be
     * set separately if needed.
     */
    public ChoiceDialog(Context context, String[] items, String title,
                        int gravity, boolean hideCancel, OnClickListener itemListener, boolean cancelable,
                        boolean canceledOnTouchOutside, int selectedIndex, boolean dismissOnClick) {
        super(context, ResIds.dialogStyle);
        this.context = context;
        this.items = items;
        this.title = title;
        this.itemClickListener = itemListener;
        this.selectedIndex = selectedIndex;
        this.dismissOnClick = dismissOnClick;
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Pixel metrics are needed because the stored sizes are in dp; density turns them into
        // pixels.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        density = dm.density;
        this.gravity = gravity;
        this.hideCancel = hideCancel;
        // Must run last: initView reads title, hideCancel and gravity, which are assigned above.
        initView();
    }

    public ChoiceDialog(Context context, String[] items, String title,
                        int gravity, boolean hideCancel, OnClickListener itemListener,
                        OnCancelListener listener, boolean cancelable,
                        boolean canceledOnTouchOutside, int selectedIndex, boolean dismissOnClick) {
        super(context, ResIds.dialogStyle);
        this.context = context;
        this.items = items;
        this.title = title;
        this.itemClickListener = itemListener;
        this.selectedIndex = selectedIndex;
        this.dismissOnClick = dismissOnClick;
        this.setCancelable(cancelable);
        this.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // Called before initView, so the listener is in place before the dialog can be shown.
        this.setOnCancelListener(listener);
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metricsB = new DisplayMetrics();
        display.getMetrics(metricsB);
        screenWidth = metricsB.widthPixels;
        screenHeight = metricsB.heightPixels;
        density = metricsB.density;
        this.gravity = gravity;
        this.hideCancel = hideCancel;
        initView();
    }

    public void setCancelHeight(int cancelHeight) {
        this.cancelHeight = cancelHeight;
    }

    public void setCancelBold(boolean bold) {
        this.cancelBold = bold;
    }

    public void setCancelColor(String color) {
        this.cancelColor = color;
    }

    public void setCancelTextSize(int cancelTextSize) {
        this.cancelTextSize = cancelTextSize;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setItemBold(boolean bold) {
        this.itemBold = bold;
    }

    public void setItemTextSize(int itemTextSize) {
        this.itemTextSize = itemTextSize;
    }

    public void setTitleColor(String titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    /**
     * Requires initView to have created titleView; calling it after show() changes the text but
     * the row backgrounds keep their look until the next show().
     */
    @Override
    public void setTitle(CharSequence title) {
        hasTitle = true;
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    /**
     * Called from show(), so setters take effect only on the next show; height 45 dp at density
     * 2.0 gives (int)(90 + 0.5) = 90 px.
     */
    private void styleViews() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) titleView.getLayoutParams();
        params.height = (int) (titleHeight * density + 0.5f);
        titleView.setLayoutParams(params);
        titleView.setTextSize(titleTextSize);
        // Color.parseColor throws IllegalArgumentException for a malformed string, in which case
        // the color resource is used instead.
        try {
            titleView.setTextColor(Color.parseColor(titleColor));
        } catch (Exception e) {
            e.printStackTrace();
            titleView.setTextColor(getContext().getResources().getColor(ColorRes.titleTextColor));
        }

        LinearLayout.LayoutParams paramsB = (LinearLayout.LayoutParams) cancelView.getLayoutParams();
        paramsB.height = (int) (cancelHeight * density + 0.5f);
        cancelView.setLayoutParams(paramsB);
        cancelView.setTextSize(cancelTextSize);
        try {
            cancelView.setTextColor(Color.parseColor(cancelColor));
        } catch (Exception e) {
            e.printStackTrace();
            cancelView.setTextColor(getContext().getResources().getColor(ColorRes.cancelTextColor));
        }
        cancelView.getPaint().setFakeBoldText(cancelBold);
    }

    /**
     * Runs inside the constructor, before the Builder's style setters, so it handles only layout,
     * title visibility, cancel visibility and window placement.
     */
    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(LayoutIds.choiceDialog, null);
        scrollView = (ScrollView) view.findViewById(ViewIds.scrollItems);
        contentLayout = (LinearLayout) view.findViewById(ViewIds.layoutItems);
        titleView = (TextView) view.findViewById(ViewIds.textTitle);
        cancelView = view.findViewById(ViewIds.textCancel);
        ChoiceDialog finalRef = this;
        // The cancel row dismisses rather than cancels, so the cancel listener set through
        // setOnCancelListener does not fire from this click.
        cancelView.setOnClickListener(v -> finalRef.dismiss());
        // An empty or null title leaves titleView as laid out and hasTitle false.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        if (hideCancel) {
            cancelView.setVisibility(View.GONE);
        }
        // The cancel label is passed through LangUtil.translate and is set only if the text
        // differs.
        UiHelper.setTextIfChanged(cancelView, LangUtil.translate("取消"));

        Window window = getWindow();
        window.setGravity(gravity);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        // On a wide screen the bottom gravity is replaced by a side gravity, shifted 9 dp inward,
        // and the width follows the window width instead of the full screen width.
        if (oFun.isWideScreen(getContext())) {
            window.setGravity(AppSettings.isRtl ? Gravity.END : Gravity.START);
            params.x = oFun.dpToPx(getContext(), 9.0f);
            view.setMinimumWidth(oFun.getWindowWidth(context));
        } else {
            view.setMinimumWidth(screenWidth);
        }
        window.setAttributes(params);
        setContentView(view);
    }

    /**
     * Returns without adding rows when items is null or empty; callers clear contentLayout first
     * so rows are not duplicated.
     */
    private void buildItems() {
        if (items == null || items.length <= 0) {
            return;
        }
        int listItemsMaxIndex = items.length - 1;
        // Rounds dp to pixels as in styleViews; 45 dp at density 3.0 gives 135 px.
        itemPixelHeight = (int) (itemHeight * density + 0.5f);
        for (int i = 0; i <= listItemsMaxIndex; i++) {
            String item = items[i];
            final TextView itemView = new TextView(getContext());
            itemView.setSingleLine(false);
            itemView.setMaxLines(2);
            UiHelper.setTextIfChanged(itemView, item);
            itemView.setTextSize(itemTextSize);
            itemView.setGravity(Gravity.CENTER);// 居中
            // -1 is MATCH_PARENT width and -2 is WRAP_CONTENT height, so a two-line item can grow
            // past the minimum height.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
            itemView.setMinHeight(itemPixelHeight);
            itemView.getPaint().setFakeBoldText(itemBold);
            // Picks a background by position: with one item and no title the row is a single
            // rounded block; for three items with a title and selectedIndex 1, row 1 gets the
            // middle selected shape and row 2 the bottom shape.
            if (listItemsMaxIndex == 0 && !hasTitle) {
                if (selectedIndex == 0) {
                    itemView.setBackgroundResource(DrawableIds.itemSingleSelected);
                } else {
                    itemView.setBackgroundResource(DrawableIds.itemSingleNormal);
                }
            } else {
                // The last-row check runs first, so a single item under a title that is selected
                // gets the bottom selected shape.
                if (selectedIndex == i) {
                    if (i == listItemsMaxIndex) {
                        itemView.setBackgroundResource(DrawableIds.itemBottomSelected);
                    } else if (i == 0 && !hasTitle) {
                        itemView.setBackgroundResource(DrawableIds.itemTopSelected);
                    } else {
                        itemView.setBackgroundResource(DrawableIds.itemMiddleSelected);
                    }
                } else {
                    // With a title every row has a row above it, so the first row uses the middle
                    // shape rather than the top one.
                    if (listItemsMaxIndex == 0) {
                        if (hasTitle) {
                            itemView.setBackgroundResource(DrawableIds.itemBottom);
                        } else {
                            itemView.setBackgroundResource(DrawableIds.itemSingle);
                        }
                    } else {
                        if (hasTitle) {
                            if (i >= 0 && i < listItemsMaxIndex) {
                                itemView.setBackgroundResource(DrawableIds.itemMiddle);
                            } else {
                                itemView.setBackgroundResource(DrawableIds.itemBottom);
                            }
                        } else {
                            if (i == 0) {
                                itemView.setBackgroundResource(DrawableIds.itemTop);
                            } else if (i < listItemsMaxIndex) {
                                itemView.setBackgroundResource(DrawableIds.itemMiddle);
                            } else {
                                itemView.setBackgroundResource(DrawableIds.itemBottom);
                            }
                        }
                    }
                }
            }
            // Item text color is fixed here and is not taken from any setter.
            itemView.setTextColor(Color.parseColor("#037BFF"));
            final int index = i;
            ChoiceDialog finalRef = this;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onClick(finalRef, index);
                    }
                    // The listener runs before either branch, so it sees the dialog still showing;
                    // without dismissal the rows are rebuilt so the new selection is redrawn.
                    if (dismissOnClick) {
                        finalRef.dismiss();
                    } else {
                        selectedIndex = index;
                        contentLayout.removeAllViews();
                        buildItems();
                    }
                }
            });
            contentLayout.addView(itemView);
        }
        // Caps the scroll area at 70% of the screen height; with a 2000 px screen and 90 px rows,
        // 1400 / 90 = 15, so the cap applies when there are 17 or more items.
        int maxHeight = (int) (screenHeight * 0.7);
        if (listItemsMaxIndex > maxHeight / itemPixelHeight) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
            lp.height = maxHeight;
            listMaxHeight = maxHeight;
            scrollView.setLayoutParams(lp);
        }
        // Copied into finals for the lambda; maxH is 0 when the list was never capped.
        final int h = itemPixelHeight;
        final int maxH = listMaxHeight;
        scrollView.post(() -> {
            // Integer division runs before Math.round: 1400 / 90 / 2 = 7, so with selectedIndex 12
            // the view scrolls to 90 * 5 = 450 px; with maxH 0 the count is 0 and any index above
            // 0 scrolls.
            int count = Math.round(maxH / h / 2);
            if (selectedIndex > count) {
                scrollView.smoothScrollTo(0, h * (selectedIndex - count));
            }
        });
    }

    /**
     * Reached only from show() when items is null; returns at once when listItems is null or
     * empty.
     */
    private void layoutListPanel() {
        if (listItems == null || listItems.isEmpty()) {
            return;
        }
        int listItemsMaxIndex = items.length - 1;
        itemPixelHeight = (int) (itemHeight * density + 0.5f);
        if (listItemsMaxIndex < 0) {
            int maxHeight = (int) (screenHeight * 0.7);
            if (listItemsMaxIndex > maxHeight / itemPixelHeight) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
                lp.height = maxHeight;
                listMaxHeight = maxHeight;
                scrollView.setLayoutParams(lp);
            }
            final int h = itemPixelHeight;
            scrollView.post(() -> {
                if (selectedIndex > 3) {
                    scrollView.smoothScrollTo(0, h * (selectedIndex - 3));
                }
            });
            return;
        }
        // Building views for list entries is not implemented; this path always fails
        listItems.get(0);
        TextView itemView = new TextView(getContext());
        itemView.setSingleLine(false);
        itemView.setMaxLines(2);
        throw null;
    }

    /**
     * Registration is paired with removal in onStop, so the callback receives changes only while
     * the dialog is started.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (configCallbacks != null) {
            getContext().registerComponentCallbacks(configCallbacks);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (configCallbacks != null) {
            getContext().unregisterComponentCallbacks(configCallbacks);
        }
    }

    /**
     * Styles and rows are applied on every show, before super.show() puts the window on screen.
     */
    @Override
    public void show() {
        styleViews();
        // Clearing before rebuilding keeps repeated shows from stacking duplicate rows.
        if (items != null) {
            contentLayout.removeAllViews();
            buildItems();
        } else {
            layoutListPanel();
        }
        super.show();
    }
}
