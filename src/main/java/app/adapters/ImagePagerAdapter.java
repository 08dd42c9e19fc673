/*
 * Supplies ViewPager pages that each show one image fetched from a URL in the adapter's list.
 * instantiateItem inflates a page, starts an ImageDownloadTask and adds the page to the pager; the
 * task calls downloadBitmap in the background and sets the result on the page's ImageView on the
 * UI thread. destroyItem removes the page again. Tapping any page opens ImageActivity with the
 * whole URL list. Each inflated page view is also the key object that isViewFromObject matches by
 * identity.
 */
package app.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.wl.usrapp.ImageActivity;
import com.wl.usrapp.MainActivity;

import freshbytes.sliceeat.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    Activity activity;
    /**
     * Its size is the page count, and each page reads only the entry at its own position.
     */
    ArrayList<String> imageUrls;

    public ImagePagerAdapter(Activity activity, ArrayList<String> imageUrls) {
        this.imageUrls = imageUrls;
        this.activity = activity;
    }


    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public int getCount() {
        return imageUrls.size();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public Object instantiateItem(View container, int position) {
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because the page is attached by the addView call below.
        View imageLayout = inflater.inflate(R.layout.activity_pagerview, null);
        ImageView mImageView = imageLayout.findViewById(R.id.imgVwpager);
        //If home screen then add placeholder image.
        if (activity.getLocalClassName().equals(MainActivity.class.getName())) {
            mImageView.setImageResource(R.drawable.placeholder_home);
        }
        // One task per instantiated page, so returning to a page that was destroyed downloads its
        // image again.
        new ImageDownloadTask(mImageView, imageUrls.get(position)).execute();
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageUrls != null && !imageUrls.isEmpty()) {
                    Intent intent = new Intent(activity,
                            ImageActivity.class);
                    // The extra carries the entire URL list, not just the tapped position.
                    intent.putExtra("imageUrlArrayList", imageUrls);
                    activity.startActivity(intent);
                }
            }
        });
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

    /**
     * Ignores its execute parameters; the URL comes from the constructor.
     */
    public class ImageDownloadTask extends AsyncTask<String, String, Bitmap> {
        ImageView image;
        String url;

        public ImageDownloadTask(ImageView mImageView, String url) {
            this.image = mImageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return downloadBitmap(url);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result from a failed or undecodable download is passed straight through,
            // which clears the image, including any placeholder.
            image.setImageBitmap(result);
        }

    }

    /**
     * Decodes the HTTP response stream into a Bitmap and disconnects in finally whether or not
     * decoding succeeded. Any IOException, including a malformed URL, yields null.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            URL imageUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imageUrl
                    .openConnection();
            conn.setDoInput(true);
            conn.connect();
            try (InputStream is = conn.getInputStream()) {
                return BitmapFactory.decodeStream(is);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }
}
