/*
 * Collects a closing comment and an optional photo for a point-of-sale rating and sends them with
 * the survey held in mSurveyController. The photo comes from the camera or the gallery, offered by
 * choosePhoto. Either path leaves its image in the shared temp file mFileTemp, and
 * onActivityResult previews it on the photo button through putPhoto. On send, the file is decoded,
 * recompressed as JPEG and Base64-encoded, then passed with the comment to
 * SurveyManager.surveysSend. Success opens the points screen with the returned QuestionPoints,
 * error shows an alert, and both end by finishing the host activity. The controller given to
 * setSurveyController is passed to the send unchanged.
 */
package br.com.zennelio.delegates.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.QuestionsPointsActivity;
import br.com.zennelio.delegates.analytics.Analytics;
import br.com.zennelio.delegates.helper.CameraHelper;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.SurveyController;
import br.com.zennelio.delegates.manager.SurveyManager;
import br.com.zennelio.delegates.model.Badge;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.model.QuestionPoints;
import br.com.zennelio.delegates.util.BitmapUtil;
import br.com.zennelio.delegates.util.Constants;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.FileUtil;
import br.fenronia.heineken.delegates.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class QuestionsConfirmFragment extends Fragment {

	/**
	 * The camera and gallery paths both create their temp file under this one name.
	 */
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo_rate.jpg";

	private SurveyController mSurveyController;
	private ProgressDialog mProgressDialog;

	private EditText mEditComment;
	private Button mBtnPhoto;
	private Button mBtnSendRate;
	/**
	 * Holds the chosen photo; while it is null, the send carries no image.
	 */
	private File mFileTemp;

	private View mMainView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root is kept so onActivityCreated can look up its views once the activity exists.
		mMainView = inflater.inflate(R.layout.pos_questions_finalize, container, false);
		return mMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must supply the Pos as the "extra_pos" argument; with no arguments bundle,
		// getArguments() returns null and this line throws.
		Pos pos = (Pos) getArguments().getSerializable("extra_pos");

		TextView textPosName = (TextView) mMainView.findViewById(R.id.pos_rate_finish_text_name);
		textPosName.setText(pos.getName());

		mEditComment = (EditText) mMainView.findViewById(R.id.pos_rate_finish_edit_comment);

		mBtnPhoto = (Button) mMainView.findViewById(R.id.pos_rate_finish_btn_photo);
		mBtnPhoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				choosePhoto();
			}
		});

		mBtnSendRate = (Button) mMainView.findViewById(R.id.pos_rate_finish_btn_finish);
		mBtnSendRate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only the analytics event depends on the text being non-empty; the comment, even
				// an empty one, is always passed to surveysSend below.
				if (!mEditComment.getText().toString().isEmpty()) {
					Analytics.sendRatingComment();
				}

				String encodedImage = null;

				// mFileTemp is set only once the user picks the camera or the gallery, and is cleared
				// when the camera is backed out. Until then the survey is sent with a null image.
				if (mFileTemp != null) {
					Analytics.sendRatingPhoto();
					Bitmap photo = BitmapFactory.decodeFile(mFileTemp.getAbsolutePath());

					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// Quality 100 keeps the highest JPEG quality, and the full decoded size is
					// sent, not the 40 by 40 preview.
					photo.compress(Bitmap.CompressFormat.JPEG, 100, baos);

					// Base64.DEFAULT wraps the encoded output into lines rather than one unbroken
					// string.
					encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
				}

				// The dialog stays up until one of the two callbacks dismisses it.
				mProgressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.label_sending_data));
				SurveyManager.surveysSend(getActivity(), mSurveyController, mEditComment.getText().toString(),
						encodedImage, new ManagerCallBack() {

							@Override
							public void onSuccess(Object managerResult, boolean updated) {
								mProgressDialog.dismiss();
								// The result is cast to QuestionPoints; its badges and total feed
								// analytics before the points screen opens.
								QuestionPoints qp = (QuestionPoints) managerResult;

								for (Badge badges : qp.getBadges()) {
									Analytics.sendScoreBadgesTotal(badges.getName());
								}
								Analytics.sendScoreTotal(qp.getTotalPoints());
								Analytics.sendTotalRating();
								Analytics.endRatingTime();

								// The points screen gets the whole QuestionPoints under
								// QuestionPoints.EXTRA.
								Intent intent = new Intent(getActivity(), QuestionsPointsActivity.class);
								intent.putExtra(QuestionPoints.EXTRA, qp);

								startActivity(intent);
								// Fecha a activity de questions finalize.
								getActivity().finish();

							}

							@Override
							public void onError(ManagerError managerError) {
								mProgressDialog.dismiss();
								// The alert's button closes the activity, so a failed send is not
								// retried from this screen.
								ErrorAlertUtils.showError(getActivity(), managerError, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Fecha a activity de questions
										// finalize.
										getActivity().finish();
									}
								});
							}
						});

			}
		});
	}

	public void setSurveyController(SurveyController surveyController) {
		mSurveyController = surveyController;
	}

	private void choosePhoto() {
		// The dialog items come from R.array.photo_choose_options, whose order fixes the which
		// values handled below.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.label_choose_photo);
		builder.setItems(R.array.photo_choose_options, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = null;

				// which is the index into R.array.photo_choose_options: 0 opens the camera and 1
				// opens the gallery. The request codes must match the ones checked in
				// onActivityResult.
				if (which == 0) {
					// The file is created before the camera starts so the camera can write into
					// it. A camera result that is not RESULT_OK leaves it empty, so it is
					// dropped there with its preview; otherwise only the preview is refreshed.
					mFileTemp = FileUtil.createTempFile(TEMP_PHOTO_FILE_NAME, getActivity(), true);

					intent = CameraHelper.getTakePictureIntent(mFileTemp);
					startActivityForResult(intent, Constants.REQUEST_CAMERA);

				} else if (which == 1) {
					intent = CameraHelper.getShowImageGalleryIntent();
					startActivityForResult(intent, CameraHelper.REQUEST_IMAGE_GALLERY);

				}

			}
		});

		builder.show();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == CameraHelper.REQUEST_IMAGE_GALLERY) {
			// The gallery returns no data when the user cancels.
			if (data == null || data.getData() == null) {
				return;
			}
			// Gallery content is copied into a local file so the send path can decode it from a
			// file path, the same way as a camera photo.
			mFileTemp = FileUtil.createTempFile(TEMP_PHOTO_FILE_NAME, getActivity(), true);
			FileUtil.fillFileWithUriContent(mFileTemp, data.getData(), getActivity());

			putPhoto();
		} else if (requestCode == Constants.REQUEST_CAMERA) {
			if (resultCode != Activity.RESULT_OK) {
				mFileTemp = null;
				// Clearing the drawables also removes the preview of any earlier photo.
				mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				return;
			}
			// The camera wrote straight into mFileTemp, so only the preview needs refreshing.
			putPhoto();
		}

	}

	private void putPhoto() {
		// The preview is decoded at a requested 40 by 40, while the file itself stays untouched
		// for sending.
		int reqWidth = 40;
		int reqHeight = 40;

		try {
			Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(mFileTemp, reqWidth, reqHeight);

			mBtnPhoto.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(getResources(), bitmap), null, null,
					null);
		} catch (IOException e) {
			// On a decode failure only the trace is logged; the button keeps its old drawable, but
			// mFileTemp still points at the file, so it is still sent.
			e.printStackTrace();
		}

	}
}
