/*
 * Checks a remote endpoint for a newer app version and reports the result to a Handler as a
 * message code. The constructor runs the check right away and blocks the calling thread until the
 * HTTP request finishes. A 200 OK reply with a non-empty body is parsed for data.upgrade and
 * data.download_url. Message 200 is sent if upgrade is true and 202 if it is false. A non-200
 * status, an empty body or any exception, including JSON parse errors, sends 404 instead.
 */
package com.nortator.a.util;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class AppGradeUtil {
	private boolean upgrade;
	private String download_url;
	private Context mContext;
	private Handler mHandler;
	private String current;
	private String test_url = Constants.BASE_URL+"version/android";
	private String url = "https://app.storyapp.example/api/app/check_update?app_code=audio&platform=android&client_version=";

	public AppGradeUtil(Context context, Handler handler) {
		mContext = context;
		mHandler = handler;
		goGrade();

	}

	public String getCurrent() {
		return current;
	}
	
	public boolean isUpgrade() {
		return upgrade;
	}

	public String getDownload_url() {
		return download_url;
	}


	public boolean goGrade() {
		HttpClient httpClient = CustomHttpClient.getHttpClient();
		String versionName = Utils.getVersion(mContext);
		// The app's version name is appended as the last query value, e.g. client_version=1.2.
		String getUtl = url + versionName;
		Log.d(Constants.TAG, "getUtl-->" + getUtl);
		HttpGet get = new HttpGet(getUtl);
		HttpResponse response;
		boolean result = false;
		try {
			response = httpClient.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String temp = EntityUtils.toString(response.getEntity());
				if (temp != null && temp.length() > 0) {
					parseData(temp);
					// result becomes true only after parsing has set download_url.
					if (download_url != null) {
						result = true;
						Log.d(AppGradeUtil.class.getSimpleName(), "current="
								+ current + ",download_url=" + download_url);
						if (upgrade) {
							mHandler.sendEmptyMessage(200);
						} else {
							mHandler.sendEmptyMessage(202);
						}
					} 
				} else {
					mHandler.sendEmptyMessage(404);
				}
			} else {
				mHandler.sendEmptyMessage(404);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(404);
			System.out.println(e.toString());
		}

		return result;
	}

	/**
	 * A missing "data" object or key, or a wrong type, throws JSONException, which goGrade catches
	 * and reports as 404.
	 */
	private void parseData(String temp) throws Exception {
		JSONObject objectdata = new JSONObject(temp);
		JSONObject jsondata = objectdata.getJSONObject("data");
		upgrade = jsondata.getBoolean("upgrade");
		download_url = jsondata.getString("download_url");
	}

}
