/*
 * Shows the My Account sections named in a list of strings, choosing each row's layout and content
 * by matching its position against the index of Constants section names. Address and card sections
 * get a nested RecyclerView backed by AddressListAdapter or PaymentCardAdapter, which receive the
 * selectable flag. Other sections show a text description, plus a toggle for notifications.
 * setItems swaps the list and flag and triggers a full rebind.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.backend.AppUtils;
import app.backend.SessionStore;
import app.order.ParseUserAccount;

import freshbytes.sliceeat.R;

import app.config.Constants;
import notifications.NotificationSettings;

import java.util.List;

public class MyAccountAdapter extends BaseAdapter {
    LayoutInflater inflater;
    Context context;
    /**
     * Edit-mode flag passed to the nested address and card adapters; it changes only through
     * setItems.
     */
    private boolean selectable;
    private List<String> items;

    public MyAccountAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The SessionStore instance is not kept; only the effect of constructing it remains.
        new SessionStore(context);
    }

    public void setItems(boolean selectable, List<String> items) {
        this.items = null;
        this.items = items;
        this.selectable = selectable;
        // Makes getView run again for every row, so the nested adapters are rebuilt with the new
        // flag.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and a fresh layout is inflated on every call, so each row gets
        // the layout its section needs.
        AccountHolder holder = new AccountHolder();
        // indexOf returns the first match or -1, so a section absent from items never matches a
        // real position. For example, with items [ACCOUNT_INFO, NOTIFICATIONS], DELIVERY_ADDRESSES
        // has index -1 and no row uses the delivery layout.
        if ((position == items.indexOf(Constants.DELIVERY_ADDRESSES)) || (position == items.indexOf(Constants.PAYMENT_CARDS))) {
            convertView = inflater.inflate(R.layout.my_account_list_view_delivery_item,
                    parent, false);
            holder.addressList = convertView.findViewById(R.id.address_list_view);
        } else {
            convertView = inflater.inflate(R.layout.my_account_list_view_item,
                    parent, false);
            holder.description = convertView.findViewById(R.id.desc);
            holder.toggle = convertView.findViewById(R.id.notificationToggle);
        }
        holder.title = convertView.findViewById(R.id.title);
        String item = items.get(position);
        holder.title.setText(item);
        // description and toggle are looked up only in the plain layout, so the branches using
        // them rely on these sections never also being an address or card section.
        if (position == items.indexOf(Constants.ACCOUNT_INFO)) {
            ParseUserAccount user = ParseUserAccount.getCurrentUser();
            String description;
            if (user == null) {
                description = "Please login to see details";
            } else {
                // Three lines: name, email, and phone formatted by AppUtils.formatUsPhone.
                description = user.getName() + "\n" + user.getEmail() + "\n" +
                        AppUtils.formatUsPhone(user.getPhoneNumber());
            }
            holder.description.setText(description);
        } else if ((position == items.indexOf(Constants.DELIVERY_ADDRESSES))) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            holder.addressList.setLayoutManager(linearLayoutManager);
            // A new nested adapter and divider are created on each bind. The view was just
            // inflated, so the decorations do not pile up.
            AddressListAdapter adapter = new AddressListAdapter(context, selectable);
            holder.addressList.setAdapter(adapter);
            DividerItemDecoration decoration = new DividerItemDecoration(holder.addressList.getContext(),
                    linearLayoutManager.getOrientation());
            holder.addressList.addItemDecoration(decoration);
        } else if ((position == items.indexOf(Constants.PAYMENT_CARDS))) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            holder.addressList.setLayoutManager(linearLayoutManager);
            PaymentCardAdapter adapter = new PaymentCardAdapter(context, selectable);
            holder.addressList.setAdapter(adapter);
            DividerItemDecoration decoration = new DividerItemDecoration(holder.addressList.getContext(),
                    linearLayoutManager.getOrientation());
            holder.addressList.addItemDecoration(decoration);
        } else if (position == items.indexOf(Constants.NOTIFICATIONS)) {
            holder.description.setText("Push Notification");
            holder.toggle.setVisibility(View.VISIBLE);
            // Set before the listener is attached, so restoring the saved state does not itself
            // fire a toggle.
            holder.toggle.setChecked(NotificationSettings.isEnabled(context));
            holder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // Flips the stored setting instead of writing isChecked, so switch and setting
                    // stay in step only if each user change fires exactly once.
                    NotificationSettings.toggle(context);
                }
            });
        } else if (position == items.indexOf(Constants.PRIVACY_POLICY)) {
            holder.description.setText("View Privacy Policy");
        } else if (position == items.indexOf(Constants.TERMS_OF_SERVICE)) {
            // The Terms of Service row hides its title and shows only the description.
            holder.title.setVisibility(View.GONE);
            holder.description.setText("View Terms of Service");
        }
        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private class AccountHolder {
        TextView title;
        TextView description;
        ToggleButton toggle;
        RecyclerView addressList;
    }
}
