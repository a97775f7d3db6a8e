package com.pridanor.together.api;

import com.pridanor.together.api.internal.parser.json.JsonResponseParser;
import com.pridanor.together.api.internal.util.ImageUtil;
import com.pridanor.together.api.internal.util.ParamsHolder;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.internal.util.ApiHttpClient;
import com.pridanor.together.application.ToroApplication;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class TogetherApiClient {

    /**
     * 请求服务器地址: the system property together.baseUrl, else the default
     */
    public final String baseUrl = System.getProperty("together.baseUrl", "https://app.server.example");

    /**
     * 平台介质，固定值android
     */
    private String platform = "android";
    /**
     * 程序版本号
     */
    private String version = "0";

    private int connectTimeout = 20000;
    private int readTimeout = 20000;

    private boolean checkRules = true;
    
    private boolean parseResponse = true;

    private boolean signed = false;

    private ApiHttpClient httpClient;

    /**
     * 执行一次Http POST请求,并返回服务端返回的数据<br/>
     * 注意:<br/>
     * <blockquote>结果集解析后的异常,注意检查{@link TogetherResponse#getCode()}</blockquote>
     * 
     * @param request api请求接口实例
     * @return 解析后的 返回结果(T extends TogetherResponse)
     * @throws ApiException 请求过程中发生的未经处理的异常
     */
    public static <T extends TogetherResponse> T execute(final ApiRequest<T> request) throws ApiException {
        return new TogetherApiClient().executeSafely(request);
    }

    private <T extends TogetherResponse> T doExecute(ApiRequest<T> request, ResponseParser<T> parser,
            String appVersion) throws ApiException {
        TogetherResponse response;
        if (checkRules) {
            try {
                request.validateRules();
            } catch (ApiRuleException e) {
                try {
                    response = request.getResponseClass().newInstance();
                } catch (Exception e1) {
                    throw new ApiException(e1);
                }
                response.setCode(0);
                response.setMessage(e.getErrorCode());
                return (T) response;
            }
        }
        Map res = sendRequest(request, appVersion);

        if (res == null) {
            response = null;
        } else {
            if(parseResponse){
                try {
                    response = parser.parse((String) res.get("rsp"));
                    response.setBody((String) res.get("rsp"));
                    response.setHeaders((TogetherHashMap) res.get("textParams"));
                    response.validate();
                } catch (ApiException e) {
                    e.setDetail((String) res.get("rsp"));
                    throw e;
                }
            } else {
                response = null;
                try {
                    response = request.getResponseClass().newInstance();
                    response.setBody((String) res.get("rsp"));
                    response.setHeaders((TogetherHashMap) res.get("textParams"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
           
        }
        return (T) response;
    }

    /**
     * 向服务器请求数据,并解析为相应的响应对象。
     * 
     * @param request 用户的请求
     * @param appVersion 未使用
     * @param <T> 泛型
     * @return 服务端返回的相应JavaBean
     * @throws ApiException 请求或解析失败
     */
    public <T extends TogetherResponse> T executeRequest(ApiRequest<T> request, String appVersion)
            throws ApiException {
        return doExecute(request, new JsonResponseParser<T>(request.getResponseClass(), signed), null);
    }

    public <T extends TogetherResponse> T executeSafely(ApiRequest<T> request) throws ApiException {

        TogetherResponse result;

        try {
            result = executeRequest(request, null);
        } catch (ApiException e) {
            if (!request.getApiName().equals("errorLog") && request.getModule() != "4") {
                ErrorReporter.report(0, e, request);
            }
            try {
                result = request.getResponseClass().newInstance();
            } catch (Exception e1) {
                throw new ApiException(e1);
            }
            result.setCode(0);
            result.setBody(e.getDetail());
            result.setMessage(e.getErrorCode());
        } catch (Exception e) {
            if (!request.getApiName().equals("errorLog") && request.getModule() != "4") {
                ErrorReporter.report(0, e, request);
            }
            try {
                result = request.getResponseClass().newInstance();
            } catch (Exception e1) {
                throw new ApiException(e1);
            }
            result.setCode(0);
            result.setMessage(e.getMessage());
        }
        return (T) result;
    }

    /**
     * 真正发送请求的方法体
     * 
     * @return 包含 rsp、textParams 和 url 的结果
     * @throws ApiException
     */
    public <T extends TogetherResponse> Map<String, Object> sendRequest(ApiRequest<T> request, String appVersion)
            throws ApiException {
        Map<String, Object> retValue = new HashMap<String, Object>();

        ParamsHolder params = new ParamsHolder();

        Map<String, String> apiParams = request.getParams();

        TogetherHashMap textParams = new TogetherHashMap(apiParams);

        params.setParams(textParams);

        // set request url
        StringBuilder baseUrl = new StringBuilder(this.baseUrl);
        baseUrl.append("/").append(request.getModule());
        baseUrl.append("/").append(request.getApiName());
        baseUrl.append("/").append(ToroApplication.userContext.getProfile().getDeviceId());

        System.out.println("====================url=" + baseUrl);
        for (Object key : request.getFormParams().keySet()) {
            Object value = request.getFormParams().get(key);
            System.out.println("===================url" + key + "==========" + value);
        }
        this.httpClient = new ApiHttpClient();
        String rsp = null;
        try {
            if (request instanceof FileApiRequest) {
                Map<String, FileItem> fileParams = ImageUtil.removeNullValues(((FileApiRequest) request).getFiles());
                rsp = httpClient.postMultipart(baseUrl.toString(), textParams, fileParams);
            } else {
                rsp = httpClient.postForm(baseUrl.toString(), textParams);
            }
        } catch (IOException e) {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            throw new ApiException(e);
        } catch (Exception e) {
            e.printStackTrace();
        }
        retValue.put("rsp", rsp);
        retValue.put("textParams", textParams);
        retValue.put("url", baseUrl.toString());

        return retValue;
    }

}
