// Stand-in for the binder SDK's entry interface, written from this project's callers only.
package com.belrazo.isdk;

import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;

public interface MxBinderSdk {
    void sendRequest(JsonRequest request, OnResponseListener listener);

    void sendLongRequest(JsonRequest request);

    void registerSubscribeListener(String requestId, OnSubscribeListener listener);

    void unregisterSubscribeListener(String requestId);

    int getPropertyIntValue(String objectId, String itemId, String key);

    long getPropertyLongValue(String objectId, String itemId, String key);

    String getPropertyStringValue(String objectId, String itemId, String key);

    boolean getPropertyBoolValue(String objectId, String itemId, String key);

    String getResourceTempFolder();

    interface OnResponseListener {
        void onResponse(JsonResponse response, String requestId);
    }

    /** onExecute gets the first reply of a long request, onResponse each push after it. */
    interface OnSubscribeListener {
        void onExecute(JsonResponse response, String requestId);

        void onResponse(JsonResponse response, String requestId);
    }

    enum ConnectionState {DISCONNECTED}

    enum UserState {NONE}
}
