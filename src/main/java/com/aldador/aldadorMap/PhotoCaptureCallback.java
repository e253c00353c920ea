/*
 * Receives the CameraX save result for one shot and records its location, altitude, server time
 * and optional heading in a map appended to the owner's photoResults. A worker thread then reloads
 * the file, re-encodes it with rotation and EXIF through the owner, and passes the record's index
 * to processPhoto. Both branches of the watermark check do the same rotation, encoding and EXIF
 * writing. In single-photo mode the save button is then clicked on the main thread, which returns
 * the results and closes the activity.
 */
package com.aldador.aldadorMap;

import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;

import com.aldador.camera.CameraUtils;
import com.aldador.aldadorLib.LangUtil;
import com.aldador.aldadorLib.ThreadUtil;

import java.util.HashMap;

class PhotoCaptureCallback implements ImageCapture.OnImageSavedCallback{
    final MyCameraActivity owner;
    final String photoPath;
    PhotoCaptureCallback(MyCameraActivity owner, String photoPath){
        this.owner = owner;
        this.photoPath = photoPath;
    }

    @Override
    public void onImageSaved(ImageCapture.OutputFileResults output) {
        // This brings back the preview hidden by the shutter handler. processPhoto restores the
        // shutter and bottom bar later.
        this.owner.previewView.setVisibility(View.VISIBLE);
        UiHelper.setTextIfChanged(this.owner.countText, LangUtil.fillPlaceholders(LangUtil.translate("正在拍摄第%1张"), this.owner.photoCount));
        double[] dPntSca = new double[2];
        HashMap<String, Object> photoInfo = new HashMap<String, Object>();
        // Without a fix the record keeps latitude and longitude 0, 0 and altitude 0.
        VcLatLng point = new VcLatLng(0,0);
        int[] altitudeNum = new int[1];
        boolean bRetSta = JNIOMapLib.GetMeSta(dPntSca,altitudeNum);
        if (bRetSta) {
            point = new VcLatLng(dPntSca[1],dPntSca[0]);
            JNIOCommon.GoogleLlToRealL(point);
        }
        VcLatLng latLng = point;
        photoInfo.put("lat",latLng.lat);
        photoInfo.put("lng",latLng.lng);
        photoInfo.put("alt",altitudeNum[0]);
        photoInfo.put("src",this.photoPath);
        photoInfo.put("time",JNIOmClient.GetSrvTime());
        if(AppSettings.headingOn){
            float azimuth = ActivityHolder.mainActivity.compassAngle;
            if(Float.isNaN(azimuth)){
                azimuth = 0;
            }

            if(AppSettings.headingOn){
                String[] DirectionArr = {LangUtil.translate("北"), LangUtil.translate("东北"), LangUtil.translate("东"), LangUtil.translate("东南"),
                LangUtil.translate("南"), LangUtil.translate("西南"), LangUtil.translate("西"), LangUtil.translate("西北")
                };
                // The heading is cast to int, which rounds toward zero. For 350, 372.5 divided by
                // 45 is 8.27, which becomes 8 and wraps to 0, north.
                int index = (int)((azimuth + 22.5) / 45) % 8;
                if(index<0){
                    index+=8;
                }
                String directionDes = LangUtil.format("%s %.0f%s",DirectionArr[index],azimuth, "°");
                photoInfo.put("direction", directionDes);

            }
        }
        this.owner.photoResults.add(photoInfo);
        // The index is captured before the worker starts so processPhoto reads this shot's record.
        final int photoIndex = this.owner.photoResults.size() - 1;


        // An attaImgPixel of -1 means no override, so the configured attachment pixel size is
        // used.
        int iPhoPixel = aldadorMapActivity.attaImgPixel!=-1?aldadorMapActivity.attaImgPixel:JNIOMapSrv.DbCfgGetAttaImgPixel();


        int[] ArySelSize = new int[1];

        Intent intent = new Intent();
        if(JNIOMapSrv.DbCfgGetInnerInt(JNIODef.CFG_INNTER_TAKEK_PHOTO_WATER, 0) != 0){
            ThreadUtil.runOnThread(()->{
                Bitmap bitmap = CameraUtils.loadBitmap(this.owner, this.photoPath, false);
                byte[] bs = DataUtils.bitmapToJpeg(this.owner.rotateBitmap(bitmap, this.owner.savedRotation));
                this.owner.writeExif(bs, this.photoPath, latLng.lat, latLng.lng, altitudeNum[0]);
                this.owner.processPhoto(intent, iPhoPixel, ArySelSize, photoIndex);
                if(this.owner.cameraParam.isbOnePhoto()){
                    ThreadUtil.runOnMain(()->{
                        this.owner.saveButton.performClick();
                    });
                }
            });
        }else{
            ThreadUtil.runOnThread(()->{
                Bitmap bitmap = CameraUtils.loadBitmap(this.owner, this.photoPath, false);
                this.owner.saveBitmapWithExif(bitmap, this.photoPath, latLng.lat, latLng.lng, altitudeNum[0]);
                this.owner.processPhoto(intent, iPhoPixel, ArySelSize, photoIndex);
                if(this.owner.cameraParam.isbOnePhoto()){
                    ThreadUtil.runOnMain(()->{
                        this.owner.saveButton.performClick();
                    });
                }
            });
        }

    }

    @Override
    public void onError(ImageCaptureException exception) {
        // Only logs the error. Nothing is added to photoResults for the failed shot.
        Log.e("com.aldador.aldadorMap.MyCameraActivity", "Photo capture failed: " + exception.getMessage(), exception);
    }
}
