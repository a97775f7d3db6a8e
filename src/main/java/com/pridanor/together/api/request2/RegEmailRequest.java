/*
 * Builds the "regEmail" parameter map from a Device plus app-wide values in ToroApplication. It
 * adds a lowercase hash over the language, the current time, the API key, the profile device id
 * and the build value. validateRules checks the password, model and mobile, then trims the
 * password and mobile in place on the Device. getParams wraps any failure in ApiException,
 * including a null device or profile.
 */
package com.pridanor.together.api.request2;

import com.pridanor.together.api.ApiException;
import com.pridanor.together.api.ApiRuleException;
import com.pridanor.together.api.internal.util.ParamValidator;
import com.pridanor.together.api.internal.util.TogetherHashMap;
import com.pridanor.together.api.model.Device;
import com.pridanor.together.api.response.RegEmailResponse;
import com.pridanor.together.application.ToroApplication;
import com.pridanor.together.utils.HashUtil;

import java.util.Map;

public class RegEmailRequest extends ApiRequest<RegEmailResponse> {
	public String methodName = "regEmail";
	private Device device;

	/**
	 * Private, so outside code must go through the constructor that takes a Device.
	 */
	private RegEmailRequest() {
		super.setVersion("4");
	}

	public RegEmailRequest(Device device) {
		super.setVersion("4");
		this.device = device;
	}

	@Override
	public String getApiName() {
		return this.methodName;
	}

	@Override
	public Map<String, String> getParams() throws ApiException {
		TogetherHashMap params = new TogetherHashMap();

		try {
			params.putNonBlank("cr", this.device.getCr());
			params.putNonBlank("email", this.device.getEmail());
			params.putNonBlank("password", this.device.getPassword());
			params.putNonBlank("mobile", this.device.getMobile());
			params.putNonBlank("sys_version", this.device.getSysVersion());	
			params.putNonBlank("model", this.device.getModel());
			params.putAsString("pid", ToroApplication.productId);
			params.putNonBlank("lang", this.device.getLang());
			params.putAsString("tlb", this.device.getTlBuild());
			// Millisecond time as a decimal string, for example 123456 ms becomes "123456". This
			// one value goes into both the hash and the t parameter, so they always match.
			String t = System.currentTimeMillis() + "";
			// Concatenates the parts with no separators in this fixed order. Any null part appears
			// as "null" through string concatenation.
			String hash_str = device.getLang() + t + ToroApplication.apiKey + ToroApplication.userContext.getProfile().getDeviceId()
					+ device.getTlBuild();
			String hash_code = HashUtil.getInstance().hash(hash_str).toLowerCase();
			params.putNonBlank("hash_code", hash_code);
			params.putNonBlank("t", t);
			// Returns only the entries put above, because no common parameters are added in this
			// method.
			return params;
			
		} catch (Exception e) {
			throw new ApiException(e);
		}
	}

	@Override
	public Class<RegEmailResponse> getResponseClass() {
		return RegEmailResponse.class;
	}

	@Override
	public void validateRules() throws ApiRuleException {
		ParamValidator.requireNotEmpty(this.device.getPassword(), "password");
		ParamValidator.requireNotEmpty(this.device.getModel(), "model");
		ParamValidator.requireNotEmpty(this.device.getMobile(), "mobile");
		// Trims the shared Device object itself, so the caller's instance changes too and a later
		// getParams call sends the trimmed values.
		this.device.setPassword(this.device.getPassword().trim());
		this.device.setMobile(this.device.getMobile().trim());
	}

}
