/*
 * Reads only the picture's bounds, picks a power-of-two sample and decodes at that sample. It then
 * scales the bitmap down to fit and writes a quality-80 JPEG into AppConstant.getSd_img().
 * Failures go to onError, with code 1 when the picture can't be decoded and code 2 when writing
 * fails; otherwise onSuccess receives the new file.
 */
package me.pritenia.jichusell.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import me.pritenia.jichusell.callback.CallBack;
import me.pritenia.jichusell.constant.AppConstant;

/**
 * The picture compressor. Runs on the calling thread: writes a JPEG copy of the
 * picture scaled to fit maxWidth x maxHeight into AppConstant.getSd_img() and hands it to onSuccess.
 */
public class BitmapCompressor {

	public static void tryCompressBitmap(File file, int maxWidth, int maxHeight, CallBack<File> callBack) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			callBack.onError(1, "图片获取失败");
			return;
		}
		int sample = 1;
		// Doubles only while both halved sides stay at or above the limits. Example, 4000x3000
		// into 1000x1000: 2000x1500 passes, so sample becomes 2; 1000x750 fails the height test,
		// so decoding gives 2000x1500.
		while (options.outWidth / (sample * 2) >= maxWidth && options.outHeight / (sample * 2) >= maxHeight) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (bitmap == null) {
			callBack.onError(1, "图片获取失败");
			return;
		}
		// Continuing the example, min(1000/2000, 1000/1500) = 0.5 gives 1000x750. The cap at 1
		// means small pictures are never enlarged.
		float scale = Math.min(1f, Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight()));
		if (scale < 1f) {
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
					Math.max(1, (int) (bitmap.getHeight() * scale)), true);
		}
		// The millisecond timestamp keeps file names apart across calls.
		File result = new File(AppConstant.getSd_img(), "compress_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(result);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			callBack.onError(2, e.toString());
			return;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		callBack.onSuccess(result);
	}
}
