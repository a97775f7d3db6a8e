/*
 * Wraps a list of child fence activity entries.
 */
package com.pridanor.together.api.model;

import com.pridanor.together.api.internal.parse.ApiKey;

import java.util.List;

public class FenceActiveBean extends BaseModel {
	/**
	 * Annotated with the key "sub_data"; null until set.
	 */
	@ApiKey(name = "sub_data")
	private List<FenceChildActiveBean> data;

	public List<FenceChildActiveBean> getData() {
		return data;
	}

	public void setData(List<FenceChildActiveBean> data) {
		this.data = data;
	}
}
