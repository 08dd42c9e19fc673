/*
 * Shows the signed-in user's saved delivery addresses from UserSession.savedAddresses in a
 * RecyclerView. When no user is signed in, or the list is empty, it shows a single message row
 * instead. getItemCount and onBindViewHolder apply the same three-way check (no user, no
 * addresses, addresses), so the placeholder row matches the count of 1. The clear icon removes an
 * address through UserSession behind a loading dialog and then redraws. Tapping a real row opens
 * AddAddressActivity with that row's index.
 */
package app.adapters;

import app.model.Address;
import app.backend.AppUtils;
import app.callback.ResultCallback;
import app.dialogs.LoadingDialog;
import app.order.ParseUserAccount;
import app.order.UserSession;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.wl.usrapp.AddAddressActivity;
import com.wl.usrapp.MyAccountActivity;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

public class AddressListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    Context context;
    /**
     * Controls the clear icon on real address rows only; placeholder rows hide it regardless.
     */
    boolean showDeleteButton;

    public AddressListAdapter(Context context, boolean showDeleteButton) {
        this.context = context;
        this.showDeleteButton = showDeleteButton;
    }

    @Override
    public int getItemCount() {
        // With no user there is one row for the login prompt, and with zero addresses one row for
        // "No delivery address". Otherwise there is one row per address, so three saved addresses
        // give 3 rows.
        if (ParseUserAccount.getCurrentUser() == null) {
            return 1;
        }
        return ((ParseUserAccount.getCurrentUser() == null) || (UserSession.savedAddresses.isEmpty())) ? 1 : UserSession.savedAddresses.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        AddressViewHolder itemHolder = (AddressViewHolder) holder;
        if (ParseUserAccount.getCurrentUser() == null) {
            itemHolder.addressText.setText("Please login to see delivery address list");
            itemHolder.clearIcon.setVisibility(View.GONE);
        } else if (!UserSession.savedAddresses.isEmpty()) {
            // position can index savedAddresses directly because this branch has exactly one row
            // per address.
            final Address address = UserSession.savedAddresses.get(position);
            itemHolder.addressText.setText(address.getAddressText(true));
            itemHolder.clearIcon.setVisibility(showDeleteButton ? View.VISIBLE : View.GONE);
            itemHolder.clearIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The dialog stays up until the removal callback runs, and the callback
                    // dismisses it whether or not an error came back.
                    final LoadingDialog loadingDialog = LoadingDialog.show(context, "", false, false, null);
                    // The index removed is the position captured when this row was bound.
                    UserSession.removeAddress(position, new ResultCallback() {
                        @Override
                        public void onResult(ArrayList<String> res, String error) {
                            loadingDialog.dismiss();
                            if (error != null) {
                                AppUtils.createAlertDialog(context, "Error!", error, "Ok").show();
                            }
                            // The list is redrawn even after an error, so it shows whatever
                            // UserSession now holds. A hosting MyAccountActivity is also asked to
                            // update its login button.
                            notifyDataSetChanged();
                            if(context instanceof MyAccountActivity) {
                                ((MyAccountActivity)context).updateLoginButton();
                            }
                        }
                    });
                }
            });
        } else {
            itemHolder.addressText.setText("No delivery address");
            itemHolder.clearIcon.setVisibility(View.GONE);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delivery_address_item_screen, parent, false);
        return new AddressViewHolder(view);
    }
    class AddressViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView addressText;
        public ImageView clearIcon;

        public AddressViewHolder(View itemView) {
            super(itemView);
            this.addressText = (TextView) itemView.findViewById(R.id.adapter_text);
            this.clearIcon = (ImageView) itemView.findViewById(R.id.clear);
            // The whole row listens for taps; onClick below ignores taps on placeholder rows.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // This is the same guard as the bind branches, so the login-prompt and "No delivery
            // address" rows start nothing.
            if (ParseUserAccount.getCurrentUser() != null && !UserSession.savedAddresses.isEmpty()) {
                Intent intent = new Intent(context, AddAddressActivity.class);
                // getAdapterPosition is read at tap time and passed as "selectedIndex" to
                // AddAddressActivity.
                intent.putExtra("selectedIndex", getAdapterPosition());
                context.startActivity(intent);
            }
        }
    }
}
