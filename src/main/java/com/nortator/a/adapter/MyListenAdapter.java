/*
 * Lists listening history and turns a row tap into a play request. getView chooses each row's
 * label and action from its percent and hasNext values, giving "continue", "again" or "next".
 * setListener records the request in mPosition and mCondition, checks connectivity, and either
 * plays at once or shows a mobile-network dialog whose OK listener replays the stored request.
 * startPlay fills the shared playIntent for MusicMainActivity and then updates the host activity's
 * player.
 */
package com.nortator.a.adapter;

import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nortator.a.R;
import com.nortator.a.activity.HomeTabPagerScrollerFragmentActivity;
import com.nortator.a.activity.MusicMainActivity;
import com.nortator.a.activity.SettingActivity;
import com.nortator.a.datas.ListenData;
import com.nortator.a.util.Constants;
import com.nortator.a.util.DialogUtil;
import com.nortator.a.util.NetUtil;
import com.nortator.a.util.NetWorkUtil;

public class MyListenAdapter extends ArrayListAdapter<ListenData> {

	class ViewHolder {
		private TextView history_isfinish; // 是否播放完成
		private TextView history_name; // 专辑名
		private RelativeLayout rl_next; // 下一集
		private TextView history_long; // 收听操作提示
		private RelativeLayout rl_listen;// 开播按钮
	}

	/**
	 * Hides the superclass context with the concrete activity type, so startPlay can call
	 * setPlayer.
	 */
	private HomeTabPagerScrollerFragmentActivity mContext;
	/**
	 * Reused for every play; startPlay puts every key each time, so values from a previous item
	 * are overwritten.
	 */
	private Intent playIntent;
	private ListenData mListenData;
	/**
	 * Last requested row and condition, kept so onOkListener can resume the request after the
	 * dialog.
	 */
	private int mPosition = 0;
	private String mCondition = "";

