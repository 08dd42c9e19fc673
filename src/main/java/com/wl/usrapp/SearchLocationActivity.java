/*
 * Lets the user choose one of the business's locations on a split screen, with a map above and a
 * list sorted by distance below. A starting point can come from a stored coordinate string, the
 * default location, a device location fix, or an address typed into the search dialog and
 * geocoded. Each of these paths ends in loadNearbyLocations, which fills the shared locations list
 * with the locations within a configured distance, sorts it, and redraws the markers and the list.
 * A tap on a list row or on a marker's info window goes through onLocationPicked, which may ask to
 * clear the cart before selectLocation hands the choice to OrderConfig and opens MainActivity.
 */
package com.wl.usrapp;

import app.backend.AppUtils;
import app.backend.DialogHelper;
import app.backend.SimpleResultCallback;
import app.adapters.LocationListAdapter;
import app.adapters.LocationSelectListener;
import app.order.CartManager;
import app.order.CustomMarkerData;
import app.order.LocationDetail;
import app.order.OrderConfig;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.config.Constants;
import app.config.ThemeColors;

import app.callback.ResultCallback;

/**
 * The activity is its own listener for list selection, map readiness, search-dialog input and
 * location updates, so all of these callbacks run here and share the fields below.
 */
public class SearchLocationActivity extends BaseActionBarActivity implements LocationSelectListener, OnMapReadyCallback, DialogHelper.SearchListener, LocationListener {

    /**
     * Built once in onCreate by createSearchDialog, then shown and dismissed many times. It must
     * exist before onClick, closeSearchDialog or onLocationChanged runs.
     */
    Dialog searchDialog;
    /**
     * One loading dialog is shared by every search path. Whichever step finishes the work
     * dismisses it: updateTitle, refreshMarkers, requestLocation or an error handler.
     */
    LoadingDialog progressDialog;
    /**
     * Stays null until onMapReady, which is why refreshMarkers checks it first.
     */
    private GoogleMap googleMap;
    /**
     * Assigned only when location updates are requested, so onDestroy has to check it for null.
     */
    protected LocationManager locationManager;
    LinearLayout locationListLayout;
    LinearLayout mapLayout;
    LinearLayout searchBarLayout;

    ImageView arrowDownButton;
    ImageView arrowUpButton;
    TextView locationNameView;

    LocationListAdapter locationAdapter;
    /**
     * A value of 0 means not measured yet. getCollapsedHeight fills it in on first use.
     */
    int collapsedHeight = 0;
    /**
     * The adapter is given this same list object in initViews. Clearing and refilling the list,
     * then calling notifyDataSetChanged, therefore updates the visible rows without a new adapter.
     */
    ArrayList<LocationDetail> locations = new ArrayList<>();

    /**
     * Must run after the screen layout has been inflated into the stub in onCreate. The two arrows
     * and the search icon all send their clicks to onClick.
     */
    private void initViews() {
        locationListLayout = (LinearLayout) findViewById(R.id.location_list_layout);
        mapLayout = (LinearLayout) findViewById(R.id.map_layout);
        searchBarLayout = (LinearLayout) findViewById(R.id.search_bar_layout);
        arrowDownButton = (ImageView) findViewById(R.id.arrowDown);
        arrowDownButton.setColorFilter(Color.WHITE);
        arrowDownButton.setOnClickListener(this);
        arrowUpButton = (ImageView) findViewById(R.id.arrowUp);
        arrowUpButton.setColorFilter(Color.WHITE);
        arrowUpButton.setOnClickListener(this);
        locationNameView = (TextView) findViewById(R.id.locationName);
        ImageView searchButton = (ImageView) findViewById(R.id.searchImgVw);
        searchButton.setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.location_list);
        locationAdapter = new LocationListAdapter(this, locations);
        locationAdapter.listener = this;
        list.setAdapter(locationAdapter);

