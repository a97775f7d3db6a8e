package com.pridanor.together.api;

import java.util.Map;

public interface ApiRequest<T extends TogetherResponse> {

    /**
     * 返回当前Request的key值.
     */
    public String getApiName();

    /**
     * 返回Request的对应的Response类.
     */
    public Class<T> getResponseClass();

    /**
     * @throws ApiException
     * @see ApiException
     */
    public Map<String, String> getParams() throws ApiException;

    /**
     * 校验
     * 
     * @throws ApiRuleException
     * @see ApiRuleException
     */
    void validateRules() throws ApiRuleException;

    public String getModule();

    public Map<String, String> getFormParams();

}
