/*
 * Holds a coupon code with its discount figures, either parsed from a JSON object or built from a
 * bare code. validate posts the code and order total through ApiClient and passes the server's
 * "data" object, or its error message and code, to a ResultCallback. applyResponse then copies
 * validity and the discount figures from such a response into the coupon. Numeric discounts stay
 * NaN when absent, which keeps "not given" apart from an explicit 0.
 */
package app.order;

import app.backend.ApiClient;
import app.backend.ResultCallback;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Coupon {

    /**
     * Discount fields start as NaN and stay NaN when the JSON omits them. Test them with
     * Double.isNaN, since NaN compares unequal to everything, itself included.
     */
    private double percentOff = Double.NaN;
    private double amountOff = Double.NaN;
    private double discountAmount = Double.NaN;
    private String couponCode;
    private boolean couponValid;
    private String errorMessage;

    /**
     * Each key is read only when present, so missing keys keep the NaN or null defaults. A value
     * of the wrong type throws JSONException, which is printed and swallowed, leaving every later
     * field unset. For example, a non-numeric "amountOff" leaves percentOff and discountAmount as
     * NaN. couponValid stays false here.
     */
    public Coupon(JSONObject jsonObject) {
        try {
            if (jsonObject.has("couponCode")) {
                couponCode = jsonObject.getString("couponCode");
            }

            if (jsonObject.has("amountOff")) {
                amountOff = jsonObject.getDouble("amountOff");
            }

            if (jsonObject.has("percentOff")) {
                percentOff = jsonObject.getDouble("percentOff");
            }

            if (jsonObject.has("discountAmount")) {
                discountAmount = jsonObject.getDouble("discountAmount");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public double getAmountOff() {
        return amountOff;
    }

    public String getCouponCode() {
        return couponCode;
    }


    public double getDiscountAmount() {
        return discountAmount;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public double getPercentOff() {
        return percentOff;
    }

    public boolean isCouponValid() {
        return couponValid;
    }

    public void setAmountOff(double amountOff) {
        this.amountOff = amountOff;
    }

    public void setCouponValid(boolean couponValid) {
        this.couponValid = couponValid;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    /**
     * Records the message for display; discount fields keep their current values.
     */
    public void invalidate(String message) {
        setCouponValid(false);
        setErrorMessage(message);
    }

    public void setPercentOff(double percentOff) {
        this.percentOff = percentOff;
    }

    /**
     * Only a non-null response with isCouponValid true changes state: the coupon becomes valid and
     * both figures are replaced, with absent ones set to NaN. A false flag leaves the coupon
     * untouched rather than invalidating it. A missing isCouponValid key throws JSONException,
     * which is caught and printed. discountAmount is not touched.
     */
    public void applyResponse(JSONObject couponApiResponse) {
        try {
            if (couponApiResponse != null && couponApiResponse.getBoolean("isCouponValid")) {
                setCouponValid(true);
                setPercentOff(couponApiResponse.optDouble("percentOff", Double.NaN));
                setAmountOff(couponApiResponse.optDouble("amountOff", Double.NaN));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts unvalidated: couponValid false and all discounts NaN.
     */
    public Coupon(String couponCode) {
        this.couponCode = couponCode;
    }

    /**
     * Asynchronous; the callback runs on OkHttp's callback thread, not the caller's. This coupon
     * is not changed here, so applying the result is left to the callback.
     */
    public void validate(double totalAmount, final ResultCallback<JSONObject> callback) {
        ApiClient.validateCoupon(couponCode, totalAmount, new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The response body is consumed here and can only be read once.
                    JSONObject object = new JSONObject(response.body().string());

                    // A "data" object means success. Otherwise an "error" object with string
                    // "message" and "code" is required, and if it is missing, JSONException is
                    // thrown and caught below.
                    if (object.has("data")) {
                        JSONObject couponJson = object.getJSONObject("data");
                        callback.onSuccess(couponJson);
                    } else {
                        JSONObject errorJson = object.getJSONObject("error");
                        callback.onError(errorJson.getString("message"), errorJson.getString("code"));

                    }

                } catch (JSONException jsonException) {
                    jsonException.printStackTrace();
                    // Any parse failure, including missing error fields, is reported with a
                    // generic message and code "0".
                    callback.onError("Some error occurred. Please try again later.", "0");
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures also use code "0"; the exception message may be null.
                callback.onError(e.getMessage(),"0");
            }
        });

    }

    @Override
    public String toString() {
        return "Coupon{" +
                ", percentOff=" + percentOff +
                ", couponCode='" + couponCode + '\'' +
                ", amountOff=" + amountOff +
                ", discountAmount=" + discountAmount +
                ", isCouponValid=" + couponValid +
                ", errorMessage='" + errorMessage + '}';
    }


}