        // The screen starts in the split state, with both panels visible and both arrows enabled.
        resetPanels();
    }


    /**
     * Shows the loading dialog while OrderConfig.selectLocation works. On an error it shows an
     * alert and stays on this screen; otherwise it opens MainActivity. The list of ids passed to
     * the callback is not used here.
     */
    void selectLocation(final LocationDetail location) {
        progressDialog.show();
        OrderConfig.selectLocation(location, new ResultCallback() {
            @Override
            public void onResult(ArrayList<String> orderIds, String errorMessage) {
                progressDialog.dismiss();
                if (errorMessage != null) {
                    AppUtils.createAlertDialog(context, "Error", errorMessage, "Ok").show();
                    return;
                }
                Intent intent = new Intent(context, MainActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Each panel gets half the screen height minus half the collapsed height, so together they
     * fill the space the bars leave free. Example: screen 1920 and collapsed 320 give each panel
     * 960 - 160 = 800, and 800 + 800 = 1600 = 1920 - 320. Integer division can drop a pixel when
     * the values are odd.
     */
    void resetPanels() {
        ViewGroup.LayoutParams layoutParams = mapLayout.getLayoutParams();
        layoutParams.height = getScreenHeight() / 2 - getCollapsedHeight() / 2;
        mapLayout.setLayoutParams(layoutParams);
        mapLayout.setVisibility(View.VISIBLE);

        layoutParams = locationListLayout.getLayoutParams();
        layoutParams.height = getScreenHeight() / 2 - getCollapsedHeight() / 2;
        locationListLayout.setLayoutParams(layoutParams);
        locationListLayout.setVisibility(View.VISIBLE);
        arrowUpButton.setEnabled(true);
        arrowDownButton.setEnabled(true);
    }

    // Height taken by the nav bar, the search bar and the status bar; computed once
    int getCollapsedHeight() {
        // If the sum itself comes out as 0, it is recomputed on every call.
        if (collapsedHeight == 0) {
            collapsedHeight = navbar.getLayoutParams().height + searchBarLayout.getLayoutParams().height + getStatusBarHeight();
        }
        return collapsedHeight;
    }

    /**
     * Called when the search is submitted with every field empty. It falls back to the device
     * location instead of an address.
     */
    void closeSearchDialog() {
        requestLocation();
        if (searchDialog.isShowing()) {
            searchDialog.dismiss();
        }
    }

    /**
     * Handles the up arrow. From the split state, the list takes all the free height and the map
     * is hidden, and the up arrow is disabled. If the map is already expanded (down arrow disabled
     * and list gone), the same press returns to the split state instead.
     */
    void collapseList() {
        if (!arrowDownButton.isEnabled() && locationListLayout.getVisibility() == View.GONE) {
            resetPanels();
            return;
        }
        ViewGroup.LayoutParams layoutParams = locationListLayout.getLayoutParams();
        // This is the full area the two half panels shared, for example 1920 - 320 = 1600.
        layoutParams.height = getScreenHeight() - getCollapsedHeight();
        locationListLayout.setLayoutParams(layoutParams);
        arrowUpButton.setEnabled(false);
        mapLayout.setVisibility(View.GONE);
    }

    /**
     * Handles the down arrow and mirrors collapseList. The map takes the full free height and the
     * list is hidden, unless the list is already expanded, in which case the split is restored.
     */
    void collapseMap() {
        if (!arrowUpButton.isEnabled() && mapLayout.getVisibility() == View.GONE) {
            resetPanels();
            return;
        }
        arrowDownButton.setEnabled(false);
        ViewGroup.LayoutParams layoutParams = mapLayout.getLayoutParams();
        layoutParams.height = getScreenHeight() - getCollapsedHeight();
        mapLayout.setLayoutParams(layoutParams);
        locationListLayout.setVisibility(View.GONE);
    }

    /**
     * The listener is set so that onSearch receives the fields submitted in the dialog.
     */
    void createSearchDialog() {
        DialogHelper dialogHelper = new DialogHelper();
        searchDialog = dialogHelper.showSearchDialog(this);
        dialogHelper.listener = this;
    }

    /**
     * Recomputes the nearby set from every configured location. Locations without coordinates are
     * skipped. The straight-line distance comes from Location.distanceTo in meters and is
     * converted with Constants.metersToMiles only for the comparison with Constants.maxDistance.
     * Meters are what is stored on each LocationDetail and later used for sorting. The shared
     * LocationDetail objects are changed in place.
     */
    public void loadNearbyLocations(LatLng sourcePos) {
        locations.clear();
        for (LocationDetail location : OrderConfig.getLocations()) {
            if (location.location == null) {
                continue;
            }
            Location targetLoc = new Location("");
            targetLoc.setLatitude(location.location.getLatitude());
            targetLoc.setLongitude(location.location.getLongitude());
            Location sourceLoc = new Location("");
            sourceLoc.setLatitude(sourcePos.latitude);
            sourceLoc.setLongitude(sourcePos.longitude);
            double distMeters = targetLoc.distanceTo(sourceLoc);
            double dist = Constants.metersToMiles * distMeters;
            // keep only locations within the configured distance
            if (dist < Constants.maxDistance) {
                location.distance = distMeters;
                locations.add(location);
            }
        }

        // The list is sorted before any redraw, so it always shows the nearest location first.
        sortLocations();
    }

    /**
     * The geocoding result arrives through a callback. A null result is turned into an
     * IOException, so one catch block both dismisses the loading dialog and shows the message as a
     * toast. On success, updateTitle dismisses the dialog. The outer catch handles exceptions
     * thrown while starting the call itself.
     */
    public void geocodeAddress(final String address) {
        try {
            AppUtils.geocodeAddress(this, address, new SimpleResultCallback<LatLng>() {
                @Override
                public void onSuccess(LatLng result) {
                    try {
                        if (result == null) {
                            throw new IOException("Could not found searched Address!");
                        }
                        loadNearbyLocations(result);
                        updateTitle(address);
                    } catch (IOException e) {
                        progressDialog.dismiss();
                        AppUtils.showCenteredToast(context, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    progressDialog.dismiss();
                    AppUtils.showCenteredToast(context, errorMessage);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            progressDialog.dismiss();
        }
    }

    /**
     * Sorts by stored distance in meters, ascending, and then redraws the markers and the list.
     */
    void sortLocations() {
        Collections.sort(this.locations, new Comparator<LocationDetail>() {
            @Override
            public int compare(LocationDetail lhs, LocationDetail rhs) {
                return Double.compare(lhs.distance, rhs.distance);
            }
        });

        refreshMarkers();
    }

    /**
     * Every way of choosing a location ends here, whether a list row or a marker's info window.
     * Confirmation is only asked when switching to a different location while the cart holds
     * items.
     */
    void onLocationPicked(final LocationDetail selectedLocation) {
        if (OrderConfig.getDefaultLocation() == null ||
                selectedLocation.getObjectId().equals(OrderConfig.getDefaultLocation().getObjectId()) ||
                CartManager.getInstance().getItemCount() <= 0) {
            // no current location, same location or empty cart
            selectLocation(selectedLocation);
        } else {
            confirmCartClear(selectedLocation);
        }
    }

    void refreshList() {
        locationAdapter.notifyDataSetChanged();
    }

    /**
     * Plural wording is used only when count is above 1, so 0 gives "0 location ". Example: 3
     * locations with prefix "Springfield, IL" give "3 locations near Springfield, IL". This method
     * also dismisses the loading dialog, which ends the searches that call it.
     */
    void updateTitle(String prefix) {
        int count = this.locations.size();
        String locationName = count > 1 ? "locations " : "location ";
        String title = prefix.isEmpty() ?
                count + " " + locationName :
                count + " " + locationName +  "near " + prefix;
        locationNameView.setText(title);
        progressDialog.dismiss();
    }

    @Override
    public void onLocationSelected(LocationDetail location) {
        onLocationPicked(location);
    }

    /**
     * Keeps the map, turns on the my-location layer only when fine location permission is granted,
     * and redraws markers for any list that was loaded before the map arrived.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        if (this.googleMap == null) {
            Log.d("SearchLocationActivity", "unable to create maps");
        } else {
            this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            this.googleMap.getUiSettings().setZoomControlsEnabled(true);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                this.googleMap.setMyLocationEnabled(true);
            }
            this.googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // The tag holds the marker id set in refreshMarkers. If no location matches
                    // it, the tap is ignored.
                    LocationDetail location = OrderConfig.getLocationById(marker.getTag().toString());
                    if (location != null) {
                        onLocationPicked(location);
                    }
                }
            });
            refreshMarkers();
        }
    }

    @Override
    public void onSearch(String houseNo, String city, String zipCode) {
        progressDialog.show();
        if (houseNo.isEmpty() && city.isEmpty() && zipCode.isEmpty()) {
            closeSearchDialog();
            return;
        }
        String query = "";
        if (!houseNo.isEmpty()) {
            query = houseNo + ", USA";
        } else if (!city.isEmpty() && !zipCode.isEmpty()) {
            query = city + "," + zipCode;
        }
        geocodeAddress(query);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.arrowUp:
                collapseList();
                break;
            case R.id.arrowDown:
                collapseMap();
                break;
            case R.id.searchImgVw:
                searchDialog.show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.drawer00base);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);
        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.activity_search_location);
        stub.inflate();
        setupDrawer((ListView) findViewById(R.id.left_drawer), "SearchLocation");
        setMode(ActionBarMode.None);
        setFooterVisible(false);

        initViews();
        createSearchDialog();

        progressDialog = LoadingDialog.show(context, "", false, false, null);
        SupportMapFragment map = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(this);

        String location = Constants.locationString;
        if (!location.isEmpty()) {
            searchDialog.dismiss();

            // The stored string is expected to hold latitude, longitude and two more fields,
            // separated by commas. For example, "40.7,-74.0,Springfield,IL" is titled
            // "Springfield, IL".
            String[] latLngStr = location.split(",");
            double latitude = Double.parseDouble(latLngStr[0]);
            double longitude = Double.parseDouble(latLngStr[1]);

            // If either coordinate is exactly 0, nothing is loaded.
            if (latitude != 0 && longitude != 0) {
                loadNearbyLocations(new LatLng(latitude, longitude));
                updateTitle(latLngStr[2] + ", " + latLngStr[3]);
            }
        } else {
            // With no stored point, the search dialog is opened and the list is preloaded around
            // the default location, if there is one.
            searchDialog.show();
            LocationDetail defaultLoc = OrderConfig.getDefaultLocation();
            if (defaultLoc != null) {
                loadNearbyLocations(new LatLng(defaultLoc.getLocation().getLatitude(), defaultLoc.getLocation().getLongitude()));
                updateTitle(defaultLoc.getCity() + ", " + defaultLoc.getState());
            }
        }
    }


    @Override
    public void onLocationChanged(Location location) {
        if (location == null) {
            requestLocation();
            return;
        }
        searchDialog.dismiss();
        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
        moveCamera(latLng);
        loadNearbyLocations(latLng);
        updateTitle("You");
        // Only the first fix is used. Removing the listener stops every provider registered in
        // requestLocation.
        locationManager.removeUpdates(this);
    }

    @Override
    public void onProviderDisabled(String provider) {
        System.out.println("Provider = "+provider);
    }

    @Override
    public void onProviderEnabled(String provider) {
        System.out.println("Provider = "+provider);
    }

    /**
     * Follows the permission prompt from requestLocation. Only the first permission in the request
     * is checked, and if it is granted both the GPS and network providers are registered. The
     * request code is not checked.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (ContextCompat.checkSelfPermission(this,permissions[0]) == PackageManager.PERMISSION_GRANTED) {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }

    @Override
    protected void onDestroy() {
        // A request still waiting for its first fix ends with the screen.
        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
        super.onDestroy();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        System.out.println("Provider = "+provider+"Status = "+status);
    }

    /**
     * The message shows the cart's total quantity. Ok clears the cart and then selects the
     * location; Cancel leaves both the cart and the current location as they are.
     */
    void confirmCartClear(final LocationDetail location) {
        androidx.appcompat.app.AlertDialog.Builder build = new androidx.appcompat.app.AlertDialog.Builder(SearchLocationActivity.this)
                .setTitle("Alert")
                .setMessage(CartManager.getInstance().getTotalQuantity() + " items from the cart will be cleared. Do you want to navigate away?")
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        CartManager.getInstance().clearItems();
                        selectLocation(location);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        build.show();
    }


    void refreshMarkers() {
        // When the map is not ready, only the dialog is closed and the list is not refreshed here.
        // onMapReady redraws them later.
        if(googleMap == null) {
            if(progressDialog != null) {
                progressDialog.dismiss();
            }
            return;
        }
        // Old markers are removed first so that each refresh draws only the current list.
        googleMap.clear();
        refreshList();
        if (!locations.isEmpty()) {
            ArrayList<CustomMarkerData> markers = AppUtils.toMarkerList(locations);
            for (int i = 0; i < markers.size(); i++) {

                // Each marker icon is the custom_marker layout tinted with the theme color,
                // numbered from 1, and rendered to a bitmap.
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View marker = inflater
                        .inflate(R.layout.custom_marker, null);
                TextView text = (TextView) marker.findViewById(R.id.marker_value);
                ImageView imageView = (ImageView) marker.findViewById(R.id.marker);
                imageView.setColorFilter(ThemeColors.primaryColor);
                text.setText((i + 1)+"");
                CustomMarkerData location = markers.get(i);
                MarkerOptions markerOptions = new MarkerOptions();
                markerOptions.position(location.getLatLng());
                markerOptions.title(location.getTitle());
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(AppUtils.captureViewBitmap(this, marker)));
                // The tag is what the info-window listener in onMapReady uses to find the location
                // again.
                this.googleMap.addMarker(markerOptions).setTag(location.getMarkerId());
            }
            CustomMarkerData firstMarker = markers.get(0);
            // The camera moves to the first marker in the list.
            moveCamera(firstMarker.getLatLng());
        }

        progressDialog.dismiss();
    }

    /**
     * The camera animates to a fixed zoom of 8.5, bearing 90 and tilt 30, whatever the previous
     * view was.
     */
    void moveCamera(LatLng position) {
        CameraPosition cPos = new CameraPosition.Builder()
                .target(position)
                .zoom(8.5f)
                .bearing(90)
                .tilt(30)
                .build();
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cPos));
    }

    /**
     * If neither fine nor coarse permission is held, fine location is requested with request code
     * 1 and onRequestPermissionsResult continues the flow. Otherwise the providers are registered
     * with a minimum time and distance of 0, so the first fix arrives as soon as possible. The
     * loading dialog is dismissed in both branches.
     */
    void requestLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            progressDialog.dismiss();
        } else {
            progressDialog.dismiss();
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Coarse location alone gets the network provider only.
            if(ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
        }
    }
}
