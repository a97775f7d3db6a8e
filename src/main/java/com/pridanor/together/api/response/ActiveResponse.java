/*
 * Wraps a paged list of active results under "data" together with the "has_next" flag. validate
 * normalises the list by running fixFields on each bean and keeping only the beans that succeed,
 * so callers never see an entry whose fixing threw.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.ActiveResultBean;

import java.util.ArrayList;
import java.util.List;

public class ActiveResponse extends TogetherResponse {
    @ApiField(name = "has_next")
    private int hasNext;

    @ApiKey(name = "data")
    private List<ActiveResultBean> activeResults;

    @Override
    public void validate() {
        // A null list stays null. An empty list becomes a new empty list.
        if(activeResults != null){
            List<ActiveResultBean> activeResultBeans = new ArrayList<ActiveResultBean>();
            for(ActiveResultBean activeResultBean : activeResults){
                try{
                    activeResultBean.fixFields();
                }catch(Exception e){
                    // Any exception from fixFields drops just that bean and the loop goes on, so
                    // one bad entry does not fail the whole response.
                    continue;
                }
                activeResultBeans.add(activeResultBean);
            }
            // The field is replaced by the filtered list, and the beans keep their original order.
            activeResults = activeResultBeans;
        }
    }

    public int getHasNext() {
        return hasNext;
    }

    public List<ActiveResultBean> getActiveResults() {
        return activeResults;
    }
}
