/*
 * Node of a menu group tree loaded from JSON. load fills ids, names, three weekly hour maps and
 * the raw item and child id lists. The real links are attached separately: items through addItem,
 * which ItemDetail's constructor calls, and children through addChildGroup. Opening checks walk up
 * the tree: a group without openHours defers to its parent, and a root without any counts as open.
 * getHours picks hours per fulfillment type with openHours as fallback, and appendTree renders an
 * indented outline of groups, items and options.
 */
package app.order;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backend.AppUtils;
import app.backend.TimeUtils;
import app.config.Constants;

public class GroupDetail {
    /**
     * Set only by addChildGroup on the child and cleared by reset; load fills parentGroupId but
     * not this link.
     */
    private GroupDetail parentGroup;

    /**
     * Raw ids from JSON; they are not resolved into items or childGroups here.
     */
    private final ArrayList<String>     itemIds        = new ArrayList<>();
    public ArrayList<ItemDetail>        items          = new ArrayList<>();
    private final ArrayList<String>     childGroupIds  = new ArrayList<>();
    private final ArrayList<GroupDetail> childGroups    = new ArrayList<>();
    /**
     * Looked up by day-name keys taken from Constants.DAYS_OF_WEEK or TimeUtils.dayName. An empty
     * map means the group has no hours of its own.
     */
    private final HashMap<String, String>   openHours;
    public HashMap<String, String> pickUpHours;
    public HashMap<String, String> deliveryHours;
    private String groupId;
    private String parentGroupId;
    private String groupType;
    private String groupName;
    private String groupDescription;
    private LocationDetail locationDetail;

    public GroupDetail() {
        this.openHours = new HashMap<>();
        this.pickUpHours = new HashMap<>();
        this.deliveryHours = new HashMap<>();
    }

    public GroupDetail(JSONObject groupObject) throws JSONException {
        this.openHours = new HashMap<>();
        this.pickUpHours = new HashMap<>();
        this.deliveryHours = new HashMap<>();
        load(groupObject);
    }

    /**
     * Groups indent 4 spaces per level and their items 2 more than the group, so a root is at 0,
     * its items at 2, a child group at 4 and its items at 6. A group with a null name prints no
     * header line but still prints its items and children.
     */
    private void appendNode(int level, StringBuilder sb) {
        AppUtils.appendSpaces(level, sb);

        if (groupName != null) {
            sb.append(groupName);

            if (!items.isEmpty()) {
                sb.append(" ( ").append(items.size()).append(" )");
            }

            sb.append(System.lineSeparator());
        }

        appendItems(level, sb);

        for (GroupDetail childGroup : childGroups) {
            childGroup.appendNode(level+4, sb);
        }
    }

    private void appendItems(int level, StringBuilder sb) {
        for (ItemDetail item : items) {
            item.appendTo(level + 2, sb);
        }
    }

    /**
     * Runs first in load, so reloading replaces all state. It also drops the parent link, items
     * and child groups, so a reloaded node must be linked again.
     */
    private void reset() {
        groupId = null;
        parentGroupId = null;
        parentGroup = null;
        locationDetail = null;
        groupName = null;
        groupDescription = null;
        groupType = null;
        openHours.clear();
        pickUpHours.clear();
        deliveryHours.clear();
        itemIds.clear();
        items.clear();
        childGroupIds.clear();
        childGroups.clear();
    }

    /**
     * Sets the back-link that the hour fallbacks follow. It does not remove the child from an
     * earlier parent or check for duplicates.
     */
    public void addChildGroup(GroupDetail childGroup) {
        childGroups.add(childGroup);
        childGroup.parentGroup = this;
    }

    public void addItem(ItemDetail item) {
        items.add(item);
    }

    public ArrayList<GroupDetail> getChildGroups() {
        return childGroups;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }
    /**
     * Uses openHours only, with no per-fulfillment hours and no parent fallback. Example: name
     * "Drinks" with today's entry H gives "Drinks\nH". A null name becomes "null".
     */
    public String getDisplayName() {
        String groupName = getGroupName();
        String todayOpenHours = openHours.get(Constants.DAYS_OF_WEEK[AppUtils.getTodayIndex()]);
        if (todayOpenHours == null) {
            return String.valueOf(groupName);
        } else {
            return  groupName + "\n" + todayOpenHours;
        }
    }

    public String getGroupType() {
        return groupType;
    }

    public int getItemCount() { return items.size(); }

    public ArrayList<ItemDetail> getItems() {
        return items;
    }

