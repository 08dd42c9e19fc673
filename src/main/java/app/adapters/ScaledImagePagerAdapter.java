/*
 * Pages are created in instantiateItem and removed in destroyItem, and each inflated page view is
 * its own key object for isViewFromObject. A null URL leaves its page blank, and a null item
 * leaves all pages without a tap handler. When Glide delivers a bitmap, the callback looks up the
 * scale view again in the captured page layout and sets it as the image source.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.order.ItemDetail;

import com.bumptech.glide.request.animation.GlideAnimation;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.wl.usrapp.ImageActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

/**
 * Zoomable image pages. Bitmaps load through Glide into a SubsamplingScaleImageView. A tap
 * opens ImageActivity by item id and map key rather than by URL.
 */
public class ScaledImagePagerAdapter extends PagerAdapter {

    Activity activity;
    ArrayList<String> imageUrls;
    ItemDetail item;
    /**
     * Used only as an extra for ImageActivity, together with the item id.
     */
    String mapKey;

    public ScaledImagePagerAdapter(Activity activity, ArrayList<String> imageUrls,
                                   ItemDetail item, String mapKey) {
        this.imageUrls = imageUrls;
        this.activity = activity;
        this.mapKey = mapKey;
        this.item = item;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @SuppressLint("NewApi")
    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View imageLayout = inflater.inflate(R.layout.atcivity_pagerview, null);
        SubsamplingScaleImageView mImageView =
                imageLayout.findViewById(R.id.imgVwpager);
        // Removes any background so nothing draws behind the scaled image.
        mImageView.setBackground(null);
        if (item != null) {
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, ImageActivity.class);
                    intent.putExtra("item_id", item.getItemId());
                    intent.putExtra("mapKey", mapKey);
                    // Passed as an empty string, so ImageActivity receives no URL on this path.
                    intent.putExtra("imageurl", "");
                    activity.startActivity(intent);
                }
            });
        }
        // Entries may be null; such a page stays empty instead of handing Glide a null model.
        if (imageUrls.get(position) != null) {
            Glide.with(activity)
                    .load(imageUrls.get(position))
                    .asBitmap()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                            final ImageSource imageSource = ImageSource.bitmap(resource);
                           ((SubsamplingScaleImageView) imageLayout.findViewById(R.id.imgVwpager)).
                                    setImage(imageSource);
                        }
                    });
        }
        ((ViewPager) container).addView(imageLayout, 0);
        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the pager keeps no adapter state across a save and restore.
        return null;
    }
}
