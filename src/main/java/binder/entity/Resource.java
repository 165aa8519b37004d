/*
 * Resource entity exposing SVG tag properties, an asynchronous lookup of a named resource's local
 * path, and conversion into a PendingResource with the same IDs.
 */
package binder.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

import app.board.CompletionListener;

/**
 * Entity to do common actions on resources.
 */
public class Resource extends EntityBase {

    public int getSvgTagType() {
        return (int)super.getLongProperty("svg_tag_type");
    }

    public String getSvgTag() {
        return super.getStringProperty("svg_tag");
    }

    public void fetchResourcePath(final String resourceName, final CompletionListener listener) {
        // An empty name returns at once and the listener is never called.
        if(StringUtils.isEmpty(resourceName)) {
            return;
        }

        JsonRequest jsonRequest = new JsonRequest("GET_RESOURCE_PATH");
        // Each lookup gets a fresh random request ID, so concurrent lookups are not deduplicated.
        jsonRequest.setRequestId(UUID.randomUUID().toString());
        jsonRequest.setItemId(itemId);
        jsonRequest.setObjectId(objectId);
        jsonRequest.addDataItem("resource_name", resourceName);

        sdk.sendRequest(jsonRequest, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data =    response.getDatas();
                    // Stays null when the response has no data or no properties block, and
                    // onCompleted then receives null even though the request succeeded.
                    String resourcePath = null;
                    if (data != null) {
                        JsonResponseData properties = data
                                .dataWithKey("properties");
                        if (properties != null)
                            resourcePath = properties.stringValueWithKey("resource_path");
                    }

                    if (listener != null) {
                        listener.onCompleted(resourcePath);
                    }
                } else {
                    // Any non-success code goes to onStatus with the SDK's error code and
                    // description.
                    if (listener != null) {
                        listener.onStatus(response.getErrorCode(),
                                response.getErrorDescription());
                    }
                }

            }
        });
    }

    public PendingResource toPendingResource() {
        // Copies only the two IDs; the new resource starts not pending.
        PendingResource pendingResource = new PendingResource();
        pendingResource.setItemId(getItemId());
        pendingResource.setObjectId(getObjectId());
        return pendingResource;
    }
}
