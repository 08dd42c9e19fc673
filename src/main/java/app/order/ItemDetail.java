/*
 * Menu item built from JSON together with a MenuCatalog. The constructor reads identity, media and
 * the group pointer, attaches the item to its GroupDetail through addItem, and for live items
 * reads price, option categories and tax id. getAvailabilityMessage checks the default location's
 * hours, then the item's group hours, for the cart's current fulfillment type, and returns a
 * prompt or null. The Parcel form carries only name, price, description and id, so an item rebuilt
 * from a Parcel has no group, media, options or tax id, and live is false.
 */
package app.order;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backend.AppUtils;
import app.backend.TimeUtils;
import app.model.Media;
import app.model.MediaCollection;

public class ItemDetail implements Parcelable {
    /**
     * Android rebuilds items through this CREATOR, using the Parcel constructor below.
     */
    public static final Parcelable.Creator<ItemDetail> CREATOR = new Parcelable.Creator<ItemDetail>() {
        @Override
        public ItemDetail createFromParcel(Parcel parcel) {
            return new ItemDetail(parcel);
        }

        @Override
        public ItemDetail[] newArray(int i) {
            return new ItemDetail[i];
        }
    };

    /**
     * An Integer, so null can mean the JSON had no itemTaxId key.
     */
    public Integer                    taxId;
    public MediaCollection            media;
    public String                     groupId;
    private GroupDetail               group;
    public boolean                    live;
    public double                     price;
    public final OptionCategoryList   optionCategories = new OptionCategoryList();
    public String                     name;
    public String                     description;
    public String                     itemId;

    public Integer getTaxId() {
        return taxId;
    }

    public GroupDetail getGroup() {
        return group;
    }

    public String getDescription() {
        return description;
    }

