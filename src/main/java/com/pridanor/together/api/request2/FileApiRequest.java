/*
 * Adds a per-request name-to-FileItem map, which the base getParams fills from File fields; the
 * uploader reads it through getFiles.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.FileItem;
import com.pridanor.together.api.TogetherResponse;

import java.util.HashMap;
import java.util.Map;

public abstract class FileApiRequest<T extends TogetherResponse> extends ApiRequest<T> implements com.pridanor.together.api.FileApiRequest<T> {
    /**
     * Starts empty and lives as long as the request. getParams puts entries into it and never
     * clears it.
     */
    private Map<String, FileItem> files = new HashMap<String, FileItem>();

    @Override
    public Map<String, FileItem> getFiles() {
        return files;
    }

}
