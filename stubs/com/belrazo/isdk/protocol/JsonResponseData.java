// Stand-in for the binder SDK's response data: a read-only view of one JSON object.
package com.belrazo.isdk.protocol;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonResponseData {
    private final JSONObject json;

    public JsonResponseData(JSONObject json) {
        this.json = json;
    }

    public JsonResponseData dataWithKey(String key) {
        JSONObject child = json.optJSONObject(key);
        return child == null ? null : new JsonResponseData(child);
    }

    public List<JsonResponseData> datasWithKey(String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<JsonResponseData> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                list.add(new JsonResponseData(item));
            }
        }
        return list;
    }

    public String stringValueWithKey(String key) {
        return json.isNull(key) ? null : json.optString(key);
    }

    public long longValueWithKey(String key) {
        return json.optLong(key);
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
