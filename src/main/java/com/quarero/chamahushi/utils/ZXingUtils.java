/*
 * Renders text as a black-on-white QR code bitmap with ZXing and returns null when encoding fails.
 */
package com.quarero.chamahushi.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;
import java.util.Map;

public class ZXingUtils {

	/**
	 * 生成二维码图片
	 */
	public static Bitmap createQRImage(String content, int width, int height) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<>();
			// UTF-8 lets text outside ASCII, such as Chinese, be encoded. A margin of 1 keeps the
			// white border around the code narrow.
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
			// 宽高为0时二维码按最小尺寸生成
			int w = bitMatrix.getWidth();
			// The matrix can differ from the requested size, so the bitmap takes the matrix's own
			// size.
			int h = bitMatrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// The row-major index y * w + x matches setPixels called with stride w.
					pixels[y * w + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
	}
}