    public String getItemId() {
        return itemId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public OptionCategoryList getOptionCategories() {
        return optionCategories;
    }

    public String getName() {
        return name;
    }

    public double getPrice() {
        return price;
    }

    /**
     * Reads fields in the order writeToParcel writes them. Changing one side without the other
     * shifts every later value.
     */
    private ItemDetail(Parcel parcel) {
        this.name = parcel.readString();
        this.price = parcel.readDouble();
        this.description = parcel.readString();
        this.itemId = parcel.readString();
    }

    /**
     * Keys are read only when present; otherwise the fields stay null. The group is looked up by
     * objectId in menuCatalog, so groups must be loaded first; otherwise group stays null and the
     * item is not attached. Attachment happens before the live check, so items that are not live
     * still appear in the group's items and in the tree output.
     */
    public ItemDetail(JSONObject itemObject, MenuCatalog menuCatalog) throws JSONException {
        if (itemObject.has("objectId")) {
            this.itemId = itemObject.getString("objectId");
        }

        if (itemObject.has("itemName")) {
            this.name = itemObject.getString("itemName");
        }

        if (itemObject.has("itemDescription")) {
            this.description = itemObject.optString("itemDescription", "");
        }

        if (itemObject.has("mediaArray")) {
            media = new MediaCollection(itemObject.getJSONArray("mediaArray"));
        }

        if (itemObject.has("groupDetailPointer")) {
            JSONObject groupObject = itemObject.getJSONObject("groupDetailPointer");

            groupId = groupObject.getString("objectId");
            group = menuCatalog.findGroup(groupId);

            if (group != null) {
                group.addItem(this);
            }
        }

        this.live = itemObject.optBoolean("live", true);

        // For items that are not live, price stays 0.0, option categories stay empty and taxId
        // stays null.
        if (!this.live) return; // Item is not live

        // Required for live items; a missing itemPrice throws JSONException.
        this.price = itemObject.getDouble("itemPrice");

        JSONArray itemOptionCategoryArray = itemObject.optJSONArray("optionCategories");

        if (itemOptionCategoryArray != null) {
            optionCategories.load(itemOptionCategoryArray);
        }

        // optInt returns 0 for a value it cannot read as a number, so a present but non-numeric
        // itemTaxId becomes 0 rather than null.
        this.taxId = itemObject.has("itemTaxId") ? itemObject.optInt("itemTaxId") : null;
    }
    /**
     * Returns null rather than an empty list when there are no URLs.
     */
    public ArrayList<String> getImageUrls() {
        return getMedia()!=null && !media.getUrls().isEmpty() ? media.getUrls() : null;
    }

    public Media getFirstMedia() {
        return media != null && !media.getMediaList().isEmpty() ? media.getMediaList().get(0) : null;
    }

    public MediaCollection getMedia() {
        return media;
    }

    /**
     * Returns "" when there is no first media or its URL is null.
     */
    public String getImageUrl() {
        Media media = getFirstMedia();
        return media != null && media.getUrl() != null ?  media.getUrl() : "";
    }

    public boolean isLive() {
        return live;
    }
    /**
     * Writes one line of indent, " * ", the name and the price in parentheses, then the option
     * categories indented 4 more.
     */
    public void appendTo(int level, StringBuilder sb) {
        AppUtils.appendSpaces(level, sb);
        sb.append(" * ").append(getName()).append(" (").append(String.valueOf(price)).append( " )").append(System.lineSeparator());
        optionCategories.appendTo(level + 4, sb);
    }

    @Override
    public String toString() {
        return "ItemDetail{" +
                "itemId='" + itemId + '\'' +
                ", itemName='" + name + '\'' +
                ", itemDesc='" + description + '\'' +
                ", itemPrice=" + getPrice() +
                ", isLive=" + isLive() +
                ", itemOptionCategories count=" + optionCategories.getCount() +
                ", mediaCollection=" + media +
                '}';
    }

    // Returns null when the item can be ordered at the given time (or now, when no time is given)
    public String getAvailabilityMessage(Calendar scheduleTime) {
        // Without a scheduled time, the default location's current time is checked.
        Calendar timeToCheck = scheduleTime != null ? scheduleTime : OrderConfig.getDefaultLocation().getNow();
        StringBuilder sb = new StringBuilder("");

        // Reads the static cart order type at call time, so the same item can give different
        // answers as the cart changes.
        Fulfillment.FulfillmentType orderType = CartManager.orderType;

        // The location check comes first. When the location is closed, its message is returned and
        // group hours are not checked.
        if (!OrderConfig.getDefaultLocation().isOpenAt(timeToCheck, orderType)) {
            String message;

            if (scheduleTime != null) {
                String scheduleTimeTxt = TimeUtils.formatDateTime(scheduleTime);
                sb.append(getName() + " is not available to order at scheduled time:" + scheduleTimeTxt);
                sb.append("\n");
                message = "Do you want to change scheduled time?";
            } else {
                message = "ASAP order is not available right now. Do you want to schedule this order?";
            }

            sb.append(message);
            return sb.toString();
        }

        // Items built without a known group, or read from a Parcel, have none and are not held to
        // group hours.
        if (group != null && !group.isOpenAt(timeToCheck, orderType)) {
            // The day key comes from the checked time, so the hours quoted are those of the
            // scheduled day, or of today for an ASAP order.
            String dayKey = TimeUtils.dayName(timeToCheck.get(Calendar.DAY_OF_WEEK));
            String openHoursForDay = group.formatHours(dayKey, orderType);
            String openHoursTxt = scheduleTime != null ? TimeUtils.formatDateTime(scheduleTime) : null;
            String message;

            if (scheduleTime != null) {
                sb.append(name + " is available between " + openHoursForDay + ".");
                sb.append("\n");
                sb.append(" It is not available at the current schedule time: " + openHoursTxt + ".");
                sb.append("\n");
                message = ". Do you want to change schedule time?";
            } else {
                sb.append(name +" is not available to order at this time.");
                message = " This item is available between " + openHoursForDay + ". Do you want to schedule this order?";
            }
            sb.append(message);

            return sb.toString();
        }

        // null means the item can be ordered at the checked time.
        return null;
    }


    /**
     * Writes the four fields the Parcel constructor reads, in the same order.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getName());
        parcel.writeDouble(getPrice());
        parcel.writeString(getDescription());
        parcel.writeString(getItemId());
    }
}