	public MyListenAdapter(HomeTabPagerScrollerFragmentActivity context) {
		super(context);
		mContext = context;
		// 构造一个播放intent，防止每次都生成
		playIntent = new Intent(mContext, MusicMainActivity.class);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			/* 重新绘制界面 */
			row = mContext.getLayoutInflater().inflate(R.layout.item_myhistory,
					null);
			holder = new ViewHolder();
			holder.history_isfinish = (TextView) row
					.findViewById(R.id.history_isfinished);
			holder.history_long = (TextView) row
					.findViewById(R.id.history_isfinish);
			holder.history_name = (TextView) row.findViewById(R.id.history_name);
			holder.rl_next = (RelativeLayout) row.findViewById(R.id.rl_next);
			holder.rl_listen = (RelativeLayout) row
					.findViewById(R.id.rl_listen);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		/* 初始化用户界面 数据初始化 */
		if (!"100%".equals(mList.get(position).getPercent())) {
			// 还没听完的节目
			if (mList.get(position).getPercent() == null) {
				// Any percent other than exactly "100%", including null, counts as unfinished;
				// null is shown as 0%.
				holder.history_isfinish.setText("收听至0%");
			} else {
				holder.history_isfinish.setText("收听至"
						+ mList.get(position).getPercent());
			}
			holder.history_long.setText("继续收听");
			// Listeners are set again on every bind so a recycled row acts on its current
			// position.
			holder.rl_listen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setListener(position, "continue");

				}
			});
		} else if (7 == mList.get(position).getHasNext() ) {
			// 听完了这一集，并且没有下一集
			holder.history_isfinish.setText("已听完");
			// Only finished items whose getHasNext() returns 7 reach this branch; any other value
			// falls to the next-episode branch.
			holder.history_long.setText("再听一次");
			holder.rl_listen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setListener(position, "again");

				}
			});
		} else {
			// 听完了这一集，并且有下一集
			holder.history_isfinish.setText("已听完");
			holder.history_long.setText("收听下一集");
			holder.rl_listen.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setListener(position, "next");

				}
			});
		}
		holder.history_name.setText(mList.get(position).getTitle());
		return row;
	}

	private void setListener(int position, String condition) {
		mPosition = position;
		mCondition = condition;

		// The request is recorded before this check, but with no connection only a toast is shown.
		if (!NetUtil.isConnnected(mContext)) {
			Toast.makeText(mContext, "请检查网络连接", Toast.LENGTH_SHORT).show();
			return;
		}
		
		// The prompt appears only when SettingActivity.is3G is false and the network is not Wi-Fi;
		// otherwise play starts at once.
		if (!SettingActivity.is3G && !NetWorkUtil.isWifiNetwork(mContext)) {
			DialogUtil.showConformDialog(mContext, "温馨提示",
					"当前网络为3G状态,是否继续收听?", "继续播放", "设置wifi", "取消",
					onOkListener, onCancelListener, onNeutralListener);

		} else {
			startPlay(position, condition);
		}
	}

	/**
	 * 开始开播
	 * 
	 * @param position
	 *            条目position
	 * @param condition
	 *            继续收听条件 continue继续收听 next收听下一集 again 再听一次
	 */
	private void startPlay(int position, String condition) {
		mListenData = mList.get(position);
		Log.d(Constants.TAG, "mListenData---" + mListenData.toString());
		int mId = mListenData.getId();
		String webPicSmall = mListenData.getWebPicSmall();
		String title = mListenData.getTitle();
		String author = mListenData.getAuthor();
		String webPath = mListenData.getSource_url();
		String type = mListenData.getType();
		String poster_path = mListenData.getPoster_400_400();
		long currentPosition = mListenData.getCurrentPosition();
		int mp3Duration = mListenData.getMp3Duration();
		int numOfSeries = mListenData.getNumOfSeries();
		// Concatenation turns whatever getCategory returns into a String.
		String category = mListenData.getCategory() + "";

		// "next" restarts at 0 in the following episode (numOfSeries 3 becomes 4); "again"
		// restarts episode 0 at 0; "continue" keeps the stored episode and offset.
		if (condition.equals("next")) {
			// 收听下一集
			currentPosition = 0;
			numOfSeries = numOfSeries + 1;

		} else if (condition.endsWith("again")) {
			// 再听一次
			currentPosition = 0;
			numOfSeries = 0;

		}
		playIntent.putExtra("id", mId + "");
		playIntent.putExtra("title", title);
		playIntent.putExtra("author", author);
		playIntent.putExtra("poster_path", poster_path);
		playIntent.putExtra("webPath", webPath);
		playIntent.putExtra("type", type);
		playIntent.putExtra("page", "history");
		playIntent.putExtra("webPicSmall", webPicSmall);
		// The "position" extra carries the episode index, not the list row.
		playIntent.putExtra("position", numOfSeries);
		playIntent.putExtra("currentPosition", currentPosition);
		playIntent.putExtra("mp3Duration", mp3Duration);
		playIntent.putExtra("condition", condition);
		playIntent.putExtra("category", category);

		mContext.startActivity(playIntent);
		// Runs after the activity is launched: clears the static isCircle flag and passes the
		// item's picture, id, title and author to the host's player.
		HomeTabPagerScrollerFragmentActivity.isCircle = false;
		mContext.setPlayer(webPicSmall, mId + "", title, author);

	}

	/**
	 * 
	 * 判断当前网络委3g时弹出dialog，点击继续播放时启动播放
	 */
	DialogInterface.OnClickListener onOkListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// Setting the static flag means later plays skip the mobile-network prompt while it
			// stays true.
			SettingActivity.is3G = true;
			startPlay(mPosition, mCondition);
		}
	};
	DialogInterface.OnClickListener onCancelListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			// The cancel action closes the dialog and opens the system network settings without
			// playing.
			NetWorkUtil.startNetworkSettingActivity(mContext);
		}
	};

	DialogInterface.OnClickListener onNeutralListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			dialog.dismiss();

		}
	};
}
