/*
 * Builds and launches the intents for taking a photo, picking one from the gallery and cropping
 * it. Each is started for a result under its own request code, so the caller's onActivityResult
 * can tell the results apart. The camera writes into a file the caller gives, and the crop reads
 * and writes a single file path. The gallery returns only a content Uri, so its image has to reach
 * a file before it can be cropped.
 */
package br.com.zennelio.delegates.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import br.com.zennelio.delegates.util.Constants;

import java.io.File;

/**
 * Camera, gallery and crop intents for the profile and rating photos. The request codes are the
 * ones the callers' onActivityResult checks; the camera's is Constants.REQUEST_CAMERA.
 */
public class CameraHelper {

	/**
	 * Must differ from REQUEST_CROP_IMAGE, from Constants.REQUEST_CAMERA and from any other
	 * request code the launching activity handles.
	 */
	public static final int REQUEST_IMAGE_GALLERY = 1888;

	public static final int REQUEST_CROP_IMAGE = 3546;

	public static void takePicture(File file, Activity activity) {
		activity.startActivityForResult(getTakePictureIntent(file), Constants.REQUEST_CAMERA);
	}

	public static void showImageGallery(Activity activity) {
		activity.startActivityForResult(getShowImageGalleryIntent(), REQUEST_IMAGE_GALLERY);
	}

	public static void cropImage(String path, float outputWidth, float outputHeight, Activity activity) {
		activity.startActivityForResult(getCropImageIntent(path, outputWidth, outputHeight, activity),
				REQUEST_CROP_IMAGE);
	}

	/**
	 * The camera writes the photo into the given file; its result carries no image data.
	 */
	public static Intent getTakePictureIntent(File file) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		return intent;
	}

	/**
	 * The result's data is the content Uri of the picked image.
	 */
	public static Intent getShowImageGalleryIntent() {
		return new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
	}

	/**
	 * Crops the image file in place, to the given output size and its aspect. The crop screen writes
	 * back into the same file, so a result without "image-path" means the given path.
	 */
	public static Intent getCropImageIntent(String path, float outputWidth, float outputHeight, Activity activity) {
		Uri uri = Uri.fromFile(new File(path));

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// Aspect and output size both come from the requested size with the fraction dropped, so
		// 300.7 by 200 asks for a 3:2 crop of 300 by 200 pixels.
		intent.putExtra("aspectX", (int) outputWidth);
		intent.putExtra("aspectY", (int) outputHeight);
		intent.putExtra("outputX", (int) outputWidth);
		intent.putExtra("outputY", (int) outputHeight);
		intent.putExtra("scale", true);
		// With return-data false, the cropped image goes only to the EXTRA_OUTPUT Uri, which is
		// the input file itself.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("image-path", path);
		return intent;
	}

	/**
	 * Scales the bitmap to exactly the given size, whatever its aspect.
	 */
	public static Bitmap getResizedBitmap(Bitmap bitmap, float height, float width) {
		// Takes height before width, the reverse of createScaledBitmap, so callers must pass them
		// in that order. Both are truncated to int, and true asks for filtered scaling.
		return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
	}
}
