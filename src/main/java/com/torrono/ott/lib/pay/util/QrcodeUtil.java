/*
 * Renders text as a QR code bitmap. zxing encodes the text into a BitMatrix at the requested size,
 * the matrix is copied cell by cell into an ARGB pixel array, and that array fills a new bitmap.
 */
package com.torrono.ott.lib.pay.util;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.HashMap;

/**
 * 二维码图片生成(zxing)
 */
public class QrcodeUtil {

    /**
     * 将文本生成 width x height 的黑白二维码图片, 文本为空或生成失败时返回 null
     */
    public static Bitmap createQRImage(String text, int width, int height) {
        // Non-positive sizes are rejected here because Bitmap.createBitmap would throw for them.
        if (TextUtils.isEmpty(text) || width <= 0 || height <= 0) {
            return null;
        }

        try {
            HashMap<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            // A margin of 1 keeps a quiet border one module wide around the code.
            hints.put(EncodeHintType.MARGIN, 1);
            BitMatrix bitMatrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);

            // Pixels are stored row by row: cell (x, y) goes to index y * width + x, so with width
            // 200 the cell (3, 2) lands at index 403.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixels[y * width + x] = bitMatrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (WriterException e) {
            Log.i("info", "create qr image failed : " + e.getMessage());
            return null;
        }
    }
}
