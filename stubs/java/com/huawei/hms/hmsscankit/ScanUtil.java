// Stand-in for the Huawei scan kit's decoder (com.huawei.hms:scan), which no registry here
// serves. It hands the picture to ZXing, which reads QR, DataMatrix and PDF417 codes.
package com.huawei.hms.hmsscankit;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;
import com.huawei.hms.ml.scan.HmsScanFrame;
import com.huawei.hms.ml.scan.HmsScanFrameOptions;
import com.huawei.hms.ml.scan.HmsScanResult;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ScanUtil {
	/** The first code of the asked types in the frame's picture; none when it holds none. */
	public static HmsScanResult decode(Context context, HmsScanFrame frame, HmsScanFrameOptions options) {
		Bitmap bitmap = frame.getBitmap();
		if (bitmap == null) {
			return new HmsScanResult(new HmsScan[0]);
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		List<BarcodeFormat> formats = new ArrayList<>();
		int types = options.getScanTypes();
		if ((types & HmsScanBase.QRCODE_SCAN_TYPE) != 0) formats.add(BarcodeFormat.QR_CODE);
		if ((types & HmsScanBase.DATAMATRIX_SCAN_TYPE) != 0) formats.add(BarcodeFormat.DATA_MATRIX);
		if ((types & HmsScanBase.PDF417_SCAN_TYPE) != 0) formats.add(BarcodeFormat.PDF_417);
		Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		try {
			return new HmsScanResult(new HmsScan[]{new HmsScan(new MultiFormatReader().decode(image, hints).getText())});
		} catch (ReaderException e) {
			return new HmsScanResult(new HmsScan[0]);
		}
	}
}
