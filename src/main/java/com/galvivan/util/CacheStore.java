package com.galvivan.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvivan.entity.GroupItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Small values kept as text in the SharedPreferences file named by the caller. A tag list is kept
 * as a JSON array of {"liveTagName", "livetagId"} objects.
 */
public class CacheStore {
    private SharedPreferences preferences;

    public CacheStore(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or an empty string when nothing is stored under key.
     */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void put(String key, List<GroupItem> items) {
        JSONArray array = new JSONArray();
        try {
            for (GroupItem item : items) {
                JSONObject object = new JSONObject();
                object.put("liveTagName", item.getTagName());
                object.put("livetagId", item.getTagId());
                array.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        preferences.edit().putString(key, array.toString()).apply();
    }
}
