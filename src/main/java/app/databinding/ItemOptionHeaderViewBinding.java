/*
 * Binds a category's title and required label into a header row. setCategory stores the category
 * and binds at once through executePendingBindings, so the texts are already set when it returns.
 */
package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import app.order.ItemOptionCategory;
import freshbytes.sliceeat.R;

/**
 * Binds item_option_header_view: an option category's title and whether it is required.
 */
public class ItemOptionHeaderViewBinding extends LayoutBinding {
    private final TextView title;
    private final TextView requiredLabel;
    private ItemOptionCategory category;

    public ItemOptionHeaderViewBinding(DataBindingComponent component, View root) {
        // Zero observed fields means nothing is watched, so later changes to the category show
        // only after setCategory is called again.
        super(component, root, 0);
        title = (TextView) root.findViewById(R.id.optionCategoryTitle);
        requiredLabel = (TextView) root.findViewById(R.id.optionCategoryRequired);
        root.setTag(null);
        setRootTag(root);
    }

    public void setCategory(ItemOptionCategory category) {
        this.category = category;
        executePendingBindings();
    }

    @Override
    protected void executeBindings() {
        // A null category leaves the texts from the previous bind in place.
        if (category != null) {
            title.setText(category.getTitle());
            requiredLabel.setText(category.getRequiredLabel());
        }
    }
}
