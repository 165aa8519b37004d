/*
 * Base for entities that are handles onto SDK data: each instance holds only an object ID, an item
 * ID and an SDK reference, and each property read is a call into the SDK with that pair. The typed
 * getters fall back to 0, null or false when there is no SDK, and they consult a per-instance map
 * only when cacheEnabled is set. retrievePropertyWithId starts an asynchronous fetch of a single
 * property. Equality and hashing rest on the two IDs plus the concrete class.
 */
package binder.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import cyvevia.BinderSdkHolder;

/**
 * General base class for all entities.
 */
public abstract class EntityBase {
    protected MxBinderSdk sdk;

    protected String objectId;
    protected String itemId;

    private boolean cacheEnabled = false;

    /**
     * Cached values are keyed by property name alone, so each key should be read through one typed
     * getter only; a value stored as Integer cannot be returned as Long.
     */
    private Map cache = new HashMap();

    public EntityBase(MxBinderSdk sdk, String oId, String iId) {
        this.sdk = sdk;
        this.objectId = oId;
        this.itemId = iId;
    }

    /**
     * Uses empty IDs and the shared SDK from BinderSdkHolder; subclasses set the IDs afterwards
     * with the setters.
     */
    public EntityBase() {
        this("", "");
    }

    public EntityBase(String oId, String iId) {
        this(BinderSdkHolder.getInstance(), oId, iId);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    /**
     * Without an SDK this returns 0, so a missing value and a zero value look alike to callers.
     */
    protected int getIntProperty(String key) {
        if (sdk == null)
            return 0;

        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (Integer)cache.get(key);
            } else {
                int value = sdk.getPropertyIntValue(objectId, itemId, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return sdk.getPropertyIntValue(objectId, itemId, key);
        }
    }

    protected long getLongProperty(String key) {
        if (sdk == null)
            return 0;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (Long)cache.get(key);
            } else {
                long value = sdk.getPropertyLongValue(objectId, itemId, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return sdk.getPropertyLongValue(objectId, itemId, key);
        }
    }

    protected String getStringProperty(String key) {
        if (sdk == null)
            return null;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (String)cache.get(key);
            } else {
                String value = sdk.getPropertyStringValue(objectId, itemId, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return sdk.getPropertyStringValue(objectId, itemId, key);
        }
    }

    protected boolean getBoolProperty(String key) {
        if (sdk == null)
            return false;
        if (cacheEnabled) {
            if (cache.containsKey(key)) {
                return (Boolean)cache.get(key);
            } else {
                Boolean value = sdk.getPropertyBoolValue(objectId, itemId, key);
                cache.put(key, value);
                return value;
            }
        } else {
            return sdk.getPropertyBoolValue(objectId, itemId, key);
        }
    }

    /**
     * Retrieve a property of this entity with requestId. One property per request.
     *
     * @param key the key name of request item.
     * @param requestId requestId
     * @param listener callback when a request response
     */
    protected void retrievePropertyWithId(String key, String requestId,
            MxBinderSdk.OnResponseListener listener) {
        // With no SDK there is no request and no callback, so the listener is never told anything.
        if (sdk == null)
            return;

        JsonRequest jsonRequest = new JsonRequest("RETRIEVE_PROPERTY");
        jsonRequest.setRequestId(requestId);
        jsonRequest.setObjectId(objectId);
        jsonRequest.setItemId(itemId);
        // The request asks for a list of properties, but this always sends exactly one key.
        jsonRequest.addDataItem("properties", Arrays.asList(key));
        // Progress reports are requested only when there is a listener to receive them.
        if (listener != null)
            jsonRequest.setReportProgress(true);

        sdk.sendRequest(jsonRequest, listener);
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(itemId).append('\'');
        sb.append(", mObjectId='").append(objectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Two entities are equal only when they are of the same concrete class and share both item and
     * object ID; a Page and a ResourceContent with identical IDs are not equal.
     */
    @Override
    public boolean equals(Object o) {
        // self check
        if (this == o) return true;

        // null check
        if (o == null) return false;

        // class check
        if (this.getClass() != o.getClass()) return false;

        EntityBase instance = (EntityBase)o;

        return new EqualsBuilder()
                .append(this.itemId, instance.itemId)
                .append(this.objectId, instance.objectId)
                .isEquals();
    }

    /**
     * Built from the same two IDs as equals, so equal entities hash alike; 17 and 37 are the
     * builder's seed and multiplier.
     */
    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(this.itemId)
                .append(this.objectId).toHashCode();
    }

    /**
     * Callbacks for an asynchronously retrieved property: its value, the download progress or an error.
     */
    public interface PropertyListener {
        public void onError(String key, int errorCode, String errorMessage);

        public void onProgress(String key, long bytes, long totalBytes);

        public void onValue(String key, String value);
    }
}
