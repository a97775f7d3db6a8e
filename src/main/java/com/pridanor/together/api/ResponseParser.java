package com.pridanor.together.api;

public interface ResponseParser<T extends TogetherResponse> {
    public T parse(String response) throws ApiException;
}
