/*
 * Robolectric tests for the profile side of the app. They cover the main screen's profile page for
 * a guest and for a logged-in account: points, badges, visit history, a photo taken from the
 * gallery or camera and then cropped, and the edit, terms and logout menu. They also cover the
 * edit-profile form with its masks and date and state pickers, saving both to the local store and
 * to the API. Each test starts from a cleared User and logs in through TestSupport where it needs
 * an account. Launches are checked by popping the shadow activity's queue through next, so they
 * must be read in the order they happened.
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
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.EditProfileActivity;
import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.ProfileBadgeDetailsActivity;
import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.activity.ShowTermsActivity;
import br.com.zennelio.delegates.activity.StatesActivity;
import br.com.zennelio.delegates.dao.PosDao;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.manager.UserManager;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.CalendarUtil;
import br.fenronia.heineken.delegates.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Before
    public void setUp() {
        TestSupport.api();
        // Clearing the User instance first means the guest part of the first test really sees no
        // account.
        User.removeInstance();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setText runs the field's mask watcher on the whole string at once, so the form tests get
     * masked text from a plain run of digits.
     */
    private static void set(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String describe(User u) {
        // The fields are joined in a fixed order, with the birth date as yyyy-MM-dd. One
        // assertEquals then compares the whole saved record, and a mismatch shows every field at
        // once.
        return u.getCpf() + " " + u.getPhone1() + " " + u.getZipcode() + " " + u.getState() + " " + u.getGender().id
                + " " + CalendarUtil.format(u.getBirthDate(), "yyyy-MM-dd") + " " + u.isContactOption();
    }

    private static Intent next(ShadowActivity shadow, Class<?> expected) {
        // Each call pops one launch from the queue. When nothing was started, the intent is null
        // and getComponent fails.
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void profileShowsPointsBadgesHistoryPhotoAndMenu() throws Exception {
        // Logged out: zero points, empty badges, and the register item opens the promo's last page.
        MainNavScreenActivity guest = Robolectric.buildActivity(MainNavScreenActivity.class).setup().get();
        // A guest sees zero points and the empty-badges view instead of a grid.
        assertEquals("0", text(guest, R.id.tv_points));
        assertEquals(View.VISIBLE, guest.findViewById(R.id.ll_empty_badges).getVisibility());
        // clickMenuItem is true only when the item was handled, so this also proves the register
        // item exists for a guest.
        assertTrue(shadowOf(guest).clickMenuItem(R.id.menu_register));
        assertTrue(next(shadowOf(guest), PromoActivity.class).getBooleanExtra("IE_SKIP", false));

        // Maria, read only: 350 points, badge 1, a visit to bar 4.
        TestSupport.login("maria@teste.com.br", "segredo1");
        // The screen is built after login, so the profile reads the logged-in account from its
        // start.
        MainNavScreenActivity activity = Robolectric.buildActivity(MainNavScreenActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        // Page 0 of the main pager holds the profile; its view is needed because tv_name is looked
        // up inside it.
        View profile = ((FragmentPagerAdapter) ((ViewPager) activity.findViewById(R.id.vp_main_nav)).getAdapter()).getItem(0).getView();
        GridView badges = (GridView) activity.findViewById(R.id.gv_badges);
        // The grid turning visible is the point after which points, name and badges are filled, so
        // the asserts below wait for it.
        TestSupport.idleUntil(() -> badges.getVisibility() == View.VISIBLE);
        assertEquals("350", text(activity, R.id.tv_points));
        // The name is shown upper-cased.
        assertEquals("MARIA TESTE", TestSupport.text(profile, R.id.tv_name));
        View badge = badges.getAdapter().getView(0, null, badges);
        assertEquals("Primeira Rodada", TestSupport.text(badge, R.id.tv_badge_name));
        badge.performClick();
        Intent details = next(shadow, ProfileBadgeDetailsActivity.class);
        // The badge's id travels as IE_BADGE_ID. With one badge, the details pager has a single
        // page and hides its page indicator.
        assertEquals(1, details.getIntExtra("IE_BADGE_ID", 0));
        Activity pager = Robolectric.buildActivity(ProfileBadgeDetailsActivity.class, details).setup().get();
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.vp_pager)).getAdapter().getCount());
        assertEquals(View.GONE, pager.findViewById(R.id.cpi_indicator).getVisibility());

        activity.findViewById(R.id.ll_tab_history).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_history).getVisibility());
        ListView history = (ListView) activity.findViewById(R.id.lv_history);
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Empório da Augusta", TestSupport.text(row, R.id.tv_name));
        // History dates show as dd/MM/yyyy.
        assertEquals("12/06/2015", TestSupport.text(row, R.id.tv_date));
        // The visit and the last check-in, both at 12:30 on the API, keep their noon hour.
        assertEquals(12, PosDao.getInstance().getAll().get(0).getVisitDate().get(Calendar.HOUR_OF_DAY));
        assertEquals(12, UserDao.getInstance().getFirst().getLastCheckinDate().get(Calendar.HOUR_OF_DAY));

        // Photo from the gallery, copied into the temp file, cropped, saved and shown round.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // A 40 × 30 solid blue PNG is served for the picked content URI, so the exact pixels can
        // be followed through the copy, the crop and the save.
        picture.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        ImageView photo = (ImageView) activity.findViewById(R.id.iv_add_photo);
        photo.performClick();
        // Item 1 of the photo chooser is the gallery; item 0 is the camera (see the next test).
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        // A request started from a fragment carries the fragment's index in the upper 16 bits
        // under the support library, so & 0xffff recovers the screen's own code.
        assertEquals(1888, gallery.requestCode & 0xffff);
        // The gallery answers with the picked URI, and handling that answer is what starts the
        // crop.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(3546, crop.requestCode & 0xffff);
        // The crop answers with an empty intent, yet the photo view still ends with a bitmap.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        TestSupport.assertRoundPhoto(crop.intent, photo);
        // The stored bytes decode to the 40-pixel-wide picture, blue at its centre pixel (20, 15),
        // so the DAO keeps the picked image at full width.
        byte[] saved = UserDao.getInstance().getFirst().getPhoto();
        Bitmap stored = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        assertEquals(40, stored.getWidth());
        assertEquals(Color.BLUE, stored.getPixel(20, 15));

        // Edit and terms each start their own screen; the queue is popped after each click so the
        // logout launch below is read alone.
        assertTrue(shadow.clickMenuItem(R.id.menu_edit));
        next(shadow, EditProfileActivity.class);
        assertTrue(shadow.clickMenuItem(R.id.menu_terms));
        next(shadow, ShowTermsActivity.class);
        assertTrue(shadow.clickMenuItem(R.id.menu_logout));
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Deseja sair da sua conta?", shadowOf(confirm).getMessage().toString());
        // The token is read before logout removes the local user. awaitTokenRefused then checks
        // that the API no longer accepts it.
        String token = User.getInstance().getAuthToken();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next(shadow, PromoActivity.class).getBooleanExtra("IE_SKIP", false));
        assertTrue(activity.isFinishing());
        // Logging out deletes the stored user as well as moving to the registration page.
        assertNull(UserDao.getInstance().getFirst());
        TestSupport.awaitTokenRefused(token);
    }

    @Test
    public void cameraPhotoGoesToTheCropAfterTheScreenIsRecreated() throws Exception {
        TestSupport.login("maria@teste.com.br", "segredo1");
        ActivityController<MainNavScreenActivity> controller = Robolectric.buildActivity(MainNavScreenActivity.class).setup();
        controller.get().findViewById(R.id.iv_add_photo).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(controller.get()).getNextStartedActivityForResult();
        // Item 0 of the chooser starts the camera, and its code is 2 once the fragment bits are
        // masked off.
        assertEquals(2, camera.requestCode & 0xffff);

        // The system recreates the screen while the camera is open.
        ShadowActivity shadow = shadowOf(controller.recreate().get());
        // The new instance from recreate() never started the camera itself. The full request code,
        // upper bits included, is delivered so the result reaches the fragment as the system would
        // route it.
        shadow.callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent());
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals(3546, crop.requestCode & 0xffff);
        // The camera result carries no data. The crop's source can therefore only be the output
        // URI first handed to the camera, which the screen must carry across the recreation.
        assertEquals(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT), crop.intent.getData());
    }

    @Test
    public void editProfileChecksMasksAndSavesLocallyAndOnApi() throws Exception {
        // The sign-up helper returns the new account's e-mail, which the form must show prefilled.
        String email = TestSupport.signUpAndLogin("profile", "Carla Perfil", "segredo12");

        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        EditProfileActivity activity = controller.get();
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(email, text(activity, R.id.et_email));

        // An e-mail without "@" is refused.
        set(activity, R.id.et_email, "carla.teste.com.br");
        activity.findViewById(R.id.bt_send).performClick();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confira os dados informados e tente de novo.", shadowOf(alert).getMessage().toString());
        // The neutral button only dismisses the alert; the form stays open with its text for
        // correction.
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        set(activity, R.id.et_email, email);

        set(activity, R.id.et_cpf, "11144477735");
        set(activity, R.id.et_phone_1, "21987650000");
        set(activity, R.id.et_phone_2, "1134567890");
        set(activity, R.id.et_zipcode, "01310100");
        // Each field holds its mask; the ZIP keeps the dash locally, which the final API check
        // contrasts.
        assertEquals("111.444.777-35", text(activity, R.id.et_cpf));
        assertEquals("(21)98765-0000", text(activity, R.id.et_phone_1));
        assertEquals("(11)3456-7890", text(activity, R.id.et_phone_2));
        assertEquals("01310-100", text(activity, R.id.et_zipcode));
        set(activity, R.id.et_rg, "123456789");
        set(activity, R.id.et_street, "Avenida Paulista");
        set(activity, R.id.et_street_number, "1578");
        set(activity, R.id.et_address_area, "Bela Vista");
        set(activity, R.id.et_city, "São Paulo");

        // Birth date: the picker ends 18 years back and opens there when the field is empty.
        activity.findViewById(R.id.et_birth_date).performClick();
        // The date dialog is the latest alert shown, and its picker is found inside it by id.
        AlertDialog dateDialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker picker = (DatePicker) dateDialog.findViewById(R.id.dp_date);
        Calendar latest = Calendar.getInstance();
        latest.add(Calendar.YEAR, -18);
        // The latest allowed date is today minus 18 years, and with the field empty the picker
        // opens in that year.
        assertEquals(CalendarUtil.format(latest, "yyyy-MM-dd"), CalendarUtil.format(picker.getMaxDate(), "yyyy-MM-dd"));
        assertEquals(latest.get(Calendar.YEAR), picker.getYear());
        picker.updateDate(1990, Calendar.MAY, 20);
        dateDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The field shows dd/MM/yy, so 20 May 1990 reads 20/05/90.
        assertEquals("20/05/90", text(activity, R.id.et_birth_date));

        // State: the list screen stores the pick, the form shows it on return.
        activity.findViewById(R.id.et_state).performClick();
        // Tapping the state field starts the list screen; it is built separately from the launch
        // intent.
        Intent states = next(shadow, StatesActivity.class);
        Activity list = Robolectric.buildActivity(StatesActivity.class, states).setup().get();
        ListView lv = (ListView) list.findViewById(R.id.lv_states);
        // Position 24 of the states list is São Paulo; its row is built through the adapter and
        // then clicked.
        View sp = lv.getAdapter().getView(24, null, lv);
        assertEquals("São Paulo", TestSupport.text(sp, R.id.tv_name));
        sp.performClick();
        // Picking a state closes the list screen.
        assertTrue(list.isFinishing());
        // The pause and resume bring the form back to the front, which is when it reads the stored
        // pick and shows its code, SP.
        controller.pause().resume();
        assertEquals("SP", text(activity, R.id.et_state));

        activity.findViewById(R.id.rb_female).performClick();
        activity.findViewById(R.id.cb_contact_option).performClick();
        activity.findViewById(R.id.bt_send).performClick();
        // Sending waits until the screen finishes, since the save also goes to the API before the
        // toast.
        TestSupport.idleUntil(activity::isFinishing);
        assertEquals("Perfil atualizado.", ShadowToast.getTextOfLatestToast());

        User stored = UserDao.getInstance().getFirst();
        // Locally the CPF, phone and ZIP keep their masks, gender is F and the contact option is
        // on.
        assertEquals("111.444.777-35 (21)98765-0000 01310-100 SP F 1990-05-20 true", describe(stored));

        // What the API kept, read back through /user/current: the ZIP travels unmasked.
        User.removeInstance();
        // The User instance was cleared just before, so getInstance holds only what /user/current
        // returned and not the locally saved user.
        TestSupport.await(cb -> UserManager.getCurrentUser(RuntimeEnvironment.getApplication(), cb));
        // The API's copy differs from the local one only in the ZIP, which lacks its dash; the CPF
        // and phones keep their masks.
        assertEquals("111.444.777-35 (21)98765-0000 01310100 SP F 1990-05-20 true", describe(User.getInstance()));
        assertEquals("Avenida Paulista", User.getInstance().getAddressStreet());
    }
}
