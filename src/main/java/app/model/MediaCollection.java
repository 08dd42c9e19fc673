/*
 * Turns a JSON array of image objects into Media entries in array order, and filters them down to
 * plain url strings when asked.
 */
package app.model;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * The images of a location or an item, in the order given.
 */
public class MediaCollection {
    private final ArrayList<Media> mediaList = new ArrayList<>();

    public MediaCollection() {
    }

    public MediaCollection(JSONArray mediaArray) {
        for (int i = 0; i < mediaArray.length(); i++) {
            // optJSONObject gives null for a non-object entry; Media accepts null, so such an
            // entry stays in the list with no url, and getUrls skips it.
            mediaList.add(new Media(mediaArray.optJSONObject(i)));
        }
    }

    public ArrayList<Media> getMediaList() {
        return mediaList;
    }

    /** The urls of the images that have one. */
    public ArrayList<String> getUrls() {
        ArrayList<String> urls = new ArrayList<>();
        for (Media media : mediaList) {
            if (media.getUrl() != null) {
                urls.add(media.getUrl());
            }
        }
        return urls;
    }
}
