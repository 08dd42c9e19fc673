/*
 * Holds the merchant's configuration in static fields shared by the whole app. parseConfig reads
 * the name, live flag, logo, media, theme colours, group ids and scheduling settings from the
 * merchant JSON. addLocation registers locations, and the first one becomes the default that cart
 * pricing reads. fetchGroups loads the shared menu once and filters it to the configured group
 * ids. selectLocation switches the default location, asks it to load its menu and resets the cart.
 */
package app.order;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.backend.AppUtils;
import app.backend.BackendService;
import app.callback.ResultCallback;
import app.config.ThemeColors;
import app.model.Media;

public class OrderConfig
{
    /**
     * Group ids from the last parsed config, used by fetchGroups to filter the menu.
     */
    private static ArrayList<String> groupIds = new ArrayList<>();

    public static String merchantId = "YOUR_MERCHANT_ID";

    private static boolean isLive;
    private static String logoUrl;
    private static Media media;
    private static String name;

    /**
     * Set by the first addLocation call or by selectLocation; null until one of them runs.
     */
    private static LocationDetail defaultLocation;
    private static ArrayList<LocationDetail> locations = new ArrayList<>();
    private static HashMap<String, LocationDetail> locationsById = new HashMap<>();

    private static MenuCatalog groupSelection;

    /**
     * Scheduling defaults, replaced by bizConfig values when parseConfig finds the matching keys.
     */
    private static int scheduleIntervalMins = 15;
    private static int scheduleAheadDays = 2;
    private static int pickUpOffsetMins = 15;
    private static int deliveryOffsetMins = 40;
    private static boolean isMenuSameForAllLocation = true;

    public static void addLocation(LocationDetail location)
    {
        // A duplicate object id replaces the map entry but adds a second list entry.
        locationsById.put(location.getObjectId(), location);
        if (defaultLocation == null) {
            defaultLocation = location;
        }

        locations.add(location);
    }

    public static void clearLocations() {
        // Only the list is emptied; the id map and the default location keep their entries.
        locations.clear();
    }

    static void fetchGroups(final ResultCallback result)
    {
        // When menus differ per location, this throws IllegalStateException instead of reporting
        // through the callback.
        if (!isMenuSameForAllLocation())
        {
            throw new IllegalStateException("Menu must be same for all locations");
        }

        // A menu that is already loaded is reused, and the callback reports success at once.
        if (getGroupSelection() != null)
        {
            result.onResult(null, null);
            return;
        }

        final MenuCatalog groupSelection = new MenuCatalog();

        BackendService.loadGroupAndItems(getMerchantId(), null, groupSelection, new ResultCallback()
        {
            @Override
            public void onResult(ArrayList<String> newIdList, String errMsg)
            {
                // On error nothing is stored, so a later call loads the menu again.
                if (errMsg != null)
                {
                    result.onResult(null, errMsg);
                    return;
                }

                // The loaded catalog is filtered to groupIds before it is published for later
                // calls.
                groupSelection.filterGroups(groupIds);
                setGroupSelection(groupSelection);
                result.onResult(null, null);
            }
        });
    }

    public static LocationDetail getDefaultLocation() {
        return defaultLocation;
    }

    public static ArrayList<LocationDetail> getLocations() {
        return locations;
    }

    public static String getMerchantId()
    {
        return merchantId;
    }

    public static LocationDetail getLocationById(String id) {
        return locationsById.get(id);
    }

    public static String getLogoUrl()
    {
        return logoUrl;
    }

    static MenuCatalog getGroupSelection()
    {
        return groupSelection;
    }

    public static String getName()
    {
        return name;
    }

    public static ArrayList<String> getGroupIds()
    {
        return groupIds;
    }

    public static int getScheduleAheadDays()
    {
        return scheduleAheadDays;
    }

    public static int getDeliveryOffsetMins()
    {
        return deliveryOffsetMins;
    }

    public static int getScheduleIntervalMins()
    {
        return scheduleIntervalMins;
    }

    public static int getPickUpOffsetMins()
    {
        return pickUpOffsetMins;
    }

    public static boolean isLive()
    {
        return isLive;
    }

    public static boolean isMenuSameForAllLocation()
    {
        return isMenuSameForAllLocation;
    }

    public static int getLocationCount() {
        return locations.size();
    }

    public static void parseConfig(JSONObject merchantObj) throws JSONException
    {
        name = merchantObj.getString("name");
        // A missing isLive counts as false; a missing logoURL leaves the previous logo in place.
        isLive = merchantObj.optBoolean("isLive", false);

        if (merchantObj.has("logoURL"))
        {
            logoUrl = merchantObj.getString("logoURL");
        }

        media = new Media(merchantObj.optJSONObject("media"));
        applyTheme(merchantObj.optJSONObject("usrAppConfig"));

        // The list is cleared first, so parsing again does not pile up ids.
        groupIds.clear();
        if (merchantObj.has("groupIds"))
        {
            JSONArray array = merchantObj.getJSONArray("groupIds");

            for (int i = 0; i < array.length(); i++)
            {
                groupIds.add(array.getString(i));
            }
        }

        if (merchantObj.has("bizConfig"))
        {
            JSONObject bizConfigObj = merchantObj.getJSONObject("bizConfig");

            if (bizConfigObj.has("schAheadDays"))
            {
                // optInt gives 0 when the value is not a number, so a key that is present but
                // non-numeric sets 0.
                scheduleAheadDays = bizConfigObj.optInt("schAheadDays");
            }

            if (bizConfigObj.has("schIntervalMins"))
            {
                scheduleIntervalMins = bizConfigObj.optInt("schIntervalMins");
            }

            if (bizConfigObj.has("schPickUpOffsetMins"))
            {
                pickUpOffsetMins = bizConfigObj.optInt("schPickUpOffsetMins");
            }

            if (bizConfigObj.has("schDeliveryOffsetMins"))
            {
                deliveryOffsetMins = bizConfigObj.optInt("schDeliveryOffsetMins");
            }

            if (bizConfigObj.has("isMenuSameForAllLocation"))
            {
                // getBoolean throws JSONException when this value is not a boolean, unlike the
                // optInt reads above.
                isMenuSameForAllLocation = bizConfigObj.getBoolean("isMenuSameForAllLocation");
            }

        }
    }

    static void setGroupSelection(MenuCatalog groupSelection)
    {
        OrderConfig.groupSelection = groupSelection;
    }

    private static void applyTheme(JSONObject theme)
    {
        ThemeColors.accentColor = AppUtils.parseRgbaColor(theme.optString("accentColor"));
        ThemeColors.primaryColor = AppUtils.parseRgbaColor(theme.optString("primaryColor"));
        ThemeColors.secondaryColor1 = AppUtils.parseRgbaColor(theme.optString("secondaryColor1"));
        ThemeColors.secondaryColor2 = AppUtils.parseRgbaColor(theme.optString("secondaryColor2"));
        ThemeColors.textColor = AppUtils.parseRgbaColor(theme.optString("textColor"));

        // Any menuType value selects the List menu; without the key, the current setting stays.
        if (theme.has("menuType")) {
            ThemeColors.menuType = ThemeColors.MenuType.List;
        }

        if ( theme.has("isChefInstructionHidden")) {
            ThemeColors.setChefInstructionHidden(theme.optBoolean("isChefInstructionHidden",false));
        }
    }

    public static void selectLocation(LocationDetail location, ResultCallback result) {
        location.saveLocationString();
        defaultLocation = location;
        defaultLocation.loadMenu(result);
        // The cart reset clears the items, coupon, address and order settings built against the
        // previous location.
        CartManager.getInstance().reset();
    }
}
