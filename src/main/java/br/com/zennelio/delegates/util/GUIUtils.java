/*
 * Static Android UI helpers with no shared state. The alert overloads all build an
 * AlertDialog.Builder and show it at once, differing only in text types and buttons.
 * createRoundedImage stacks a circle-clipped photo under an overlay bitmap. startCamera launches a
 * capture activity and returns the output URI, which the caller must keep until the REQUEST_CAMERA
 * result arrives. The remaining helpers replace fragments, load a font named in XML attributes,
 * and show a date picker whose answer returns through OnDateSetListener.
 */
package br.com.zennelio.delegates.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import br.fenronia.heineken.delegates.R;

import java.util.Calendar;

public class GUIUtils {

	/**
	 * Differs from the next overload only by setting cancelable, which decides whether Back or an
	 * outside tap can close the dialog without pressing a button.
	 */
	public static void showAlertDialog(Context context, boolean cancelable,
			int title, int message, int positiveButton,
			DialogInterface.OnClickListener positiveListener, int negativeButton,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setCancelable(cancelable);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(positiveButton, positiveListener);
		alert.setNegativeButton(negativeButton, negativeListener);
		alert.show();
	}

	/**
	 * Leaves cancelable unset, so the builder's default applies.
	 */
	public static void showAlertDialog(Context context, int title, int message,
			int positiveButton, DialogInterface.OnClickListener positiveListener,
			int negativeButton, DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(positiveButton, positiveListener);
		alert.setNegativeButton(negativeButton, negativeListener);
		alert.show();
	}

	/**
	 * Title and message are literal strings while the button labels are still resource ids.
	 */
	public static void showAlertDialog(Context context, String title,
			String message, int positiveButton,
			DialogInterface.OnClickListener positiveListener, int negativeButton,
			DialogInterface.OnClickListener negativeListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setPositiveButton(positiveButton, positiveListener);
		alert.setNegativeButton(negativeButton, negativeListener);
		alert.show();
	}

	/**
	 * One neutral button instead of a positive/negative pair.
	 */
	public static void showAlertDialog(Context context, int title, int message,
			int neutralButton, DialogInterface.OnClickListener neutralListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton(neutralButton, neutralListener);
		alert.show();
	}

	/**
	 * ErrorAlertUtils calls this overload with the localized OK label as the neutral text.
	 */
	public static void showAlertDialog(Context context, String title,
			String message, String neutral,
			DialogInterface.OnClickListener neutralListener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(title);
		alert.setMessage(message);
		alert.setNeutralButton(neutral, neutralListener);
		alert.show();
	}

	/**
	 * 
	 * @param res
	 *            Resources object.
	 * @param scaleBitmapImage
	 *            Bitmap image to be scaled and used inside the bigger one.
	 * @param overlayBorder
	 *            Bigger image.
	 * @return {@link Drawable} instance of both images together.
	 */
	public static Drawable createRoundedImage(Resources res,
			Bitmap scaleBitmapImage, Bitmap overlayBorder) {

		// The result takes the overlay's size; the photo is stretched to that size whatever its
		// aspect ratio.
		int targetWidth = overlayBorder.getWidth();
		int targetHeight = overlayBorder.getHeight();

		Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight,
				Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Path path = new Path();
		// Centre uses (size - 1) / 2 and the radius is half the shorter side; a 100x80 overlay
		// gives centre (49.5, 39.5), radius 40, so the circle touches top and bottom and leaves
		// side strips transparent.
		path.addCircle(((float) targetWidth - 1) / 2,
				((float) targetHeight - 1) / 2,
				(Math.min((float) targetWidth, (float) targetHeight) / 2), Path.Direction.CCW);

		// Clipping must come before drawing; the clip stays in force, so the overlay drawn
		// afterwards is also limited to the circle.
		canvas.clipPath(path);
		canvas.drawBitmap(
				scaleBitmapImage,
				new Rect(0, 0, scaleBitmapImage.getWidth(), scaleBitmapImage.getHeight()),
				new Rect(0, 0, targetWidth, targetHeight), null);

		// Drawn last so the overlay sits on top of the photo.
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(overlayBorder, 0, 0, paint);

		return new BitmapDrawable(res, targetBitmap);
	}

