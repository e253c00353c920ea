/*
 * Builds and drives a bar of design buttons inside the container found in the anchor view. A fixed
 * button with id 0 opens DesignToolbarActivity. It is followed by one button per child of the
 * native object group, capped at IntConstants.maxDesignButtons. The button with id n uses
 * icons.get(n - 1) and selectedIcons.get(n - 1), so the lists must stay in step with the ids.
 * Clicking an item restores the previous icon, shows the selected icon and passes index id - 1 to
 * selectDesignItem, which loads that object and sets the activity's design mode.
 */
package com.aldador.aldadorMap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import com.aldador.aldadorLib.MyBoxTextButton;
import com.aldador.aldadorLib.LangUtil;

import java.util.ArrayList;

public class DesignButtonBar implements View.OnClickListener
{
    View anchorView = null;
    Activity activity = null;
    /**
     * Starts as a detached button with no id, so the first restoreSelection falls back to item 1
     * and changes only this detached view.
     */
    private MyBoxTextButton selectedButton = null;
    LinearLayout container = null;
    /**
     * True while selectedButton is the chosen item; clicking it again then closes the toolbar
     * instead of reselecting.
     */
    private boolean selected = false;
    /**
     * Affects the next rebuildButtons only. A build that reaches the end resets it to false, so
     * later rebuilds are enabled.
     */
    public boolean disabled = false;
    ArrayList buttons = new ArrayList();
    ArrayList icons = new ArrayList();
    ArrayList selectedIcons = new ArrayList();

    /**
     * Returns early when the index yields no item. Otherwise the mode is reset to none first, so
     * an unsupported type leaves no design mode. Types 7, 8 and 13 map to the pin, track and
     * picture modes. For type 8, the track's show type picks the special or normal track mode. The
     * parent id is raised to at least 1 before opening.
     */
    public void selectDesignItem(int idDesignParent)
    {
        VcObjItem VcObjItem = JNIOMapSrv.InitTmpDesignByIndex(idDesignParent, true);
        if (VcObjItem == null) return;

        aldadorMapActivity.selectedObjItem = VcObjItem;

        final int iType = VcObjItem.iType;
        final int idItem = VcObjItem.idParent;
        int designMode = 0;
        AppUtils.mainActivity.designMode = IntConstants.designModeNone;
        int iShowType = 0;
        VcMapTrack mtd;
        switch (iType) {
            case 7:
                designMode = IntConstants.designModePin;
                break;
            case 8:
                mtd = (VcMapTrack) JNIOMapSrv.GetObjItemObjSign(VcObjItem.lpThis, 0, iType);
                JNIOMapSrv.UnLockObj(true);
                iShowType = mtd.mtd.iShowType;
                designMode = (iShowType == IntConstants.trackShowTypeSpecial) ? IntConstants.designModeTrackSpecial : IntConstants.designModeTrack;
                break;
            case 13:
                designMode = IntConstants.designModePic;
                break;
            default:
                return;
        }

        oFun.openDesignObject(AppUtils.mainActivity, Math.max(1, idItem), iType);
        AppUtils.mainActivity.setDesignMode(designMode);
    }

    public void init(Activity activity, View anchorView)
    {
        this.activity = activity;
        this.anchorView = anchorView;
        selectedButton = new MyBoxTextButton(this.activity);
        container = anchorView.findViewById(ViewIds.layoutDesignButtons);
        rebuildButtons();
    }

    /**
     * Same as init, but when readOnly is true the buttons of this first build are disabled.
     */
    public void initReadOnly(Activity activity, View anchorView, boolean readOnly)
    {
        this.activity = activity;
        this.disabled = readOnly;
        this.anchorView = anchorView;
        selectedButton = new MyBoxTextButton(this.activity);
        container = anchorView.findViewById(ViewIds.layoutDesignButtons);
        rebuildButtons();
    }

