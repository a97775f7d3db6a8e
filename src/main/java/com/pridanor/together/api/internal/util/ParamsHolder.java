/*
 * Holds one TogetherHashMap of parameters, which setParams replaces whole.
 */
package com.pridanor.together.api.internal.util;

public class ParamsHolder {
	
	private TogetherHashMap params;

	public void setParams(TogetherHashMap params) {
		this.params = params;
	}

}
