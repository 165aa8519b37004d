// Stand-in for the binder SDK's request object: a typed request with ids and named data items.
package com.belrazo.isdk.protocol;

import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class JsonRequest {
    private final String type;
    private String requestId;
    private String objectId;
    private String itemId;
    private boolean reportProgress;
    private boolean subscribe;
    private final Map<String, Object> data = new LinkedHashMap<>();

    public JsonRequest(String type) {
        this.type = type;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setReportProgress(boolean reportProgress) {
        this.reportProgress = reportProgress;
    }

    public void setSubscribe(boolean subscribe) {
        this.subscribe = subscribe;
    }

    public void addDataItem(String key, Object value) {
        data.put(key, value);
    }

    public String getType() {
        return type;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getObjectId() {
        return objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public boolean isReportProgress() {
        return reportProgress;
    }

    public boolean isSubscribe() {
        return subscribe;
    }

    public Object getDataItem(String key) {
        return data.get(key);
    }

    @Override
    public String toString() {
        Map<String, Object> all = new LinkedHashMap<>();
        all.put("type", type);
        all.put("request_id", requestId);
        all.put("object_id", objectId);
        all.put("item_id", itemId);
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            values.put(entry.getKey(), value instanceof Collection ? new org.json.JSONArray((Collection<?>) value) : value);
        }
        all.put("data", new JSONObject(values));
        return new JSONObject(all).toString();
    }
}
