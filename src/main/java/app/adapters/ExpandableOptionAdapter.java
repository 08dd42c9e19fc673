/*
 * Presents an OptionCategoryList as an expandable list. Each category is a group and each of its
 * options is a child row. Header and child rows are both inflated through data binding. Child rows
 * receive their category and option plus new ItemOptionCategory check and quantity listeners, so
 * option selection is handled by the bound layout and those listeners rather than by this adapter.
 */
package app.adapters;

import app.order.ItemOption;
import app.order.ItemOptionCategory;
import app.order.OptionCategoryList;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import androidx.databinding.DataBindingUtil;

import freshbytes.sliceeat.R;

import app.databinding.ItemOptionHeaderViewBinding;
import app.databinding.ItemOptionViewBinding;

public class ExpandableOptionAdapter extends BaseExpandableListAdapter {
    private final OptionCategoryList model;
    public LayoutInflater inflater;

    public ExpandableOptionAdapter(Activity context, OptionCategoryList model) {
        this.model = model;
        inflater = context.getLayoutInflater();
    }

    public ItemOption getChild(int groupPosition, int childPosition) {
        // Options are indexed within the category, so childPosition counts from 0 in every group.
        return model.getCategory(groupPosition).getOptions().get(childPosition);
    }

    public ItemOptionCategory getGroup(int groupPosition) {
        return model.getCategory(groupPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Every child and group id is 0, and hasStableIds reports false.
        return 0;
    }

    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ItemOption option = getChild(groupPosition, childPosition);
        ItemOptionCategory group = getGroup(groupPosition);
        // convertView is ignored, so each child row is inflated with a new binding on every call.
        ItemOptionViewBinding binding = DataBindingUtil.inflate(this.inflater, R.layout.item_option_view, parent, false);
        binding.setCategory(group);
        binding.setOption(option);
        // Each child row gets its own new check and quantity listener instances.
        ItemOptionCategory.OptionCheckListener check = new ItemOptionCategory.OptionCheckListener();
        ItemOptionCategory.OptionQtyListener qty = new ItemOptionCategory.OptionQtyListener();
        binding.setCheckListener(check);
        binding.setQtyListener(qty);
        return binding.getRoot();

    }

    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are never selectable through the list itself; interaction goes through the
        // bound listeners.
        return false;
    }

    public int getChildrenCount(int groupPosition) {
        return (model.getCategory(groupPosition).getOptions().size());
    }

    public int getGroupCount() {
        return model.getCount();
    }

    public long getGroupId(int groupPosition) {
        return 0;
    }

    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Group headers are also inflated anew on each call and bound only to their category.
        ItemOptionHeaderViewBinding headerBinding = DataBindingUtil.inflate(this.inflater, R.layout.item_option_header_view, parent, false);
        headerBinding.setCategory(getGroup(groupPosition));
        return headerBinding.getRoot();
    }

    public boolean hasStableIds() {
        return false;
    }

    public void onGroupCollapsed(int groupPosition) {
        super.onGroupCollapsed(groupPosition);
    }

    public void onGroupExpanded(int groupPosition) {
        super.onGroupExpanded(groupPosition);
    }
}
