/*
 * Turns a list of drawer items into list rows. getCount and getItem read the list directly, and
 * getView inflates drawer_list_item only when there is no recycled row, then sets each row's icon,
 * tint and title on every call.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.config.ThemeColors;
import app.order.DrawerMenuItem;
import freshbytes.sliceeat.R;

/**
 * Rows of the navigation drawer: an icon and a title each.
 */
public class DrawerMenuAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<DrawerMenuItem> items;

    public DrawerMenuAdapter(Context context, ArrayList<DrawerMenuItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every row comes from the same layout, so a recycled view is reused as is and only its
        // contents change.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.drawer_list_item, parent, false);
        ImageView icon = (ImageView) row.findViewById(R.id.drawerItemIcon);
        icon.setImageResource(items.get(position).getIcon());
        // The tint is read from ThemeColors on each bind, so rows bound after the business colours
        // are set take the business colour.
        icon.setColorFilter(ThemeColors.primaryColor);
        ((TextView) row.findViewById(R.id.drawerItemTitle)).setText(items.get(position).getTitle());
        return row;
    }
}
