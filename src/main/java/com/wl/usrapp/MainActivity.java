/*
 * Shows the home screen for the default ordering location: a header with logo, images,
 * description, address, open/closed badge and an optional announcement, plus a hidden detail
 * panel. Taps on the logo, address and map-icon rows toggle that panel. The panel's list rows open
 * the map, place a call, open the website or close the panel. onCreate inflates the drawer base
 * layout and the activity_main stub before initViews looks up views, so those lookups depend on
 * that order. The menu button shows a loading dialog and launches the menu screen after a delay on
 * the shared handler, which onDestroy clears.
 */
package com.wl.usrapp;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ImagePagerAdapter;
import app.adapters.LocationDetailAdapter;
import app.backend.AppUtils;
import app.order.OrderConfig;

import app.model.MediaCollection;

import com.bumptech.glide.Glide;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

import app.config.ThemeColors;

public class MainActivity extends BaseActionBarActivity {

    /**
     * Built once when the activity is constructed, from the default location's phone number at
     * that moment. Both callPhone and the permission result start this same intent.
     */
    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + OrderConfig.getDefaultLocation().getPhoneNumber()));
    /**
     * Created with no explicit looper, so it binds to the looper of the thread constructing the
     * activity. It carries only the delayed menu launch.
     */
    Handler handler = new Handler();
    ImageView expandImage;
    /**
     * The back view is kept as a field because toggleLocationDetail reads and flips its visibility
     * long after initViews returns.
     */
    LinearLayout locationIconMapLayout, locationDetailBackview;

    private void initViews() {

        expandImage = (ImageView) findViewById(R.id.img_expand);

        expandImage.setColorFilter(ThemeColors.primaryColor);

        RelativeLayout logoLayout = (RelativeLayout) findViewById(R.id.logo_layout);
        logoLayout.setOnClickListener(this);
        LinearLayout locationAddressLayout = (LinearLayout) findViewById(R.id.location_address_layout);

        locationAddressLayout.setOnClickListener(this);

        locationDetailBackview = (LinearLayout) findViewById(R.id.location_detail_backview);
        // Tapping the detail back view itself also toggles, which closes the panel while it is
        // showing.
        locationDetailBackview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleLocationDetail();
            }
        });
        locationIconMapLayout = (LinearLayout) findViewById(R.id.locationIconMapLinLayout);
        locationIconMapLayout.setOnClickListener(this);

        Button menuBtn = (Button) findViewById(R.id.menuBtn);
        menuBtn.setOnClickListener(this);

        ListView locationDetailList = (ListView) findViewById(R.id.locationDetailList);
        locationDetailList.setAdapter(new LocationDetailAdapter(context));


        // Rows are handled by position, so LocationDetailAdapter's row order must stay map, call,
        // website, close. Any other position does nothing.
        locationDetailList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        openMap();
                        break;
                    case 1:
                        callPhone();
                        break;
                    case 2:
                        openWebsite();
                        break;
                    case 3:
                        toggleLocationDetail();
                        break;
                    default:
                        break;
                }
            }
        });

        ImageView mapIconSingleLocation = (ImageView) findViewById(R.id.mapIconSingleLocation);
        mapIconSingleLocation.setColorFilter(ThemeColors.primaryColor);
        View divider = findViewById(R.id.dividerview);
        divider.setBackgroundColor(ThemeColors.primaryColor);
        menuBtn.setBackgroundColor(ThemeColors.primaryColor);
        // The image pager gets an adapter only when the location has media with at least one URL;
        // otherwise it is left without one.
        MediaCollection mc = OrderConfig.getDefaultLocation().mediaArray;
        if (mc != null) {
            ArrayList<String> imgUrlList = mc.getUrls();
            if (!imgUrlList.isEmpty()) {
                ViewPager imagePager = (ViewPager) findViewById(R.id.viewPagerSingleView);
                imagePager.setAdapter(new ImagePagerAdapter(this, imgUrlList));
            }
        }
        if (OrderConfig.getLogoUrl() != null) {
            ImageView logoImage = (ImageView) findViewById(R.id.logoSinViewImageVw);
            // Glide shows the placeholder logo until the remote logo has loaded into the view.
            Glide.with(context).load(OrderConfig.getLogoUrl()).placeholder(R.mipmap.placeholder_logo).into(logoImage);
        }
        // Description text is written only when set; otherwise the layout's own text stays.
        if (OrderConfig.getDefaultLocation().getDesc() != null) {
            TextView descSingle = (TextView) findViewById(R.id.descSingleViewTxtVw);
            descSingle.setText(OrderConfig.getDefaultLocation().getDesc());
        }
        // The address is written only when getAddLine1 is non-null. Otherwise the
        // layout's text stays.
        if (OrderConfig.getDefaultLocation().getAddLine1() != null) {
            TextView adrsText = (TextView) findViewById(R.id.address_txt);
            adrsText.setText(AppUtils.formatAddress(OrderConfig.getDefaultLocation()));
        }

        LinearLayout message_layout = (LinearLayout) findViewById(R.id.message_layout);
        TextView msg_title = (TextView) findViewById(R.id.msg_title);
        TextView msg_desc = (TextView) findViewById(R.id.msg_desc);
        TextView msg_btn = (TextView) findViewById(R.id.msg_btn);

        // An announcement shows in the message row, which opens the messages screen.
        String announcement = OrderConfig.getDefaultLocation().getAnnouncement();
        if (announcement != null && !announcement.isEmpty()) {
            msg_desc.setText(announcement);
            message_layout.setVisibility(View.VISIBLE);
            message_layout.setOnClickListener(this);
        }

        // The badge reflects isOpenNow at this moment, and nothing in this class calls it again
        // afterwards.
        updateOpenStatus();

    }

    public void openWebsite() {
        String website = OrderConfig.getDefaultLocation().getUrl();
        if (!website.startsWith("http://") && !website.startsWith("https://")) {
            website = "http://" + website;
        }
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(website));
        startActivity(browserIntent);
    }

    public void updateOpenStatus() {
        TextView openCirclTxtVw = (TextView) findViewById(R.id.openClosCircleColorTxtview);
        TextView openSingle = (TextView) findViewById(R.id.openSingleViewTxtVw);

        boolean isOpen = OrderConfig.getDefaultLocation().isOpenNow();

        // Text and circle colour both come from the single isOpen read, so they cannot disagree.
        openSingle.setText(isOpen ? "Open" : "Closed");

        openCirclTxtVw.setBackgroundResource(isOpen ? R.drawable.circular_textview_bg_green : R.drawable.circular_textview_bg_red);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.menuBtn:


                // The dialog stays up for a fixed 3000 ms before the menu screen starts. The
                // posted runnable is removed in onDestroy, so it does not run if the activity is
                // destroyed within that time.
                final LoadingDialog dialog = LoadingDialog.show(context, "", false, false, null);

                // The runnable dismisses the dialog first, then starts whatever intent
                // ThemeColors.getMenuIntent returns for this context.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        startActivity(ThemeColors.getMenuIntent(context));
                    }
                }, 3000);

                break;
            // Logo, address and map-icon taps share toggleLocationDetail with the back view and
            // the close row.
            case R.id.logo_layout:
                toggleLocationDetail();
                break;
            case R.id.location_address_layout:
                toggleLocationDetail();
                break;
            case R.id.locationIconMapLinLayout:
                toggleLocationDetail();

                break;
            // Reachable only when initViews found a non-empty announcement and attached this
            // listener to the row.
            case R.id.message_layout:
                Intent intent = new Intent(context, NotificationMessages.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base layout supplies the toolbar, the includeBase stub and the left drawer.
        // activity_main is then inflated into the stub, and only after that can initViews find its
        // views.
        setContentView(R.layout.drawer00base);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0, 0);
        setSupportActionBar(toolbar);

        ViewStub stub = (ViewStub) findViewById(R.id.includeBase);
        stub.setLayoutResource(R.layout.activity_main);
        stub.inflate();

        ListView drawerList = (ListView) findViewById(R.id.left_drawer);
        setupDrawer(drawerList, "MainActivity");

        initViews();


    }

    @Override
    protected void onDestroy() {
        // Passing null clears every pending callback and message on this handler, not only the
        // menu launch.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 matches the one callPhone sends. The call starts only if the first
            // result is a grant, and an empty results array, as on a cancelled request, does
            // nothing.
            case 1: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(callIntent);
                }
                return;
            }
        }
    }

    public void callPhone() {
        // Without CALL_PHONE, the call is deferred to onRequestPermissionsResult; with it,
        // ACTION_CALL dials straight away.
        if (androidx.core.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {
            androidx.core.app.ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CALL_PHONE},
                    1);
        } else {
            startActivity(callIntent);
        }
    }


    public void toggleLocationDetail() {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE. VISIBLE becomes
        // GONE, so the hidden panel takes no space.
        locationDetailBackview.setVisibility(locationDetailBackview.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    public void openMap() {
        String label = OrderConfig.getDefaultLocation().name;
        // The query puts latitude and longitude after loc: and appends the location name in
        // parentheses as a label. For example, lat 40.5, lng -3.2 and name Central give
        // q=loc:40.5,-3.2 (Central).
        String uriBegin = "http://maps.google.com/maps?q=loc:" + OrderConfig.getDefaultLocation().location.getLatitude() + "," + OrderConfig.getDefaultLocation().location.getLongitude();
        String query = uriBegin + " (" + label + ")";

        Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(query));
        startActivity(myIntent);
    }
}
