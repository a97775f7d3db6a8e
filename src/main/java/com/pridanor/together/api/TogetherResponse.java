package com.pridanor.together.api;

import android.content.Context;

import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.StringUtil;
import com.pridanor.together.commons.AppUtils;

import java.io.Serializable;
import java.util.Map;

public abstract class TogetherResponse implements Serializable {
    public static final long serialVersionUID = 1L;

    @ApiField(name = "r")
    private Integer code;

    @ApiField(name = "msg")
    private String message;

    private Map<String, String> headers;
    private String body;

    private Map<?, ?> rawResult;

    public boolean isSuccess() {
        return Integer.valueOf(1).equals(getCode());
    }

    public String getMessage(Context context) {
        if (StringUtil.isBlank(message)) {
            return context.getString(AppUtils.getErrorCodeRes(getCode() == null ? 0 : getCode()));
        } else {
            return message;
        }
    }

    public String getSafeMessage() {
        return StringUtil.isBlank(message) ? "" : message;
    }

    public Map<?, ?> getRawResult() {
        return rawResult;
    }

    public void setRawResult(Map<?, ?> rawResult) {
        this.rawResult = rawResult;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Integer getCode() {
        System.out.println("res:" + getRawResult());
        System.out.println("result:" + code);
        System.out.println("body:" + body);
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void validate() throws ApiException {

    }

}
