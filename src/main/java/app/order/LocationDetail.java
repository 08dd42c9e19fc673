/*
 * Represents one store location built from backend JSON: address and contact fields, weekly hours
 * per fulfillment type, tax, service fee, delivery and curbside settings. The scheduling methods
 * work in the location's own time zone through getNow. They pick the hours table for a fulfillment
 * type and combine it with the interval and lead times from OrderConfig to list orderable dates
 * and time slots. loadMenu fills the per-location menu unless OrderConfig shares one menu across
 * locations, in which case getMenu reads the shared one. computeDistance asks the Google Distance
 * Matrix API for the distance from a point and reports back on the main thread.
 */
package app.order;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import app.backend.BackendService;
import app.backend.ApiClient;
import app.backend.AppUtils;
import app.backend.TimeRange;
import app.backend.TimeUtils;

import app.callback.DistanceCallback;
import app.callback.ResultCallback;

import app.config.Constants;

import app.model.Location;
import app.model.MediaCollection;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDetail {


    public String objectId;
    public String name, bizId, appId;
    public String desc;
    public String phoneNumber;
    public String zipCode;
    public String addLine1;
    public String addLine2;
    public String city;
    public String state;
    /**
     * Each hours map is keyed by the day name from the JSON, with that day's hours string as the
     * value for TimeUtils to parse; getHoursFor decides which map each fulfillment type uses.
     */
    public HashMap<String, String> openHours = new HashMap<>();
    public HashMap<String, String> pickUpHours = new HashMap<>();
    public HashMap<String, String> deliveryHours = new HashMap<>();
    public MediaCollection mediaArray = new MediaCollection();
    public Location location;
    public String url;
    public String announcement;
    public double taxes;
    public String timeZone;
    public ArrayList<String> groupIds = new ArrayList<>();
    public DeliveryFeeInfo deliveryInfo;
    public boolean curbsidePickup;
    public String curbsideInstructions;
    public double distance;
    public TaxConfig taxConfig;
    public ServiceFee serviceFee;
    private PickUpTipConfig locationConfig;
    /**
     * Replaced on every computeDistance call; it posts network results to the main thread.
     */
    private Handler handler;
    /**
     * Used only when menus are not shared across locations; stays null until loadMenu succeeds or
     * setMenu is called.
     */
    private MenuCatalog menu;

    /**
     * A JSONException is printed, not thrown, so the object keeps whatever fields were parsed
     * before the failing key.
     */
    public LocationDetail(JSONObject jsonObject) {

        try {
            parse(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public boolean isTaxEnabled() {
        return taxConfig != null && taxConfig.isEnabled();
    }

    /**
     * Uses the hours for the given fulfillment type, including the fallbacks in getHoursFor.
     */
    public boolean isOpenAt(Calendar serverTime, Fulfillment.FulfillmentType type) {
        return TimeUtils.isOpenAt(serverTime, getHoursFor(type));
    }

    public boolean hasDeliveryInfo() {
        return deliveryInfo != null;
    }

    /**
     * Returns false when the JSON had no locationConfig object.
     */
    public boolean isHidePickUpTip() {
        if (locationConfig == null) {
            return false;
        }
        return locationConfig.isHidePickUpTip();
    }

    /**
     * Checks the general openHours, whatever the fulfillment type, at the current time in the
     * location's time zone.
     */
    public boolean isOpenNow() {
        return TimeUtils.isOpenAt(getNow(), getOpenHours());
    }

    public boolean hasServiceFee() {
        return serviceFee != null;
    }

    /**
     * Stores "latitude,longitude,city,state" in the shared Constants.locationString; location must
     * be non-null.
     */
    public void saveLocationString() {

        Constants.locationString = getLocation().getLatitude() + ","
                + getLocation().getLongitude() + "," + getCity() + "," + getState();
    }

    /**
     * Most fields are set only when their key is present, so parsing again keeps older values for
     * absent keys. groupIds is cleared first, and deliveryInfo, serviceFee, curbside, taxConfig
     * and locationConfig are reset when their keys are absent. The three hours maps are not
     * cleared, so a repeated parse adds to them and overwrites matching days. A key that is
     * present with the wrong type makes the get calls throw JSONException.
     */
    public void parse(JSONObject object) throws JSONException {

        if (object.has("objectId")) {
            objectId = object.getString("objectId");
        }
        if (object.has("bizId")) {
            bizId = object.getString("bizId");
        }

        groupIds.clear();
        if (object.has("groupIds")) {
            JSONArray array = object.getJSONArray("groupIds");
            for (int i = 0; i < array.length(); i++) {
                final String groupId = array.getString(i);
                groupIds.add(groupId);
            }
        }
        if (object.has("timeZone")) {
            timeZone = object.getString("timeZone");
        }
        // When appInfo is present but is not an object, appId is cleared to null; when the key is
        // absent, appId is left as it was.
        if (object.has("appInfo")) {
            JSONObject appInfo = object.optJSONObject("appInfo");
            if (appInfo != null) {
                appId = appInfo.optString("appId");
                final String deviceToken = appInfo.optString("deviceToken");
            } else {
                appId = null;
            }
        }
        if (object.has("name")) {
            name = object.getString("name");
        }
        if (object.has("url")) {
            url = object.optString("url");
        }

        if (object.has("announcement")) {
            announcement = object.optString("announcement");
        }
        if (object.has("desc")) {
            desc = object.optString("desc");
        }
        if (object.has("phoneNumber")) {
            phoneNumber = object.getString("phoneNumber");
        }
        if (object.has("zipCode")) {
            zipCode = object.getString("zipCode");
        }
        if (object.has("addLine1")) {
            addLine1 = object.getString("addLine1");
        }
        if (object.has("addLine2")) {
            addLine2 = object.optString("addLine2");
        }

        if (object.has("city")) {
            city = object.getString("city");
        }
        if (object.has("state")) {
            state = object.getString("state");
        }

        if (object.has("orderAcceptTime")) {
            long orderAcceptTime = object.getLong("orderAcceptTime");
        }

        if (object.has("openHours")) {
            JSONObject openHoursJson = object.getJSONObject("openHours");
            Iterator<String> dowIterator = openHoursJson.keys();

            while (dowIterator.hasNext()) {
                String dow = dowIterator.next();
                String dayHours = openHoursJson.getString(dow);
                openHours.put(dow, dayHours);
            }
        }

        if (object.has("pickUpHours")) {
            JSONObject openHoursJson = object.getJSONObject("pickUpHours");
            Iterator<String> dowIterator = openHoursJson.keys();

            while (dowIterator.hasNext()) {
                String dow = dowIterator.next();
                String dayHours = openHoursJson.getString(dow);
                pickUpHours.put(dow, dayHours);
            }
        }

        if (object.has("deliveryHours")) {
            JSONObject openHoursJson = object.getJSONObject("deliveryHours");
            Iterator<String> dowIterator = openHoursJson.keys();

            while (dowIterator.hasNext()) {
                String dow = dowIterator.next();
                String dayHours = openHoursJson.getString(dow);
                deliveryHours.put(dow, dayHours);
            }
        }

        if (object.has("mediaArray")) {
            mediaArray = new MediaCollection(object.getJSONArray("mediaArray"));
        }

        if (object.has("location")) {
            JSONObject geoJsonObject = object.getJSONObject("location");
            location = new Location(geoJsonObject);
        }

        // optDouble gives NaN rather than throwing when the value is not a number.
        if (object.has("taxes")) {
            taxes = object.optDouble("taxes");
        }

        if (object.has("estimatedPickUpTime")) {
            String estimatedPickUpTime = object.optString("estimatedPickUpTime");

        }
        if (object.has("estimatedDeliveryTime")) {
            String estimatedDeliveryTime = object.optString("estimatedDeliveryTime");
        }
        // deliveryInfo takes precedence over deliveryConfig; either one becomes the
        // DeliveryFeeInfo read by getMaxDeliveryDistance.
        if (object.has("deliveryInfo")) {
            JSONObject deliveryInfoJson = object.optJSONObject("deliveryInfo");
            deliveryInfo = new DeliveryInfo(deliveryInfoJson);
        } else if (object.has("deliveryConfig")) {
            JSONObject deliveryInfoJson = object.optJSONObject("deliveryConfig");
            deliveryInfo = new DeliveryConfig(deliveryInfoJson);
        } else {
            deliveryInfo = null;
        }

        if (object.has("logo")) {
            JSONObject logoObj = object.optJSONObject("logo");
            if (logoObj != null) {
                String logoUrl = logoObj.optString("url");
            }
        }

        if (object.has("serviceFee")) {
            JSONObject serviceJson = object.getJSONObject("serviceFee");
            serviceFee = new ServiceFee(serviceJson);
        } else {
            serviceFee = null;
        }

        // With a curbsidePickup object, missing entries default to disabled and empty
        // instructions; without the object, instructions are null.
        if (object.has("curbsidePickup")) {
            JSONObject pickupJson = object.getJSONObject("curbsidePickup");
            curbsidePickup = pickupJson.optBoolean("enabled", false);
            curbsideInstructions = pickupJson.optString("instructions", "");

        } else {
            curbsidePickup = false;
            curbsideInstructions = null;
        }


        if (object.has("taxConfig")) {
            JSONObject taxConfigObj = object.optJSONObject("taxConfig");
            taxConfig = new TaxConfig(taxConfigObj);
        } else {
            taxConfig = null;
        }

        // optJSONObject returns null both for a missing key and for a non-object value, so either
        // case leaves no tip config.
        JSONObject locationConfigObj = object.optJSONObject("locationConfig");
        if (locationConfigObj == null) {
            locationConfig = null;
        } else {
            locationConfig = new PickUpTipConfig(locationConfigObj);
        }
    }

    public void setMenu(MenuCatalog menu) {
        this.menu = menu;
    }


    public void loadMenu(ResultCallback callback) {

        // With a shared menu, groups come from OrderConfig and getMenu() reads from there too, so
        // this location's menu field is not used.
        if (OrderConfig.isMenuSameForAllLocation()) {
            OrderConfig.fetchGroups(callback);
        } else {
            // A menu that is already loaded is reported as success at once, without reloading.
            if (getMenu() != null) {
                callback.onResult(null, null);
                return;
            }
            final MenuCatalog menu = new MenuCatalog();
            // Loads into a fresh catalog, which is then narrowed to the groups listed in this
            // location's groupIds.
            BackendService.loadGroupAndItems(getBizId(), getObjectId(), menu, new ResultCallback() {
                @Override
                public void onResult(ArrayList<String> result, String errorMsg) {
                    if (errorMsg != null) {
                        callback.onResult(null, errorMsg);
                    } else {

                        // The menu is stored only after a successful load, so a failed load can be
                        // retried by calling again.
                        menu.filterGroups(groupIds);
                        setMenu(menu);
                        callback.onResult(null, null);
                    }
                }
            });
        }
    }

    /**
     * Today is listed only if it still has a bookable slot after the lead time. Each of the next
     * getScheduleAheadDays days is then checked from midnight in the location's time zone. With 2
     * ahead days, a run on Saturday for a store closed on Sunday returns Saturday, if slots
     * remain, and Monday.
     */
    public ArrayList<Calendar> getAvailableDates(Fulfillment.FulfillmentType type) {
        Calendar today = getNow();
        ArrayList<Calendar> dates = new ArrayList<>();
        ArrayList<Calendar> availableTimes = getAvailableTimes(type, today);
        if (!availableTimes.isEmpty()) {
            dates.add(today);
        }

        for (int i = 1; i <= OrderConfig.getScheduleAheadDays(); i++) {
            Calendar day = (Calendar) today.clone();
            // The time is cleared before the days are added, so each later date starts at midnight
            // and getAvailableTimes scans that whole day.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            day.add(Calendar.DATE, i);

            availableTimes = getAvailableTimes(type, day);
            if (!availableTimes.isEmpty()) {
                dates.add(day);
            }
        }

        return dates;
    }

    public String getBizId() {
        return bizId;
    }

    /**
     * Takes the current instant and expresses it as a Calendar in the location's timeZone via
     * TimeUtils.toCalendar, so day-of-week and hour checks use the store's local time.
     */
    public Calendar getNow() {
        Calendar now = Calendar.getInstance();
        Date nowT = now.getTime();
        return TimeUtils.toCalendar(nowT, getTimeZone(), Boolean.TRUE);
    }

    /**
     * Two locations are equal when both appId and objectId match, with null matching null.
     * hashCode combines the same two fields as 31 times the appId hash plus the objectId hash.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationDetail that = (LocationDetail) o;

        if (appId != null ? !appId.equals(that.appId) : that.appId != null) return false;

        return objectId != null ? objectId.equals(that.objectId) : that.objectId == null;
    }

    /**
     * location must be non-null. The request uses imperial units, with the given point as origin
     * and this location as destination. Both outcomes are posted to the main looper, so the
     * callback runs on the UI thread.
     */
    public void computeDistance(LatLng fromLoc, final DistanceCallback callback) {
        String urlString = AppUtils.getGoogleApiBaseUrl() + "/maps/api/distancematrix/json?units=imperial&origins=" + fromLoc.latitude + ","
                + fromLoc.longitude + "&destinations="
                + getLocation().getLatitude() + "," + getLocation().getLongitude();

        urlString = urlString + "&key=" + Constants.MAPS_API_KEY;

        handler = new Handler(Looper.getMainLooper());


        ApiClient.fetchUrl(urlString, new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (response.isSuccessful()) {
                                // Reads rows[0].elements[0].distance.value, which the Distance
                                // Matrix API reports in meters even with imperial units, and
                                // passes it on as a string.
                                String jsonResponse = response.body().string();

                                JSONObject jsonObject = new JSONObject(jsonResponse);

                                if (jsonObject.has("rows")) {

                                    JSONArray rowsJson = jsonObject.getJSONArray("rows");

                                    JSONObject rowsJsonObject = rowsJson.getJSONObject(0);

                                    JSONArray elements = rowsJsonObject.getJSONArray("elements");


                                    JSONObject elementsObject = elements.getJSONObject(0);
                                    JSONObject element = elementsObject.getJSONObject("distance");

                                    Log.i("Distance======", element.toString());
                                    String distance = element.getString("value");
                                    callback.onSuccess(distance);

                                } else {

                                    // A body without rows is read as an error object. Any missing
                                    // key or malformed JSON throws and is reported through onError
                                    // with the exception message.
                                    JSONObject errorObject = jsonObject.getJSONObject("error");
                                    String errorMsg = errorObject.getString("errorMsg");

                                    callback.onError(errorMsg);
                                }
                            } else {
                                // A response outside the 2xx range is closed, and its HTTP status
                                // message is passed to onError.
                                response.close();
                                callback.onError(response.message());
                            }

                        } catch (Exception e) {
                            callback.onError(e.getMessage());
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, final IOException exception) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("computeDistance failure =" + exception.getMessage());
                        callback.onError(exception.getMessage());
                    }
                });

            }
        });
    }

    public Location getLocation() {
        return location;
    }

    public ArrayList<String> getGroupIds() {
        return groupIds;
    }

    @Override
    public int hashCode() {
        int result = appId != null ? appId.hashCode() : 0;
        return result * 31 + (objectId != null ? objectId.hashCode() : 0);
    }

    /**
     * taxConfig must be non-null here, which isTaxEnabled tests.
     */
    public Double getTaxAt(int index) {
        return taxConfig.getTax(index);
    }

    /** The address on one line, as AppUtils.formatAddress gives it. */
    public String getAddress() {
        return AppUtils.formatAddress(this);
    }

    /** A message the store shows its customers, or null. */
    public String getAnnouncement() {
        return announcement;
    }

    public String getAddLine1() {
        return addLine1;
    }

    public String getAddLine2() {
        return addLine2;
    }

    public String getCity() {
        return city;
    }

    public String getDesc() {
        return desc;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getState() {
        return state;
    }

    public String getUrl() {
        return url;
    }

    public String getZipCode() {
        return zipCode;
    }

    /**
     * deliveryInfo must be non-null here, which hasDeliveryInfo tests.
     */
    public int getMaxDeliveryDistance() {
        return deliveryInfo.getMaxValue();
    }

    @Override
    public String toString() {
        return "LocationDetail{" +
                "locId='" + objectId + '\'' +
                ", locName='" + name + '\'' +
                ", locDesc='" + desc + '\'' +
                ", locPhoneNumber='" + phoneNumber + '\'' +
                ", locZipCode='" + zipCode + '\'' +
                ", locAddLine1='" + addLine1 + '\'' +
                ", locAddLine2='" + addLine2 + '\'' +
                ", locCity='" + city + '\'' +
                ", locState='" + state + '\'' +
                ", locURL='" + url + '\'' +
                '}';
    }

    /**
     * With a shared menu this returns OrderConfig's group selection and ignores the menu field.
     */
    public MenuCatalog getMenu() {
        if (OrderConfig.isMenuSameForAllLocation()) {
            return OrderConfig.getGroupSelection();
        } else {
            return menu;
        }
    }

    /**
     * PickUp and Delivery fall back to openHours when their own map is empty, so a location that
     * gives only openHours accepts both during those hours. DineIn and any other type use
     * pickUpHours with no fallback, so they get an empty map when only openHours was given.
     */
    public HashMap<String, String> getHoursFor(Fulfillment.FulfillmentType type) {
        switch (type) {
            case PickUp:
                return pickUpHours.isEmpty() ? openHours : pickUpHours;
            case Delivery:
                return deliveryHours.isEmpty() ? openHours : deliveryHours;
            case DineIn:
                return pickUpHours;
            default:
                return pickUpHours;
        }
    }

    public HashMap<String, String> getOpenHours() {
        return openHours;
    }

    public double getTaxes() {
        return taxes;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Builds the bookable slots on optionDate's day for the given type. For each time range of
     * that weekday, the scan starts at optionDate rounded down to the schedule interval and steps
     * by the interval. A slot is kept when it is at or after opening, strictly after now plus the
     * lead time, and before closing, so the closing time itself is never offered.
     */
    public ArrayList<Calendar> getAvailableTimes(Fulfillment.FulfillmentType type, Calendar optionDate) {
        ArrayList<Calendar> availableTimes = new ArrayList<>();

        String todayDow = TimeUtils.dayName(optionDate.get(Calendar.DAY_OF_WEEK));


        ArrayList<TimeRange> hoursForDay = TimeUtils.getHoursForDay(todayDow, getHoursFor(type));

        if (hoursForDay != null) {
            for (TimeRange range : hoursForDay) {
//				Get Opening hours and Closing hours here
                Calendar opening = (Calendar) optionDate.clone();
                opening.set(Calendar.HOUR_OF_DAY, range.start.hour);
                opening.set(Calendar.MINUTE, range.start.minute);

                Calendar closing = (Calendar) optionDate.clone();
                closing.set(Calendar.HOUR_OF_DAY, range.end.hour);
                closing.set(Calendar.MINUTE, range.end.minute);

                Calendar iterator = (Calendar) optionDate.clone();
                int minutes = iterator.get(Calendar.MINUTE);
                int scheduleIntervalMins = OrderConfig.getScheduleIntervalMins();
                // Rounds down to the interval: at 10:37 with a 15-minute interval, diff is 7 and
                // the scan starts at 10:30:00.000. The interval must be positive, or the modulo
                // throws ArithmeticException.
                int diff = minutes % scheduleIntervalMins;
                iterator.set(Calendar.MINUTE, iterator.get(Calendar.MINUTE) - diff);
                // reset the seconds
                iterator.set(Calendar.SECOND, 0);
                iterator.set(Calendar.MILLISECOND, 0);

                // This is the lead time before the earliest slot: pickup and delivery take theirs
                // from OrderConfig, and other types use 15 minutes.
                int offsetMins;
                if (type == Fulfillment.FulfillmentType.PickUp) {
                    offsetMins = OrderConfig.getPickUpOffsetMins();
                } else if (type == Fulfillment.FulfillmentType.Delivery) {
                    offsetMins = OrderConfig.getDeliveryOffsetMins();
                } else {
                    offsetMins = 15;
                }
                Calendar calendarNow = getNow();
                calendarNow.add(Calendar.MINUTE, offsetMins);

                // Example: hours 9:00 to 11:00, a 30-minute interval, optionDate at midnight, and
                // now 9:40 with a 20-minute lead time give a cutoff just past 10:00. Only 10:30 is
                // kept, and 11:00 is excluded as the closing time.
                while (iterator.before(closing)) {
                    Calendar clone = (Calendar) iterator.clone();
                    if (iterator.after(opening) || iterator.equals(opening)) {
                        //	Expected time is after opening Hours
                        if (iterator.after(calendarNow)) {
                            availableTimes.add(clone);
                        }
                    }
                    // Setting a minute value past 59 relies on Calendar's lenient default to roll
                    // over into the next hour.
                    iterator.set(Calendar.MINUTE, iterator.get(Calendar.MINUTE) + OrderConfig.getScheduleIntervalMins());
                }
            }
        }

        return availableTimes;
    }

    /**
     * Holds the one locationConfig setting read here; hidePickUpTip defaults to false when absent.
     */
    private static class PickUpTipConfig {
        boolean hidePickUpTip;

        public PickUpTipConfig(JSONObject obj) {
            hidePickUpTip = obj.optBoolean("hidePickUpTip", false);
        }

        private boolean isHidePickUpTip() {
            return hidePickUpTip;
        }
    }
}
