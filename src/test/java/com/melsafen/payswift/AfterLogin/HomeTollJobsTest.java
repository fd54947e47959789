/*
 * Robolectric tests of the Home tab's toll route: asking for the location permission, picking
 * start, end and via cities in CountryList, drawing the route, listing tolls with their total, and
 * paying through CheckoutActivity. Each test launches HomeFragment against the backend that
 * TestSupport.backend() prepares, then drives Home's views directly and inspects its map's markers
 * and polylines. Home's requests, downloads and parsing run on AsyncTasks and the main looper, so
 * the helpers settle or wait between steps. openCityList must come before choose, since choose
 * answers the intent that openCityList stored in asked.
 */
package com.melsafen.payswift.AfterLogin;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.TestSupport;
import com.melsafen.payswift.others.CountryList;
import com.melsafen.payswift.others.Urls;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The toll route on the Home tab and paying its tolls. */
@RunWith(RobolectricTestRunner.class)
public class HomeTollJobsTest {
    /**
     * Where the tests expect the Mumbai start and the Nashik via; they are compared exactly or
     * within the 1e-4 degrees of close.
     */
    private static final LatLng MUMBAI = new LatLng(19.0760, 72.8777);
    private static final LatLng NASHIK = new LatLng(19.9975, 73.7898);
    private final Application app = RuntimeEnvironment.getApplication();
    private HomeFragment host;
    private Home home;
    private JSONObject user;

