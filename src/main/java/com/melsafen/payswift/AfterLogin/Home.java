/*
 * Lets a user pick a start, an end and an optional via city, draws the driving route on an
 * embedded map, fetches tolls from a server, keeps those near the route and passes their total to
 * a checkout screen. Picked names return through onActivityResult, getLatLong geocodes them, and
 * drawRoute appends them to MarkerPoints and fetches route JSON with DownloadTask and ParserTask,
 * collecting the drawn line in points. resultCallback filters the toll reply against points, so a
 * route must be drawn first. Kept tolls then become waypoints and the route is redrawn through
 * them. A long press on the map resets this shared state.
 */
package com.melsafen.payswift.AfterLogin;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.FacebookSdk;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.PolyUtil;
import com.melsafen.payswift.R;
import com.melsafen.payswift.ResultCallback;
import com.melsafen.payswift.others.CountryList;
import com.melsafen.payswift.others.DirectionJsonParser;
import com.melsafen.payswift.others.GpsTracker;
import com.melsafen.payswift.others.LocationAddress;
import com.melsafen.payswift.others.Urls;
import com.melsafen.payswift.others.Value_Adapter_Country_Array;
import com.melsafen.payswift.util.CommonUtill;
import com.melsafen.payswift.util.NetworkUtill;
import com.melsafen.payswift.util.PermissionUtill;
import com.melsafen.payswift.webservices.RequestWithJSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the click listener, so the single onClick switch handles the city pickers,
 * the trip and vehicle labels, the add-via row and both buttons wired in onCreateView.
 */
