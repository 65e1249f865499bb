/*
 * Tests MainNavScreenActivity's three-page pager and its bar of buttons. It also tests the survey
 * lock: after rating the first bar on the map page, the page shows a lock with a four-hour
 * countdown. assertSelected checks the pager's current page and that only the matching bar button
 * is selected, so buttons and swipes are checked the same way. The lock test logs in and gives the
 * device a GPS fix. It then runs the survey screen and hands its result back to the paused main
 * screen. Finally, it resumes the main screen and reads the countdown as the clock moves.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.PosQuestionsActivity;
import br.com.zennelio.delegates.fragment.PosMapFragment;
import br.com.zennelio.delegates.fragment.ProfileFragment;
import br.com.zennelio.delegates.fragment.ShowRewardsFragment;
import br.com.zennelio.delegates.model.Pos;
import br.com.zennelio.delegates.model.User;
import br.com.zennelio.delegates.util.SystemPreferences;
import br.fenronia.heineken.delegates.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() {
        TestSupport.api();
        User.removeInstance();
    }

    private static void assertSelected(Activity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_nav);
        assertEquals(page, pager.getCurrentItem());
        // Pages map to buttons in a fixed way: 0 is profile, 1 is rate and 2 is rewards.
        assertEquals(page == 0, activity.findViewById(R.id.ib_profile).isSelected());
        assertEquals(page == 1, activity.findViewById(R.id.ib_rate).isSelected());
        assertEquals(page == 2, activity.findViewById(R.id.ib_rewards).isSelected());
    }

    @Test
    public void barButtonsAndSwipesSwitchPagesMarkingOneButton() {
        MainNavScreenActivity activity = Robolectric.buildActivity(MainNavScreenActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_nav);
        // The page order is profile, map of bars, then rewards, matching the button indexes in
        // assertSelected.
        assertEquals(3, pager.getAdapter().getCount());
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        assertTrue(pages.getItem(0) instanceof ProfileFragment);
        assertTrue(pages.getItem(1) instanceof PosMapFragment);
        assertTrue(pages.getItem(2) instanceof ShowRewardsFragment);
        assertSelected(activity, 0);

        activity.findViewById(R.id.ib_rewards).performClick();
        assertSelected(activity, 2);
        activity.findViewById(R.id.ib_rate).performClick();
        assertSelected(activity, 1);
        activity.findViewById(R.id.ib_profile).performClick();
        assertSelected(activity, 0);

        // A swipe selects the page the way setCurrentItem does.
        pager.setCurrentItem(1, true);
        assertSelected(activity, 1);
        pager.setCurrentItem(2, true);
        assertSelected(activity, 2);
    }

    @Test
    public void ratingABarLocksTheSurveyAndTheMapShowsTheCountdown() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Logged in, so the rate button opens the survey.
        TestSupport.login("maria@teste.com.br", "segredo1");

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Enables GPS and posts a fix, giving the map page a location; its list of bars is then
        // awaited.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5610);
        fix.setLongitude(-46.6560);
        shadowOf(lm).simulateLocation(fix);

        ActivityController<MainNavScreenActivity> controller = Robolectric.buildActivity(MainNavScreenActivity.class).setup();
        MainNavScreenActivity activity = controller.get();
        activity.findViewById(R.id.ib_rate).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_nav);
        // getItem(1) has to return the fragment that is already shown, since the test reads its
        // view.
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(1).getView();
        // The list fills asynchronously, so the looper runs until it has at least one row.
        TestSupport.idleUntil(() -> ((ListView) page.findViewById(R.id.bar_map_list)).getChildCount() > 0);

        // Logged in, the rate button opens the survey for the row's bar, from the activity.
        ((ListView) page.findViewById(R.id.bar_map_list)).getChildAt(0)
                .findViewById(R.id.pos_item_button_avaliar).performClick();
        // The survey is started from the activity, so its result comes back through the activity
        // with request code 1005.
        ShadowActivity.IntentForResult rate = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PosQuestionsActivity.class.getName(), rate.intent.getComponent().getClassName());
        assertEquals(1005, rate.requestCode);
        assertEquals("Bar do Alemão Paulista", ((Pos) rate.intent.getSerializableExtra("extra_pos")).getName());

        // Built from the same Intent, so it receives the row's bar in "extra_pos".
        PosQuestionsActivity questions = Robolectric.buildActivity(PosQuestionsActivity.class, rate.intent).setup().get();
        TestSupport.idleUntil(() -> ((ViewPager) questions.findViewById(R.id.pos_main_rate_viewpager)).getAdapter() != null);
        // The result is already OK once the survey pager has an adapter.
        assertEquals(Activity.RESULT_OK, shadowOf(questions).getResultCode());
        // The lock is still unset (0) until the result is delivered to the main screen.
        assertEquals(0, new SystemPreferences(activity).getSurveyLockTimeout());

        // The main screen is stopped, as when the survey covers it, and gets the result while
        // stopped.
        controller.pause().stop();
        shadowOf(activity).receiveResult(rate.intent, shadowOf(questions).getResultCode(), null);
        // Back on the main screen a few seconds later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        controller.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The lock now ends at a time still in the future.
        assertTrue(new SystemPreferences(activity).getSurveyLockTimeout() > System.currentTimeMillis());
        // While locked, the map page shows the lock layout in place of its normal content.
        assertEquals(View.VISIBLE, page.findViewById(R.id.bar_map_lock_layout_content).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.bar_map_layout_content).getVisibility());
        // The lock lasts four hours: 3 h 59 min are left, a minute later 3 h 58 min.
        assertEquals("3", ((TextView) page.findViewById(R.id.bar_map_text_hour)).getText().toString());
        // Remaining time is cut to whole minutes: four hours minus the 5 seconds idled is 3:59:55,
        // shown as 3 and 59.
        assertEquals("59", ((TextView) page.findViewById(R.id.bar_map_text_minutes)).getText().toString());
        // Moving the looper clock by a minute makes the countdown tick, leaving 3:58:55, which
        // shows as 58.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("58", ((TextView) page.findViewById(R.id.bar_map_text_minutes)).getText().toString());
    }
}
