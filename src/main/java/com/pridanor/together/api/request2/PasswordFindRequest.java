/*
 * Sends an account string on the "findPwd" call, with the reply parsed as PasswordFindResponse.
 * The constructor sets version "4", and validateRules requires the account.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.parse.ApiField;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.response.PasswordFindResponse;

public class PasswordFindRequest extends ApiRequest<PasswordFindResponse> {


        @ApiField(name = "account")
        private String account;

        public String methodName = "findPwd";


        public PasswordFindRequest() {
                super.setVersion("4");
        }

        @Override
        public String getApiName() {
                return methodName;
        }

        public void setAccount(String account) {
                this.account = account;
        }


        @Override
        public Class<PasswordFindResponse> getResponseClass() {
                return PasswordFindResponse.class;
        }

        @Override
        public void validateRules() throws ApiRuleException {
                // Only presence is checked here, not the account's format.
                ParamValidator.requireNotEmpty(account, "account");
        }

}
