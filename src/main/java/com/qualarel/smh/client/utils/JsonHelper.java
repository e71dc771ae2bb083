package com.qualarel.smh.client.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe reader over one JSON object. Nothing throws: a missing (or null) key gives "" for
 * strings, null for objects and arrays, 0 and false for numbers and flags. A helper built on
 * anything that is not a JSONObject (null included) reads as empty.
 */
public class JsonHelper {

    private final JSONObject json;

    public JsonHelper(Object json) {
        this.json = json instanceof JSONObject ? (JSONObject) json : null;
    }

    private boolean missing(String key) {
        return json == null || key == null || json.isNull(key);
    }

    public Object get(String key) {
        return missing(key) ? null : json.opt(key);
    }

    public Object getValue(String key) {
        return get(key);
    }

    public String getString(String key) {
        return missing(key) ? "" : json.optString(key, "");
    }

    public String optString(String key) {
        return getString(key);
    }

    public int getInt(String key) {
        return missing(key) ? 0 : json.optInt(key);
    }

    public boolean getBoolean(String key) {
        return !missing(key) && json.optBoolean(key);
    }

    public JSONObject getJSONObject(String key) {
        return missing(key) ? null : json.optJSONObject(key);
    }

    public JSONObject getJsonObject(String key) {
        return getJSONObject(key);
    }

    public JSONObject getObject(String key) {
        return getJSONObject(key);
    }

    public JSONObject optJSONObject(String key) {
        return getJSONObject(key);
    }

    public JSONArray getJSONArray(String key) {
        return missing(key) ? null : json.optJSONArray(key);
    }

    public JSONArray getJsonArray(String key) {
        return getJSONArray(key);
    }

    public JSONArray getArray(String key) {
        return getJSONArray(key);
    }
}
