/*
 * Lists locations with name, formatted address and a 1-based number. A row tap is forwarded to the
 * public listener field as the chosen LocationDetail. Rows are recycled through a holder kept in
 * the view tag. Each bind installs a fresh click listener, so a reused view reports the location
 * at its new position.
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

import freshbytes.sliceeat.R;

import app.config.ThemeColors;

import java.util.ArrayList;

public class LocationListAdapter extends BaseAdapter {
    ArrayList<LocationDetail> locations;
    private LayoutInflater inflater;
    /**
     * Must be assigned before any row can be tapped, since the click handler calls it directly.
     */
    public LocationSelectListener listener = null;

    public LocationListAdapter(Context context, ArrayList<LocationDetail> locations) {
        this.locations = locations;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return locations.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the LocationDetail.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LocationHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.custom_location_list,
                    parent, false);
            holder = new LocationHolder();
            holder.row = (LinearLayout) convertView
                    .findViewById(R.id.row_view);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.locationIconImagevw);
            holder.name = (TextView) convertView
                    .findViewById(R.id.locationNameTxt);
            holder.description = (TextView) convertView
                    .findViewById(R.id.locationDescripTxt);
            holder.miles = (TextView) convertView
                    .findViewById(R.id.milesTxt);
            holder.count = (TextView) convertView
                    .findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (LocationHolder) convertView.getTag();
        }
        LocationDetail location = locations.get(position);
        holder.name.setText(location.getName());
        holder.description.setText(AppUtils.formatAddress(location));
        // Captures the final position; rebinding a recycled row replaces this listener with one
        // for the current position.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onLocationSelected(locations.get(position));
            }
        });
        holder.icon.setColorFilter(ThemeColors.primaryColor);
        holder.miles.setTextColor(ThemeColors.primaryColor);
        // Numbering starts at 1, so position 0 shows "1".
        holder.count.setText(String.valueOf(position + 1));
        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row's tag.
     */
    class LocationHolder{
        LinearLayout row;
        TextView name;
        TextView description;
        TextView miles;
        ImageView icon;
        TextView count;
    }
}
