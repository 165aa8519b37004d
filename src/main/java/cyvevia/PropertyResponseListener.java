/*
 * Adapts an SDK response callback to an EntityBase.PropertyListener for one property key. Each
 * response is classified by code type and passed on with its request ID. When the callback is
 * null, every response is consumed without effect.
 */
package cyvevia;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import binder.entity.EntityBase;

public abstract class PropertyResponseListener implements MxBinderSdk.OnResponseListener {

    /**
     * Looked up only inside the "properties" object of a successful response.
     */
    private final String sKey;
    private final EntityBase.PropertyListener callback;

    public PropertyResponseListener(String key, EntityBase.PropertyListener callback) {
        sKey = key;
        this.callback = callback;
    }
    // 成功时取出properties中对应key的值，进行中时回调传输进度，否则回调错误信息
    @Override
    public void onResponse(JsonResponse jsonResponse, String requestId) {
        JsonResponse.ResponseCodeType type = jsonResponse.getCodeType();
        if(type == JsonResponse.ResponseCodeType.SUCCESS) {
            // Stays null when the response has no data or no "properties" object, so onValue can
            // receive null.
            String caption = null;
            JsonResponseData allResponseData = jsonResponse.getDatas();
            if(allResponseData != null) {
                JsonResponseData data = allResponseData.dataWithKey("properties");
                if(data != null) {
                    caption = data.stringValueWithKey(sKey);
                }
            }

            if(callback != null) {
                callback.onValue(requestId, caption);
            }
        }else if(type == JsonResponse.ResponseCodeType.PENDING){
            // Both counts stay 0 when a pending response carries no data.
            long totalBytes = 0;
            long downloadedBytes = 0;
            JsonResponseData allResponseData = jsonResponse.getDatas();
            if(allResponseData != null) {
                totalBytes = allResponseData.longValueWithKey("total_bytes");
                downloadedBytes = allResponseData.longValueWithKey("bytes");
            }
            if(callback != null) {
                // Argument order is downloaded bytes, then total bytes.
                callback.onProgress(requestId, downloadedBytes, totalBytes);
            }
        }else {
            // Reached for every code type other than SUCCESS and PENDING.
            if(callback != null) {
                callback.onError(requestId, jsonResponse.getErrorCode(), jsonResponse.getErrorDescription());
            }
        }
    }
}
