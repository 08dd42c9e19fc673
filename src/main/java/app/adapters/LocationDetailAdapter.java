/*
 * Builds a fixed four-row list about OrderConfig's default location: address, phone, website, and
 * an hours row. getView reuses rows through a holder stored in the view tag and hides the hours
 * panel on every bind. Only row 3 shows that panel and calls fillHours to fill the seven day rows.
 * Both methods read OrderConfig.getDefaultLocation() on each call, so the rows reflect whichever
 * location is current at bind time.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.backend.AppUtils;
import app.order.LocationDetail;
import app.order.OrderConfig;

import freshbytes.sliceeat.R;

import app.config.Constants;
import app.config.ThemeColors;

import java.util.HashMap;

public class LocationDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater = null;

    public LocationDetailAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //region Fill Opening Hours
    //***************Filling opening hours data*********************
    public void fillHours(View v) {
        ((ImageView) v.findViewById(R.id.img_collapse)).setColorFilter(ThemeColors.primaryColor);
        // Both arrays are indexed by position in Constants.DAYS_OF_WEEK, Sunday first. That array
        // must therefore have at most seven entries, in the same order as these views.
        TextView[] tvHoursDays = new TextView[] {
                (TextView) v.findViewById(R.id.sundayTxtVw),
                (TextView) v.findViewById(R.id.mondayTxtVw),
                (TextView) v.findViewById(R.id.tuesdayTxtVw),
                (TextView) v.findViewById(R.id.wednesdayTxtVw),
                (TextView) v.findViewById(R.id.thursdayTxtVw),
                (TextView) v.findViewById(R.id.fridayTxtVw),
                (TextView) v.findViewById(R.id.saturadayTxtVw)
        };
        TextView[] tvHoursDaysTime = new TextView[] {
                (TextView) v.findViewById(R.id.sundayTimeTxtVw),
                (TextView) v.findViewById(R.id.mondayTimeTxtVw),
                (TextView) v.findViewById(R.id.tuesdayTimeTxtVw),
                (TextView) v.findViewById(R.id.wednesdayTimeTxtVw),
                (TextView) v.findViewById(R.id.thursdayTimeTxtVw),
                (TextView) v.findViewById(R.id.fridayTimeTxtVw),
                (TextView) v.findViewById(R.id.saturadayTimeTxtVw)
        };
        String[] daysOfWeek = Constants.DAYS_OF_WEEK;
        LocationDetail location = OrderConfig.getDefaultLocation();
        // Day names are the map keys; a day with no entry gets null text, which displays as empty.
        HashMap<String, String> openHours = location.getOpenHours();
        for (int i = 0; i < daysOfWeek.length; i++) {
            tvHoursDays[i].setText(daysOfWeek[i]);
            tvHoursDaysTime[i].setText(openHours.get(daysOfWeek[i]));
            // Highlights only today's row, and only while the location is open. For example, if
            // getTodayIndex() returns 2 and the location is open, the Tuesday label and time turn
            // the primary color. This means getTodayIndex must count from Sunday as 0.
            if ((i == AppUtils.getTodayIndex()) && location.isOpenNow()) {
                tvHoursDays[i].setTextColor(ThemeColors.primaryColor);
                tvHoursDaysTime[i].setTextColor(ThemeColors.primaryColor);
            }
        }
    }
    //endregion

    @Override
    public int getCount() {
        // Always four rows, matching the four switch cases in getView.
        return 4;
    }

    @Override
    public Object getItem(int position) {
        // Rows are derived from the location rather than stored items, so there is no item object.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LocationDetailHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.location_detail_cell, parent,
                    false);
            holder = new LocationDetailHolder();
            holder.icon = convertView.findViewById(R.id.locationDetailIcon);
            holder.label = convertView.findViewById(R.id.locationDetailLabel);
            holder.hoursLayout = convertView.findViewById(R.id.opnHourLayout);
            convertView.setTag(holder);
        } else {
            holder = (LocationDetailHolder) convertView.getTag();
        }
        // Reset on every bind because a recycled view may come from the hours row; without it, the
        // hours panel would appear under the address, phone or web rows.
        holder.hoursLayout.setVisibility(View.GONE);
        LocationDetail location = OrderConfig.getDefaultLocation();
        switch (position) {
            case 0:
                holder.icon.setImageResource(R.drawable.ic_place);
                holder.label.setText(AppUtils.formatAddress(location));
                break;
            case 1:
                holder.icon.setImageResource(R.drawable.ic_phone);
                holder.label.setText(AppUtils.formatUsPhone(location.getPhoneNumber()));
                break;
            case 2:
                holder.icon.setImageResource(R.drawable.ic_web);
                holder.label.setText(location.getUrl());
                break;
            case 3:
                holder.icon.setImageResource(R.drawable.ic_hours);
                holder.label.setText("Hours");
                holder.hoursLayout.setVisibility(View.VISIBLE);
                // fillHours looks up the day views inside this row, so they must be part of
                // location_detail_cell.
                fillHours(convertView);
                break;
        }
        // Applied after the switch so the icon of every case gets the tint.
        holder.icon.setColorFilter(ThemeColors.primaryColor);
        return convertView;
    }

    /**
     * Caches the child views so findViewById runs only when a row is first inflated.
     */
    private class LocationDetailHolder {
        ImageView icon;
        TextView label;
        LinearLayout hoursLayout;
    }
}
