/*
 * Static helpers whose only state is one tracked dialog. Settings come from string resources
 * through the application context on each call. Money is rounded with BigDecimal and formatted in
 * US style, and geocodeAddress turns the web service's JSON into a LatLng through ApiClient. The
 * custom dialogs all go through showCustomDialog, which keeps only the latest one in currentDialog
 * so that dismissCurrentDialog can close it.
 */
package app.backend;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.model.LatLng;
import com.wl.usrapp.App;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.ThemeColors;
import app.order.CustomMarkerData;
import app.order.LocationDetail;
import app.order.OrderConfig;
import freshbytes.sliceeat.R;

/**
 * Helpers shared by the screens and the backend classes: settings, formatting, rounding and
 * small dialogs.
 */
public class AppUtils {

    /** The custom dialog on screen (payment choice or conditions), closed by dismissCurrentDialog. */
    private static Dialog currentDialog;

    /** Base URL of the business backend (settings resource). */
    public static String getBaseUrl() {
        // Read from the application context on every call, so App.getAppContext() has to be
        // available before any of these four getters runs.
        return App.getAppContext().getString(R.string.backend_base_url);
    }

    /** URL of the Parse server (settings resource). */
    public static String getServerUrl() {
        return App.getAppContext().getString(R.string.parse_server_url);
    }

    /** Parse application id (settings resource); also sent with each order. */
    public static String getAppId() {
        return App.getAppContext().getString(R.string.parse_app_id);
    }

    /** Scheme and host of Google's geocode and distance-matrix web services (settings resource). */
    public static String getGoogleApiBaseUrl() {
        return App.getAppContext().getString(R.string.google_api_base_url);
    }

    /** A dialog with a title, a message and an OK button that closes it; the caller shows it. */
    public static AlertDialog.Builder createAlertDialog(Context context, String title, String message, String okText) {
        return createAlertDialogWithListener(context, title, message, okText, null);
    }

    public static AlertDialog.Builder createAlertDialogWithListener(Context context, String title, String message,
                                                                    String okText, DialogInterface.OnClickListener listener) {
        // A null listener still gives a button that closes the dialog; when a listener is given,
        // it runs before the dialog closes.
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(okText, listener);
    }

    /** "$1,234.50". */
    public static String formatCurrency(double amount) {
        // Locale.US fixes the dollar sign and comma grouping whatever the device locale is, and
        // the formatter rounds to cents on its own, apart from roundToCents.
        return NumberFormat.getCurrencyInstance(Locale.US).format(amount);
    }

    /** "addLine1, addLine2, city, state zip", leaving out what the location lacks. */
    public static String formatAddress(LocationDetail location) {
        ArrayList<String> parts = new ArrayList<>();
        // Blank or null parts are skipped, so commas never double: line1 "L1", no line2, city "C",
        // state "ST" and no zip give "L1, C, ST".
        for (String part : new String[] {location.getAddLine1(), location.getAddLine2(), location.getCity()}) {
            if (!TextUtils.isEmpty(part)) {
                parts.add(part);
            }
        }
        String stateZip = (TextUtils.isEmpty(location.getState()) ? "" : location.getState() + " ")
                + (TextUtils.isEmpty(location.getZipCode()) ? "" : location.getZipCode());
        // Trimming drops the trailing space left when the zip is missing, and the part is skipped
        // when both state and zip are missing.
        if (!stateZip.trim().isEmpty()) {
            parts.add(stateZip.trim());
        }
        return TextUtils.join(", ", parts);
    }

    /** "(512) 555-0100" for ten digits (a leading 1 is dropped); other input comes back as given. */
    public static String formatUsPhone(String phone) {
        if (phone == null) {
            return "";
        }
        String digits = stripNonDigits(phone);
        // A leading country digit 1 is dropped: "+1 512-555-0100" strips to 15125550100, then
        // becomes 5125550100, then "(512) 555-0100".
        if (digits.length() == 11 && digits.startsWith("1")) {
            digits = digits.substring(1);
        }
        if (digits.length() != 10) {
            // Anything that is not ten digits after stripping comes back exactly as passed,
            // punctuation included.
            return phone;
        }
        return "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
    }

