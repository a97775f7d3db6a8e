/*
 * Holds a page of ActiveResultBean entries with a has_next flag. validate rebuilds the list,
 * keeping only the beans whose fixFields finishes without throwing.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.ActiveResultBean;

import java.util.ArrayList;
import java.util.List;

public class ShareResponse extends TogetherResponse {

    @ApiField(name = "has_next")
    private int hasNext;

    @ApiKey(name = "data")
    private List<ActiveResultBean> activeResults;

    @Override
    public void validate() {
        if (activeResults != null) {
            // A new list is filled instead of removing entries in place, and the field is swapped
            // only after every bean is checked; a bean that throws is dropped without any report.
            List<ActiveResultBean> results = new ArrayList<ActiveResultBean>();
            for (ActiveResultBean bean : activeResults) {
                try {
                    bean.fixFields();
                    results.add(bean);
                } catch (Exception e) {
                    continue;
                }
            }

            activeResults = results;
        }
    }

    public int getHasNext() {
        return hasNext;
    }

    public List<ActiveResultBean> getActiveResults() {
        return activeResults;
    }
}
