/*
 * Lists the signed-in user's saved payment cards from UserSession and handles selecting and
 * deleting them. Row count and content depend on login state, selectMode, and whether the
 * context's class is MyAccountActivity. On that screen, rows lead to the card screen or show
 * delete icons. Elsewhere, a tap makes the card the session's payment option and a checkmark marks
 * the selected card. Deletion goes through BackendService; its callback is posted to the main
 * thread before it touches the dialog and the list.
 */
package app.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.backend.AppUtils;
import app.backend.BackendService;
import app.order.ParseUserAccount;
import app.order.UserSession;

import app.payment.PaymentCard;
import app.payment.PaymentMethod;

import com.wl.usrapp.LoginActivity;
import com.wl.usrapp.MyAccountActivity;

import app.dialogs.LoadingDialog;

import freshbytes.sliceeat.R;

import app.callback.ResultCallback;

import java.util.ArrayList;

public class PaymentCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Context context;
    boolean selectMode = false;
    /**
     * The delete callback goes through this main-looper handler, so the dialog and adapter updates
     * run on the UI thread whatever thread the callback arrives on.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public PaymentCardAdapter(Context context, boolean selectMode) {
        this.context = context;
        this.selectMode = selectMode;
    }

    /**
     * Compares the context's exact class name, so a wrapped context or a subclass of
     * MyAccountActivity does not count.
     */
    private boolean isMyAccountScreen() {
        return context.getClass().getName().equals(MyAccountActivity.class.getName()) ? true : false;
    }

    /**
     * In select mode, card rows show the delete icon instead of the arrow or checkmark.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        ParseUserAccount user = ParseUserAccount.getCurrentUser();
        // One placeholder row when logged out, or on MyAccountActivity with no cards; elsewhere an
        // empty card list yields no rows. For example, a logged-in user with no cards sees 1 row
        // on MyAccountActivity and 0 on other screens.
        if (user == null || (isMyAccountScreen() && UserSession.getPaymentOptions().isEmpty()))
            return 1;
        else
            return UserSession.getPaymentOptions().size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PaymentCardHolder holder = (PaymentCardHolder) viewHolder;
        ParseUserAccount user = ParseUserAccount.getCurrentUser();
        // The click listener is cleared because holders are reused and may carry one from an
        // earlier bind.
        if (user == null) {
            holder.clearIcon.setVisibility(View.GONE);
            holder.text.setText("Please login to see payment cards");
            holder.text.setOnClickListener(null);
        } else if (UserSession.getPaymentOptions().isEmpty()) {
            holder.text.setText("No saved cards");
            holder.clearIcon.setVisibility(View.GONE);
            holder.nextIcon.setVisibility(View.VISIBLE);
            holder.text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MyAccountActivity) context).openPaymentCards();
                }
            });
        } else {
            // Positions index UserSession.getPaymentOptions() directly, so that list must not change without a
            // notify.
            PaymentCard card = UserSession.getPaymentOptions().get(position);
            holder.text.setText(card.getLabel());
            if (isMyAccountScreen()) {
                // On MyAccountActivity, select mode swaps the arrow for the delete icon; otherwise
                // tapping the text opens the card screen.
                if (selectMode) {
                    holder.clearIcon.setVisibility(View.VISIBLE);
                    holder.nextIcon.setVisibility(View.GONE);
                } else {
                    holder.clearIcon.setVisibility(View.GONE);
                    holder.text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((MyAccountActivity) context).openPaymentCards();
                        }
                    });
                    holder.nextIcon.setVisibility(View.VISIBLE);
                }
            } else {
                if (selectMode) {
                    holder.clearIcon.setVisibility(View.VISIBLE);
                    holder.nextIcon.setVisibility(View.GONE);
                } else {
                    holder.clearIcon.setVisibility(View.GONE);
                    // Replaces the arrow drawable with a checkmark and shows it only on the card
                    // flagged as selected.
                    holder.nextIcon.setImageResource(R.drawable.ic_done_black_24dp);
                    holder.nextIcon.setVisibility(card.isSelected() ? View.VISIBLE : View.GONE);
                }
                holder.text.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sets the payment type to Card before selecting the card, then rebinds
                        // all rows so the checkmark moves to the new choice.
                        UserSession.getPaymentMethod().setType(PaymentMethod.
                                PaymentMethodType.Card);
                        UserSession.selectPaymentOption(card);
                        notifyDataSetChanged();
                    }
                });
            }
            holder.clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shown first; every path below dismisses it, either right away or in the
                    // posted callback.
                    final LoadingDialog dialog = LoadingDialog.show(context, "",
                            false, false, null);
                    // Without a current user or session token, no delete is attempted and the
                    // login screen opens instead.
                    if (ParseUserAccount.getCurrentUser() == null || ParseUserAccount.getCurrentUser().getSessionToken() == null) {
                        dialog.dismiss();
                        Intent login = new Intent(context, LoginActivity.class);
                        context.startActivity(login);
                        return;
                    }
                    ResultCallback callback = new ResultCallback() {
                        @Override
                        public void onResult(ArrayList<String> results, String errMsg) {
                            handler.post(new Runnable() {
                                public void run() {
                                    dialog.dismiss();
                                    if (errMsg != null) {
                                        AppUtils.createAlertDialog(context,
                                                "Error!", errMsg, "Ok").show();
                                    }
                                    // Rebinds whether or not an error occurred; rows read
                                    // UserSession, so they show whatever the session holds after
                                    // the call.
                                    notifyDataSetChanged();
                                    if (context instanceof MyAccountActivity) {
                                        ((MyAccountActivity) context).updateLoginButton();
                                    }
                                }
                            });
                        }
                    };
                    // The card's token identifies it to the backend.
                    BackendService.deleteCard(card.getToken(), callback);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // There is a single view type, and it uses the same row layout as delivery addresses.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.delivery_address_item_screen, parent, false);
        return new PaymentCardHolder(v);
    }

    /**
     * Caches the row's text, the arrow or checkmark icon, and the delete icon.
     */
    public class PaymentCardHolder extends RecyclerView.ViewHolder {
        public TextView text;
        public ImageView nextIcon;
        public ImageView clearIcon;

        public PaymentCardHolder(View view) {
            super(view);
            text = view.findViewById(R.id.adapter_text);
            nextIcon = view.findViewById(R.id.addressNext);
            clearIcon = view.findViewById(R.id.clear);
        }
    }
}
