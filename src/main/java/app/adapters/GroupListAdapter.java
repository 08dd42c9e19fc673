/*
 * Lists the menu group names of the default location's menu in a ListView, reusing rows through a
 * tag-held holder.
 */
package app.adapters;

import app.order.GroupDetail;
import app.order.OrderConfig;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import freshbytes.sliceeat.R;

import java.util.ArrayList;

public class GroupListAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * The group list is fetched once, when the adapter is created. If OrderConfig later returns a
     * different list object, this adapter keeps showing the old one.
     */
    ArrayList<GroupDetail> groups = OrderConfig.getDefaultLocation().getMenu().getGroups();

    public GroupListAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return groups.size();
    }

    public Object getItem(int position) {
        // This returns the position itself, boxed, not the GroupDetail, so callers must look
        // groups up by index.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    private class GroupViewHolder {
        public TextView groupNameText;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder mHolder;
        View vi = convertView;
        // A holder is created only when a new row is inflated; recycled rows reuse the one stored
        // in their tag.
        if (convertView == null) {
            vi = inflater.inflate(R.layout.group_cell, parent,false);
            mHolder = new GroupViewHolder();
            mHolder.groupNameText = (TextView) vi.findViewById(R.id.groupName);
            vi.setTag(mHolder);
        } else {
            mHolder = (GroupViewHolder) vi.getTag();
        }
        mHolder.groupNameText.setText(groups.get(position).getGroupName());
        return vi;
    }

}
