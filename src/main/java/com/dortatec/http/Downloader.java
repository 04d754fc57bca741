/*
 * Holds one shared xUtils HttpUtils and forwards each download call to it unchanged. The returned
 * handler is the caller's only way to stop that transfer.
 */
package com.dortatec.http;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

/**
 * Downloads files with xUtils; stop a download through the handler it returns.
 */
public class Downloader {

	private final HttpUtils http = new HttpUtils();

	/**
	 * Downloads url to targetPath. With autoResume an existing file is continued rather than
	 * fetched again.
	 */
	public HttpHandler<File> download(String url, String targetPath, boolean autoResume,
			RequestCallBack<File> callback) {
		return http.download(url, targetPath, autoResume, callback);
	}
}