    public void rebuildButtons()
    {
        container.removeAllViews();

        MyBoxTextButton button = new MyBoxTextButton(activity);
        button.setHeight(48);
        button.setWidth(48);
        button.setId(0);
        button.setOnClickListener(this);
        if (AppUtils.mainActivity != null)
        {
            boolean isSatellite = oFun.isSatelliteFlag(JNIOMapSrv.IsSatelliteMap(AppUtils.mainActivity.getMapType()));
            button.setBackgroundResource(isSatellite ? ResourceIds2.drawableDesignSatellite : ResourceIds2.drawableDesign);
        }
        else
            button.setBackgroundResource(ResourceIds2.drawableDesign);
        button.setBoxMode(0);
        if (disabled)
        {
            button.setClickable(false);
            button.setEnabled(false);
        }
        container.addView(button);

        // Without design data, a message is shown and the bar keeps only button 0.
        if (JNIOMapSrv.GetDesignData(0) == null)
        {
            oFun.showMessage(activity, LangUtil.translate("未知错误"));
            return;
        }
        VcObjGroup VcObjGroup = JNIOMapSrv.GetObjGroupByMac();

        int counter = VcObjGroup.nChild;
        // For example, with 12 children and a cap of 8, only the first 8 children get buttons.
        if (counter > IntConstants.maxDesignButtons) counter = IntConstants.maxDesignButtons;

        // addView has already given button 0 LinearLayout params. This one object is then changed
        // and passed to every item, so the margin and the 30 dp size apply to all buttons.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) button.getLayoutParams();
        if (AppSettings.designToolbarMode == 0)
        {
            container.setOrientation(LinearLayout.VERTICAL);
            params.setMargins(0, AppSettings.designToolbarGap, 0, 0);
        }
        else
        {
            container.setOrientation(LinearLayout.HORIZONTAL);
            params.setMargins(AppSettings.designToolbarGap, 0, 0, 0);
        }
        params.width = oFun.dpToPixels(activity, 30);
        params.height = oFun.dpToPixels(activity, 30);

        buttons.clear();
        icons.clear();
        selectedIcons.clear();

        for (int i = 0; i < counter; ++i)
        {
            VcObjItem VcObjItem = JNIOMapSrv.GetObjItemObjItem(VcObjGroup.lpChild, i);

            // Each item gets a normal icon and a selected icon, rendered at the button width with
            // third argument 0 and 0x00FE9637 respectively. Both are stored at the item's index.
            Bitmap bitmap = DataUtils.decodeBitmap(JNIOMapSrv.GetDesignIcon(VcObjItem.lpThis, params.width, 0), null);
            Drawable imageIcon = new BitmapDrawable(activity.getResources(), bitmap);
            icons.add(imageIcon);

            bitmap = DataUtils.decodeBitmap(JNIOMapSrv.GetDesignIcon(VcObjItem.lpThis, params.width, 0x00FE9637), null);
            Drawable imageSelectedIcon = new BitmapDrawable(activity.getResources(), bitmap);
            selectedIcons.add(imageSelectedIcon);

            MyBoxTextButton child = new MyBoxTextButton(activity);
            child.setBackground(imageIcon);
            child.setId(i + 1);
            child.setOnClickListener(this);
            child.setBoxMode(0);
            if (disabled)
            {
                child.setClickable(false);
                child.setEnabled(false);
            }
            buttons.add(child);
            container.addView(child, params);
        }
        disabled = false;
    }

    public void restoreSelection()
    {
        // Puts the normal icon back on selectedButton and clears selected. An id below 0 or above
        // icons.size(), such as a view without an id, falls back to item 1.
        if (icons.isEmpty()) return;

        int itemId = selectedButton.getId();
        if (itemId < 0 || itemId > icons.size()) itemId = 1;

        selected = false;
        selectedButton.setBackground((Drawable) icons.get(itemId - 1));
    }

    /** Hides the design toolbar; the selected button stays selected. */
    public void hide()
    {
        if (AppUtils.mainActivity != null) UiHelper.setVisibilityIfChanged(AppUtils.mainActivity.toolbarView, View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        aldadorMapActivity mainActivity = AppUtils.mainActivity;
        // Pending actions on the main activity are cleared before any click is handled.
        if (mainActivity != null) mainActivity.clearPending(null);

        // A second click on the selected item, or any click on button 0, first ends design mode.
        // The toolbar is hidden, the mode is reset and all buttons are rebuilt, so selectedButton
        // afterwards refers to a removed view. A reselection stops here; button 0 goes on to open
        // the toolbar activity.
        if ((v == selectedButton && selected) || (id == 0))
        {
            restoreSelection();

            mainActivity = AppUtils.mainActivity;
            if (mainActivity != null)
            {
                UiHelper.setVisibilityIfChanged(mainActivity.toolbarView, View.GONE);
                AppUtils.mainActivity.designMode = IntConstants.designModeNone;
                AppUtils.mainActivity.designButtonBar.rebuildButtons();
            }
            if (id != 0) return;
        }

        if (id == 0)
        {
            UiHelper.startActivityWithExtras(activity, DesignToolbarActivity.class, null);
        }
        else
        {
            // The previous button's icon is restored before selectedButton moves to the clicked
            // view, so only one button shows a selected icon.
            oFun.setDesignActive(AppUtils.mainActivity, true);
            restoreSelection();
            MyBoxTextButton button = (MyBoxTextButton) v;

            selectedButton = button;
            selected = true;
            button.setBackground((Drawable) selectedIcons.get(button.getId() - 1));
            selectDesignItem(id - 1);
        }
    }
}
