// Stand-in for the binder SDK's response: a code type, data, and an error code and description.
package com.belrazo.isdk.protocol;

public class JsonResponse {
    public enum ResponseCodeType {SUCCESS, PENDING, ERROR}

    private final ResponseCodeType codeType;
    private final JsonResponseData datas;
    private final int errorCode;
    private final String errorDescription;
    private final boolean requestDone;

    public JsonResponse(ResponseCodeType codeType, JsonResponseData datas, int errorCode,
                        String errorDescription, boolean requestDone) {
        this.codeType = codeType;
        this.datas = datas;
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
        this.requestDone = requestDone;
    }

    public ResponseCodeType getCodeType() {
        return codeType;
    }

    public JsonResponseData getDatas() {
        return datas;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public boolean isRequestDone() {
        return requestDone;
    }

    @Override
    public String toString() {
        return codeType + " " + (datas != null ? datas : errorCode + " " + errorDescription);
    }
}
