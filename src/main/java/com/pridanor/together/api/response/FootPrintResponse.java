/*
 * Holds the GPS beans under "data". validate runs fixField on each bean in order, and any failure
 * becomes an ApiException.
 */
package com.pridanor.together.api.response;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.TogetherResponse;
import com.pridanor.together.api.internal.parse.ApiKey;
import com.pridanor.together.api.model.GpsBean;

import java.util.List;

public class FootPrintResponse extends TogetherResponse {

    @ApiKey(name = "data")
    private List<GpsBean> gpsBeans;

    @Override
    public void validate() throws ApiException {
        // The try wraps the whole loop. Beans before the failing one are already fixed, and the
        // rest are left untouched.
        try{
            if(gpsBeans != null){
                for(GpsBean gpsBean : gpsBeans){
                    gpsBean.fixField();
                }
            }
        }catch(Exception e){
            // The fixed message is paired with the caught exception's cause, not the exception
            // itself.
            throw new ApiException("解析Gps字串时出错", e.getCause());
        }
    }

    public List<GpsBean> getGpsBeans() {
        return gpsBeans;
    }
}