    @Before
    public void setUp() throws Exception {
        // The backend must be in place before the user is logged in, since the user's id_user is
        // later read back from it.
        TestSupport.backend();
        user = TestSupport.loggedInUser(app);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(18.53);
        here.setLongitude(73.85);
        // A last-known GPS fix gives Home a device position; the first test expects the camera
        // centred exactly on 18.53, 73.85.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    @After
    public void tearDown() {
        // Drains the main looper and the serial AsyncTask queue so work a test started does not
        // run into the next one.
        TestSupport.settle();
    }

    @Test
    public void homeTabAsksForLocationThenCentresMapOnDevice() {
        // Opened straight on Home (as after a payment) without the permission: Home asks, the map stays idle.
        host = TestSupport.launch(new Intent(app, HomeFragment.class).putExtra("homescreen", "homescreen"));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the permission, Home is expected to request it with request code 100 as soon as
        // it opens.
        assertEquals(100, shadowOf(host).getLastRequestedPermission().requestCode);
        GoogleMap idle = ((Home) host.getSupportFragmentManager().findFragmentById(R.id.frameHome)).googleMap;
        assertFalse(idle.isMyLocationEnabled());
        // The long press still resets a start picked without the permission.
        home = (Home) host.getSupportFragmentManager().findFragmentById(R.id.frameHome);
        CountryList list = openCityList(R.id.txt_start_from);
        // The list is ready once all 20 cities have loaded.
        TestSupport.waitUntil(() -> ((ListView) list.findViewById(R.id.city_list)).getAdapter().getCount() == 20);
        choose(list, 0);
        // A long press must reset the start even though the map never got the permission.
        idle.getOnMapLongClickListener().onMapLongClick(MUMBAI);
        assertEquals("", text(R.id.txt_start_from));

        // A host launched without the "homescreen" extra does not open on Home; tapping
        // homeContent first asks for the permission.
        host = Robolectric.buildActivity(HomeFragment.class).setup().get();
        host.findViewById(R.id.homeContent).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked.requestedPermissions[0]);
        shadowOf(Looper.getMainLooper()).idle();
        // Until the permission is granted the frame keeps Profile_fragment, though the header
        // already reads HOME.
        assertTrue(host.getSupportFragmentManager().findFragmentById(R.id.frameHome) instanceof Profile_fragment);
        assertEquals("HOME", TestSupport.text(host, R.id.headerTVLeft));
        // A denial is expected to show the dialog pointing to settings.
        host.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Some required permissions are missing. Click to go to settings.", message(warning));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host.findViewById(R.id.homeContent).performClick();
        // With the permission granted, Home replaces the frame, but its map arrives later, so the
        // wait checks both.
        TestSupport.waitUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.frameHome) instanceof Home
                && ((Home) host.getSupportFragmentManager().findFragmentById(R.id.frameHome)).googleMap != null);
        home = (Home) host.getSupportFragmentManager().findFragmentById(R.id.frameHome);
        assertTrue(home.googleMap.isMyLocationEnabled());
        LatLng centre = home.googleMap.getLastCameraUpdate().getCameraPosition().target;
        assertEquals(new LatLng(18.53, 73.85), centre);
        assertNotNull(home.googleMap.getOnMapLongClickListener());
    }

    @Test
    public void startAndEndComeFromCityListAndDrawRoute() {
        openHome();
        CountryList list = openCityList(R.id.txt_start_from);
        ListView cities = list.findViewById(R.id.city_list);
        TestSupport.waitUntil(() -> cities.getAdapter().getCount() == 20);
        assertEquals("SELECT CITY", TestSupport.text(list, R.id.headerTV));
        // The loaded cities are cached under "cityList" in App_preference; the second openCityList
        // below reads from this cache.
        assertTrue(app.getSharedPreferences("App_preference", Context.MODE_PRIVATE).getString("cityList", "").contains("Nagpur"));
        ((EditText) list.findViewById(R.id.edt_search)).setText(" PU");
        assertEquals(5, cities.getAdapter().getCount()); // Jaipur, Kanpur, Kolhapur, Nagpur, Pune
        ((EditText) list.findViewById(R.id.edt_search)).setText("xyz");
        assertEquals(View.VISIBLE, list.findViewById(R.id.no_city).getVisibility());
        ((EditText) list.findViewById(R.id.edt_search)).setText("mum");
        // "mum" leaves Mumbai as the only row, so position 0 picks it.
        choose(list, 0);
        assertEquals("Mumbai", text(R.id.txt_start_from));
        assertEquals(1, home.googleMap.getMarkers().size());
        // The start is marked with a green marker at the city's coordinates.
        assertMarker(home.googleMap.getMarkers().get(0), MUMBAI, BitmapDescriptorFactory.HUE_GREEN);

        // The second list comes from the cache at once.
        list = openCityList(R.id.txt_end_to);
        assertEquals(20, ((ListView) list.findViewById(R.id.city_list)).getAdapter().getCount());
        ((EditText) list.findViewById(R.id.edt_search)).setText("Pune");
        choose(list, 0);
        assertEquals("Pune", text(R.id.txt_end_to));
        click(R.id.btn_submit);
        // Submitting before the route has downloaded only shows this toast; the route itself
        // completes during waitForLines.
        assertTrue(ShadowToast.showedToast("Please wait till route drawn."));
        List<Polyline> lines = waitForLines(1);
        List<LatLng> route = lines.get(0).getPoints();
        assertNear(MUMBAI, route.get(0));
        assertNear(new LatLng(18.5204, 73.8567), route.get(route.size() - 1));
        // The end gets the second marker, red, at Pune's coordinates.
        assertMarker(home.googleMap.getMarkers().get(1), new LatLng(18.5204, 73.8567), BitmapDescriptorFactory.HUE_RED);

        // Once a route is drawn, tapping the start field only shows a toast and starts no
        // CountryList.
        click(R.id.txt_start_from);
        assertTrue(ShadowToast.showedToast("Please long press map to reset."));
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void vehicleAndTripTypeChooseThePrice() {
        openHome();
        click(R.id.vehicle_type);
        settle();
        Dialog vehicles = ShadowDialog.getLatestDialog();
        ListView vehicleList = vehicles.findViewById(R.id.item_list);
        // Seven vehicle types; picking row 2 sets "Bus/Truck" and closes the dialog.
        assertEquals(7, vehicleList.getAdapter().getCount());
        pickRow(vehicleList, 2);
        assertEquals("Bus/Truck", text(R.id.vehicle_type));
        assertFalse(vehicles.isShowing());

        click(R.id.trip_type);
        ListView trips = ShadowDialog.getLatestDialog().findViewById(R.id.item_list);
        assertEquals("Single Trip, Round Trip, Monthly Pass", rows(trips));
        pickRow(trips, 1);
        assertEquals("Round Trip", text(R.id.trip_type));

        // The prices follow the chosen vehicle and trip: category 3 with a round trip gives 195 +
        // 670 + 470 = 1335, under the key vehicle_category_3_return_journey.
        route("Mumbai", "Pune", 1);
        findTolls();
        assertEquals("Kalamboli Toll Plaza\n195\nKhalapur Toll Plaza\n670\nTalegaon Toll Plaza\n470\n", tollRows());
        assertEquals("1335", text(R.id.total_tc));
        assertEquals("vehicle_category_3_return_journey", home.vehicleCategoryKey);
    }

    @Test
    public void submitAsksForViaThenListsTollsOnTheRoute() throws Exception {
        openHome();
        click(R.id.btn_submit);
        // With the route incomplete, submit shows only a toast and no via question.
        assertTrue(ShadowToast.showedToast("Please select start and end city."));
        assertNull(ShadowDialog.getLatestDialog());

        route("Mumbai", "Pune", 1);
        click(R.id.btn_submit);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Do you want to add via.", message(ask));
        // Answering "No" skips the via; the default car single-trip prices give 40 + 135 + 95 =
        // 270.
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
        assertEquals("Kalamboli Toll Plaza\n40\nKhalapur Toll Plaza\n135\nTalegaon Toll Plaza\n95\n", tollRows());
        assertEquals("270", text(R.id.total_tc));
        assertEquals(View.GONE, home.no_records.getVisibility());
        // One yellow marker for each of the three tolls.
        assertEquals(3, countMarkers(BitmapDescriptorFactory.HUE_YELLOW));
        // Without a via the route is redrawn start to end through the tolls: no toll stands in for a via.
        assertEquals(0, countMarkers(BitmapDescriptorFactory.HUE_BLUE));
        List<Polyline> lines = home.googleMap.getPolylines();
        // The newest polyline is the redraw, and it starts at Mumbai.
        assertNear(MUMBAI, lines.get(lines.size() - 1).getPoints().get(0));

        // A toll priced with decimals can't join the whole-rupee total, so it is left out of the list as well.
        JSONArray tolls = new JSONArray();
        // Copying through toString gives separate objects, so the edit below leaves Home's own
        // toll list untouched.
        for (JSONObject toll : home.tollJsonObject) {
            tolls.put(new JSONObject(toll.toString()));
        }
        // Row 1 is Khalapur; its price becomes "135.50".
        tolls.getJSONObject(1).put("vehicle_category_1_single_journey", "135.50");
        // A handmade success reply goes straight to Home's resultCallback, as if GET_TOLL_LIST had
        // returned it.
        home.resultCallback.onResult(new JSONObject().put("status", "success").put("data", tolls)
                .put("vehicle_category", "vehicle_category_1_single_journey"), ResultCallback.Action.GET_TOLL_LIST);
        settle();
        // Khalapur is dropped from the list, and the total is 40 + 95 = 135.
        assertEquals("Kalamboli Toll Plaza\n40\nTalegaon Toll Plaza\n95\n", tollRows());
        assertEquals("135", text(R.id.total_tc));
    }

    @Test
    public void tollsAwayFromTheRouteAreLeftOutAndAViaRedrawsTwoLegsThatTheTollsFollow() {
        openHome();
        route("Nagpur", "Mumbai", 1);
        // A lookup without a via first: the plazas between the two cities lie away from the straight line.
        findTolls();
        // Without a via no toll is listed: no_records shows and the toll detail is hidden.
        assertEquals(0, home.tollJsonObject.size());
        assertEquals(View.VISIBLE, home.no_records.getVisibility());
        assertEquals(View.GONE, home.ll_toll_detail.getVisibility());

        click(R.id.btn_submit);
        // Answering "Yes" shows the via field instead of listing tolls.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, home.add_via.getVisibility());
        CountryList list = openCityList(R.id.add_via);
        assertEquals("SELECT VIA CITY", TestSupport.text(list, R.id.headerTV));
        // The via list receives the start latitude as a string, 21.1458 for Nagpur.
        assertEquals("21.1458", list.getIntent().getStringExtra("markerStartLat"));
        ((EditText) list.findViewById(R.id.edt_search)).setText("Nashik");
        choose(list, 0);
        assertEquals("Nashik", text(R.id.txt_add_via));
        assertEquals(View.VISIBLE, home.ll_add_via.getVisibility());
        // Two legs only: no line straight from Nagpur to Mumbai is left on the cleared map.
        List<Polyline> lines = waitForLines(2);
        assertEquals(1, countMarkers(BitmapDescriptorFactory.HUE_BLUE));
        // 21.1458, 79.0882 is where Nagpur is expected to lie.
        assertTrue(hasLeg(lines, new LatLng(21.1458, 79.0882), NASHIK));
        assertTrue(hasLeg(lines, NASHIK, MUMBAI));

        // With the via row showing, submit asks nothing more.
        click(R.id.btn_submit);
        settle();
        // The via legs pass two plazas: 85 + 90 = 175.
        assertEquals("Ghoti Toll Plaza\n85\nPadgha Toll Plaza\n90\n", tollRows());
        assertEquals("175", text(R.id.total_tc));

        // Removing the via goes back to the direct route and its tolls: none.
        home.icon_close.performClick();
        assertEquals(View.GONE, home.ll_add_via.getVisibility());
        settle();
        assertTrue(hasLeg(home.googleMap.getPolylines(), new LatLng(21.1458, 79.0882), MUMBAI));
        click(R.id.btn_submit);
        settle();
        assertEquals(0, home.tollJsonObject.size());
        assertEquals(View.VISIBLE, home.no_records.getVisibility());
        // No marker may remain at the removed via.
        for (Marker marker : home.googleMap.getMarkers()) {
            assertFalse(NASHIK.equals(marker.getPosition()));
        }

        // A via whose two legs both pass plazas: the tolls of both legs count.
        home.googleMap.getOnMapLongClickListener().onMapLongClick(MUMBAI);
        route("Kolhapur", "Mumbai", 1);
        click(R.id.btn_submit);
        answer(DialogInterface.BUTTON_POSITIVE);
        list = openCityList(R.id.add_via);
        ((EditText) list.findViewById(R.id.edt_search)).setText("Pune");
        choose(list, 0);
        waitForLines(2);
        click(R.id.btn_submit);
        settle();
        // The plazas are listed leg by leg, Kolhapur to Pune and then Pune to Mumbai, and their
        // prices sum to 90 + 110 + 95 + 135 + 40 = 470.
        assertEquals("Kini Toll Plaza\n90\nKhed Shivapur Toll Plaza\n110\nTalegaon Toll Plaza\n95\n"
                + "Khalapur Toll Plaza\n135\nKalamboli Toll Plaza\n40\n", tollRows());
        assertEquals("470", text(R.id.total_tc));
    }

    @Test
    public void longPressOnMapResetsTheRoute() {
        openHome();
        click(R.id.trip_type);
        pickRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.item_list), 2);
        route("Mumbai", "Pune", 1);
        findTolls();

        // The reset must restore the default vehicle and trip, even though Monthly Pass was
        // picked.
        home.googleMap.getOnMapLongClickListener().onMapLongClick(MUMBAI);
        assertEquals(0, home.googleMap.getMarkers().size());
        assertEquals(0, home.googleMap.getPolylines().size());
        assertEquals("", text(R.id.txt_start_from));
        assertEquals("", text(R.id.txt_end_to));
        assertEquals("Car/Jeep/Van", text(R.id.vehicle_type));
        assertEquals("Single Trip", text(R.id.trip_type));
        assertEquals(View.GONE, home.ll_toll_detail.getVisibility());
        assertEquals(View.VISIBLE, home.no_records.getVisibility());
    }

    @Test
    public void proceedPaysTheTollsThroughCheckout() throws Exception {
        openHome();
        route("Mumbai", "Pune", 1);
        findTolls();
        // Proceed starts CheckoutActivity with the total as "amount" and the trip type.
        click(R.id.btn_proceed_payment);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(CheckoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("270", next.getStringExtra("amount"));
        assertEquals("Single Trip", next.getStringExtra("trip_type"));
        CheckoutActivity checkout = TestSupport.launch(next);
        assertEquals("Dear  Asha Rao You are going to pay Rs.270 Kindly Proceed.", TestSupport.text(checkout, R.id.nameTv));

        // Confirming without a completed payment shows an error toast and records no transaction.
        checkout.findViewById(R.id.buttonConfirmOrder).performClick();
        TestSupport.waitForToast("Payment error please try again");
        assertEquals(0, transactions().length());

        // the billing stand-in answers unpaid: the test gives the paid answer to the screen's listener
        checkout.onPaymentSuccess("pay_" + System.nanoTime());
        // After success the checkout returns to HomeFragment with "homescreen", and the backend
        // lists the paid trip with its cities and vehicle category.
        Intent back = TestSupport.waitForNextActivity(checkout);
        assertTrue(back.hasExtra("homescreen"));
        JSONObject paid = transactions().getJSONObject(0);
        assertEquals("270", paid.getString("amount"));
        assertEquals("Mumbai", paid.getString("start_city"));
        assertEquals("Pune", paid.getString("end_city"));
        assertEquals("vehicle_category_1_single_journey", paid.getString("vehicle_category"));
        // That intent is expected to open directly on Home.
        HomeFragment again = TestSupport.launch(back);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.frameHome) instanceof Home);
    }

    // ---- helpers

    private void openHome() {
        // The permission is granted first, so Home opens its map without asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        host = TestSupport.launch(new Intent(app, HomeFragment.class).putExtra("homescreen", "homescreen"));
        TestSupport.waitUntil(() -> host.getSupportFragmentManager().findFragmentById(R.id.frameHome) != null
                && ((Home) host.getSupportFragmentManager().findFragmentById(R.id.frameHome)).googleMap != null);
        home = (Home) host.getSupportFragmentManager().findFragmentById(R.id.frameHome);
    }

    /**
     * The intent of the CountryList opened last; choose delivers that list's result against it.
     */
    private Intent asked;

    private CountryList openCityList(int field) {
        click(field);
        // getNextStartedActivity also removes the intent from the queue, so later checks see only
        // newer starts.
        asked = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CountryList.class, asked).setup().get();
    }

    /** Taps a row of the (filtered) city list and hands its result back to Home. */
    private void choose(CountryList list, int row) {
        ListView cities = list.findViewById(R.id.city_list);
        TestSupport.waitUntil(() -> cities.getAdapter().getCount() > row);
        pickRow(cities, row);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // Handing the list's result intent back to host for asked stands in for the list finishing
        // and the result reaching Home.
        shadowOf(host).receiveResult(asked, Activity.RESULT_OK, shadowOf(list).getResultIntent());
    }

    /** Picks start and end and waits for the route's lines. */
    private void route(String start, String end, int lines) {
        // Each field id is kept as a string in the pair and parsed back; start is picked first, so
        // the end pick completes the route.
        for (String[] pick : new String[][]{{start, "" + R.id.txt_start_from}, {end, "" + R.id.txt_end_to}}) {
            CountryList list = openCityList(Integer.parseInt(pick[1]));
            TestSupport.waitUntil(() -> ((ListView) list.findViewById(R.id.city_list)).getAdapter().getCount() == 20);
            ((EditText) list.findViewById(R.id.edt_search)).setText(pick[0]);
            choose(list, 0);
        }
        waitForLines(lines);
    }

    /** Submit, then "No" to the via question. */
    private void findTolls() {
        click(R.id.btn_submit);
        answer(DialogInterface.BUTTON_NEGATIVE);
        settle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the work that the button click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the requests, route downloads and parses (AsyncTasks, run in turn) started so far are done. */
    private void settle() {
        do {
            // Runs the main looper, then queues a marker task on SERIAL_EXECUTOR and waits for it;
            // that executor runs tasks one at a time in order, so once the marker runs, every
            // AsyncTask queued before it has finished.
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch ran = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(ran::countDown);
            try {
                // Each round waits at most 15 seconds before failing.
                assertTrue(ran.await(15, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        } while (!shadowOf(Looper.getMainLooper()).isIdle());
    }

    private List<Polyline> waitForLines(int count) {
        settle();
        // Asserts an exact count, so a leftover line fails the test as well.
        assertEquals(count, home.googleMap.getPolylines().size());
        return home.googleMap.getPolylines();
    }

    private JSONArray transactions() throws Exception {
        return TestSupport.post(Urls.GET_TRANSACTION_LISTING, new JSONObject().put("id_user", user.getString("id_user")))
                .getJSONArray("data");
    }

    private void click(int id) {
        home.getView().findViewById(id).performClick();
    }

    private String text(int id) {
        return ((TextView) home.getView().findViewById(id)).getText().toString();
    }

    private String tollRows() {
        RecyclerView list = home.toll_cost_list;
        // A RecyclerView creates no row views until it is measured and laid out; 1000x2000 leaves
        // room for every row these tests list.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return TestSupport.texts(list);
    }

    private static void pickRow(ListView list, int row) {
        // The row view is built fresh by the adapter, and both the position and the id passed are
        // row.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add((String) list.getAdapter().getItem(i));
        }
        // Example: "Single Trip, Round Trip, Monthly Pass".
        return String.join(", ", out);
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private int countMarkers(float hue) {
        int n = 0;
        for (Marker marker : home.googleMap.getMarkers()) {
            // Markers without an icon never count, and the hue must match exactly.
            n += marker.getIcon() != null && marker.getIcon().getHue() == hue ? 1 : 0;
        }
        return n;
    }

    private static boolean hasLeg(List<Polyline> lines, LatLng from, LatLng to) {
        for (Polyline line : lines) {
            List<LatLng> p = line.getPoints();
            // A leg is matched only by its first and last points, within close's tolerance.
            if (close(p.get(0), from) && close(p.get(p.size() - 1), to)) {
                return true;
            }
        }
        return false;
    }

    private static void assertMarker(Marker marker, LatLng at, float hue) {
        assertEquals(at, marker.getPosition());
        // A delta of 0 demands the exact hue.
        assertEquals(hue, marker.getIcon().getHue(), 0);
    }

    private static void assertNear(LatLng expected, LatLng actual) {
        assertTrue(expected + " ~ " + actual, close(expected, actual));
    }

    private static boolean close(LatLng a, LatLng b) {
        // 1e-4 degrees of latitude is roughly 11 metres.
        return Math.abs(a.latitude - b.latitude) < 1e-4 && Math.abs(a.longitude - b.longitude) < 1e-4;
    }
}
