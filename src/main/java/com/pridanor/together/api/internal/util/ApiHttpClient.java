/*
 * Sends blocking HTTP POST requests and returns the response body as text. postForm sends a string
 * map as a URL-encoded form; postMultipart sends the same string fields as multipart parts plus
 * file parts built from FileItem entries. Both add a User-Agent header built from the AppUtils
 * device model and OS version.
 */
package com.pridanor.together.api.internal.util;

import com.pridanor.together.api.FileItem;
import com.pridanor.together.commons.AppUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiHttpClient {
	
	/**
	 * Created once in the constructor and reused by both post methods.
	 */
	private OkHttpClient client;
	
	public ApiHttpClient() {
		// platform default certificate and hostname verification
		client = new OkHttpClient.Builder().build();
	}
	
	public String postForm(String url, Map<String, String> params) throws IOException {
		FormBody.Builder builder = new FormBody.Builder();
		// params must not be null, since its keys are iterated directly.
		for (String key : params.keySet()) {
			builder.add(key, params.get(key));
		}
		
		Request request = new Request.Builder().url(url)
				.header("User-Agent", "yxp app v3.8.1 " + AppUtils.getDeviceModel() + " " + AppUtils.getOsVersion())
				.post(builder.build()).build();
		
		// execute() blocks until the response arrives; the body text is returned whatever the HTTP
		// status is.
		return client.newCall(request).execute().body().string();
	}
	
	public String postMultipart(String url, Map<String, String> params, Map<String, FileItem> files) throws IOException {
		MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
		for (String key : params.keySet()) {
			builder.addFormDataPart(key, params.get(key));
		}
		
		if (files != null) {
			for (Map.Entry<String, FileItem> item : files.entrySet()) {
				FileItem fileItem = item.getValue();		
				// Entries whose getContent() is null are skipped, and a null files map adds no
				// file parts.
				if (fileItem.getContent() != null) {
					// The part's media type is parsed from getMimeType(), and its bytes come
					// from getFile().
					builder.addFormDataPart(item.getKey(), fileItem.getFileName(), RequestBody.create(MediaType.parse(fileItem.getMimeType()), fileItem.getFile()));			
				}
			}
		}
		
		Request request = new Request.Builder().url(url)
				.header("User-Agent", "yxp app v3.8.1 " + AppUtils.getDeviceModel() + " " + AppUtils.getOsVersion())
				.post(builder.build()).build();
		
		return client.newCall(request).execute().body().string();
	}

}
