/*
 * Builds the parameter maps for API requests by reading each field that carries an ApiField
 * annotation and storing its value under the annotation's name. getParams does this in a fixed
 * order: the field values, then extraParams, then dropping null values, then adding the common
 * lang, tlb, t and hash_code entries. For a FileApiRequest, File fields go into getFiles() rather
 * than the text map, so the files map is only filled once getParams has run. getModule returns the
 * version string, which defaults to "4".
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.FileItem;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.FieldScanner;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.HashUtil;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Map;

/**
 * Base request that collects its annotated fields as API parameters.
 */
public abstract class ApiRequest<T extends TogetherResponse> implements com.pridanor.together.api.ApiRequest<T> {
    /**
     * Extra key/value pairs merged in after the annotated fields. When null, it is skipped.
     */
    protected TogetherHashMap extraParams;
    /**
     * Returned by getFormParams. Nothing in these classes adds entries, so it stays empty unless a
     * caller fills the returned map.
     */
    private Map<String, String> headers = new TogetherHashMap();
    protected String version = "4";


    /**
     * Adds nothing when the user context has no profile. Otherwise it adds lang, tlb, t and a hash
     * built from the same timestamp, so the server can check t against hash_code.
     */
    protected void addCommonParams(TogetherHashMap params) {
        Device device = ToroApplication.userContext.getProfile();
        if (device != null) {
            params.putNonBlank("lang", device.getLang());
            params.putAsString("tlb", device.getTlBuild());

            // Current time in milliseconds as a decimal string. The same value is hashed and sent
            // as t, so both must come from this one read.
            String t = "" + System.currentTimeMillis();
            // Hash input is lang, t, apiKey, deviceId and tlBuild joined with no separator, in
            // that order. Changing the order changes the hash.
            String hash = HashUtil.getInstance().hash(
                    device.getLang() +
                            t +
                            ToroApplication.apiKey +
                            ToroApplication.userContext.getProfile().getDeviceId() +
                            device.getTlBuild()
            );
            params.putNonBlank("hash_code", hash.toLowerCase());
            params.putNonBlank("t", t);
        }
    }

    @Override
    public Map<String, String> getParams() throws ApiException {
        TogetherHashMap txtParams = new TogetherHashMap();
        try {
            for (Field field : FieldScanner.getFields(this.getClass())) {
                ApiField annotation = field.getAnnotation(ApiField.class);
                field.setAccessible(true);

                if (annotation == null) continue;
                String name = annotation.name();
                // The names "apiType" and "device" are never sent as text, even when a field is
                // annotated with them.
                if ("apiType".equals(name) || name.equals("device")) continue;

                // A File field is never sent as text. It is added to the files map only when this
                // request is a FileApiRequest and the file is non-null and exists; otherwise it is
                // skipped.
                if (File.class.isAssignableFrom(field.getType())) {
                    if (FileApiRequest.class.isAssignableFrom(this.getClass())) {
                        File file = (File) field.get(this);
                        if (file != null && file.exists()) {
                            FileApiRequest fileApiReq = (FileApiRequest) this;
                            fileApiReq.getFiles().put(name, new FileItem(file));
                        }
                    }
                    continue;
                }
                txtParams.putAsString(name, field.get(this));
            }
        } catch (Exception e) {
            // Any reflection failure is reported to the crash reporter and then rethrown wrapped
            // in ApiException.
            CrashReport.postCatchedException(e);
            throw new ApiException(e);
        }

        if (extraParams != null) {
            txtParams.putAll(extraParams);
        }

        // 移除值为NULL的KEY
        Iterator<Map.Entry<String, String>> iter = txtParams.entrySet().iterator();
        Map.Entry<String, String> entry;

        while (iter.hasNext()) {
            entry = iter.next();
            if (entry.getValue() == null) {
                iter.remove();
            }

        }

        // Runs after null removal, so common params are added last and are not filtered by that
        // loop.
        addCommonParams(txtParams);
        return txtParams;
    }

    public void setVersion(String mVersion) {
        this.version = mVersion;
    }

    /**
     * Returns the value set by setVersion, or "4" if it was never called.
     */
    @Override
    public String getModule() {
        return version;
    }

    @Override
    public Map<String, String> getFormParams() {
        return headers;
    }


}
