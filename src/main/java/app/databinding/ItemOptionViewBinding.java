/*
 * Keeps one option row in step with its model. setCategory and setOption only request a rebind;
 * executeBindings later registers the option's selected and quantity observables and redraws from
 * them. When either observable changes, LayoutBinding's onFieldChange triggers another rebind, and
 * taps are forwarded to the two listeners with the row's current category and option.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;

import app.order.ItemOption;
import app.order.ItemOptionCategory;
import freshbytes.sliceeat.R;

/**
 * Binds item_option_view: one option of a category, as a radio button when the category takes a
 * single choice, else as a check box, with -/+ quantity buttons when the category allows
 * quantities. The views follow the option's selected and quantity observables.
 */
public class ItemOptionViewBinding extends LayoutBinding {
    /**
     * These are local ids for updateRegistration and must stay below the count of 2 passed to the
     * superclass.
     */
    private static final int FIELD_SELECTED = 0;
    private static final int FIELD_QUANTITY = 1;

    private final CheckBox check;
    private final RadioButton radio;
    private final View qtyLayout;
    private final TextView qtyText;
    private ItemOptionCategory category;
    private ItemOption option;
    private ItemOptionCategory.OptionCheckListener checkListener;
    private ItemOptionCategory.OptionQtyListener qtyListener;

    public ItemOptionViewBinding(DataBindingComponent component, View root) {
        super(component, root, 2);
        check = (CheckBox) root.findViewById(R.id.optionCheck);
        radio = (RadioButton) root.findViewById(R.id.optionRadio);
        qtyLayout = root.findViewById(R.id.optionQtyLayout);
        qtyText = (TextView) root.findViewById(R.id.optionQty);
        // The lambdas read the fields at tap time, so both listeners must be set before the first
        // tap. The last argument is true only for the radio button.
        check.setOnClickListener(v -> checkListener.apply(v, category, option, false));
        radio.setOnClickListener(v -> checkListener.apply(v, category, option, true));
        // true means plus and false means minus.
        root.findViewById(R.id.optionQtyPlus).setOnClickListener(v -> qtyListener.apply(category, option, true));
        root.findViewById(R.id.optionQtyMinus).setOnClickListener(v -> qtyListener.apply(category, option, false));
        root.setTag(null);
        setRootTag(root);
    }

    public void setCategory(ItemOptionCategory category) {
        this.category = category;
        invalidateAll();
    }

    public void setOption(ItemOption option) {
        this.option = option;
        invalidateAll();
    }

    public void setCheckListener(ItemOptionCategory.OptionCheckListener checkListener) {
        this.checkListener = checkListener;
    }

    public void setQtyListener(ItemOptionCategory.OptionQtyListener qtyListener) {
        this.qtyListener = qtyListener;
    }

    @Override
    protected void executeBindings() {
        // Nothing is drawn or watched until both the category and the option are set.
        if (category == null || option == null) {
            return;
        }
        // Registering a different observable under the same id drops the watch on the old one, so
        // a recycled row stops following its previous option.
        updateRegistration(FIELD_SELECTED, option.getSelectedObservable());
        updateRegistration(FIELD_QUANTITY, option.getQuantityObservable());
        boolean single = category.isSingleChoice();
        boolean selected = option.getSelectedObservable().get();
        // Only the visible button gets the text and checked state; the hidden one keeps whatever
        // it had before.
        CompoundButton button = single ? radio : check;
        button.setText(option.getDisplayName());
        button.setChecked(selected);
        radio.setVisibility(single ? View.VISIBLE : View.GONE);
        check.setVisibility(single ? View.GONE : View.VISIBLE);
        // The quantity controls appear only when the category allows quantities and the option is
        // selected, so unchecking the option hides them.
        qtyLayout.setVisibility(category.isAllowOptionQty() && selected ? View.VISIBLE : View.GONE);
        qtyText.setText(String.valueOf(option.getQuantityObservable().get()));
    }
}
