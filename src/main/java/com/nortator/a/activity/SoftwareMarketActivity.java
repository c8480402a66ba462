/*
 * Shows the recommended-app list. onCreate attaches an empty SoftwareAdapter, shows the loading
 * dialog and starts an AsyncTask. doInBackground fetches the market JSON through Conn and maps
 * each element of its "data" array to a SoftwareData; onPostExecute, on the UI thread, dismisses
 * the dialog and hands the list to the adapter.
 */
package com.nortator.a.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.adapter.SoftwareAdapter;
import com.nortator.a.application.NortatorAudioApplication;
import com.nortator.a.datas.SoftwareData;
import com.nortator.a.swipeback.SwipeBackActivity;
import com.nortator.a.util.Conn;
import com.nortator.a.util.Utils;
import com.nortator.a.weight.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 软件库：推荐的应用列表
 */
public class SoftwareMarketActivity extends SwipeBackActivity {
	private SoftwareAdapter mSoftwareAdapter;
	private LoadingDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NortatorAudioApplication.getInstance().addActivity(this);
		setContentView(R.layout.activity_software_market);
		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mSoftwareAdapter = new SoftwareAdapter(this);
		((ListView) findViewById(R.id.lv_software)).setAdapter(mSoftwareAdapter);
		mLoadingDialog = new LoadingDialog(this);
		mLoadingDialog.show();
		new AsyncTask<Void, Void, ArrayList<SoftwareData>>() {
			@Override
			protected ArrayList<SoftwareData> doInBackground(Void... params) {
				try {
					// Any exception, from the network call or a missing "data" array, makes the
					// whole result null instead of a partial list.
					JSONArray array = Conn.getSoftwareMarket().getJSONArray("data");
					ArrayList<SoftwareData> list = new ArrayList<SoftwareData>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						SoftwareData item = new SoftwareData();
						// optString does not throw on a missing field, so one incomplete entry
						// still yields an item.
						item.setId(o.optString("id"));
						item.setApp_id(o.optString("app_id"));
						item.setType_id(o.optString("type_id"));
						item.setTitle(o.optString("title"));
						item.setPictrue(o.optString("pictrue"));
						list.add(item);
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(ArrayList<SoftwareData> result) {
				mLoadingDialog.dismiss();
				// On failure the toast shows and null is still passed on to setData.
				if (result == null) {
					Utils.showToastMsg(SoftwareMarketActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT);
				}
				mSoftwareAdapter.setData(result);
			}
		}.execute();
	}
}