    public static void appendSpaces(int count, StringBuilder sb) {
        // A count of zero or less appends nothing.
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
    }

    /** Today's weekday at the default location, 0 = Sunday. */
    public static int getTodayIndex() {
        LocationDetail location = OrderConfig.getDefaultLocation();
        // The location's own clock is used only when the location has a time zone; otherwise the
        // device clock is used. Calendar counts Sunday as 1, so subtracting 1 gives 0 to 6 in the
        // order of Constants.DAYS_OF_WEEK.
        Calendar now = location != null && location.getTimeZone() != null ? location.getNow() : Calendar.getInstance();
        return now.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * "rgba(216,67,21,1)" or "216,67,21,1" (alpha 0-1, or 0-255 when above 1; 255 when left
     * out). Anything else gives dark grey.
     */
    public static int parseRgbaColor(String rgba) {
        ArrayList<Double> values = new ArrayList<>();
        // Only unsigned numbers are pulled out, so letters, brackets and minus signs are ignored,
        // and "rgba(...)" parses the same as a bare list.
        Matcher matcher = Pattern.compile("\\d+(\\.\\d+)?").matcher(rgba == null ? "" : rgba);
        while (matcher.find()) {
            values.add(Double.parseDouble(matcher.group()));
        }
        if (values.size() < 3 || values.size() > 4) {
            return Color.DKGRAY;
        }
        double alpha = values.size() == 4 ? values.get(3) : 255;
        // An alpha of exactly 1 counts as a fraction and becomes 255. "216,67,21,0.5" gives 0.5 ×
        // 255 = 127.5, rounded to 128, while an alpha of 200 stays 200.
        int a = (int) Math.round(alpha <= 1 ? alpha * 255 : alpha);
        // Only alpha is capped at 255; the colour channels are truncated, so 12.7 reads as 12.
        return Color.argb(Math.min(a, 255), values.get(0).intValue(), values.get(1).intValue(), values.get(2).intValue());
    }

    /** Rounds half up to the given number of decimal places. */
    public static double roundDecimal(double value, int places) {
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 is read as
        // 2.675 and rounds to 2.68. Half-up moves away from zero, so -2.675 becomes -2.68.
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static double roundToCents(double value) {
        return roundDecimal(value, 2);
    }

    public static String stripNonDigits(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    /** ISO-8601 in UTC, e.g. "2026-12-15T18:30:00.000Z", as the backend keeps dates. */
    public static SimpleDateFormat jsonDateFormat() {
        // A new formatter is made on each call because SimpleDateFormat instances must not be
        // shared across threads. The 'Z' is literal text, which the UTC zone set below makes
        // correct.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static Object toJsonDate(Calendar calendar) {
        // The result is the formatted String, typed as Object.
        return jsonDateFormat().format(calendar.getTime());
    }

    /** A copy of the array without the entry at index. */
    public static JSONArray removeJsonItem(JSONArray array, int index) throws JSONException {
        // The input array is left unchanged, and an index outside 0 to length − 1 yields a full
        // copy.
        JSONArray copy = new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            if (i != index) {
                copy.put(array.get(i));
            }
        }
        return copy;
    }

    /**
     * Geocodes the address through the web service named in the settings; the callback runs on
     * the main thread with the first match, or an error when nothing matched.
     */
    public static void geocodeAddress(Context context, String address, final SimpleResultCallback<LatLng> callback) {
        ApiClient.geocodeAddress(address, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray results = result.optJSONArray("results");
                // An empty or missing results array ends up as the not-found error rather than as
                // an exception.
                JSONObject first = results == null ? null : results.optJSONObject(0);
                JSONObject location = first == null ? null : first.optJSONObject("geometry").optJSONObject("location");
                if (location == null) {
                    callback.onError("Could not find the address you searched for.");
                } else {
                    // optDouble gives NaN for a missing coordinate.
                    callback.onSuccess(new LatLng(location.optDouble("lat"), location.optDouble("lng")));
                }
            }

            @Override
            public void onError(String error, String code) {
                // The error code is dropped, and only the message reaches the caller.
                callback.onError(error);
            }
        }, true);
    }

