/*
 * Static values shared across the app: user-facing messages, tip keys, day keys, distance units,
 * account row labels and the US state lists. All of them are final except locationString, which
 * other code writes while the app runs. The two state arrays are read by matching index, so they
 * only work as a pair.
 */
package app.config;

/**
 * Fixed texts, keys and settings of the app.
 */
public class Constants {

    /** Key of the Google web services; the services' host comes from the settings resource. */
    public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";

    /** Sent for network failures; the splash screen offers "Try Again" only for this text. */
    public static final String NETWORK_ERROR_MESSAGE = "Unable to reach the server. Please check your internet connection and try again.";

    /** Tip keys: CartManager keeps one of them as the chosen tip, and they are shown as labels. */
    public static final String TIP_NONE = "No Tip";
    /**
     * The tip keys are also the labels on screen, so changing a label also changes the key that is
     * stored and compared.
     */
    public static final String TIP_TEN = "10%";
    public static final String TIP_FIFTEEN = "15%";
    public static final String TIP_TWENTY = "20%";
    public static final String TIP_CUSTOM = "Custom";

    /** Last chosen location as "lat,lng,city,state"; empty until a location is chosen. */
    public static String locationString = "";

    /** Day keys of the hours maps, index 0 = Sunday, as TimeUtils.dayName names them. */
    public static final String[] DAYS_OF_WEEK = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};

    /** Metres per unit of a delivery fee table (miles). */
    public static final double distanceUnit = 1609.344;
    /**
     * Multiplying metres by this gives miles: 8046.72 m × (1 / 1609.344) = 5 miles.
     */
    public static final double metersToMiles = 1 / distanceUnit;
    /** Locations farther than this many miles are not listed as nearby. */
    public static final double maxDistance = 100;

    /** My Account rows, in order. */
    public static final String ACCOUNT_INFO = "Account Info";
    public static final String DELIVERY_ADDRESSES = "Delivery Addresses";
    public static final String PAYMENT_CARDS = "Payment Cards";
    public static final String NOTIFICATIONS = "Notifications";
    public static final String PRIVACY_POLICY = "Privacy Policy";
    public static final String TERMS_OF_SERVICE = "Terms of Service";

    public static final String LOCATION_NOT_FOUND_MESSAGE = "This order's location is no longer available.";
    /** UserSession.getAuthProvider() after a Google sign-in. */
    public static final String GOOGLE_PROVIDER = "google";
    public static final String invalidCardMessage = "Please enter valid card details.";

    /**
     * Validation messages for the required fields, each naming the missing field in its text.
     */
    public static final String emailRequired = "Please enter email";
    public static final String passwordRequired = "Please enter password";
    public static final String nameRequiredMessage = "Please enter name";
    public static final String phoneRequiredMessage = "Please enter phone number";
    public static final String addressRequiredMessage = "Please enter address";
    public static final String cityRequiredMessage = "Please enter city";
    public static final String stateRequiredMessage = "Please select state";
    public static final String zipcodeRequiredMessage = "Please enter zip code";

    /** US states and their codes, in the same order. */
    public static final String[] stateNames = {"Alabama", "Alaska", "Arizona", "Arkansas", "California",
            "Colorado", "Connecticut", "Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii",
            "Idaho", "Illinois", "Indiana", "Iowa", "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland",
            "Massachusetts", "Michigan", "Minnesota", "Mississippi", "Missouri", "Montana", "Nebraska",
            "Nevada", "New Hampshire", "New Jersey", "New Mexico", "New York", "North Carolina",
            "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania", "Rhode Island", "South Carolina",
            "South Dakota", "Tennessee", "Texas", "Utah", "Vermont", "Virginia", "Washington",
            "West Virginia", "Wisconsin", "Wyoming"};
    /**
     * Index i here is the code of stateNames[i]. Both lists hold 51 entries, the 50 states plus
     * the District of Columbia at index 8, so editing one list without the other mismatches every
     * later entry.
     */
    public static final String[] stateCodes = {"AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL",
            "GA", "HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO",
            "MT", "NE", "NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD",
            "TN", "TX", "UT", "VT", "VA", "WA", "WV", "WI", "WY"};
}
