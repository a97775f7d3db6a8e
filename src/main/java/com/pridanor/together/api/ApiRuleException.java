package com.pridanor.together.api;

public class ApiRuleException extends ApiException {
	private static final long serialVersionUID = -7787145910600194272L;
	
	public ApiRuleException(String namespace, String errorCode) {
		super(namespace,errorCode);
	}
	
}
