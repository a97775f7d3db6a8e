package com.pridanor.together.api;

public class ApiException extends Exception {
	private static final long serialVersionUID = -238091758285157331L;
	
	private String namespace;
	private String errorCode;
	private String detail;

	public ApiException(String namespace, String errorCode) {
		super(namespace+":"+errorCode);
		this.namespace = namespace;
		this.errorCode = errorCode;
	}
	
	public String getErrorCode() {
		return errorCode;
	}
	
	public ApiException(Throwable t){
		super(t);
	}
	
	public ApiException(String message) {
		super(message);
	}

	public ApiException() {
	}
	
	public ApiException(String message, Throwable t){
		super(message,t);
	}
	

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getDetail() {
		return detail;
	}

	
}
