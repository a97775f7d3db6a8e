package com.pridanor.together.api.internal.parser.json;

import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.ResponseParser;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.mapping.converter.ApiConverter;

import java.util.Map;

/**
 * Parses the server's JSON answer into the response class; the whole JSON object is kept as the
 * raw result.
 */
public class JsonResponseParser<T extends TogetherResponse> implements ResponseParser<T> {

    private Class<T> clazz;
    private boolean signed;

    public JsonResponseParser(Class<T> clazz, boolean signed) {
        this.clazz = clazz;
        this.signed = signed;
    }

    @Override
    public T parse(String response) throws ApiException {
        Map<?, ?> map;
        try {
            map = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create()
                    .fromJson(response, Map.class);
        } catch (Exception e) {
            throw new ApiException(e);
        }
        if (map == null) {
            throw new ApiException("empty response");
        }
        T result = new ApiConverter().convert(map, clazz);
        result.setRawResult(map);
        return result;
    }
}
