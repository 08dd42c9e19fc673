/*
 * Robolectric tests of SearchLocationActivity for a business with several locations, loaded from
 * the stub server before each test. open() builds the screen, keeps the search dialog shown during
 * setup and captures the GoogleMap through the map fragment's callback. The other helpers read the
 * title, the marker tags and the list rows, fill in the search dialog, simulate device fixes and
 * take the next started activity. The tests cover the nearby list and its markers, choosing a
 * location, search by zip or by city and state, the my-location flow under fine and coarse
 * permission, removing the location listener on destroy, the cart-clearing confirmation and the
 * panel arrows.
 */
package com.wl.usrapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import app.Fixtures;
import app.TestServer;
import app.adapters.LocationListAdapter;
import app.backend.BackendService;
import app.config.Constants;
import app.order.CartManager;
import app.order.LocationDetail;
import app.order.OrderConfig;
import freshbytes.sliceeat.R;

/** The locations near a place, as a list and as map markers, and choosing one. */
@RunWith(RobolectricTestRunner.class)
public class SearchLocationTest {
    /**
     * Used for location services, permissions and the queue of started activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so a test can destroy the activity.
     */
    private ActivityController<SearchLocationActivity> controller;
    private SearchLocationActivity screen;
    /**
     * Set by the callback registered in open(), only once the looper has been idled.
     */
    private GoogleMap map;
    /**
     * The dialog that was latest right after setup, taken to be the search dialog.
     */
    private Dialog search;

    /** biz-multi: Domain (north Austin), South Congress (south Austin) and El Paso, 500 miles off. */
    @Before
    public void multiLocationBusiness() throws Exception {
        TestServer.startFresh();
        // locationString is static, so it is emptied to keep a value from an earlier test from
        // reaching this one.
        Constants.locationString = "";
        OrderConfig.merchantId = "biz-multi";
        // The business details are loaded and awaited before any screen is opened, so the screen
        // reads a fully loaded business.
        TestServer.Result loaded = new TestServer.Result();
        BackendService.loadBusinessDetails(OrderConfig.getMerchantId(), loaded.callback());
        loaded.await();
    }

    private void open() {
        controller = Robolectric.buildActivity(SearchLocationActivity.class).setup();
        screen = controller.get();
        // This must be read right after setup, before any other dialog appears, or search would
        // point at the wrong dialog.
        search = ShadowDialog.getLatestDialog();
        // the map the fragment hands out, as the activity's own callback receives it
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync((OnMapReadyCallback) googleMap -> map = googleMap);
        // Runs the queued map callback, which fills map.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.locationName)).getText().toString();
    }

    /**
     * Marker tags hold location object ids, and they are returned in the map's marker order.
     */
    private List<String> markerTags() {
        List<String> tags = new ArrayList<>();
        for (Marker marker : map.getMarkers()) {
            tags.add(marker.getTag().toString());
        }
        return tags;
    }

    private View row(int index) {
        ListView list = screen.findViewById(R.id.location_list);
        // A ListView creates rows only after measure and layout. The exact 480 by 2000 specs leave
        // enough height for every row.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        // getChildAt counts visible children, and with the tall layout these are all the rows,
        // starting from the first.
        return list.getChildAt(index);
    }

    private void searchFor(String zip, String city, String state) {
        // The search icon reopens the dialog. All three fields are written each time, so an empty
        // argument clears whatever an earlier search typed.
        screen.findViewById(R.id.searchImgVw).performClick();
        ((EditText) search.findViewById(R.id.zipCodeSearchEdtTxt)).setText(zip);
        ((EditText) search.findViewById(R.id.citySearchEdtTxt)).setText(city);
        ((EditText) search.findViewById(R.id.stateSearchEdtTxt)).setText(state);
        search.findViewById(R.id.searchDialogBtn).performClick();
    }

    /** A location fix in south Austin from the given provider, as the device reports it. */
    private void fixFrom(String provider) {
        // A fixed point in south Austin, closer to the south location than to the north one.
        Location fix = new Location(provider);
        fix.setLatitude(30.25);
        fix.setLongitude(-97.75);
        fix.setTime(System.currentTimeMillis());
        // simulateLocation delivers the fix to the registered listeners, and idling runs whatever
        // they post.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String started() throws InterruptedException {
        // The start can follow an asynchronous server call, so it is awaited.
        // getNextStartedActivity then removes it, so the next call sees the next start.
        TestServer.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity().getComponent().getClassName();
    }

