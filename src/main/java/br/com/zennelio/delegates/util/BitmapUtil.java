/*
 * Decodes an image file in two passes, bounds first and pixels second, to cap memory use.
 */
package br.com.zennelio.delegates.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BitmapUtil {

	/**
	 * Decodes the file at the largest power-of-two reduction that keeps both sides at least the
	 * requested size, so a big photo is never loaded whole for a small preview.
	 * 
	 * @throws IOException
	 *             if the file is missing or is not an image.
	 */
	public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) throws IOException {
		if (file == null || !file.exists()) {
			throw new FileNotFoundException(String.valueOf(file));
		}

		// First pass reads only the bounds.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getAbsolutePath(), options);

		int inSampleSize = 1;
		// For example, a 4000x3000 photo requested at 500x500 stops at 4 (1000x750), because 8
		// would give 500x375 and the height would fall below 500.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}

		options.inJustDecodeBounds = false;
		options.inSampleSize = inSampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		// A non-image file also ends here: the bounds pass leaves outWidth at -1, so the loop
		// keeps 1 and this decode returns null.
		if (bitmap == null) {
			throw new IOException("Cannot decode " + file);
		}
		return bitmap;
	}
}
