/*
 * Declares one call that runs the API named apiName and returns a result of responseClass, or
 * throws ApiException.
 */
package com.pridanor.together.api.internal.parse;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;

public interface ApiClient {
    public <T extends TogetherResponse> T execute(String apiName, Class<T> responseClass) throws ApiException;

}
