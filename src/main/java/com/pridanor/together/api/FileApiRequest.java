package com.pridanor.together.api;

import java.util.Map;

public interface FileApiRequest<T extends TogetherResponse> extends ApiRequest<T> {

    public Map<String, FileItem> getFiles();
}
