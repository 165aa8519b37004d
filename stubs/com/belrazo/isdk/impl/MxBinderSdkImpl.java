// Stand-in for the binder SDK, written from this project's callers only: an in-memory binder
// seeded from the JSON file named by the system property "mxisdk.seed", serving the requests the
// project sends. The seed maps object ids to items, and each item to its properties:
//   {"binder": {"page1": {"page_type": 10, "background_path": "bg.png", "elements": ["e1"]},
//               "e1": {"svg_tag": "<rect .../>", "svg_tag_type": 1}}}
// A property whose key ends in "_path", and each value of an item's "resources" map, names a file
// beside the seed. A page lists its elements under "elements" and its position comments under
// "page_position_comments". Replies are delivered on the main looper. When the setting names
// another file, the store is loaded again and its subscribers are told what changed, as the
// server tells them of other users' changes.
package com.belrazo.isdk.impl;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXTracer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MxBinderSdkImpl implements MxBinderSdk {
    public static final String SEED_PROPERTY = "mxisdk.seed";
    public static final int ERROR_BAD_REQUEST = 400;
    public static final int ERROR_NOT_FOUND = 404;
    private static final String TAG = "mxisdk";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, OnSubscribeListener> subscribeListeners = new HashMap<>();
    /** Long request id -> {objectId, itemId, property} it watches ("event" for a page subscription). */
    private final Map<String, String[]> subscriptions = new HashMap<>();
    private String seedPath;
    private File seedFolder;
    private JSONObject objects = new JSONObject();

    /** The store, loaded again whenever the seed setting names another file. */
    private synchronized JSONObject store() {
        String path = System.getProperty(SEED_PROPERTY);
        if (path != null && !path.equals(seedPath)) {
            JSONObject previous = objects;
            seedPath = path;
            seedFolder = new File(path).getAbsoluteFile().getParentFile();
            try {
                objects = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                log(MXLogLevel.Error, "cannot read seed " + path + ": " + e);
                objects = new JSONObject();
            }
            pushChanges(previous);
        }
        return objects;
    }

    /** Tells each subscriber what differs between the previous store and the current one. */
    private void pushChanges(JSONObject previous) {
        for (Map.Entry<String, String[]> subscription : new HashMap<>(subscriptions).entrySet()) {
            String[] watched = subscription.getValue();
            JSONObject before = previous.optJSONObject(watched[0]);
            JSONObject after = objects.optJSONObject(watched[0]);
            JSONObject oldPage = before == null ? null : before.optJSONObject(watched[1]);
            JSONObject newPage = after == null ? null : after.optJSONObject(watched[1]);
            if (oldPage == null) {
                continue;
            }
            if ("event".equals(watched[2])) {
                String name = newPage == null ? "PAGE_DELETED"
                        : !String.valueOf(oldPage.optJSONArray("elements")).equals(String.valueOf(newPage.optJSONArray("elements")))
                        ? "PAGE_VECTOR_UPDATED" : !oldPage.toString().equals(newPage.toString()) ? "PAGE_UPDATED" : null;
                if (name != null) {
                    pushTo(subscription.getKey(), entry("event", new JSONArray().put(entry("name", name))));
                }
                continue;
            }
            JSONArray oldIds = oldPage.optJSONArray(watched[2]);
            JSONArray newIds = newPage == null ? null : newPage.optJSONArray(watched[2]);
            JSONArray changes = new JSONArray();
            for (int i = 0; newIds != null && i < newIds.length(); i++) {
                String id = newIds.optString(i);
                JSONObject oldItem = before.optJSONObject(id);
                if (!contains(oldIds, id)) {
                    changes.put(change(id, "ADD"));
                } else if (oldItem != null && !oldItem.toString().equals(String.valueOf(after.optJSONObject(id)))) {
                    changes.put(change(id, "UPDATE"));
                }
            }
            for (int i = 0; oldIds != null && i < oldIds.length(); i++) {
                if (!contains(newIds, oldIds.optString(i))) {
                    changes.put(change(oldIds.optString(i), "DELETE"));
                }
            }
            if (changes.length() > 0) {
                pushTo(subscription.getKey(), entry(watched[2], changes));
            }
        }
    }

    private void pushTo(String requestId, JSONObject datas) {
        OnSubscribeListener listener = subscribeListeners.get(requestId);
        if (listener != null) {
            JsonResponse response = success(datas);
            post(() -> listener.onResponse(response, requestId));
        }
    }

    private static JSONObject change(String id, String operation) {
        return put(entry("id", id), "operation", operation);
    }

    private JSONObject item(String objectId, String itemId) {
        JSONObject object = objectId == null ? null : store().optJSONObject(objectId);
        return object == null || itemId == null ? null : object.optJSONObject(itemId);
    }

    @Override
    public int getPropertyIntValue(String objectId, String itemId, String key) {
        JSONObject item = item(objectId, itemId);
        return item == null ? 0 : item.optInt(key);
    }

    @Override
    public long getPropertyLongValue(String objectId, String itemId, String key) {
        JSONObject item = item(objectId, itemId);
        return item == null ? 0 : item.optLong(key);
    }

    @Override
    public String getPropertyStringValue(String objectId, String itemId, String key) {
        JSONObject item = item(objectId, itemId);
        return item == null || item.isNull(key) ? null : item.optString(key);
    }

    @Override
    public boolean getPropertyBoolValue(String objectId, String itemId, String key) {
        JSONObject item = item(objectId, itemId);
        return item != null && item.optBoolean(key);
    }

    @Override
    public String getResourceTempFolder() {
        File folder = new File(System.getProperty("java.io.tmpdir"), "mxisdk-resources");
        folder.mkdirs();
        return folder.getAbsolutePath();
    }

    @Override
    public synchronized void registerSubscribeListener(String requestId, OnSubscribeListener listener) {
        subscribeListeners.put(requestId, listener);
    }

    @Override
    public synchronized void unregisterSubscribeListener(String requestId) {
        subscribeListeners.remove(requestId);
        subscriptions.remove(requestId);
    }

    @Override
    public synchronized void sendLongRequest(JsonRequest request) {
        String type = request.getType();
        String property = "SUBSCRIBE_BOARD_PAGE".equals(type) ? "event"
                : "RETRIEVE_LIST".equals(type) ? (String) request.getDataItem("property") : null;
        JSONObject page = item(request.getObjectId(), request.getItemId());
        OnSubscribeListener listener = subscribeListeners.get(request.getRequestId());
        if (property == null || page == null) {
            JsonResponse error = property == null ? badRequest(type) : notFound(request.getItemId());
            if (listener != null) {
                post(() -> listener.onExecute(error, request.getRequestId()));
            }
            return;
        }
        log(MXLogLevel.Info, "long request " + type + " " + request.getItemId() + " " + property);
        subscriptions.put(request.getRequestId(), new String[]{request.getObjectId(), request.getItemId(), property});
        JSONObject datas = new JSONObject();
        if (!"event".equals(property)) {
            JSONArray list = new JSONArray();
            JSONArray ids = page.optJSONArray(property);
            for (int i = 0; ids != null && i < ids.length(); i++) {
                list.put(entry("id", ids.optString(i)));
            }
            put(datas, property, list);
        }
        if (listener != null) {
            JsonResponse response = success(datas);
            post(() -> listener.onExecute(response, request.getRequestId()));
        }
    }

    @Override
    public synchronized void sendRequest(JsonRequest request, OnResponseListener listener) {
        String type = request.getType();
        String objectId = request.getObjectId();
        String itemId = request.getItemId();
        JSONObject item = item(objectId, itemId);
        log(MXLogLevel.Info, "request " + type + " " + itemId);
        JsonResponse response;
        if ("UNSUBSCRIBE_BOARD_PAGE".equals(type)) {
            subscriptions.values().removeIf(s -> s[1].equals(itemId) && "event".equals(s[2]));
            response = success(new JSONObject());
        } else if (item == null) {
            response = notFound(itemId);
        } else if ("RETRIEVE_PROPERTY".equals(type)) {
            retrieveProperty(request, item, listener);
            return;
        } else if ("GET_RESOURCE_PATH".equals(type)) {
            JSONObject resources = item.optJSONObject("resources");
            String name = (String) request.getDataItem("resource_name");
            String path = resources == null || name == null ? null : resources.optString(name, null);
            response = path == null ? notFound(name)
                    : success(entry("properties", entry("resource_path", file(path).getAbsolutePath())));
        } else if ("UPDATE_PAGE_ELEMENT".equals(type)) {
            response = updateElement(objectId, itemId, item, request);
        } else if ("UPDATE_PAGE_SIGNATURE_ELEMENT".equals(type) || "LOCAL_UPDATE_SIGNATURE_ELEMENT".equals(type)
                || "UNASSIGN_PAGE_SIGNATURE_ELEMENT".equals(type)) {
            String pageId = pageOf(objectId, itemId, "elements");
            if (pageId == null) {
                response = notFound(itemId);
            } else {
                if ("UNASSIGN_PAGE_SIGNATURE_ELEMENT".equals(type)) {
                    item.remove("assignee");
                }
                copy(request, item, "svg_tag", "is_signed", "resource_names", "resource_paths");
                push(objectId, pageId, "elements", itemId, "UPDATE");
                response = success(new JSONObject());
            }
        } else if ("DELETE_PAGE_ELEMENT".equals(type) || "DELETE_PAGE_SIGNATURE_ELEMENT".equals(type)) {
            response = deleteElements(objectId, itemId, item, (Collection<?>) request.getDataItem("elements"));
        } else if ("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE".equals(type)) {
            String name = (String) request.getDataItem("resource_name");
            String path = (String) request.getDataItem("resource_path");
            if (name == null || path == null) {
                response = badRequest(type);
            } else {
                JSONObject resources = item.optJSONObject("resources");
                if (resources == null) {
                    put(item, "resources", resources = new JSONObject());
                }
                put(resources, name, path);
                response = success(new JSONObject());
            }
        } else {
            response = badRequest(type);
        }
        reply(listener, response, request.getRequestId());
    }

    /** PENDING replies with the progress of the file, then SUCCESS with its local path. */
    private void retrieveProperty(JsonRequest request, JSONObject item, OnResponseListener listener) {
        Object keys = request.getDataItem("properties");
        String key = keys instanceof List && !((List<?>) keys).isEmpty() ? String.valueOf(((List<?>) keys).get(0)) : null;
        String value = key == null || item.isNull(key) ? null : item.optString(key, null);
        File file = value == null ? null : file(value);
        if (file == null || !file.exists()) {
            reply(listener, notFound(key), request.getRequestId());
            return;
        }
        if (request.isReportProgress()) {
            long total = file.length();
            for (long bytes : new long[]{total / 2, total}) {
                JSONObject progress = entry("total_bytes", total);
                put(progress, "bytes", bytes);
                reply(listener, new JsonResponse(JsonResponse.ResponseCodeType.PENDING,
                        new JsonResponseData(progress), 0, null, false), request.getRequestId());
            }
        }
        reply(listener, success(entry("properties", entry(key, file.getAbsolutePath()))), request.getRequestId());
    }

    /** The item is the element to update, or the page a new element is created on. */
    private JsonResponse updateElement(String objectId, String itemId, JSONObject item, JsonRequest request) {
        String pageId = item.has("page_type") ? itemId : pageOf(objectId, itemId, "elements");
        if (pageId == null) {
            return notFound(itemId);
        }
        String elementId = itemId;
        String operation = "UPDATE";
        if (pageId.equals(itemId)) {
            elementId = UUID.randomUUID().toString();
            operation = "ADD";
            put(store().optJSONObject(objectId), elementId, item = new JSONObject());
            JSONArray elements = store().optJSONObject(objectId).optJSONObject(pageId).optJSONArray("elements");
            if (elements == null) {
                put(store().optJSONObject(objectId).optJSONObject(pageId), "elements", elements = new JSONArray());
            }
            elements.put(elementId);
        }
        copy(request, item, "svg_tag", "resource_names", "resource_paths");
        push(objectId, pageId, "elements", elementId, operation);
        return success(entry("item_id", elementId));
    }

    private JsonResponse deleteElements(String objectId, String pageId, JSONObject page, Collection<?> ids) {
        JSONArray elements = page.optJSONArray("elements");
        if (ids == null || elements == null) {
            return badRequest("elements");
        }
        for (Object id : ids) {
            if (!contains(elements, String.valueOf(id))) {
                return notFound(String.valueOf(id));
            }
        }
        for (Object id : ids) {
            for (int i = elements.length() - 1; i >= 0; i--) {
                if (elements.optString(i).equals(id)) {
                    elements.remove(i);
                }
            }
            store().optJSONObject(objectId).remove(String.valueOf(id));
            push(objectId, pageId, "elements", String.valueOf(id), "DELETE");
        }
        return success(new JSONObject());
    }

    /** Tells each subscriber of the page's list that one of its items changed. */
    private void push(String objectId, String pageId, String property, String id, String operation) {
        for (Map.Entry<String, String[]> subscription : subscriptions.entrySet()) {
            String[] watched = subscription.getValue();
            if (watched[0].equals(objectId) && watched[1].equals(pageId) && watched[2].equals(property)) {
                pushTo(subscription.getKey(), entry(property, new JSONArray().put(change(id, operation))));
            }
        }
    }

    private String pageOf(String objectId, String itemId, String property) {
        JSONObject object = store().optJSONObject(objectId);
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            JSONObject candidate = object.optJSONObject(key);
            if (candidate != null && contains(candidate.optJSONArray(property), itemId)) {
                return key;
            }
        }
        return null;
    }

    private static boolean contains(JSONArray array, String id) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(id)) {
                return true;
            }
        }
        return false;
    }

    private void copy(JsonRequest request, JSONObject item, String... keys) {
        for (String key : keys) {
            Object value = request.getDataItem(key);
            if (value != null) {
                put(item, key, value instanceof Collection ? new JSONArray((Collection<?>) value) : value);
            }
        }
    }

    private File file(String path) {
        File file = new File(path);
        return file.isAbsolute() || seedFolder == null ? file : new File(seedFolder, path);
    }

    private void reply(OnResponseListener listener, JsonResponse response, String requestId) {
        if (listener != null) {
            post(() -> listener.onResponse(response, requestId));
        }
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private static JsonResponse success(JSONObject datas) {
        return new JsonResponse(JsonResponse.ResponseCodeType.SUCCESS, new JsonResponseData(datas), 0, null, true);
    }

    private JsonResponse notFound(String what) {
        return error(ERROR_NOT_FOUND, "not found: " + what);
    }

    private JsonResponse badRequest(String what) {
        return error(ERROR_BAD_REQUEST, "bad request: " + what);
    }

    private JsonResponse error(int code, String description) {
        log(MXLogLevel.Error, description);
        return new JsonResponse(JsonResponse.ResponseCodeType.ERROR, null, code, description, true);
    }

    private static JSONObject entry(String key, Object value) {
        return put(new JSONObject(), key, value);
    }

    private static JSONObject put(JSONObject json, String key, Object value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void log(MXLogLevel level, String line) {
        MXTracer.log(TAG, level, line);
    }
}
