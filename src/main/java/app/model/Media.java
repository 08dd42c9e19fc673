/*
 * Wraps one image's url, so callers need only a null check to see whether an image exists.
 */
package app.model;

import org.json.JSONObject;

/**
 * An image {"url": ..}; built from null or without a url it has none.
 */
public class Media {
    private final String url;

    public Media(JSONObject json) {
        // isNull is tested first because optString turns a JSON null into the text "null".
        url = json == null || json.isNull("url") ? null : json.optString("url", null);
    }

    public String getUrl() {
        return url;
    }
}
