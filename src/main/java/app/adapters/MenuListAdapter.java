/*
 * Lists menu items in a ListView, with a view holder stored in each row's tag. Each row loads the
 * item's first media image through Glide when a URL exists and hides the image when there is none
 * or loading fails. It then fills in the name, price and description. Tapping the row's left
 * layout opens ItemDetailActivity with the item's id.
 */
package app.adapters;

import app.backend.AppUtils;
import app.order.ItemDetail;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.wl.usrapp.ItemDetailActivity;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

public class  MenuListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private Context context;
    private ArrayList<ItemDetail> menuItems;

    public MenuListAdapter(Context context, ArrayList<ItemDetail> menuItems, String categoryName) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The caller's list reference is kept, so changes the caller makes to it show after the
        // next redraw.
        this.menuItems = menuItems;
    }

    public ItemDetail getItem(int position) {
        return menuItems.get(position);
    }

    public int getCount() {
        return menuItems.size();
    }

    public long getItemId(int position) {
        return position;
    }

    private class MenuViewHolder {
        LinearLayout itemLayout;
        ImageView itemImage;
        TextView nameText;
        TextView priceText;
        TextView descriptionText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        MenuViewHolder mHolder;
        View vi = convertView;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.inflated_view_for_list_menu, parent, false);
            mHolder = new MenuViewHolder();
            mHolder.itemLayout = (LinearLayout) vi.findViewById(R.id.leftParent);
            mHolder.itemImage = (ImageView) vi.findViewById(R.id.list_view_item_img);
            mHolder.nameText = (TextView) vi.findViewById(R.id.list_view_item_name);
            mHolder.priceText = (TextView) vi.findViewById(R.id.list_view_item_price);
            mHolder.descriptionText = (TextView) vi.findViewById(R.id.list_view_item_desc);
            vi.setTag(mHolder);
        } else {
            mHolder = (MenuViewHolder) vi.getTag();
        }
        final ItemDetail item = menuItems.get(position);
        // Both the first media and its URL must be non-null to load; if either is missing, the
        // image is hidden.
        if (!(item.getFirstMedia() == null || item.getFirstMedia().getUrl() == null)) {
            // The final copy lets the failure callback hide this row's image.
            final MenuViewHolder menuHolder = mHolder;
            Glide.with(context).load(item.getFirstMedia().getUrl()).centerCrop().crossFade().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    menuHolder.itemImage.setVisibility(ImageView.GONE);
                    return false;
                }

                @Override

                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    return false;
                }
            }).into(mHolder.itemImage);
            // The image is made visible after the load starts, undoing any hidden state left on a
            // recycled row. A failed load hides it again through onException.
            mHolder.itemImage.setVisibility(View.VISIBLE);
        } else {
            mHolder.itemImage.setVisibility(ImageView.GONE);
        }
        mHolder.nameText.setText(item.getName());
        // The price is formatted through AppUtils, the same as the cart rows.
        mHolder.priceText.setText(AppUtils.formatCurrency(item.getPrice()));
        mHolder.descriptionText.setText(item.getDescription());

        // Only the leftParent layout takes the tap, not the whole row view.
        mHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ItemDetailActivity.class);
                // The item is looked up again by the captured position when the tap happens.
                intent.putExtra("item_id", menuItems.get(position).getItemId());
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the context is not an
                // Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
        return vi;
    }

}
