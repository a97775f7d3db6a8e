package com.pridanor.together.api;

import com.pridanor.together.api.request2.ErrorLogRequest;
import com.pridanor.together.application.ToroApplication;

/**
 * Sends a failed call's error to the service through the "errorLog" call.
 */
public class ErrorReporter {

    public static void report(int type, Exception e, ApiRequest<?> request) {
        ErrorLogRequest req = new ErrorLogRequest();
        req.setDeviceId(ToroApplication.userContext.getProfile().getDeviceId());
        req.setErrorCode(type + ":" + request.getApiName());
        req.setErrorMsg(String.valueOf(e));
        try {
            TogetherApiClient.execute(req);
        } catch (ApiException ignored) {
        }
    }
}
