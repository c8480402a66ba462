/*
 * Sends the feedback text to the server as a Volley POST and closes the screen on success.
 * onCreate wires the back and send buttons. onClick checks the trimmed text, shows the loading
 * dialog, then queues a StringRequest whose getParams supplies the content field. Both the success
 * listener and the error listener dismiss the dialog before showing a toast, so the dialog never
 * stays up after a reply or an error.
 */
package com.nortator.a.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.nortator.a.R;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Constants;
import com.nortator.a.util.Utils;
import com.nortator.a.volley.CommonVolley;
import com.nortator.a.volley.CommonVolleyErrorHelper;
import com.nortator.a.weight.LoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedbackActivity extends SwipeBackActivity implements View.OnClickListener {
	private EditText edit_feedback;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so NortatorAudioApplication.exit can finish this screen together with the
		// others.
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_feedback);
		mLoadingDialog = new LoadingDialog(this);
		edit_feedback = (EditText) findViewById(R.id.edit_feedback);
		findViewById(R.id.back_btn).setOnClickListener(this);
		findViewById(R.id.btn_send).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_send:
			final String content = edit_feedback.getText().toString().trim();
			// Whitespace-only input trims to nothing and is rejected here, before any request is
			// built or the dialog is shown.
			if ("".equals(content)) {
				Utils.showToastMsg(this, "请输入反馈内容", Toast.LENGTH_SHORT);
				return;
			}
			// The dialog stays up until one of the two listeners below runs.
			mLoadingDialog.show();
			StringRequest request = new StringRequest(Request.Method.POST, Constants.FEEDBACK_URL,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							mLoadingDialog.dismiss();
							// code stays 0 when the body is not JSON or has no integer code, so
							// such a reply falls into the failure branch instead of crashing.
							int code = 0;
							try {
								code = new JSONObject(response).getInt("code");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Only code 200 counts as success; any other value, including the
							// default 0, keeps the screen open for another try.
							if (code == 200) {
								Utils.showToastMsg(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT);
								finish();
							} else {
								Utils.showToastMsg(FeedbackActivity.this, "反馈失败，请稍后重试", Toast.LENGTH_SHORT);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							mLoadingDialog.dismiss();
							// The toast text is whatever CommonVolleyErrorHelper derives from the
							// Volley error for this screen.
							Utils.showToastMsg(FeedbackActivity.this, CommonVolleyErrorHelper.getExceptionInfo(error, FeedbackActivity.this), Toast.LENGTH_SHORT);
						}
					}) {
				// Volley calls getParams when it builds the form body of the POST; content is the
				// final trimmed text captured in onClick.
				@Override
				protected Map<String, String> getParams() {
					Map<String, String> params = new HashMap<String, String>();
					params.put("content", content);
					return params;
				}
			};
			CommonVolley.getRequestQueue().add(request);
			break;
		}
	}
}
