/*
 * Shows a title bar and an image preview. The right button loads an image file into the preview,
 * scaled to the screen's longer side, and the left button closes the screen. onActivityResult
 * reads the chosen value from a single-choice result for request 1.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.BaseBundle;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.aldador.aldadorLib.LangUtil;

public class zHzzTestActivity extends ImmersiveBaseActivity implements View.OnClickListener{
    final int requestCode = 1;
    TopBarViews topBar;
    ImageView imageView;

    void setLabels() {
        UiHelper.setTextIfChanged(topBar.titleText, LangUtil.translate("标题"));
        UiHelper.setTextIfChanged(topBar.rightButton, LangUtil.translate("确定"));
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (UiHelper.handleActivityResult(this, requestCode, resultCode, data) < 0) {
            BaseBundle bd= UiHelper.getResultExtras(resultCode, data);
            if (bd != null) {
                switch (requestCode) {
                    case 1:
                        // The selection indexes iValueList; a null array, or an index at or past
                        // its length, throws here.
                        int index = bd.getInt("nSelect");
                        int[] values = bd.getIntArray("iValueList");
                        int value = values[index];

                        break;
                }

            }
        }
    }
    @Override
    public void onClick(View v) {

        if (v == topBar.leftButton){
            finish();
        }else if(v == topBar.rightButton){

            // The longer screen side bounds the decoded image: on a 1080 by 2340 display maxSize
            // is 2340 in either orientation.
            DisplayMetrics dm = getResources().getDisplayMetrics();
            int maxSize = Math.max(dm.widthPixels, dm.heightPixels);
            oFun.loadScaledImage(imageView, "/sdcard/aa.jpg", maxSize);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceIds3.layoutHzzTest);
        topBar = new TopBarViews(this);
        imageView = (ImageView) findViewById(ViewIds.imgPreview);

        setLabels();

        topBar.setClickListeners(this, true);
    }
    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

}
