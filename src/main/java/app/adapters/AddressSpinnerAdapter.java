/*
 * Feeds a spinner whose first row is a bold "Deliver to:" header and whose last is a bold "+ Add
 * New Delivery Address" row. Between them is one row per address in UserSession.savedAddresses.
 * The address whose text matches CartManager's selectedAddress shows its image; all other rows
 * hide it.
 */
package app.adapters;

import app.model.Address;
import app.order.CartManager;
import app.order.UserSession;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import freshbytes.sliceeat.R;

public class AddressSpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;

    public AddressSpinnerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One header row, the saved addresses, and the "add new" row
        return UserSession.savedAddresses.size() + 2;
    }

    @Override
    public Object getItem(int i) {
        // Every row returns null here, so callers must map positions themselves: 0 is the header
        // and size + 1 is the add row.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated on every call and the passed-in view is not reused.
        View layout = inflater.inflate(R.layout.custom_spinner_items, null);
        ImageView imageView = layout.findViewById(R.id.imageView);
        TextView textView = layout.findViewById(R.id.textView);
        if (position == 0) {
            textView.setText("Deliver to:");
            textView.setTypeface(null, Typeface.BOLD);
            imageView.setVisibility(View.GONE);
        } else if (position != UserSession.savedAddresses.size() + 1) {
            final Address address = UserSession.savedAddresses.get(position - 1);
            textView.setText(address.getAddressText(true));
            // Selection is matched by comparing formatted address text, so any address with the
            // same text as the selected one is marked.
            Boolean isContain=(CartManager.getInstance().selectedAddress!=null) && CartManager.getInstance().selectedAddress.getAddressText(true).equals(address.getAddressText(true));
            imageView.setVisibility(isContain? View.VISIBLE : View.GONE);
        } else {
            textView.setText("+ Add New Delivery Address");
            textView.setTypeface(null, Typeface.BOLD);
            imageView.setVisibility(View.GONE);
        }
        return layout;
    }
}
