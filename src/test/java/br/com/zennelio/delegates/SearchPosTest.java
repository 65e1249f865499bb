/*
 * Exercises bar search: typing starts a search 1.3 s after the last edit, and the results fill a
 * list on the active tab (bar name or address). Picking a result sends it back to the main screen,
 * whose map then shows only that bar. A logged analytics event is the signal that a search went
 * out, and the main looper is advanced in virtual time to test the delay. The API replacement
 * serves the results.
 */
package br.com.zennelio.delegates;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.SearchPosActivity;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchPosTest {

    @Before
    public void setUp() {
        TestSupport.api();
        User.removeInstance();
    }

    /**
     * Finds the list on a tab by fetching that tab's fragment from the pager's
     * FragmentPagerAdapter.
     */
    private static ListView results(Activity search, int tab) {
        ViewPager pager = (ViewPager) search.findViewById(R.id.search_pos_pager);
        View page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(tab).getView();
        return (ListView) page.findViewById(R.id.search_list_results);
    }

    /**
     * Builds a fresh row view from the list's adapter and reads one TextView from it.
     */
    private static String rowText(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Types the words: the search goes out (its analytics event) 1.3 s after the last edit; waits for the answer. */
    private static void type(Activity search, String words, View progress) throws Exception {
        int sent = FlurryAgent.getLoggedEvents().size();
        ((EditText) search.findViewById(R.id.search_pos_edit)).setText(words);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1299));
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(sent, FlurryAgent.getLoggedEvents().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(sent + 1, FlurryAgent.getLoggedEvents().size());
        TestSupport.idleUntil(() -> progress.getVisibility() == View.GONE);
    }

    @Test
    public void searchByNameThenPickShowsOnlyThatBarOnTheMap() throws Exception {
        // The GPS fix is set before the main screen is built, so the map page has a location. The
        // distances shown in the rows are measured from this fix.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5610);
        fix.setLongitude(-46.6560);
        shadowOf(lm).simulateLocation(fix);
        ActivityController<MainNavScreenActivity> controller = Robolectric.buildActivity(MainNavScreenActivity.class).setup();
        MainNavScreenActivity main = controller.get();
        main.findViewById(R.id.ib_rate).performClick();
        View searchIcon = main.findViewById(R.id.iv_bar_search);
        ViewPager mainPager = (ViewPager) main.findViewById(R.id.vp_main_nav);
        View mapPage = ((FragmentPagerAdapter) mainPager.getAdapter()).getItem(1).getView();
        // The map page must finish loading before search opens, or the later result would arrive
        // on a page that is still loading.
        TestSupport.idleUntil(() -> mapPage.findViewById(R.id.bar_map_text_loading).getVisibility() == View.GONE);

        searchIcon.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SearchPosActivity.class.getName(), started.intent.getComponent().getClassName());
        // The main screen is paused and stopped while search covers it, as the platform would do.
        controller.pause().stop();
        SearchPosActivity search = Robolectric.buildActivity(SearchPosActivity.class, started.intent).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.search_pos_indicator)).getChildAt(0);
        assertEquals("Bar", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("Endereço", ((TextView) tabs.getChildAt(1)).getText().toString());

        ListView list = results(search, 0);
        View progress = ((View) list.getParent()).findViewById(R.id.search_progress);
        // An edit within the delay replaces the pending search.
        ((EditText) search.findViewById(R.id.search_pos_edit)).setText("ale");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        type(search, "alemão", progress);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Bar do Alemão Paulista", rowText(list, 0, R.id.pos_seach_item_text_name));
        // Distances under a kilometre read in whole metres, as in "a 46 m".
        assertEquals("Avenida Paulista, 1578 - a 46 m", rowText(list, 0, R.id.pos_seach_item_text_address));

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        // Back on the main screen: the result arrives before it resumes.
        controller.restart();
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        GoogleMap map = ((SupportMapFragment) ((FragmentPagerAdapter) mainPager.getAdapter()).getItem(1)
                .getChildFragmentManager().findFragmentById(R.id.bar_map)).getMap();
        List<Marker> markers = map.getMarkers();
        // Only the picked bar remains as a marker. The camera centres on its coordinates at zoom
        // 16, and the bar list below the map holds just that bar.
        assertEquals(1, markers.size());
        assertEquals("Bar do Alemão Paulista", markers.get(0).getTitle());
        assertEquals(new LatLng(-23.5614, -46.6559), map.getCameraTarget());
        assertEquals(16f, map.getCameraZoom(), 0f);
        ListView barList = (ListView) mapPage.findViewById(R.id.bar_map_list);
        assertEquals(1, barList.getAdapter().getCount());
        assertEquals("Bar do Alemão Paulista", rowText(barList, 0, R.id.pos_item_text_name));
    }

    @Test
    public void failedSearchEndsTheSpinnerWithAnAlertAndLeavingDropsThePendingOne() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPosActivity.class)
                .putExtra("lat", -23.5610).putExtra("lon", -46.6560);
        ActivityController<SearchPosActivity> controller = Robolectric.buildActivity(SearchPosActivity.class, intent).setup();
        SearchPosActivity search = controller.get();
        ListView list = results(search, 0);
        ConnectivityManager cm = (ConnectivityManager) search.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The working network info is kept so it can be put back once the offline search has
        // failed.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // type still passes offline, because the failure also hides the spinner. The list stays
        // visible and the no-connection alert is the latest dialog.
        type(search, "alemão", ((View) list.getParent()).findViewById(R.id.search_progress));
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals("Sem conexão com a internet. Verifique sua rede e tente de novo.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The user types and leaves within the delay: no search goes out after the screen is gone.
        int sent = FlurryAgent.getLoggedEvents().size();
        ((EditText) search.findViewById(R.id.search_pos_edit)).setText("choperia");
        // Destroying the screen within the 1.3 s delay must cancel the pending search. No event
        // appears even after the full delay.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertEquals(sent, FlurryAgent.getLoggedEvents().size());
    }

    @Test
    public void addressTabShowsKilometresAndNotFoundWordsThenClears() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchPosActivity.class)
                .putExtra("lat", -23.5610).putExtra("lon", -46.6560);
        SearchPosActivity search = Robolectric.buildActivity(SearchPosActivity.class, intent).setup().get();
        ViewGroup tabs = (ViewGroup) ((ViewGroup) search.findViewById(R.id.search_pos_indicator)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The tabs' style marks the selected one with tab_background and keeps the text off the edge.
        assertEquals(search.getResources().getColor(R.color.green_light), ((ColorDrawable) tabs.getChildAt(1).getBackground().getCurrent()).getColor());
        assertEquals(search.getResources().getColor(R.color.gray_light), ((ColorDrawable) tabs.getChildAt(0).getBackground().getCurrent()).getColor());
        assertTrue(tabs.getChildAt(0).getPaddingLeft() > 0);

        ListView list = results(search, 1);
        View page = (View) list.getParent();
        View progress = page.findViewById(R.id.search_progress);
        type(search, "Pinheiros", progress);
        assertEquals(1, list.getAdapter().getCount());
        // Distances of a kilometre or more read in kilometres, with one decimal and a comma: "2,9
        // km".
        assertEquals("Rua dos Pinheiros, 812 - a 2,9 km", rowText(list, 0, R.id.pos_seach_item_text_address));
        assertNull(results(search, 0).getAdapter());

        // An address with no bars shows the message block, quoting the typed text.
        type(search, "Rua Inexistente", progress);
        assertEquals(View.VISIBLE, page.findViewById(R.id.search_layout_message).getVisibility());
        assertEquals("Nenhum bar encontrado no endereço \"Rua Inexistente\".",
                ((TextView) page.findViewById(R.id.search_text_message_result)).getText().toString());

        // Clear empties the field, hides the message and shows the list again with an empty
        // adapter.
        search.findViewById(R.id.search_pos_btn_clear).performClick();
        assertEquals("", ((EditText) search.findViewById(R.id.search_pos_edit)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.search_layout_message).getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }
}
