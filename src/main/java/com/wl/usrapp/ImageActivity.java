/*
 * Shows a swipeable set of images whose paths come from the intent's "imageUrlArrayList" extra.
 * The screen has a back-arrow bar, no titles and a hidden footer. The layout is added to
 * base_container before the pager and circle indicator are looked up. The indicator is bound after
 * the adapter is set and the first page chosen.
 */
package com.wl.usrapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.adapters.ScaledImagePagerAdapter;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

public class ImageActivity extends BaseActionBarActivity {

    @Override
    protected void bindViews() {
        super.bindViews();
        menuButton.setImageResource(R.drawable.ic_arrow_back_black_24dp);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout baseLayout = (LinearLayout) findViewById(R.id.base_container);
        LayoutInflater inflater = getLayoutInflater();
        View imageLayout = inflater.inflate(R.layout.activity_image, null);
        baseLayout.addView(imageLayout);

        setFooterHidden(true);
        setTitles(null,null);
        setMode(ActionBarMode.None);

        // The launching intent must carry extras, because getExtras returns null when it has none.
        ArrayList<String> imageListPath = getIntent().getExtras().getStringArrayList("imageUrlArrayList");
        ViewPager viewPager = (ViewPager) findViewById(R.id.myfivepanelpager);
        CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
        viewPager.setAdapter(new ScaledImagePagerAdapter(this,imageListPath,null,""));
        viewPager.setCurrentItem(0);
        titleIndicator.setViewPager(viewPager);

    }

}