    /**
     * PickUp and Delivery fall back to openHours when their own map is empty. DineIn returns
     * pickUpHours even when it is empty. A null type throws NullPointerException from the switch.
     */
    public HashMap<String, String> getHours(Fulfillment.FulfillmentType fulFillmentType) {
        switch (fulFillmentType) {
            case PickUp:
                return pickUpHours.isEmpty() ? openHours : pickUpHours;
            case Delivery:
                return deliveryHours.isEmpty() ? openHours : deliveryHours;

            case DineIn:
                return pickUpHours;
        }
        return pickUpHours;
    }

    public String getTodayOpenHours() {
        int todayIndex = AppUtils.getTodayIndex();
        HashMap<String, String> hours = getOpenHours();

        // Returns "" when there are no open hours at all, but null when there are hours and none
        // for today.
        return hours.size() > 0 ? hours.get(Constants.DAYS_OF_WEEK[todayIndex]) : "";
    }

    public HashMap<String, String> getOpenHours() {
        return this.openHours;
    }

    /**
     * Whether a group answers for itself depends only on openHours being non-empty. A group with
     * only pickUpHours or deliveryHours defers to its parent, and a root with no openHours returns
     * null.
     */
    public String formatHours(String dayKey, Fulfillment.FulfillmentType fulFillmentType) {
        HashMap<String, String> groupOpenHours;

        if (!openHours.isEmpty()) {
            groupOpenHours = getHours(fulFillmentType);
        } else if (parentGroup != null) {
            return parentGroup.formatHours(dayKey, fulFillmentType);
        } else {
            return null;
        }
        return TimeUtils.findHoursValue(dayKey, groupOpenHours);
    }

    public String getParentGroupId() {
        return parentGroupId;
    }

    /**
     * Example: a child without openHours under a root with hours returns the root's answer. If no
     * group up the chain has openHours, the result is true.
     */
    public boolean isOpenAt(Calendar calendar, Fulfillment.FulfillmentType fulFillmentType) {
        // Without own hours the parent group decides
        if (openHours != null && !openHours.isEmpty()) {
            return TimeUtils.isOpenAt(calendar, getHours(fulFillmentType));
        }
        if (parentGroup != null) {
            return parentGroup.isOpenAt(calendar, fulFillmentType);
        }

        return true;
    }

    public void appendTree(StringBuilder sb) {
        appendNode(0, sb);
    }


    /**
     * Missing objectId or groupName throws JSONException; groupDesc and groupType default to ""
     * through optString. Because reset runs first, a failure partway through leaves the node
     * partly filled.
     */
    public void load(JSONObject groupJson) throws JSONException {
        reset();

        this.groupId = groupJson.getString("objectId");
        this.groupName = groupJson.getString("groupName");
        this.groupDescription = groupJson.optString("groupDesc");
        this.groupType = groupJson.optString("groupType");

        if (groupJson.has("hide")) {
            groupJson.optBoolean("hide");
        }

        // Without a parentGroup object, parentGroupId stays null.
        JSONObject parentGroupObject = groupJson.optJSONObject("parentGroup");

        if (parentGroupObject != null) {
            this.parentGroupId = parentGroupObject.getString("objectId");
        }

        // Each hours object is copied key by key into its map; an absent object leaves that map
        // empty.
        JSONObject hoursObject = groupJson.optJSONObject("openHours");

        if (hoursObject != null) {
            Iterator<String> iterator = hoursObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = hoursObject.getString(key);
                openHours.put(key, value);
            }
        }

        hoursObject = groupJson.optJSONObject("pickUpHours");
        if (hoursObject != null) {
            Iterator<String> iterator = hoursObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = hoursObject.getString(key);
                pickUpHours.put(key, value);
            }
        }

        hoursObject = groupJson.optJSONObject("deliveryHours");
        if (hoursObject != null) {
            Iterator<String> iterator = hoursObject.keys();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = hoursObject.getString(key);
                deliveryHours.put(key, value);
            }
        }

        // Ids are appended after reset, so earlier loads leave no leftovers, but duplicates within
        // one array are kept.
        JSONArray itemsArray;
        itemsArray=groupJson.optJSONArray("itemIds");

        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                this.itemIds.add(itemsArray.getString(i));
            }
        }

        itemsArray = groupJson.optJSONArray("childGroupIds");

        if (itemsArray != null) {
            for (int i = 0; i < itemsArray.length(); i++) {
                this.childGroupIds.add(itemsArray.getString(i));
            }
        }
    }

    @Override
    public String toString() {
        return "GroupDetail{" +
                "groupId='" + groupId + '\'' +
                ", parentGroupId='" + parentGroupId + '\'' +
                ", groupType='" + groupType + '\'' +
                ", groupName='" + groupName + '\'' +
                ", groupDesc='" + groupDescription + '\'' +
                ", itemIds=" + itemIds +
                ", childGroupIds=" + childGroupIds +
                ", locationDetail=" + locationDetail +
                ", openHours=" + openHours +
                '}';
    }

}