    private AlertDialog confirmation() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is an AlertDialog that is still showing, so a null
        // result means no confirmation is on screen.
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    @Test
    public void theLocationsNearTheDefaultOneAreListedByDistanceAndARowOpensHome() throws Exception {
        open();
        // With no remembered location the search dialog opens, and the area of the default
        // location is listed behind it. The third location, far away, is left out.
        assertTrue(search.isShowing());
        assertEquals("2 locations near Austin, TX", title());
        // The count column numbers the rows from 1.
        assertEquals("1", ((TextView) row(0).findViewById(R.id.count)).getText().toString());
        assertEquals("Northside Grill Domain", ((TextView) row(0).findViewById(R.id.locationNameTxt)).getText().toString());
        assertEquals("2", ((TextView) row(1).findViewById(R.id.count)).getText().toString());
        assertEquals("Northside Grill South Congress", ((TextView) row(1).findViewById(R.id.locationNameTxt)).getText().toString());
        LocationDetail truck = new LocationDetail(Fixtures.json("{'objectId':'loc-truck','name':'Food Truck'}"));
        // The existing first row is passed to getView as the view to reuse, so the adapter must
        // overwrite the old name rather than keep it.
        View recycled = new LocationListAdapter(screen, new ArrayList<>(List.of(truck))).getView(0, row(0), null);
        assertEquals("Food Truck", ((TextView) recycled.findViewById(R.id.locationNameTxt)).getText().toString());
        // The markers follow the list order, and the camera is centred on the first marker.
        assertEquals(List.of("loc-domain", "loc-soco"), markerTags());
        assertEquals("Northside Grill Domain", map.getMarkers().get(0).getTitle());
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraPosition().target);