public class Home extends Fragment implements View.OnClickListener {
    public static String TAG = "HomeFragment";
    /**
     * Request codes for the start, end and via pickers. onActivityResult branches on them to
     * decide which label a returned name fills and where its point lands in MarkerPoints.
     */
    public static int START_FROM = 1004;
    public static int END_TO = 1006;
    public static int ADD_VIA = 1008;
    TextView txt_start_from, txt_end_to, vehicle_type, trip_typeT, total_tc, txt_add_via;
    /**
     * Ordered route points. Index 0 is the first city drawn, index 1 the second, index 2 the via,
     * and the locations of kept tolls are appended after these. drawRoute only appends, so the
     * order follows the calls, not the labels: picking the end before the start puts the end at
     * index 0, and getTollList then sends it as start_lat and start_long.
     */
    ArrayList<LatLng> MarkerPoints;
    GoogleMap googleMap;
    LinearLayout overlay_frame, add_via, ll_add_via, ll_toll_detail;
    RelativeLayout frame_map, settingLayout;
    Activity activity;
    ScrollView scrollView;
    SharedPreferences preferences;
    double latitude;
    double longitude;
    GpsTracker gps;
    MapView mMapView;
    String[] requestPermission = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
    };
    Button btn_submit, btn_proceed_payment;
    int startCount = 0;
    ImageView icon_close, imagetrans;
    View view_below_add_via;
    /**
     * Every point of the route drawn last. ParserTask.onPostExecute fills it and drawRoute resets
     * it before each new request. resultCallback tests each toll against this line, so it must
     * hold a parsed route when the toll reply arrives.
     */
    ArrayList<LatLng> points = new ArrayList<LatLng>();
    LinearLayoutManager linearLayoutManager;
    RecyclerView toll_cost_list;
    TextView no_records;
    /**
     * Raw toll objects kept for the route, in server order. resultCallback rebuilds it on each
     * toll reply, the adapter lists it, and its toString is sent to checkout as toll_data.
     */
    ArrayList<JSONObject> tollJsonObject;
    ArrayList<String> latList;
    ArrayList<String> lngList;
    TollCostListAdapter tollCostListAdapter;
    /**
     * The server's vehicle_category from the last successful toll reply, which names the price
     * field in each toll. It is forwarded to checkout and stays empty until such a reply arrives.
     */
    String vehicleCategoryKey = "";

    ArrayList<String> vehicleTypeList = new ArrayList<>();
    String location = "";
    double mAmount;
    int endCount = 0;
    String addedmoney = "";
    String mTXNId = "";
    String mProductInfo = "product";
    String mFirstName = "";
    String mEmailId = "";




    /**
     * allTollPoints holds every toll the server returned, in array order. routeTollPoints holds
     * only those kept near the route and feeds both the yellow markers and the waypoints in
     * getDirectionsUrl, so clearing it before a redraw removes the waypoints from the next
     * request.
     */
    private ArrayList<LatLng> allTollPoints = new ArrayList<LatLng>();
    private ArrayList<LatLng> routeTollPoints = new ArrayList<LatLng>();

    private String mSalt = "YOUR_SALT";
    /**
     * Row number of the chosen vehicle, counted from 1, as set by spinnerShow. Empty means no
     * vehicle was picked since the last reset, and getTollList then sends category 1.
     */
    private String vehicle_category = "";
    /**
     * Running toll total for the current reply. It is reset to 0 before each toll list is summed
     * and then shown in total_tc.
     */
    private int total_tc_i = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Work runs in a fixed order: views first, then the current location, then the map, then
        // the listeners. The listeners and the map callback use fields that initViews fills.
        View v = inflater.inflate(R.layout.home_fragment, container, false);
        activity = getActivity();
        // The same preference file supplies user_id, access_token and the contact details for
        // checkout.
        preferences = activity.getSharedPreferences("App_preference", Context.MODE_PRIVATE);
        // The code 100 is the one onRequestPermissionsResult looks for when deciding whether to
        // show the settings dialog.
        PermissionUtill.checkAndRequestPermissions(activity, requestPermission, 100);
        MarkerPoints = new ArrayList<>();
        gps = new GpsTracker(getActivity());
        initViews(v);

        // Fills latitude and longitude before the map callback is registered, so onMapReady can
        // centre on them. When the tracker cannot get a location they stay 0.0 and the tracker's
        // settings alert is shown instead.
        getLocation(getActivity());


        mMapView = (MapView) v.findViewById(R.id.mapView);
        if (activity != null) {
            // MapView needs its host's lifecycle forwarded. Here onCreate and onResume are passed
            // on at once, and the overrides further down forward onResume, onPause, onDestroy and
            // onLowMemory.
            mMapView.onCreate(savedInstanceState);
            mMapView.onResume();
        }

        try {
            // Wrapped in a try so that a failure is only printed and the map view setup below
            // still runs.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map arrives asynchronously, and googleMap stays null until onMapReady runs.
        // drawRoute, addMarkers and resultCallback all draw through this field.
        mMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap mgoogleMap) {
                googleMap = mgoogleMap;

                // Without either location permission no my-location layer or initial camera move
                // is set up. The long-press reset listener below is installed either way.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    googleMap.setMyLocationEnabled(true);
                    // Centres at zoom 14 on the position read by getLocation. That is 0.0, 0.0
                    // when no location was available, since the fields keep their default.
                    LatLng coordinate = new LatLng(latitude, longitude);
                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(coordinate).zoom(14).build();
                    googleMap.animateCamera(CameraUpdateFactory
                            .newCameraPosition(cameraPosition));
                }
                googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
                    @Override
                    public void onMapLongClick(LatLng latLng) {
                        // A long press is the only full reset. It clears the map, the points and
                        // the tolls, restores the default vehicle and trip labels, and sets
                        // startCount and endCount back to 0 so start and end can be picked again.
                        googleMap.clear();
                        MarkerPoints.clear();
                        routeTollPoints.clear();
                        vehicle_category = "";
                        txt_start_from.setText("");
                        txt_end_to.setText("");
                        vehicle_type.setText("Car/Jeep/Van");
                        trip_typeT.setText("Single Trip");
                        ll_toll_detail.setVisibility(View.GONE);
                        add_via.setVisibility(View.GONE);
                        no_records.setVisibility(View.VISIBLE);
                        if (ll_add_via.getVisibility() == View.VISIBLE) {
                            ll_add_via.setVisibility(View.GONE);
                            view_below_add_via.setVisibility(View.GONE);
                            txt_add_via.setText("");
                        }
                        txt_start_from.setEnabled(true);
                        txt_end_to.setEnabled(true);
                        ll_add_via.setEnabled(true);
                        startCount = 0;
                        endCount = 0;
                    }
                });
            }
        });

        // Inside the scroll view, a press or drag on imagetrans asks scrollView not to intercept,
        // so moves reach the views underneath instead of scrolling the page. Lifting the finger
        // lets the scroll view intercept again. Returning false for down and move leaves those
        // events unconsumed, so they still pass on to other handlers.
        imagetrans.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();

                switch (action) {

                    case MotionEvent.ACTION_DOWN:

                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    case MotionEvent.ACTION_UP:

                        scrollView.requestDisallowInterceptTouchEvent(false);
                        return true;

                    case MotionEvent.ACTION_MOVE:

                        scrollView.requestDisallowInterceptTouchEvent(true);
                        return false;

                    default:
                        return true;
                }

            }
        });
        txt_start_from.setOnClickListener(this);
        txt_end_to.setOnClickListener(this);
        vehicle_type.setOnClickListener(this);
        trip_typeT.setOnClickListener(this);
        add_via.setOnClickListener(this);
        btn_submit.setOnClickListener(this);
        btn_proceed_payment.setOnClickListener(this);
        // Start state: no toll panel, only the empty-list message. This holds until a toll reply
        // with at least one kept toll arrives, and the long-press reset returns to it.
        no_records.setVisibility(View.VISIBLE);
        ll_toll_detail.setVisibility(View.GONE);


        return v;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial of any entry clears the flag and opens the settings dialog. An empty
        // grantResults, which the platform reports when a request is cancelled, leaves the flag
        // true and is logged as all granted.
        if (requestCode == 100) {
            boolean isAllPermissionsGranted = true;
            for (int i = 0; i < grantResults.length; i++) {        // Verify that each required permission has been granted
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    isAllPermissionsGranted = false;
                }
            }
            if (isAllPermissionsGranted) {
                CommonUtill.write("All permissions granted===");
            } else {
                getPermissions();

            }
            return;
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void getPermissions() {
        new AlertDialog.Builder(activity).setTitle("Warning !").setMessage("Some required permissions are missing. Click to go to settings.").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's own details page in system settings, where the user can grant
                // the missing permissions by hand. The package-scheme Uri built from the package
                // name selects the app.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.getPackageName(), null));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }).show();
    }


    /**
     * Must run before onCreateView attaches listeners and before the map callback or drawRoute
     * touch these fields, which stay null until then. Every id is looked up in the view inflated
     * from home_fragment.
     */
    private void initViews(View v) {
        txt_start_from = (TextView) v.findViewById(R.id.txt_start_from);
        txt_end_to = (TextView) v.findViewById(R.id.txt_end_to);
        vehicle_type = (TextView) v.findViewById(R.id.vehicle_type);
        trip_typeT = (TextView) v.findViewById(R.id.trip_type);
        total_tc = (TextView) v.findViewById(R.id.total_tc);
        txt_add_via = (TextView) v.findViewById(R.id.txt_add_via);
        icon_close = (ImageView) v.findViewById(R.id.icon_close);
        imagetrans = (ImageView) v.findViewById(R.id.imagetrans);
        view_below_add_via = v.findViewById(R.id.view_below_add_via);
        overlay_frame = (LinearLayout) v.findViewById(R.id.overlay_frame);
        add_via = (LinearLayout) v.findViewById(R.id.add_via);
        ll_add_via = (LinearLayout) v.findViewById(R.id.ll_add_via);
        ll_toll_detail = (LinearLayout) v.findViewById(R.id.ll_toll_detail);
        frame_map = (RelativeLayout) v.findViewById(R.id.frame_map);
        settingLayout = (RelativeLayout) v.findViewById(R.id.settingLayout);
        btn_submit = (Button) v.findViewById(R.id.btn_submit);
        btn_proceed_payment = (Button) v.findViewById(R.id.btn_proceed_payment);
        toll_cost_list = (RecyclerView) v.findViewById(R.id.toll_cost_list);
        no_records = (TextView) v.findViewById(R.id.no_records);
        scrollView = (ScrollView) v.findViewById(R.id.scrollView);
    }

    /**
     * Places a yellow marker for each point given, which here is always routeTollPoints, and
     * scrolls the page back to the top after each one. An empty list adds no marker and no scroll.
     */
    private void addMarkers(ArrayList<LatLng> latlon) {
        for (int i = 0; i < latlon.size(); i++) {
            CommonUtill.write("in adding marker==" + latlon.get(i));
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(latlon.get(i).latitude, latlon.get(i).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
            googleMap.addMarker(options);
            scrollView.smoothScrollTo(0, 0);
        }
    }

    /**
     * Appends one point, marks it, requests the route when two or more points exist, and moves the
     * camera. It is the single place where points are added to MarkerPoints for picked cities and
     * redraws.
     */
    private void drawRoute(LatLng latlng) {

        // MarkerPoints counts start, end, via and appended tolls alike, so the cap of ten includes
        // tolls. A call past it adds no point or marker, fetches no route and leaves the camera
        // alone.
        if (MarkerPoints.size() >= 10) {
            return;
        }
        CommonUtill.write("marker size  startCount  endCount" + MarkerPoints.size() + "==" + startCount + "===" + endCount);

        MarkerPoints.add(latlng);
        MarkerOptions options = new MarkerOptions();
        options.position(latlng);
        // The colour follows the new size: the first point is green, the second red, and any later
        // point azure. The three-or-more branch below clears the map and redraws only indices 0 to
        // 2 with their own colours.
        if (MarkerPoints.size() == 1) {

            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
        } else if (MarkerPoints.size() == 2) {

            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
        } else {
            options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE));
        }

        googleMap.addMarker(options);
        // With exactly start and end, a single route from index 0 to index 1 is requested. The
        // tolls found so far in routeTollPoints go in as waypoints.
        if (MarkerPoints.size() == 2) {
            // points restarts here so only the new route is tested against tolls. The ParserTask
            // of the request below refills it.
            points = new ArrayList<LatLng>();

            addMarkers(routeTollPoints);
            // The single leg runs from index 0 to index 1. After a toll reply has been applied,
            // routeTollPoints bends this route through each kept toll.
            String url = getDirectionsUrl(MarkerPoints.get(0), MarkerPoints.get(1));// Getting URL to the Google Directions API

            new DownloadTask().execute(url);


        }
        // With three or more points, index 2 is treated as the via. The map is cleared and the
        // route is drawn as two legs, start to via and via to end. Each leg runs its own download
        // and parse, and each adds its own polyline and its points to points, which starts
        // afresh here, so the toll filter sees start to via to end.
        if (MarkerPoints.size() >= 3) {
            CommonUtill.write("MarkerPoints===" + MarkerPoints.toString());
            points = new ArrayList<LatLng>();

            // Clearing removes the old polylines and toll markers before both legs are fetched
            // again. That is why the three city markers and the toll markers are added back just
            // below.
            googleMap.clear();

            MarkerOptions options1 = new MarkerOptions().position(new LatLng(MarkerPoints.get(0).latitude, MarkerPoints.get(0).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
            googleMap.addMarker(options1);
            MarkerOptions options2 = new MarkerOptions().position(new LatLng(MarkerPoints.get(1).latitude, MarkerPoints.get(1).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
            googleMap.addMarker(options2);
            MarkerOptions options3 = new MarkerOptions().position(new LatLng(MarkerPoints.get(2).latitude, MarkerPoints.get(2).longitude)).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
            googleMap.addMarker(options3);
            addMarkers(routeTollPoints);
            String url = getDirectionsUrl(MarkerPoints.get(0), MarkerPoints.get(2));// Getting URL to the Google Directions API
            new DownloadTask().execute(url);
            // Start downloading json data from Google Directions API


            String url1 = getDirectionsUrl(MarkerPoints.get(2), MarkerPoints.get(1));// Getting URL to the Google Directions API
            new DownloadTask().execute(url1);// Start downloading json data from Google Directions API

        }
        // With one point the camera animates to zoom 8 on it. With two or more it jumps, without
        // animation, to bounds covering every entry of MarkerPoints, toll points included, with no
        // padding. For example, after a toll reply with two kept tolls the bounds span start, end
        // and both tolls.
        if (MarkerPoints.size() == 1) {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latlng).zoom(8).build();
            googleMap.animateCamera(CameraUpdateFactory
                    .newCameraPosition(cameraPosition));
        } else {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < MarkerPoints.size(); i++) {
                builder.include(MarkerPoints.get(i));
            }
            LatLngBounds bounds = builder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(
                    bounds, 0);
            googleMap.moveCamera(cameraUpdate);
        }
        scrollView.smoothScrollTo(0, 0);

    }

    public void getLocation(Activity mActivity) {
        // Builds a fresh tracker on each call, replacing the one made in onCreateView, and reads
        // its position once. latitude and longitude change only when this method runs again.
        gps = new GpsTracker(mActivity);
        if (gps.canGetLocation()) {
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            // The reverse-geocode reply is delivered to GeocodeHandler, which stores it in
            // location.
            LocationAddress.getAddressFromLocation(latitude, longitude, FacebookSdk.getApplicationContext(), new GeocodeHandler());
            CommonUtill.print(getActivity(), "Your Location is - \nLat: " + latitude + "\nLong: " + longitude);
        } else {
            gps.showSettingsAlert(mActivity);
        }
    }

    /**
     * Turns a picked city name into coordinates for drawRoute. It asks the platform Geocoder, in
     * the device locale, for up to five matches and returns the first that has both coordinates.
     * With no usable match it falls back to the device position from getLocation. When no Geocoder
     * exists or the lookup throws, it returns 0.0, 0.0, which drawRoute then plots like any other
     * point.
     */
    private LatLng getLatLong(String locationName) {

        if (Geocoder.isPresent()) {
            try {
                Geocoder geocoder = new Geocoder(activity, activity.getResources().getConfiguration().locale);
                List<Address> addresses = geocoder.getFromLocationName(locationName, 5);
                CommonUtill.write("addresses========" + addresses.toString());
                List<LatLng> listLatLng = new ArrayList<LatLng>(addresses.size());

                for (Address address : addresses) {
                    if (address.hasLatitude() && address.hasLongitude()) {
                        listLatLng.add(new LatLng(address.getLatitude(), address.getLongitude()));
                    }
                }

                if (!listLatLng.isEmpty()) {
                    return listLatLng.get(0);
                } else {
                    return new LatLng(latitude, longitude);
                }


            } catch (Exception e) {
                return new LatLng(0.0, 0.0);
            }

        } else {
            return new LatLng(0.0, 0.0);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.txt_start_from:
                CommonUtill.hideSoftKeyboard(activity);
                // startCount goes up once a start is chosen, so only one start is allowed until a
                // long press resets it.
                if (startCount < 1) {
                    intent = new Intent(getActivity(), CountryList.class);
                    startActivityForResult(intent, START_FROM);
                } else {
                    CommonUtill.showTost(activity, "Please long press map to reset.");
                }
                break;
            case R.id.trip_type:
                CommonUtill.hideSoftKeyboard(activity);
                // These three labels are the only trip types getTollList recognises, by
                // case-insensitive comparison. spinnerShow writes the chosen one into trip_typeT,
                // and the long-press reset restores the first.
                String[] trip = {"Single Trip", "Round Trip", "Monthly Pass"};
                spinnerShow(trip, trip_typeT, "trip");
                break;
            case R.id.vehicle_type:
                CommonUtill.hideSoftKeyboard(activity);
                // Does not open a picker directly. It requests the vehicle list from the server,
                // and resultCallback shows the picker once the reply arrives.
                openListOfVehicleType(activity);

                break;
            case R.id.add_via:
                CommonUtill.hideSoftKeyboard(activity);
                if (ll_add_via.isEnabled()) {
                    // Both labels must be set because the extras below read MarkerPoints.get(0),
                    // which is filled once a city has been drawn. The start coordinates go to the
                    // picker as decimal strings.
                    if (!TextUtils.isEmpty(txt_start_from.getText()) && !TextUtils.isEmpty(txt_end_to.getText())) {
                        intent = new Intent(activity, CountryList.class);
                        intent.putExtra("addvia", "addvia");
                        intent.putExtra("markerStartLat", String.valueOf(MarkerPoints.get(0).latitude));
                        intent.putExtra("markerStartLong", String.valueOf(MarkerPoints.get(0).longitude));
                        startActivityForResult(intent, ADD_VIA);
                    } else {
                        CommonUtill.showTost(activity, "Please select start and end city.");
                    }
                } else {
                    CommonUtill.showTost(activity, "Please long press map to reset.");
                }
                break;
            case R.id.txt_end_to:
                CommonUtill.hideSoftKeyboard(activity);
                // endCount works the same way for the end city as startCount does for the start.
                if (endCount < 1) {
                    intent = new Intent(getActivity(), CountryList.class);
                    startActivityForResult(intent, END_TO);
                } else {
                    CommonUtill.showTost(activity, "Please long press map to reset.");
                }
                break;
            case R.id.btn_submit:
                CommonUtill.hideSoftKeyboard(activity);
                // frame_map is visible while a route download or parse runs, so it doubles as a
                // busy flag. Tolls are requested only while no task shows it, because the toll
                // filter needs the parsed route in points.
                if (frame_map.getVisibility() != View.VISIBLE) {
                    if (!TextUtils.isEmpty(txt_start_from.getText()) && !TextUtils.isEmpty(txt_end_to.getText())) {
                        // Once the add-via row is shown, after an earlier Yes, a tap goes straight
                        // to the toll request. Otherwise the user is first asked whether to add a
                        // via, and No requests tolls for start to end.
                        if (add_via.getVisibility() == View.VISIBLE) {
                            getTollList(activity);
                        } else {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (!activity.isFinishing())

                                    // create alert dialog
                                    {
                                        new AlertDialog.Builder(activity).setTitle("Alert !").setMessage("Do you want to add via.").setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                add_via.setVisibility(View.VISIBLE);
                                            }
                                        }).setNegativeButton("No", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                                if (!TextUtils.isEmpty(txt_start_from.getText()) && !TextUtils.isEmpty(txt_end_to.getText())) {
                                                    getTollList(activity);
                                                } else {
                                                    CommonUtill.showTost(activity, "Please select start and end city.");
                                                }
                                            }
                                        }).show();
                                    }
                                }
                            });

                        }
                    } else {
                        CommonUtill.showTost(activity, "Please select start and end city.");
                    }
                } else {
                    CommonUtill.showTost(activity, "Please wait till route drawn.");
                }
                break;
            case R.id.btn_proceed_payment:
                CommonUtill.hideSoftKeyboard(activity);
                // Checkout is offered only while the toll panel is visible, and resultCallback
                // shows it only when at least one toll was kept. The long-press reset hides it
                // again.
                if (ll_toll_detail.getVisibility() == View.VISIBLE) {
                    if (NetworkUtill.isConnected(getActivity())) {
                        System.out.print("NAME n prefe====" + preferences.getString("email", "") + preferences.getString("name", "") + preferences.getString("usermob", ""));
                        System.out.print("Coming here====222");
                        intent = new Intent(getActivity(), CheckoutActivity.class);
                        intent.putExtra("name", preferences.getString("name", ""));
                        // amount is the displayed total as text, such as 165. name, email and
                        // contact come from the shared preferences, and each defaults to an empty
                        // string when absent.
                        intent.putExtra("amount", total_tc.getText().toString());
                        intent.putExtra("email", preferences.getString("email", ""));
                        intent.putExtra("contact", preferences.getString("usermob", ""));
                        intent.putExtra("vehicle_type", vehicle_type.getText().toString());
                        intent.putExtra("vehicle_category", vehicleCategoryKey);
                        // toll_data is the list's toString: each kept toll's JSON inside square
                        // brackets, separated by a comma and a space.
                        intent.putExtra("toll_data", tollJsonObject.toString());
                        intent.putExtra("trip_type", trip_typeT.getText().toString());
                        intent.putExtra("start_city", txt_start_from.getText().toString());
                        intent.putExtra("end_city", txt_end_to.getText().toString());
                        CommonUtill.write("VehicleCategory====" + vehicleCategoryKey);
                        startActivity(intent);
                    } else {
                        NetworkUtill.showNetworkTost(getActivity());
                    }
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent changes nothing, so labels, counters and MarkerPoints stay as they were.
        // Any other request code is ignored as well.
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            if (requestCode == START_FROM) {
                CommonUtill.write("Start from==" + data.getStringExtra("name"));
                txt_start_from.setText(data.getStringExtra("name"));
                // The counter goes up before drawRoute runs, so even when the cap of ten rejects
                // the point the start picker stays locked until a long press.
                startCount = startCount + 1;
                drawRoute(getLatLong(txt_start_from.getText().toString().trim()));
            } else if (requestCode == END_TO) {
                CommonUtill.write("End To==" + data.getStringExtra("name"));
                txt_end_to.setText(data.getStringExtra("name"));
                endCount = endCount + 1;
                drawRoute(getLatLong(txt_end_to.getText().toString().trim()));
            } else if (requestCode == ADD_VIA) {
                // Choosing a via discards every toll from an earlier reply. The two via legs are
                // then requested without waypoints, and the toll list has to be fetched again.
                allTollPoints.clear();
                routeTollPoints.clear();
                CommonUtill.write("ADD_VIA==" + data.getStringExtra("name"));
                ll_add_via.setVisibility(View.VISIBLE);
                txt_add_via.setText(data.getStringExtra("name"));
                view_below_add_via.setVisibility(View.VISIBLE);
                // The close handler is installed again on each via pick and replaces the listener
                // set on icon_close before.
                icon_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_add_via.setVisibility(View.GONE);
                        view_below_add_via.setVisibility(View.GONE);
                        // Only the start stays: the via, the via route's tolls and the end are
                        // dropped, and the end is drawn again, so the route is start to end.
                        MarkerPoints.subList(2, MarkerPoints.size()).clear();//remove the via point and its tolls from the list
                        routeTollPoints.clear();
                        CommonUtill.write("Markerpoint cross addvia==" + MarkerPoints);
                        drawRoute(MarkerPoints.remove(1));
                    }
                });
                // Keeps only the start and end, so the new via lands at index 2. For example,
                // [start, end, oldVia, toll] becomes [start, end], and drawRoute then appends the
                // via to give [start, end, via], which takes the two-leg branch. It needs at least
                // two entries, since subList(2, size) throws below that.
                MarkerPoints.subList(2, MarkerPoints.size()).clear();
                drawRoute(getLatLong(txt_add_via.getText().toString().trim()));
            }
        }
    }

    /**
     * Shows a dialog listing the given labels, writes the tapped label into select_type, and
     * closes. Only when from is "vehicle" is the row remembered in vehicle_category. A trip pick
     * changes the label alone.
     */
    private void spinnerShow(String[] list, final TextView select_type, final String from) {
        LayoutInflater inf = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inf.inflate(R.layout.selectors_list, null);
        final Dialog dialogMarketList = new Dialog(getActivity());
        dialogMarketList.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogMarketList.setContentView(layout);
        dialogMarketList.show();

        ListView country_list = (ListView) layout.findViewById(R.id.item_list);
        ArrayList<String> items = initData(list);

        country_list.setAdapter(new Value_Adapter_Country_Array(items, getActivity()));
        country_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                @Override
                                                public void onItemClick(AdapterView<?> parent, View view,
                                                                        int position, long id) {
                                                    TextView m_type = (TextView) view.findViewById(R.id.txt_listitem);
                                                    TextView m_type_id = (TextView) parent.findViewById(R.id.txt_listitem_id);
                                                    select_type.setText(m_type.getText().toString());
                                                    if (from.equalsIgnoreCase("vehicle")) {
                                                        // Rows count from 1, so the third vehicle becomes
                                                        // "3". This matches the server list because
                                                        // resultCallback keeps the array order when it
                                                        // builds the labels.
                                                        vehicle_category = String.valueOf(position + 1);
                                                    }
                                                    CommonUtill.write("vehicle_category==" + vehicle_category);

                                                    dialogMarketList.dismiss();
                                                }
                                            }
        );
    }

    /**
     * Copies the array into a new list in the same order for the adapter. An empty array gives an
     * empty list and an empty dialog.
     */
    private ArrayList<String> initData(String[] list) {
        ArrayList<String> items = new ArrayList<>();

        for (int i = 0; i < list.length; i++) {
            items.add(list[i]);
        }
        return items;
    }

    /**
     * Sends the user id as JSON to the vehicle-type endpoint. The reply arrives in resultCallback
     * under GET_VEHICLE_TYPE. Without a network only a notice is shown and no picker opens.
     */
    private void openListOfVehicleType(Activity mActivity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id_user", preferences.getString("user_id", ""));

            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            // The access token goes into the URL itself, appended after the endpoint, not into the
            // JSON body.
            bundle.putString("url", Urls.GET_VEHICLE_TYPE_LIST + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.GET_VEHICLE_TYPE);
            if (NetworkUtill.isConnected(mActivity)) {
                new RequestWithJSON(mActivity, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(mActivity);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the toll request from MarkerPoints indices 0 and 1, plus index 2 when a named via is
     * shown, all as strings. It therefore needs at least two points, and three when the via row is
     * visible. resultCallback handles the reply under GET_TOLL_LIST.
     */
    private void getTollList(Activity mActivity) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("start_lat", String.valueOf(MarkerPoints.get(0).latitude));
            jsonObject.put("start_long", String.valueOf(MarkerPoints.get(0).longitude));
            jsonObject.put("end_lat", String.valueOf(MarkerPoints.get(1).latitude));
            jsonObject.put("end_long", String.valueOf(MarkerPoints.get(1).longitude));
            // Via coordinates are filled only when the via row is visible and named. Otherwise
            // both fields are sent as empty strings.
            if (ll_add_via.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(txt_add_via.getText())) {
                jsonObject.put("via_city_latitude", String.valueOf(MarkerPoints.get(2).latitude));
                jsonObject.put("via_city_longitude", String.valueOf(MarkerPoints.get(2).longitude));
            } else {
                jsonObject.put("via_city_latitude", "");
                jsonObject.put("via_city_longitude", "");
            }
            CommonUtill.write("vehicle_category==" + vehicle_category);
            // The category key combines the vehicle row with the trip type. Row 3 with Round Trip
            // sends "vehicle_category_3_return_journey", and with no vehicle chosen Single Trip
            // sends "vehicle_category_1_single_journey". A trip label outside the three known ones
            // adds no category key at all.
            if (!TextUtils.isEmpty(vehicle_category)) {
                if (trip_typeT.getText().toString().equalsIgnoreCase("Single Trip")) {
                    jsonObject.put("vehicle_category", "vehicle_category_" + vehicle_category + "_single_journey");
                } else if (trip_typeT.getText().toString().equalsIgnoreCase("Round Trip")) {
                    jsonObject.put("vehicle_category", "vehicle_category_" + vehicle_category + "_return_journey");
                } else if (trip_typeT.getText().toString().equalsIgnoreCase("Monthly Pass")) {
                    jsonObject.put("vehicle_category", "vehicle_category_" + vehicle_category + "_monthly_pass");
                }
            } else {
                if (trip_typeT.getText().toString().equalsIgnoreCase("Single Trip")) {
                    jsonObject.put("vehicle_category", "vehicle_category_1_single_journey");
                } else if (trip_typeT.getText().toString().equalsIgnoreCase("Round Trip")) {
                    jsonObject.put("vehicle_category", "vehicle_category_1_return_journey");
                } else if (trip_typeT.getText().toString().equalsIgnoreCase("Monthly Pass")) {
                    jsonObject.put("vehicle_category", "vehicle_category_1_monthly_pass");
                }
            }

            jsonObject.put("user_id", preferences.getString("user_id", ""));

            Bundle bundle = new Bundle();
            bundle.putString("data", jsonObject.toString());
            bundle.putString("url", Urls.GET_TOLL_LIST + preferences.getString("access_token", ""));
            bundle.putSerializable("action", ResultCallback.Action.GET_TOLL_LIST);
            if (NetworkUtill.isConnected(mActivity)) {
                new RequestWithJSON(mActivity, bundle, resultCallback).execute();
            } else {
                NetworkUtill.showNetworkTost(mActivity);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles both server replies on one callback and branches on the action stored in the request
     * bundle. A null result is ignored for vehicle types. For tolls, the lists and total are reset
     * before the null check, so a failed toll request leaves no kept tolls behind while the screen
     * keeps its old values.
     */
    ResultCallback resultCallback = new ResultCallback() {
        @Override
        public void onResult(Object result, Action action) {
            if (action == Action.GET_VEHICLE_TYPE) {
                if (result != null) {
                    CommonUtill.write("VEHICLE_TYPE== ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject parentObj = new JSONObject(result.toString());
                        // Any status other than SUCCESS, compared case-insensitively, shows the
                        // server's message as a toast and changes nothing else.
                        if (parentObj.getString("status").equalsIgnoreCase("SUCCESS")) {
                            // The list is cleared first, so repeated taps on the vehicle label do
                            // not pile up duplicate entries.
                            vehicleTypeList.clear();
                            JSONArray jArray = parentObj.getJSONArray("data");

                            for (int i = 0; i < jArray.length(); i++) {

                                vehicleTypeList.add(jArray.getJSONObject(i).getString("vehicle_type"));

                            }
                            String[] values = vehicleTypeList.toArray(new String[vehicleTypeList.size()]);
                            spinnerShow(values, vehicle_type, "vehicle");

                        } else {
                            CommonUtill.showTost(activity, parentObj.getString("message"));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            } else if (action == Action.GET_TOLL_LIST) {
                tollJsonObject = new ArrayList<JSONObject>();
                tollJsonObject.clear();
                allTollPoints.clear();
                routeTollPoints.clear();
                total_tc_i = 0;

                if (result != null) {
                    CommonUtill.write("GET_TOLL_LIST== ResultCallback == result ==" + result.toString());
                    try {
                        JSONObject parentObj = new JSONObject(result.toString());
                        if (parentObj.getString("status").equalsIgnoreCase("SUCCESS")) {

                            JSONArray jArray = parentObj.getJSONArray("data");

                            for (int i = 0; i < jArray.length(); i++) {
                                // allTollPoints.get(i) in the next loop relies on this loop adding
                                // exactly one entry per array item, in array order.
                                allTollPoints.add(new LatLng(Double.parseDouble(jArray.getJSONObject(i).getString("toll_latitude")), Double.parseDouble(jArray.getJSONObject(i).getString("toll_longitude"))));
                            }
                            CommonUtill.write("allTollPoints====" + allTollPoints.toString());
                            //FINDING TOLL LAT/LONG ON THEIR EDGES AS PER OUR ROUTE
                            for (int i = 0; i < jArray.length(); i++) {
                                try {
                                    // Keep a toll only if it lies within 2000 metres of the route
                                    // polyline in points, measured geodesically. points holds every
                                    // leg of the route drawn last, so this filter depends on a
                                    // route having been drawn before the toll list arrives. The
                                    // catch around each item means one unparsable toll is skipped
                                    // and the rest are still checked.
                                    boolean contains = PolyUtil.isLocationOnEdge(allTollPoints.get(i), points, true, 2000);
                                    if (contains) {
                                        // The server's vehicle_category names the price field to
                                        // read from each toll, so the total is for the chosen
                                        // vehicle and trip type. For example, two kept tolls
                                        // priced "45" and "120" give a total of 165. Prices must
                                        // be whole numbers: the price is read first, so a decimal
                                        // or missing one makes Integer.parseInt or getString throw
                                        // and that toll is left out of the list and waypoints too.
                                        total_tc_i = total_tc_i + Integer.parseInt(jArray.getJSONObject(i).getString(parentObj.getString("vehicle_category")));
                                        tollJsonObject.add(jArray.getJSONObject(i));
                                        routeTollPoints.add(new LatLng(Double.parseDouble(jArray.getJSONObject(i).getString("toll_latitude")), Double.parseDouble(jArray.getJSONObject(i).getString("toll_longitude"))));
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            CommonUtill.write("routeTollPoints====" + routeTollPoints.toString());
                            linearLayoutManager = new LinearLayoutManager(activity);
                            // The adapter receives the same price key that selected each toll's
                            // amount for the total.
                            tollCostListAdapter = new TollCostListAdapter(tollJsonObject, parentObj.getString("vehicle_category"), activity);
                            toll_cost_list.setLayoutManager(linearLayoutManager);
                            toll_cost_list.setAdapter(tollCostListAdapter);
                            total_tc.setText(String.valueOf(total_tc_i));
                            // The kept tolls are appended after start, end and any via, and
                            // getDirectionsUrl uses routeTollPoints as waypoints.
                            MarkerPoints.addAll(routeTollPoints);
                            // When a via exists it sits at index 2, so the redraw takes the start,
                            // via, end path. drawRoute appends the point it is given, so this adds
                            // one more entry to MarkerPoints. Otherwise the map is cleared and
                            // start and end are drawn afresh, so the route runs start to end
                            // through the tolls and no toll is taken for a via.
                            if (ll_add_via.getVisibility() == View.VISIBLE) {
                                CommonUtill.write("add map if====" + MarkerPoints.get(2));
                                drawRoute(MarkerPoints.get(2));

                            } else {
                                CommonUtill.write("add map else====" + MarkerPoints.get(1));
                                LatLng end = MarkerPoints.get(1);
                                // For example, [start, end, t1, t2] becomes [start], then empty
                                // after remove(0). drawRoute adds start back at index 0, and
                                // drawRoute(end) makes [start, end], which requests start to end
                                // with t1 and t2 as waypoints.
                                MarkerPoints.subList(1, MarkerPoints.size()).clear();
                                googleMap.clear();
                                drawRoute(MarkerPoints.remove(0));
                                drawRoute(end);
                            }

                            // The panel appears only if at least one toll was kept. Otherwise the
                            // empty message returns and checkout stays unavailable.
                            if (tollJsonObject.size() > 0) {
                                no_records.setVisibility(View.GONE);
                                ll_toll_detail.setVisibility(View.VISIBLE);
                            } else {
                                no_records.setVisibility(View.VISIBLE);
                                ll_toll_detail.setVisibility(View.GONE);
                            }


                            // Saved only after a successful reply, and after the redraw has been
                            // started, for checkout to send as vehicle_category.
                            vehicleCategoryKey = parentObj.getString("vehicle_category");

                        } else {
                            CommonUtill.showTost(activity, parentObj.getString("message"));
                        }
                    } catch (JSONException e) {
                        Log.wtf("error", e.getMessage());
                    }
                }
            }
        }
    };


    /**
     * Every toll in routeTollPoints becomes a waypoint written as "lat,lng|", which leaves a
     * trailing pipe. For example, two tolls give "waypoints=12.9,77.6|13.0,77.7|". With no tolls
     * the string is just "waypoints=".
     */
    private String getDirectionsUrl(LatLng origin, LatLng dest) {

        // Origin of route
        String str_origin = "origin=" + origin.latitude + "," + origin.longitude;

        // Destination of route
        String str_dest = "destination=" + dest.latitude + "," + dest.longitude;
        String waypoints = "";
        // drawRoute calls this once per leg, and each call adds every kept toll. With a via, both
        // the start-to-via and via-to-end requests carry the whole toll list.
        for (int i = 0; i < routeTollPoints.size(); i++) {
            waypoints = waypoints + routeTollPoints.get(i).latitude + "," + routeTollPoints.get(i).longitude + "|";
        }
        String str_waypoints = "waypoints=" + waypoints;
        CommonUtill.write("waypoints string in URl===" + str_waypoints);
        String sensor = "sensor=false";

        // Building the parameters to the web service
        String parameters = str_origin + "&" + str_dest + "&" + sensor + "&" + str_waypoints + "&alternatives=false&key=YOUR_API_KEY";

        // Output format
        String output = "json";

        // Building the url to the web service
        String url = Urls.DIRECTIONS + output + "?" + parameters;

        // The final form is Urls.DIRECTIONS, then json?, then origin, destination, sensor,
        // waypoints, alternatives=false and the key, joined by &. Coordinates use Java's default
        // double text, such as 12.5.
        CommonUtill.print("url for map===" + url);
        return url;
    }

    /**
     * A method to download json data from url
     */
    private String downloadUrl(String strUrl) throws IOException {
        // Reads the whole response body and joins lines without separators, which leaves JSON
        // intact. Any exception while opening or reading is logged, and an empty string comes
        // back. ParserTask then fails to parse it, so no route is drawn.
        String data = "";
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(strUrl);

            // Creating an http connection to communicate with url
            urlConnection = (HttpURLConnection) url.openConnection();

            // Connecting to url
            urlConnection.connect();

            // Reading data from url
            iStream = urlConnection.getInputStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(
                    iStream));

            StringBuffer sb = new StringBuffer();

            String line = "";
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }

            data = sb.toString();

            br.close();

        } catch (Exception e) {
            Log.d("Expn downloading url", e.toString());
        } finally {
            if (iStream != null) {
                iStream.close();
            }
            urlConnection.disconnect();
        }
        return data;
    }

    // Fetches data from url passed
    private class DownloadTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows frame_map for the duration of the download. btn_submit refuses the toll
            // request while it is visible.
            frame_map.setVisibility(View.VISIBLE);
        }

        // Downloading data in non-ui thread
        @Override
        protected String doInBackground(String... url) {

            // For storing data from web service
            String data = "";

            try {
                // Fetching the data from web service
                data = downloadUrl(url[0]);
            } catch (Exception e) {
                Log.d("Background Task", e.toString());
            }
            return data;
        }

        // Executes in UI thread, after the execution of
        // doInBackground()
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // frame_map is hidden here and shown again by ParserTask.onPreExecute, so it stays up
            // through parsing.
            frame_map.setVisibility(View.GONE);
            ParserTask parserTask = new ParserTask();
            CommonUtill.write("RESULT FOR KISKI GALTI===" + result);
            parserTask.execute(result);
        }

    }

    /**
     * A class to parse the Google Directions response in JSON format
     */
    private class ParserTask extends
            AsyncTask<String, Integer, List<List<HashMap<String, String>>>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            frame_map.setVisibility(View.VISIBLE);
        }

        // Parsing the data in non-ui thread
        @Override
        protected List<List<HashMap<String, String>>> doInBackground(
                String... jsonData) {

            JSONObject jObject;
            // Stays null when the JSON cannot be read or parsed, as with the empty string from a
            // failed download. onPostExecute then draws nothing.
            List<List<HashMap<String, String>>> routes = null;

            try {
                jObject = new JSONObject(jsonData[0]);
                DirectionJsonParser parser = new DirectionJsonParser();

                // Starts parsing data
                routes = parser.parse(jObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return routes;
        }

        // Executes in UI thread, after the parsing process
        @Override
        protected void onPostExecute(List<List<HashMap<String, String>>> result) {
            latList = new ArrayList<>();
            lngList = new ArrayList<>();

            PolylineOptions lineOptions = null;
            ArrayList<LatLng> leg = new ArrayList<LatLng>();
            // Each route replaces leg and lineOptions, so only the last route in the result gets
            // drawn and added to points for the toll filter. Because the request sets
            // alternatives=false, there is normally one route. A null result, from a failed
            // download or parse, draws nothing.
            for (int i = 0; result != null && i < result.size(); i++) {
                leg = new ArrayList<LatLng>();
                lineOptions = new PolylineOptions();


                // Fetching i-th route
                List<HashMap<String, String>> path = result.get(i);

                // Fetching all the points in i-th route
                for (int j = 0; j < path.size(); j++) {
                    HashMap<String, String> point = path.get(j);
                    double lat = Double.parseDouble(point.get("lat"));
                    double lng = Double.parseDouble(point.get("lng"));
                    LatLng position = new LatLng(lat, lng);
                    leg.add(position);


                }

                // Adding all the points in the route to LineOptions
                lineOptions.addAll(leg);
                // Each leg is drawn 5 pixels wide in blue. With a via, the two legs become two
                // separate polylines from two tasks.
                lineOptions.width(5);
                lineOptions.color(Color.BLUE);

            }

            // Appended, not assigned, so the two leg tasks started by one drawRoute add both legs
            // to the same list, in whichever order they finish. An empty leg from a failed request
            // adds nothing.
            points.addAll(leg);
            // Drawing polyline in the Google Map for the last route
            if (lineOptions != null) {
                googleMap.addPolyline(lineOptions);
            }
            frame_map.setVisibility(View.GONE);
        }
    }

    /**
     * Hashes the platform-default bytes of str with the MessageDigest algorithm named by type and
     * returns lowercase hex, two characters per byte, so a 32-byte digest gives 64 characters. An
     * unknown algorithm name is caught and yields an empty string.
     */
    public String hashCal(String type, String str) {
        byte[] hashseq = str.getBytes();
        StringBuffer hexString = new StringBuffer();
        try {
            MessageDigest algorithm = MessageDigest.getInstance(type);
            algorithm.reset();
            algorithm.update(hashseq);
            byte messageDigest[] = algorithm.digest();
            for (int i = 0; i < messageDigest.length; i++) {
                String hex = Integer.toHexString(0xFF & messageDigest[i]);
                // Integer.toHexString drops leading zeros, so a byte of 0x0a gives "a". The added
                // 0 makes it "0a" and keeps every byte two characters wide.
                if (hex.length() == 1) hexString.append("0");
                hexString.append(hex);
            }

        } catch (NoSuchAlgorithmException nsae) {
        }

        return hexString.toString();


    }

    /**
     * Receives the reverse-geocoded address for the device position. getLocation creates it, and
     * onCreateView calls getLocation, so its messages are handled on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private class GeocodeHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            String curr_locality = "";
            // A what of 1 carries the address text under the "address" key. Any other value stores
            // null in location, so code reading location must allow for null.
            switch (message.what) {
                case 1:
                    Bundle bundle = message.getData();
                    curr_locality = bundle.getString("address");
                    break;
                default:
                    curr_locality = null;
            }

            location = curr_locality;
            CommonUtill.write("endCount===" + String.valueOf(endCount));
            CommonUtill.write("full address of user on base==" + curr_locality + "==on base only address==" + location);
        }
    }
}
