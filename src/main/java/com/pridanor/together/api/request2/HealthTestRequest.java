/*
 * Holds a single friend id for the "detectionHr" call, with the reply parsed as
 * HealthTestResponse. The constructor sets version "4", and validateRules requires the friend id.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.HealthTestResponse;

public class HealthTestRequest extends ApiRequest<HealthTestResponse> {


        @ApiField(name = "fid")
        private Integer friendId;


        public String methodName = "detectionHr";


        public HealthTestRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }



        public void setFriendId(Integer friendId) {
                this.friendId = friendId;
        }

        @Override
        public Class<HealthTestResponse> getResponseClass() {
                return HealthTestResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // The friend id is the only parameter this class holds, and it must be present.
                ParamValidator.requireNotEmpty(friendId, "fid");
        }

}
