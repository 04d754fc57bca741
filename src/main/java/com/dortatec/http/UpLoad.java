/*
 * Sends a multipart form POST to one of three fixed endpoints; each public method only picks the
 * url and the form field name the file goes under. The work runs on a new thread. That thread
 * calls the optional loading callback, builds the body with the agent and platform fields plus the
 * caller's map, and hands the request to OkHttp's asynchronous enqueue. The caller's Callback
 * therefore fires on an OkHttp thread, not on the UI thread.
 */
package com.dortatec.http;

import com.dortatec.App;
import com.dortatec.callback.LoadingCallback;
import com.dortatec.model.info.Urls;

import java.io.File;
import java.util.Map;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class UpLoad{
	private LoadingCallback loadingCallback;
	
	public void upLoadFeedback(Map<String, String> map, final File file,
			final Callback call){
		post(map, file, call, "https://app.example/api/feedbacks/add", "images");
	}
	
	public void upLoadUserIcon(Map<String, String> map, final File file,
			final Callback call){
		post(map, file, call, "https://app.example/api/users/avatar", "avatar");
	}
	
	public void upLoadPic(Map<String, String> map, final File file,
			final Callback call){
		post(map, file, call, "https://app.example/api/upload_img", "file");
	}
	
	/**
	 * Returns this so it can be chained before an upload call. The field is read later, when the
	 * worker thread starts.
	 */
	public UpLoad setLoading(LoadingCallback call){
		loadingCallback = call;
		return this;
	}
	
	private void post(final Map<String, String> map, final File file, 
			final Callback call, final String url, final String filekey){
		new Thread(new Runnable(){
			public void run() {
				try {
					// onProgress runs on the worker thread, not on the main thread.
					if(loadingCallback != null){
						loadingCallback.onProgress();
					}
					// 设置参数 ,开始提交
					OkHttpClient client = new OkHttpClient();
					MultipartBody.Builder builder = new MultipartBody.Builder()
						.setType(MultipartBody.FORM)
						.addFormDataPart("agent_id", App.Agent)
						.addFormDataPart("platform", "android");
							
					// Entries are added as plain text fields after the fixed agent_id and platform
					// fields. A null map throws here and ends in the catch below, so nothing is
					// sent.
					for (String key : map.keySet()) {
						builder.addFormDataPart(key, map.get(key));
					}
					// A null or missing file is skipped without notice, and only the text fields
					// are posted. Whatever the file type, it is labelled image/png.
					if (file != null && file.exists()) {
						RequestBody body = RequestBody.create(
								MediaType.parse("image/png"), file);
						builder.addFormDataPart(filekey, file.getName(), body);
					}
					Request request = new Request.Builder()
						.header("Authorization",  Urls.base64EncodedCredentials)
						.url(url)
						.post(builder.build())
						.build();
					client.newCall(request).enqueue(call);
				} catch (Exception e) {
					e.printStackTrace();
					System.out.println("IOException");
				}
			}
		}).start();
	}
}