        // Tapping the second row makes it the default location, loads its menu and starts
        // MainActivity.
        row(1).performClick();
        assertEquals(MainActivity.class.getName(), started());
        assertEquals("loc-soco", OrderConfig.getDefaultLocation().getObjectId());
        assertTrue(OrderConfig.getDefaultLocation().getMenu().findItem("item-fries") != null);
    }

    @Test
    public void searchByZipOrByCityAndStateAndAPlaceTheGeocoderDoesNotKnow() throws Exception {
        open();
        // A city without a state is rejected with a toast, and the dialog stays open.
        searchFor("", "El Paso", "");
        assertEquals("Please provide either zipcode or city and state to search locations.", ShadowToast.getTextOfLatestToast());
        assertTrue(search.isShowing());

        // City and state together close the dialog. The result is awaited because the place is
        // looked up asynchronously.
        searchFor("", "El Paso", "TX");
        assertFalse(search.isShowing());
        TestServer.await(() -> title().equals("1 location near El Paso,TX"));
        assertEquals(List.of("loc-elpaso"), markerTags());

        // Searching from this zip puts the south location first, because the list is ordered by
        // distance from the searched place.
        searchFor("78704", "", "");
        TestServer.await(() -> title().equals("2 locations near 78704, USA"));
        assertEquals(List.of("loc-soco", "loc-domain"), markerTags());
        assertEquals(map.getMarkers().get(0).getPosition(), map.getCameraPosition().target);

        // An unknown zip gives a toast, and the earlier results and title stay as they were.
        searchFor("99999", "", "");
        TestServer.await(() -> "Could not find the address you searched for.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2 locations near 78704, USA", title());
    }

    @Test
    public void myLocationAsksForThePermissionThenListsWhatIsNearTheFix() throws Exception {
        open();
        search.findViewById(R.id.myLocationLinLayout).performClick();
        // No permission was granted, so the tap requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The result is passed in by hand after the grant. The value 0 is
        // PackageManager.PERMISSION_GRANTED.
        screen.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, new int[] {0});

        // A fix in south Austin puts the south location first and closes the search dialog.
        fixFrom(LocationManager.GPS_PROVIDER);
        assertEquals("2 locations near You", title());
        assertEquals(List.of("loc-soco", "loc-domain"), markerTags());
        assertFalse(search.isShowing());
    }

    @Test
    public void withOnlyCoarseLocationMyLocationListsWhatIsNearANetworkFix() throws Exception {
        // Coarse permission is granted before opening, so nothing is requested, and a fix from the
        // network provider is enough.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        search.findViewById(R.id.myLocationLinLayout).performClick();
        fixFrom(LocationManager.NETWORK_PROVIDER);
        assertEquals("2 locations near You", title());
        // The progress dialog shown while waiting for a fix must be gone once the fix arrives.
        assertFalse(screen.progressDialog.isShowing());
    }

    @Test
    public void leavingBeforeTheFirstFixStopsTheLocationUpdates() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open();
        search.findViewById(R.id.myLocationLinLayout).performClick();
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        // The activity itself is the registered listener. Destroying it before any fix must
        // unregister it, or updates would keep reaching a destroyed activity.
        assertTrue(locations.getLocationUpdateListeners().contains(screen));
        controller.destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void switchingWithItemsInTheCartAsksFirstFromAMarkerOrARow() throws Exception {
        // Choosing a location here makes it the remembered one, which is why the search dialog
        // stays closed below.
        TestServer.chooseLocation(0);
        TestServer.addToCart("item-fries", 2);
        open();
        // a chosen location is remembered: its area is listed without the search dialog
        assertFalse(search.isShowing());
        assertEquals("2 locations near Austin, TX", title());

        // Two fries are one cart entry of quantity 2. The confirmation counts quantity ("2
        // items"), while getItemCount below returns 1.
        map.clickInfoWindow(map.getMarkers().get(1));
        assertEquals("2 items from the cart will be cleared. Do you want to navigate away?",
                ((TextView) confirmation().findViewById(android.R.id.message)).getText().toString());
        // Cancelling starts nothing and leaves the cart as it was.
        confirmation().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertEquals(1, CartManager.getInstance().getItemCount());

        // choosing the current location again asks nothing
        map.clickInfoWindow(map.getMarkers().get(0));
        // The first marker is the location already chosen, so no confirmation is raised and
        // MainActivity starts at once.
        assertNull(confirmation());
        assertEquals(MainActivity.class.getName(), started());

        TestServer.addToCart("item-fries", 1);
        // Another item is added first, so leaving for the south location asks again. The positive
        // answer switches location and empties the cart.
        row(1).performClick();
        confirmation().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(MainActivity.class.getName(), started());
        assertEquals("loc-soco", OrderConfig.getDefaultLocation().getObjectId());
        assertEquals(0, CartManager.getInstance().getItemCount());
    }

    @Test
    public void theArrowsGiveTheWholeScreenToOnePanelAndBack() throws Exception {
        open();
        View mapPanel = screen.findViewById(R.id.map_layout);
        View listPanel = screen.findViewById(R.id.location_list_layout);
        // Both panels start at the same height.
        int half = mapPanel.getLayoutParams().height;
        assertEquals(half, listPanel.getLayoutParams().height);

        // The up arrow hides the map and gives its height to the list, and the down arrow restores
        // both panels to half.
        screen.findViewById(R.id.arrowUp).performClick();
        assertEquals(View.GONE, mapPanel.getVisibility());
        int full = listPanel.getLayoutParams().height;
        assertTrue(full > half);
        screen.findViewById(R.id.arrowDown).performClick();
        assertEquals(View.VISIBLE, mapPanel.getVisibility());
        assertEquals(half, listPanel.getLayoutParams().height);

        // In the other direction, the down arrow hides the list and gives the full height to the
        // map, and the up arrow restores both.
        screen.findViewById(R.id.arrowDown).performClick();
        assertEquals(View.GONE, listPanel.getVisibility());
        assertEquals(full, mapPanel.getLayoutParams().height);
        screen.findViewById(R.id.arrowUp).performClick();
        assertEquals(View.VISIBLE, listPanel.getVisibility());
        assertEquals(half, mapPanel.getLayoutParams().height);
    }
}
