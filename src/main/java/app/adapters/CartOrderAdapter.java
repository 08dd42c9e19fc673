/*
 * Lists the cart's items from CartManager in a ListView, reusing row views through a tag-held
 * holder. Each row shows a Glide-loaded image (hidden when there is no URL or loading fails),
 * quantity, name, formatted total price and chef instructions. It also holds a nested RecyclerView
 * of the item's selected options, built by OptionListAdapter. The delete control, visible only in
 * edit mode, removes the item from the shared cart list and calls back into the hosting
 * CartActivity. A row tap is forwarded to the supplied listener.
 */
package app.adapters;

import app.backend.AppUtils;
import app.order.CartItem;
import app.order.CartManager;
import app.config.ThemeColors;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wl.usrapp.CartActivity;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

public class CartOrderAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * This is the list object CartManager held at construction. The delete handler removes from
     * CartManager.getInstance().items, which is this same list unless CartManager has since
     * replaced it.
     */
    private ArrayList<CartItem> items;

    private final OnCartItemClickListener listener;

    public interface OnCartItemClickListener {
        void onItemClick(CartItem item, int position);
    }

    public CartOrderAdapter(Context context, OnCartItemClickListener listener) {
        this.context = context;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = CartManager.getInstance().items;
        this.listener = listener;
    }

    public CartItem getItem(int position) {
        return items.get(position);
    }

    public int getCount() {
        return items.size();
    }

    public long getItemId(int position) {
        return position;
    }

    private class CartItemViewHolder{

        LinearLayout deleteButton;
        ImageView itemImage;
        TextView quantityText;
        TextView nameText;
        TextView instructionText;
        TextView priceText;
        public RecyclerView optionList;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        CartItemViewHolder mHolder;
        View vi = convertView;
        // The item is read before the view setup so the click handlers below can capture it.
        final CartItem item=items.get(position);
        if (convertView == null) {
            vi = inflater.inflate(R.layout.inflated_view_cartorder, parent,
                    false);
            mHolder = new CartItemViewHolder();
            mHolder.deleteButton = vi.findViewById(R.id.orderParent);
            mHolder.itemImage = (ImageView) vi.findViewById(R.id.itemImage);
            mHolder.quantityText = (TextView) vi.findViewById(R.id.order_qty);
            mHolder.nameText = (TextView) vi.findViewById(R.id.itemNameText);
            mHolder.instructionText = (TextView) vi.findViewById(R.id.itemChefInstruction);
            mHolder.priceText = (TextView) vi.findViewById(R.id.itemNamePrice);
            mHolder.priceText.setTextColor(ThemeColors.primaryColor);
            // This lookup replaces the earlier orderParent assignment, so deleteButton ends up as
            // the deleteOrder view.
            mHolder.deleteButton = vi.findViewById(R.id.deleteOrder);
            mHolder.optionList = vi.findViewById(R.id.selected_option_category_view);
            vi.setTag(mHolder);
        } else {
            mHolder = (CartItemViewHolder) vi.getTag();
        }
        if (!item.getMenuItem().getImageUrl().isEmpty()) {
            // The final copy lets the Glide listener hide this row's image when loading fails.
            final CartItemViewHolder holderCopy = mHolder;
            // Visibility is set back to visible because a recycled row may have had its image
            // hidden earlier.
            mHolder.itemImage.setVisibility(ImageView.VISIBLE);
            Glide.with(context).load(item.getMenuItem().getImageUrl()).centerCrop().crossFade().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    holderCopy.itemImage.setVisibility(ImageView.GONE);
                    // Returning false leaves Glide's default failure handling in place after the
                    // image is hidden.
                    return false;
                }

                @Override

                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(mHolder.itemImage);

        } else {
            mHolder.itemImage.setVisibility(ImageView.GONE);
        }

        mHolder.quantityText.setText(String.valueOf(item.getQuantity()));
        mHolder.nameText.setText(item.getMenuItem().getName());
        mHolder.priceText.setText(AppUtils.formatCurrency(item.getTotalPrice()));
        // A new layout manager and OptionListAdapter are built on every bind, so the nested list
        // always shows this row's item.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        OptionListAdapter optionListAdapter = new OptionListAdapter(context, item, position);
        mHolder.optionList.setLayoutManager(mLayoutManager);
        mHolder.optionList.setAdapter(optionListAdapter);
        String instructions = item.getInstructions();
        boolean isEmpty = instructions.isEmpty();
        // With instructions "No onions", the label is the chef_ins_lbl string formatted with that
        // text. Empty instructions give an empty label.
        String instructionLabel = !isEmpty ? context.getString(R.string.chef_ins_lbl, instructions) : "";
        mHolder.instructionText.setText(instructionLabel);
        mHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The item is removed by equality with the captured item, not by position.
                CartManager.getInstance().items.remove(item);
                // When the cart becomes empty the host goes home. refreshCart runs in both cases,
                // and both calls require the context to be a CartActivity.
                if (CartManager.getInstance().getItems().size() == 0) {
                    ((CartActivity) context).goToHome();
                }
                ((CartActivity) context).refreshCart();
                notifyDataSetChanged();

            }
        });

        // Edit mode is a flag on each item, so delete controls can differ from row to row.
        if (items.get(position).isEditMode()) {
            mHolder.deleteButton.setVisibility(LinearLayout.VISIBLE);
        } else {
            mHolder.deleteButton.setVisibility(LinearLayout.GONE);
        }
        vi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The listener receives the bind-time position together with the item.
                listener.onItemClick(item, position);
            }
        });

        return vi;
    }

}
