/*
 * Robolectric tests for the bar map page of the main navigation screen. With a simulated GPS fix,
 * the page searches for nearby bars, puts a marker on the map for every result and lists only
 * those within 200 m. With GPS off, it shows the provider-disabled layout instead. Each UI test
 * must call openMap first: it sets the fix, builds the activity and fills the fields that view,
 * googleMap and rowNames read. The tests then drive refreshes, a loss of connectivity and the
 * logged-out rate button, and a final test checks LocationMapManager's distance maths and text
 * format without any screen.
 */
package br.com.zennelio.delegates;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import br.com.zennelio.delegates.activity.MainNavScreenActivity;
import br.com.zennelio.delegates.activity.PromoActivity;
import br.com.zennelio.delegates.fragment.PosMapFragment;
import br.com.zennelio.delegates.location.LocationMapManager;
import br.com.zennelio.delegates.model.User;
import br.fenronia.heineken.delegates.R;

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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PosMapTest {

    /**
     * openMap sets both fields, and all helpers share them; they stay null in a test that never
     * calls openMap, such as the distance test.
     */
    private MainNavScreenActivity activity;
    private PosMapFragment map;

    @Before
    public void setUp() {
        TestSupport.api();
        // Clearing the User instance before every test means no account carries over, so the rate
        // test meets a guest without any logout step.
        User.removeInstance();
    }

    /** Sets the host's GPS fix (none when gps is off), opens the main screen on the map page. */
    private void openMap(boolean gps, double lat, double lng) throws Exception {
        // Provider state and fix are set on the shadow LocationManager before the activity is
        // built, so the map page sees them from its first start.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        if (gps) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(lat);
            fix.setLongitude(lng);
            fix.setTime(System.currentTimeMillis());
            shadowOf(lm).simulateLocation(fix);
        }
        activity = Robolectric.buildActivity(MainNavScreenActivity.class).setup().get();
        activity.findViewById(R.id.ib_rate).performClick();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_nav);
        // Position 1 of the main pager's adapter is taken as the map fragment; the cast fails if
        // that position holds another fragment type.
        map = (PosMapFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(1);
        if (gps) {
            // The wait runs only with GPS on. With GPS off, no search starts and the loading label
            // is already gone (see gpsOffShowsProviderDisabledAndNoBars), so the condition would
            // have nothing to wait for.
            TestSupport.idleUntil(() -> view(R.id.bar_map_text_loading).getVisibility() == View.GONE);
        }
        // Draining the main looper runs whatever the page posted after the search ended before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        // The lookup is inside the map fragment's own view, so ids that also occur elsewhere on
        // the main screen resolve to the map page's copy.
        return map.getView().findViewById(id);
    }

    private GoogleMap googleMap() {
        // The map is the child SupportMapFragment at R.id.bar_map; the tests read markers, info
        // windows and the camera target from its GoogleMap.
        return ((SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.bar_map)).getMap();
    }

    private List<String> rowNames() {
        ListView list = (ListView) view(R.id.bar_map_list);
        List<String> names = new ArrayList<>();
        // Every row is built through the adapter with no recycled view, so the names cover all
        // adapter items in order, not only the rows the ListView has laid out on screen.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.pos_item_text_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void fixSearchesNearbyBarsMarksThemAndListsThoseWithin200m() throws Exception {
        // With this fix the search returns 8 bars. All 8 get markers, but only the first 3 fall
        // within 200 m and reach the list.
        openMap(true, -23.5610, -46.6560);

        List<Marker> markers = googleMap().getMarkers();
        assertEquals(8, markers.size());
        Marker first = markers.get(0);
        assertEquals("Bar do Alemão Paulista", first.getTitle());
        assertEquals("Avenida Paulista, 1578", first.getSnippet());
        // The popup is rendered by the map's own info window adapter, so this checks the popup
        // layout itself; its distance reads in whole metres followed by a suffix.
        View window = googleMap().getInfoWindowAdapter().getInfoWindow(first);
        assertEquals("Bar do Alemão Paulista", TestSupport.text(window, R.id.popup_text_name));
        assertEquals("46 m daqui", TestSupport.text(window, R.id.popup_text_distance));
        // The API answers nearest first; bars 4 to 8 (489 m and on) stay off the list.
        assertEquals(List.of("Bar do Alemão Paulista", "Choperia Parque Trianon", "Boteco Esquina do Trianon"), rowNames());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_bar_search).getVisibility());

        // My-location button: the camera goes to the user's position.
        view(R.id.bar_map_btn_location).performClick();
        // The camera target equals the fix exactly, so the button centres on the simulated
        // position and not on a bar.
        assertEquals(new LatLng(-23.5610, -46.6560), googleMap().getCameraTarget());

        // Pull to refresh (the layout's listener is the fragment): the search runs again.
        Object before = ((ListView) view(R.id.bar_map_list)).getAdapter();
        map.onRefresh();
        // The loading label is already visible when onRefresh returns, before any idling.
        assertEquals(View.VISIBLE, view(R.id.bar_map_text_loading).getVisibility());
        TestSupport.idleUntil(() -> view(R.id.bar_map_text_loading).getVisibility() == View.GONE);
        assertNotSame(before, ((ListView) view(R.id.bar_map_list)).getAdapter());
        assertEquals(3, rowNames().size());
        assertEquals(8, googleMap().getMarkers().size());

        // A refresh that fails offline, then one that succeeds: the button and the list come back.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is removed only around the next onRefresh and restored before the
        // assertions, so the offline outcome must be decided inside onRefresh itself. The
        // not-found view and the location button then stay up until the next refresh.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        map.onRefresh();
        shadowOf(cm).setActiveNetworkInfo(online);
        assertEquals(View.VISIBLE, view(R.id.bar_map_pos_not_found).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.bar_map_btn_location).getVisibility());
        map.onRefresh();
        TestSupport.idleUntil(() -> view(R.id.bar_map_text_loading).getVisibility() == View.GONE);
        // After a refresh that succeeds, the list is visible again with the same 3 rows, so the
        // offline state does not stick.
        assertEquals(View.VISIBLE, view(R.id.bar_map_list).getVisibility());
        assertEquals(3, rowNames().size());
    }

    @Test
    public void gpsOffShowsProviderDisabledAndNoBars() throws Exception {
        // The coordinates are ignored when gps is false, since openMap simulates no fix then.
        openMap(false, 0, 0);
        assertEquals(View.VISIBLE, view(R.id.bar_map_layout_provider_disabled).getVisibility());
        // The swipe-refresh layout is hidden as well, so no refresh gesture is offered while the
        // provider is off.
        assertEquals(View.GONE, view(R.id.bar_map_swipe_refresh).getVisibility());
        assertEquals(View.GONE, view(R.id.bar_map_text_loading).getVisibility());
        assertTrue(googleMap().getMarkers().isEmpty());
    }

    @Test
    public void rateLoggedOutAsksToRegisterThenOpensRegistration() throws Exception {
        openMap(true, -23.5610, -46.6560);
        ListView list = (ListView) view(R.id.bar_map_list);
        // getChildAt(0) needs the list already laid out, which openMap's final idle provides; the
        // first row is the nearest bar.
        list.getChildAt(0).findViewById(R.id.pos_item_button_avaliar).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cadastre-se para avaliar bares e ganhar pontos.", shadowOf(alert).getMessage().toString());
        // Accepting starts PromoActivity with IE_SKIP set, which opens it on its registration
        // page, and finishes the main screen.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PromoActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("IE_SKIP", false));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void listCutsAt200MetresWhileEveryBarIsMarked() throws Exception {
        // Bar 1 is 199.6 m away, bar 3 200.8 m.
        openMap(true, -23.56169, -46.65397);
        // The fix is placed so the nearest bar falls 0.4 m under and the next candidate 0.8 m over
        // 200 m. This pins the list's cut-off, while the markers stay at 8 because they ignore the
        // distance.
        assertEquals(List.of("Bar do Alemão Paulista"), rowNames());
        assertEquals(8, googleMap().getMarkers().size());
    }

    @Test
    public void distancesAreMetresFormattedInMetresBelow1000ElseKilometres() {
        // The same point twice must give exactly 0, with no rounding residue.
        assertEquals(0d, LocationMapManager.calcDistance(-23.5610, -46.6560, -23.5610, -46.6560), 1e-9);
        // One degree of latitude on the app's sphere (radius 6378100 m).
        assertEquals(111318.8, LocationMapManager.calcDistance(-23, -46, -24, -46), 0.1);
        // Worked: 0.0004° of latitude is 44.5 m. 0.0001° of longitude at 23.56° S is 11.13 m × cos
        // 23.56° ≈ 10.2 m. Then √(44.5² + 10.2²) ≈ 45.7 m.
        assertEquals(45.7, LocationMapManager.calcDistance(-23.5610, -46.6560, -23.5614, -46.6559), 0.1);

        assertEquals("0 m", LocationMapManager.formatDistance(0));
        assertEquals("850 m", LocationMapManager.formatDistance(850));
        assertEquals("999 m", LocationMapManager.formatDistance(999));
        // Below 1000 the text is whole metres; from exactly 1000 it switches to kilometres with
        // one decimal and a comma.
        assertEquals("1,0 km", LocationMapManager.formatDistance(1000));
        assertEquals("1,2 km", LocationMapManager.formatDistance(1234));
        // 12460 m is 12.46 km and shows as 12,5, so the kilometre value is rounded, not truncated
        // (1234 gives 1,2 the same way).
        assertEquals("12,5 km", LocationMapManager.formatDistance(12460));
    }
}
