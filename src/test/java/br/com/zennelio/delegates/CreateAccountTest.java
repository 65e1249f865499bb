/*
 * Drives CreateAccountActivity from start to finish: a refused short password, a photo taken
 * through the camera and crop screens with a screen recreation in between, and then a successful
 * sign-up. The test checks the stored user, its photo and the analytics event for that sign-up.
 * setUp clears the User instance and FlurryAgent's logged events, so the stored user and the event
 * list come only from this test. fill types the four fields, taps the button and idles the main
 * looper, so that dialogs and posted work exist before the asserts.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import br.com.zennelio.delegates.activity.CreateAccountActivity;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

import com.flurry.android.FlurryAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CreateAccountTest {

    @Before
    public void setUp() {
        // Called before anything else, as in every test class here.
        TestSupport.api();
        User.removeInstance();
        FlurryAgent.reset();
    }

    private static void fill(Activity activity, String name, String email, String pass, String confirm) {
        ((EditText) activity.findViewById(R.id.create_account_edit_name)).setText(name);
        ((EditText) activity.findViewById(R.id.create_account_edit_email)).setText(email);
        ((EditText) activity.findViewById(R.id.create_account_edit_pass)).setText(pass);
        ((EditText) activity.findViewById(R.id.create_account_edit_confirm_pass)).setText(confirm);
        activity.findViewById(R.id.create_account_button_login).performClick();
        // Runs the work posted by the click, such as the validation alert, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createsAccountWithCroppedRoundPhoto() throws Exception {
        ActivityController<CreateAccountActivity> controller = Robolectric.buildActivity(CreateAccountActivity.class).setup();
        CreateAccountActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        // A fresh address on each run, so the account does not already exist on the API.
        String email = "create" + System.nanoTime() + "@teste.com.br";

        // A five-character password typed twice is refused.
        fill(activity, "Ana Souza", email, "12345", "12345");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Five characters is below the minimum of six, even though the confirmation matches.
        assertEquals("A senha deve ter de 6 a 20 caracteres.", shadowOf(alert).getMessage().toString());
        // The dialog is dismissed so that later getLatestAlertDialog calls see the chooser, not
        // this alert.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // Photo: camera into the activity's temp file, then the crop screen, which answers without "image-path".
        ImageView photo = (ImageView) activity.findViewById(R.id.create_account_add_photo);
        photo.performClick();
        // Item 0 of the photo chooser is the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 2 is the one fed back through callOnActivityResult below.
        assertEquals(2, camera.requestCode);
        // No camera runs in the test, so the test writes the picture itself into the file the
        // activity named in EXTRA_OUTPUT.
        File temp = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A 40×30 all-red picture; its width and centre pixel (20, 15) are checked on the stored
        // user at the end.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(temp)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The system recreates the screen while the camera is open; the photo still goes to the crop.
        activity = controller.recreate().get();
        shadow = shadowOf(activity);
        photo = (ImageView) activity.findViewById(R.id.create_account_add_photo);
        // The result Intent is empty, so the activity has to find the picture through the temp
        // file, which must survive the recreation.
        shadow.callOnActivityResult(2, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop is started with request code 3546.
        assertEquals(3546, crop.requestCode);
        // An empty result Intent: the crop gives no "image-path", and the activity still has to
        // produce the round picture.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        // The round picture takes the mask's size, and the temp file is gone.
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mask_foto_perfil);
        Bitmap round = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(mask.getWidth(), round.getWidth());
        TestSupport.assertRoundPhoto(crop.intent, photo);
        // After cropping, the temp file is deleted.
        assertFalse(temp.exists());

        ((CheckBox) activity.findViewById(R.id.create_account_contact_option)).setChecked(true);
        // A valid password of 9 characters, within the 6 to 20 range.
        fill(activity, "Ana Souza", email, "segredo12", "segredo12");
        // Sign-up goes through the API, so the looper runs until the activity finishes itself.
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        User stored = UserDao.getInstance().getFirst();
        assertEquals(email, stored.getEmail());
        assertEquals("Ana Souza", stored.getName());
        assertTrue(stored.isContactOption());
        assertNotNull(stored.getAuthToken());
        // The stored photo decodes to the 40-pixel-wide red camera picture, not the mask-sized
        // round one.
        Bitmap saved = BitmapFactory.decodeByteArray(stored.getPhoto(), 0, stored.getPhoto().length);
        assertEquals(40, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(20, 15));
        // This event marks an email sign-up.
        assertTrue(FlurryAgent.getLoggedEvents().contains("User > Email Registry"));
    }
}
