package app.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.order.ItemOptionCategory;
import freshbytes.sliceeat.R;

/**
 * Binds item_option_header_view: an option category's title and whether it is required.
 */
public class ItemOptionHeaderViewBinding extends ViewDataBinding {
    private final TextView title;
    private final TextView requiredLabel;
    private ItemOptionCategory category;

    public ItemOptionHeaderViewBinding(DataBindingComponent component, View root) {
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
        if (category != null) {
            title.setText(category.getTitle());
            requiredLabel.setText(category.getRequiredLabel());
        }
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    /** ViewDataBinding runs executeBindings only while this holds; the views are re-read from the model each time. */
    @Override
    public boolean hasPendingBindings() {
        return true;
    }
}
