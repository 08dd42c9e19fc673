/*
 * Shows the names of a cart item's selected options in a RecyclerView, one text row each. Every
 * row uses this adapter as its click listener. With a context, a tap opens ItemDetailActivity for
 * the item in cart mode, passing its id and the cart position given at construction. With a null
 * context, a tap shows all option names in an alert instead.
 */
package app.adapters;

import app.backend.AppUtils;
import app.interfaces.Selectable;
import app.order.CartItem;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.wl.usrapp.ItemDetailActivity;

import freshbytes.sliceeat.R;

import java.util.List;

public class OptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * This is the cart row of the item, sent in the intent; it is separate from the row position
     * passed to onBindViewHolder.
     */
    int position;
    Context context;
    List<Selectable> options;
    private CartItem item;

    public OptionListAdapter(Context context, CartItem item, final int position) {
        // The selected options are read once at construction and are not re-read on later binds.
        this.options = item.getItemOptions().getSelectedOptions();
        this.position = position;
        this.context = context;
        this.item = item;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        Selectable option = options.get(position);
        SelectedOptionViewHolder itemHolder = (SelectedOptionViewHolder) holder;

        itemHolder.optionText.setText(option.getName());
    }

    @Override
    public void onClick(View v) {
        if (this.context != null) {
            Intent intent = new Intent(context, ItemDetailActivity.class);
            intent.putExtra("item_id", item.getMenuItem().getItemId());
            intent.putExtra("comingFrom", "cart");
            // This sends the stored cart position, not the option row that was tapped.
            intent.putExtra("position", position);
            context.startActivity(intent);
        } else {
            String itemDetail = "";
            for (Selectable option : options) {
                // Each name is followed by a newline, so options "Cheese" and "Olives" give
                // "Cheese\nOlives\n".
                itemDetail = itemDetail + option.getName() + "\n";
            }
            // The tapped view's context is used because this branch runs only when the stored
            // context is null.
            AppUtils.createAlertDialog(v.getContext(), "Selected item option details", itemDetail, "Ok").show();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_item_option_view, parent, false);
        view.setOnClickListener(this);

        // The holder's second argument is true only when no context was supplied.
        if (context == null) {
            return new SelectedOptionViewHolder(view, true);
        }
        return new SelectedOptionViewHolder(view, false);
    }
}
