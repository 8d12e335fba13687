/*
 * Keeps the recent items as a single JSON string in a private preferences file. Every public
 * change loads the whole list, edits it in memory and writes it back whole. Items are matched by
 * their URI string, so saving an item that is already present moves it to the front instead of
 * adding a second copy. The public methods are synchronized on the class, so within the process
 * one load-edit-write round never interleaves with another. A damaged stored string is read
 * leniently, while a failure to build JSON on write becomes an IllegalStateException.
 */
package util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import model.IntentItem;
import model.RequestInfo;

/**
 * The recently viewed history: one JSON array of the items in SharedPreferences, newest first.
 * Items are matched by their URI.
 */
public final class HistoryStore {
    private static final String PREFERENCES = "history";
    private static final String KEY = "items";

    private HistoryStore() {
    }

    public static synchronized ArrayList<IntentItem> load(Context context) {
        ArrayList<IntentItem> items = new ArrayList<>();
        try {
            // A missing key yields "[]", so a first run reads as an empty list rather than
            // failing.
            JSONArray array = new JSONArray(preferences(context).getString(KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                // An entry that fails to parse ends the loop, but the items added before it are
                // still returned. The result is fully empty only when the first entry fails.
                items.add(fromJson(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            // A history that can't be read is taken as empty.
        }
        return items;
    }

    /**
     * What the history holds for an item, or null.
     */
    public static synchronized IntentItem find(Context context, IntentItem item) {
        List<IntentItem> items = load(context);
        int index = indexOf(items, item);
        return index >= 0 ? items.get(index) : null;
    }

    /**
     * Puts the item first, in place of what the history held for it.
     */
    public static synchronized void save(Context context, IntentItem item) {
        List<IntentItem> items = load(context);
        int index = indexOf(items, item);
        if (index >= 0) {
            items.remove(index);
        }
        // Worked example: with [A, B, C], saving a new B gives [B, A, C], and saving a new D gives
        // [D, A, B, C].
        items.add(0, item);
        write(context, items);
    }

    public static synchronized void remove(Context context, List<IntentItem> removed) {
        List<IntentItem> items = load(context);
        // Each removal searches the list as it stands after earlier removals, so repeated or
        // absent items are simply skipped. There is a single write at the end.
        for (IntentItem item : removed) {
            int index = indexOf(items, item);
            if (index >= 0) {
                items.remove(index);
            }
        }
        write(context, items);
    }

    public static synchronized void clear(Context context) {
        // Drops the key rather than writing an empty array, so the next load falls back to its
        // "[]" default.
        preferences(context).edit().remove(KEY).apply();
    }

    /**
     * The index of the entry with the item's URI, or -1.
     */
    public static int indexOf(List<IntentItem> items, IntentItem item) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first match only. Because save leaves at most one entry per URI, save
            // and remove each touch just that entry.
            if (items.get(i).getUriString().equals(item.getUriString())) {
                return i;
            }
        }
        return -1;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static void write(Context context, List<IntentItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (IntentItem item : items) {
                array.put(toJson(item));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // apply updates the in-memory preferences at once and writes to disk later, so a load
        // straight after still sees the new list.
        preferences(context).edit().putString(KEY, array.toString()).apply();
    }

    private static JSONObject toJson(IntentItem item) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uri", item.getUriString());
        json.put("mimeType", item.getMimeType());
        json.put("name", item.getName());
        // Absent optional fields are simply left out of the object. fromJson tests for them with
        // has or optJSONObject.
        if (item.getViewedDate() != null) {
            json.put("viewedDate", item.getViewedDate().getTime());
        }
        json.put("cachePath", item.getCachePath());
        if (item.getMetadata() != null) {
            json.put("metadata", new JSONObject(item.getMetadata()));
        }
        RequestInfo info = item.getRequestInfo();
        if (info != null) {
            JSONObject request = new JSONObject();
            request.put("modifiedDate", info.getModifiedDate());
            request.put("filePath", info.getFilePath());
            json.put("requestInfo", request);
        }
        return json;
    }

    private static IntentItem fromJson(JSONObject json) throws JSONException {
        IntentItem item = new IntentItem(Uri.parse(json.getString("uri")), getString(json, "mimeType"));
        item.setName(getString(json, "name"));
        if (json.has("viewedDate")) {
            // The time is stored as epoch milliseconds from getTime and rebuilt from the same
            // number.
            item.setViewedDate(new Date(json.getLong("viewedDate")));
        }
        item.setCachePath(getString(json, "cachePath"));
        JSONObject metadata = json.optJSONObject("metadata");
        if (metadata != null) {
            Map<String, String> map = new HashMap<>();
            // Metadata is rebuilt into a new HashMap, one key at a time.
            for (Iterator<String> keys = metadata.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, metadata.getString(key));
            }
            item.setMetadata(map);
        }
        JSONObject request = json.optJSONObject("requestInfo");
        if (request != null) {
            RequestInfo info = new RequestInfo();
            info.setModifiedDate(getString(request, "modifiedDate"));
            info.setFilePath(getString(request, "filePath"));
            item.setRequestInfo(info);
        }
        return item;
    }

    /**
     * isNull is true both for a missing key and for a JSON null. Either way the caller gets null,
     * not the text "null" or an empty string.
     */
    private static String getString(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key);
    }
}
