/*
 * Registration screen that collects name, email, password and its confirmation, checks them and
 * creates the account through UserManager.createUser. All four fields share one TextWatcher that
 * recolours and enables the send button once every field is non-empty. An optional profile photo
 * comes from the camera or the gallery into a temp file, is cropped, then decoded into mBitmap and
 * shown as a rounded image. The photo is written to the User singleton and UserDao only after the
 * server call succeeds. mFileTemp is shared by the photo chooser, onActivityResult and the saved
 * instance state, so the crop step can still find the file after the activity is recreated.
 */
package br.com.zennelio.delegates.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.zennelio.delegates.analytics.Analytics;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.helper.CameraHelper;
import br.com.zennelio.delegates.manager.ManagerCallBack;
import br.com.zennelio.delegates.manager.ManagerError;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.Constants;
import br.com.zennelio.delegates.util.ErrorAlertUtils;
import br.com.zennelio.delegates.util.FileUtil;
import br.com.zennelio.delegates.util.GUIUtils;
import br.com.zennelio.delegates.util.Util;
import br.fenronia.heineken.delegates.R;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class CreateAccountActivity extends BaseActivity implements TextWatcher {

    /**
     * The same name is passed for both the camera and the gallery paths, so each pick reuses one
     * temp file name.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.jpg";
    private File mFileTemp;
    private String mPhotoPath;
    /**
     * Cropped photo; stays null until a crop finishes, and onSuccess checks it to decide whether
     * any photo is saved.
     */
    private Bitmap mBitmap;
    private EditText mEditEmail;
    private EditText mEditPass;
    private EditText mEditName;
    private EditText mEditConfirmPass;
    private CheckBox mContactOption;
    private Button mBtnLogin;
    private ImageView mImageAddPhoto;
    private ProgressDialog mProgress;
    private Bitmap mBitmapPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The temp file outlives a recreation while the camera is open.
        if (savedInstanceState != null) {
            mFileTemp = (File) savedInstanceState.getSerializable("file_temp");
        }

        prepareSimpleActionBar(R.string.label_menu_register);

        setContentView(R.layout.create_account_layout);

        mEditName = (EditText) findViewById(R.id.create_account_edit_name);
        mEditName.addTextChangedListener(this);

        mEditEmail = (EditText) findViewById(R.id.create_account_edit_email);
        mEditEmail.addTextChangedListener(this);

        mEditPass = (EditText) findViewById(R.id.create_account_edit_pass);
        mEditPass.addTextChangedListener(this);

        mEditConfirmPass = (EditText) findViewById(R.id.create_account_edit_confirm_pass);
        mEditConfirmPass.addTextChangedListener(this);

        mContactOption = (CheckBox) findViewById(R.id.create_account_contact_option);

        mBtnLogin = (Button) findViewById(R.id.create_account_button_login);
        // Starts with the disabled colour to match the empty fields; afterTextChanged recolours it
        // as the user types.
        mBtnLogin.setTextColor(getResources().getColor(R.color.green_btn_disabled));
        mBtnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in this order and only the first failing one is shown: empty fields,
                // name, email format, password match, then length.
                if (mEditEmail.getText().toString().equals("") ||
                        mEditPass.getText().toString().equals("") ||
                        mEditName.getText().toString().equals("") ||
                        mEditConfirmPass.getText().toString().equals("")) {
                    showAlertError(R.string.label_error, R.string.label_empty_fields);

                } else if (!Util.isValidName(mEditName.getText().toString())) {
                    showAlertError(R.string.label_surname_required_title, R.string.label_surname_required_message);

                } else if (!Util.isValidEmailAddress(mEditEmail.getText().toString())) {
                    showAlertError(R.string.label_invalid_email_title, R.string.label_invalid_email_message);

                } else if (!mEditPass.getText().toString().equals(mEditConfirmPass.getText().toString())) {
                    showAlertError(R.string.label_invalid_confirm_pass_title, R.string.label_invalid_confirm_pass);

                } else if (mEditPass.getText().length() < 6 || mEditPass.getText().length() > 20) {
                    showAlertError(R.string.label_invalid_password_title, R.string.label_invalid_password_message);

                } else {
                    // Kept in a field so either callback can dismiss it.
                    mProgress = ProgressDialog.show(CreateAccountActivity.this, "", getString(R.string.label_sending_data));
                    UserManager.createUser(CreateAccountActivity.this, mEditName.getText().toString(), mEditEmail.getText().toString(),
                            mEditPass.getText().toString(), mContactOption.isChecked(), new ManagerCallBack() {
                        @Override
                        public void onSuccess(Object managerResult, boolean updated) {

                            // Without a chosen photo nothing is written; otherwise the photo is
                            // stored only once the account exists.
                            if (mBitmap != null) {
                                saveUserPhoto(mBitmap);
                            }

                            Analytics.sendEmailRegistry();
                            // The dialog is dismissed before finish, and RESULT_OK tells the
                            // caller that registration succeeded.
                            mProgress.dismiss();
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(ManagerError managerError) {
                            mProgress.dismiss();
                            // The activity stays open with the typed values intact, so the user
                            // can correct them and send again.
                            ErrorAlertUtils.showError(CreateAccountActivity.this, managerError);
                        }
                    });

                }
            }
        });

        mImageAddPhoto = (ImageView) findViewById(R.id.create_account_add_photo);
        mImageAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateAccountActivity.this);
                builder.setTitle(R.string.label_choose_photo);
                builder.setItems(R.array.photo_choose_options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Indices follow the order of the items in R.array.photo_choose_options;
                        // any other index does nothing.
                        if (which == 0) { // photo from camera
                            // Kept in a field, and in the saved state, because onActivityResult
                            // crops this same file after the camera returns.
                            mFileTemp = FileUtil.createTempFile(TEMP_PHOTO_FILE_NAME, CreateAccountActivity.this, true);
                            CameraHelper.takePicture(mFileTemp, CreateAccountActivity.this);

                        } else if (which == 1) { // choose photo
                            // The chosen image comes back in onActivityResult under
                            // REQUEST_IMAGE_GALLERY.
                            CameraHelper.showImageGallery(CreateAccountActivity.this);
                        }
                    }
                });
                builder.show();
            }
        });

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the camera file is lost on recreation.
        outState.putSerializable("file_temp", mFileTemp);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so any photo already shown stays as it is.
        if (resultCode == RESULT_OK) {

            // The gallery URI is copied into a fresh temp file because cropImage works on a file
            // path.
            if (requestCode == CameraHelper.REQUEST_IMAGE_GALLERY) {
                mFileTemp = FileUtil.createTempFile(TEMP_PHOTO_FILE_NAME, CreateAccountActivity.this, true);
                FileUtil.fillFileWithUriContent(mFileTemp, data.getData(), CreateAccountActivity.this);

                // Starting cropping after choosing the image
                CameraHelper.cropImage(mFileTemp.getPath(), getResources().getDimension(R.dimen.profile_crop_picture_height),
                        getResources().getDimension(R.dimen.profile_picture_height), CreateAccountActivity.this);

            } else if (requestCode == Constants.REQUEST_CAMERA) {
                // cropping after taking the picture
                CameraHelper.cropImage(mFileTemp.getPath(), getResources().getDimension(R.dimen.profile_crop_picture_height),
                        getResources().getDimension(R.dimen.profile_picture_height), CreateAccountActivity.this);

            } else if (requestCode == CameraHelper.REQUEST_CROP_IMAGE) {
                // path of the file after cropping
                String path = data.getStringExtra("image-path");

                // Falls back to the temp file when the crop result carries no "image-path" extra.
                if (path == null)
                    path = mFileTemp.getPath();

                // The decoded bitmap is both shown now and kept for saveUserPhoto after the
                // account is created.
                mBitmap = BitmapFactory.decodeFile(path);
                putUserPhotoProfile(mBitmap);
                // The temp file can go once decoded, because mBitmap now holds the image in
                // memory.
                FileUtil.deleteTempFile(mFileTemp.getName(), CreateAccountActivity.this, false);
            }
        }
    }

    /**
     * The OK listener is empty, so the dialog only closes.
     */
    private void showAlertError(int title, int message) {
        GUIUtils.showAlertDialog(this, title, message, android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Every field uses this same watcher, so the state is recomputed from all four fields, not
        // only the one just edited.
        if (!mEditEmail.getText().toString().equals("") && !mEditPass.getText().toString().equals("") &&
                !mEditName.getText().toString().equals("") && !mEditConfirmPass.getText().toString().equals("")) {
            mBtnLogin.setEnabled(true);
            mBtnLogin.setTextColor(getResources().getColor(R.color.white));
        } else {
            mBtnLogin.setEnabled(false);
            mBtnLogin.setTextColor(getResources().getColor(R.color.green_btn_disabled));
        }
    }

    /**
     * Masks the photo with the mask_foto_perfil drawable to get a rounded picture for the
     * add-photo area.
     */
    @SuppressWarnings("deprecation")
    private void putUserPhotoProfile(Bitmap photo) {

        // Preparing circle picture
        Drawable drawable = GUIUtils.createRoundedImage(getResources(), photo, BitmapFactory.decodeResource(getResources(), R.drawable.mask_foto_perfil));

        // Attributes the photo circle to the image area
        mImageAddPhoto.setImageDrawable(drawable);
    }

    /**
     * Encodes the bitmap as PNG, which is lossless so the quality value has no effect, stores the
     * bytes on the User singleton and persists that user through UserDao.
     */
    public void saveUserPhoto(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

        User user = User.getInstance();
        user.setPhoto(stream.toByteArray());

        // Updates user
        UserDao.getInstance().update(user);
    }
}