    /** One marker per location: its objectId, its name and its position. */
    public static ArrayList<CustomMarkerData> toMarkerList(ArrayList<LocationDetail> locations) {
        ArrayList<CustomMarkerData> markers = new ArrayList<>();
        for (LocationDetail location : locations) {
            // Every location needs a non-null getLocation(); the markers come out in the same
            // order as the input.
            LatLng latLng = new LatLng(location.getLocation().getLatitude(), location.getLocation().getLongitude());
            markers.add(new CustomMarkerData(location.getObjectId(), location.getName(), latLng));
        }
        return markers;
    }

    /** Draws a view that is not on screen into a bitmap of its natural size. */
    public static Bitmap captureViewBitmap(Context context, View view) {
        // UNSPECIFIED lets the view pick its own size. layout has to follow measure before draw,
        // or the view would draw at zero size.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The bitmap is at least 1×1 because Bitmap.createBitmap rejects a zero width or height.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static void showCenteredToast(Context context, String message) {
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /** A white, rounded background with a border in the primary colour. */
    public static void setBorderedBackground(Context context, View view) {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        // Sizes given in dp are turned into pixels: at density 2.0 the corners are 16 px and the
        // border is 4 px.
        background.setCornerRadius(8 * context.getResources().getDisplayMetrics().density);
        background.setStroke((int) (2 * context.getResources().getDisplayMetrics().density), ThemeColors.primaryColor);
        view.setBackground(background);
    }

    /**
     * The payment choice: Google Pay (only when allowed), card, or cancel; the taps go to
     * listener (ids txtGooglePay, txtPayWithCard, btnDialogCancel).
     */
    public static void showPaymentDialog(Activity activity, View.OnClickListener listener, boolean googlePayAllowed) {
        Dialog dialog = showCustomDialog(activity, R.layout.dialog_payment);
        // The row is hidden with GONE, so Google Pay takes no space when it is not allowed.
        View googlePay = dialog.findViewById(R.id.txtGooglePay);
        googlePay.setVisibility(googlePayAllowed ? View.VISIBLE : View.GONE);
        googlePay.setOnClickListener(listener);
        dialog.findViewById(R.id.txtPayWithCard).setOnClickListener(listener);
        // One listener serves all three views, so it has to tell taps apart by view id. None of
        // these taps closes the dialog here; dismissCurrentDialog does that.
        dialog.findViewById(R.id.btnDialogCancel).setOnClickListener(listener);
    }

    /** A message with a title (none when empty); the OK tap (id btnDialogOk) goes to listener. */
    public static void showConditionsDialog(Activity activity, View.OnClickListener listener, String message, String title) {
        Dialog dialog = showCustomDialog(activity, R.layout.dialog_custom);
        TextView titleView = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) dialog.findViewById(R.id.txtDialogMessage)).setText(message);
        dialog.findViewById(R.id.btnDialogOk).setOnClickListener(listener);
    }

    private static Dialog showCustomDialog(Activity activity, int layout) {
        // Any earlier tracked dialog is closed first, so at most one dialog opened through here is
        // tracked and shown at a time.
        dismissCurrentDialog();
        Dialog dialog = new Dialog(activity);
        // The no-title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.show();
        currentDialog = dialog;
        return dialog;
    }

    public static void dismissCurrentDialog() {
        if (currentDialog != null) {
            currentDialog.dismiss();
            // The field is cleared so that a second call does nothing.
            currentDialog = null;
        }
    }

    /** The pull-to-refresh hint: white text on the primary colour. */
    public static void styleRefreshText(TextView view) {
        view.setTextColor(Color.WHITE);
        // The colour is read at call time, so views styled before the business colours arrive keep
        // the default.
        view.setBackgroundColor(ThemeColors.primaryColor);
    }

    /** A dot in the colour of the order's status: green when done, red when cancelled, else amber. */
    public static void setStatusIndicator(TextView view, String status) {
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        // The status is compared in lower case, so "Completed" matches; null or any other status
        // gets the third colour.
        String code = status == null ? "" : status.toLowerCase(Locale.US);
        dot.setColor(code.equals("completed") ? 0xFF2E7D32 : code.equals("cancelled") ? 0xFFC62828 : 0xFFF9A825);
        view.setBackground(dot);
    }
}
