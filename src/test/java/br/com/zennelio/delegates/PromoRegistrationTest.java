/*
 * Robolectric tests for the onboarding PromoActivity. Its pager has three promo cards and a
 * registration page, the page indicator is hidden only on the last page, and the IE_SKIP extra
 * opens the activity straight on registration. From the registration page the tests follow each
 * path: create account, log in, Facebook sign-in after a confirmation dialog, and register later.
 * After a successful sign-in, the terms screen decides between the main screen and a logout.
 * Results are delivered by hand through the shadow activity, so each test controls the order of
 * launches and answers.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.ConfirmTermsActivity;
import br.com.zennelio.delegates.activity.CreateAccountActivity;
import br.com.zennelio.delegates.activity.FacebookActivity;
import br.com.zennelio.delegates.activity.LoginActivity;
import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.dao.UserDao;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromoRegistrationTest {

    @Before
    public void setUp() {
        TestSupport.api();
        // Clearing the User instance first means every registration path starts without an
        // account.
        User.removeInstance();
    }

    /** The view of the pager's page at position, as the pager's fragment manager holds it. */
    private static View page(PromoActivity activity, int position) {
        // FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
        // id>:<position>. The page exists only once the pager has created it, hence the
        // setCurrentItem and idle before each call.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pager + ":" + position).getView();
    }

    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void threeCardsThenRegistrationWithIndicatorHiddenOnLastPage() {
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_pager);
        View indicator = activity.findViewById(R.id.ll_indicator);
        // Four pages: the three cards, then registration at position 3.
        assertEquals(4, pager.getAdapter().getCount());
        String[] titles = {"Encontre", "Avalie", "Ganhe prêmios"};
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            // Idling lets the pager create the page and update the indicator before the asserts.
            TestSupport.idle();
            assertEquals(titles[i], ((TextView) page(activity, i).findViewById(R.id.tv_promo_name)).getText().toString());
            assertEquals(View.VISIBLE, indicator.getVisibility());
        }
        pager.setCurrentItem(3);
        TestSupport.idle();
        assertNotNull(page(activity, 3).findViewById(R.id.registration_button_facebook));
        // INVISIBLE rather than GONE keeps the indicator's space, so the layout does not shift on
        // the last page.
        assertEquals(View.INVISIBLE, indicator.getVisibility());
        pager.setCurrentItem(2);
        TestSupport.idle();
        // Moving back to a card shows the indicator again, so hiding it is tied to the current
        // page and not latched.
        assertEquals(View.VISIBLE, indicator.getVisibility());

        // IE_SKIP (logout, "register" from the profile) opens straight on the registration page.
        Intent skip = new Intent().putExtra(PromoActivity.IE_SKIP, true);
        // IE_SKIP is read at creation, so the pager must already stand on page 3 after setup and
        // one idle.
        PromoActivity skipped = Robolectric.buildActivity(PromoActivity.class, skip).setup().get();
        TestSupport.idle();
        assertEquals(3, skipped.getPager().getCurrentItem());
        assertEquals(View.INVISIBLE, skipped.findViewById(R.id.ll_indicator).getVisibility());
        assertNotNull(page(skipped, 3).findViewById(R.id.registration_button_create_account));
    }

    @Test
    public void registrationFlowsOpenTermsAcceptingGoesToMainDecliningLogsOut() throws Exception {
        Intent skip = new Intent().putExtra(PromoActivity.IE_SKIP, true);
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class, skip).setup().get();
        TestSupport.idle();
        View registration = page(activity, 3);
        ShadowActivity shadow = shadowOf(activity);

        // Create account and log in are started for a result; a cancelled log in stays here.
        registration.findViewById(R.id.registration_button_create_account).performClick();
        // Only the create-account launch is checked; no result is delivered for it.
        assertEquals(CreateAccountActivity.class.getName(), startedClass(shadow.getNextStartedActivity()));
        registration.findViewById(R.id.registration_text_link_login).performClick();
        Intent login = shadow.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), startedClass(login));
        // A cancelled login starts nothing, leaving the user on this page.
        shadow.receiveResult(login, Activity.RESULT_CANCELED, null);
        assertNull(shadow.getNextStartedActivity());

        // A log in that succeeded opens the terms; declining them logs out, and the API drops the token.
        TestSupport.login("maria@teste.com.br", "segredo1");
        // The account is logged in through TestSupport before the OK result is delivered, so a
        // real local user and token exist when the activity handles it.
        String token = User.getInstance().getAuthToken();
        shadow.receiveResult(login, Activity.RESULT_OK, null);
        Intent terms = shadow.getNextStartedActivity();
        assertEquals(ConfirmTermsActivity.class.getName(), startedClass(terms));
        // Declining the terms removes the local user, and the API then refuses the saved token,
        // while this screen stays open.
        shadow.receiveResult(terms, Activity.RESULT_CANCELED, null);
        assertNull(UserDao.getInstance().getFirst());
        TestSupport.awaitTokenRefused(token);
        assertFalse(activity.isFinishing());

        // Facebook asks first: "no" starts nothing, "yes" starts the sign-in.
        registration.findViewById(R.id.registration_button_facebook).performClick();
        // The Facebook button opens a confirmation dialog first instead of starting the sign-in.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Vamos usar seu nome e e-mail do Facebook. Deseja continuar?", shadowOf(confirm).getMessage().toString());
        // Answering no starts nothing, and the queue stays empty after idling.
        confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestSupport.idle();
        assertNull(shadow.getNextStartedActivity());
        registration.findViewById(R.id.registration_button_facebook).performClick();
        // A second click shows the dialog again, and its positive button starts the Facebook
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        Intent facebook = shadow.getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), startedClass(facebook));

        // Its success opens the terms again; accepting goes to the main screen and closes this one.
        shadow.receiveResult(facebook, Activity.RESULT_OK, null);
        // A Facebook success leads to the same terms screen as a login.
        terms = shadow.getNextStartedActivity();
        assertEquals(ConfirmTermsActivity.class.getName(), startedClass(terms));
        // Accepting the terms starts the main screen and finishes this one, so back does not
        // return to onboarding.
        shadow.receiveResult(terms, Activity.RESULT_OK, null);
        assertEquals(MainNavScreenActivity.class.getName(), startedClass(shadow.getNextStartedActivity()));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerLaterGoesToMainScreen() {
        Intent skip = new Intent().putExtra(PromoActivity.IE_SKIP, true);
        PromoActivity activity = Robolectric.buildActivity(PromoActivity.class, skip).setup().get();
        TestSupport.idle();
        // Registering later needs no account and skips the terms screen entirely.
        page(activity, 3).findViewById(R.id.registration_register_later).performClick();
        assertEquals(MainNavScreenActivity.class.getName(), startedClass(shadowOf(activity).getNextStartedActivity()));
        // The promo screen finishes as it hands over to the main screen.
        assertTrue(activity.isFinishing());
    }
}