	/**
	 * The file name embeds the current time in milliseconds, so each call targets a new file.
	 */
	public static Uri startCamera(Activity activity) {

		// Create image name and uri.
		String imageName = "user_profie_photo" + System.currentTimeMillis()
				+ ".jpg";
		Uri imageUri = FileUtil.createExternalFileURI(activity, imageName);

		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// Put uri into the intent.
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// The capture activity writes its image to the URI in EXTRA_OUTPUT; the result is
		// delivered to this activity's onActivityResult with REQUEST_CAMERA.
		activity.startActivityForResult(cameraIntent, Constants.REQUEST_CAMERA);

		return imageUri;
	}

	public static void attachFragment(int containerId, FragmentActivity activity,
			Fragment fragment, String fragmentTag, boolean addToBackStack) {
		// Replace removes any fragment already in the container before adding this one under
		// fragmentTag.
		FragmentTransaction fragmentTransaction = activity
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(containerId, fragment,
				fragmentTag);
		if (addToBackStack) {
			// Without a back stack entry, Back cannot restore the fragment that was replaced.
			fragmentTransaction.addToBackStack(null);
		}
		// commit is asynchronous, and calling it after the activity has saved its state throws
		// IllegalStateException.
		fragmentTransaction.commit();
	}

	/**
	 * Reads the fontName attribute of CustomTextView as a file name under assets/fonts/. Returns
	 * null when the attribute is absent. createFromAsset throws if the file does not exist.
	 */
	public static Typeface getFont(Context context, AttributeSet attrs) {
		Typeface font = null;

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.CustomTextView);

		String fontName = typedArray.getString(R.styleable.CustomTextView_fontName);

		String fontPath = null;
		if (fontName != null) {
			fontPath = "fonts/" + fontName;
		}
		// The font name has already been read, so the pooled TypedArray can be recycled before the
		// typeface is created; a fontName of "a.ttf" yields the asset path "fonts/a.ttf".
		typedArray.recycle();

		if (fontPath != null) {
			font = Typeface.createFromAsset(context.getAssets(), fontPath);
		}

		return font;
	}

	/**
	 * 
	 * @param activity
	 * @param title
	 * @param date
	 *            Initial date. (can be null)
	 * @param mListener
	 */
	public static void showDatePicker(Activity activity, String title,
			Calendar date, final OnDateSetListener mListener) {

		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_simple_date_picker, null);
		final DatePicker datePicker = (DatePicker) layout.findViewById(R.id.dp_date);
		// limit the selectable date to 18 years ago
		Calendar maxDate = Calendar.getInstance();
		// The upper bound is today's day and month 18 years back; later dates cannot be picked.
		maxDate.add(Calendar.YEAR, -18);
		datePicker.setMaxDate(maxDate.getTimeInMillis());

		// A null initial date starts the picker at that upper bound.
		date = (date == null) ? maxDate : date;
		datePicker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
				date.get(Calendar.DAY_OF_MONTH));

		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title).setCancelable(true).setView(layout)
				.setPositiveButton(R.string.alert_positive_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (mListener != null) {
									// month is 0 based
									Calendar date = Calendar.getInstance();
									date.set(Calendar.YEAR, datePicker.getYear());
									date.set(Calendar.MONTH,
											datePicker.getMonth());
									date.set(Calendar.DAY_OF_MONTH,
											datePicker.getDayOfMonth());
									mListener.onDateSet(date);
								}
							}
						})
				.setNegativeButton(R.string.alert_negative_button,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Dismissing by Back or an outside tap (the dialog is cancelable)
								// calls neither callback; only the buttons report.
								if (mListener != null) {
									mListener.onDateNotSet();
								}
							}
						});
		builder.show();
	}

	/**
	 * Feedback when setting the date.
	 */
	public static interface OnDateSetListener {

		/**
		 * Receives a Calendar with the picked date and the current time of day.
		 */
		public void onDateSet(Calendar calendar);

		/**
		 * User canceled.
		 */
		public void onDateNotSet();
	}

}
