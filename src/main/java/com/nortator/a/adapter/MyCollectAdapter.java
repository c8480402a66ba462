/*
 * Shows the user's collected items, each with an "on" like icon. Tapping the icon opens a
 * confirmation dialog. On confirm, the item is deleted from the database through Dao by its id,
 * removed from mList and redrawn. A CHANGE_COLLECT broadcast is then sent so other screens can
 * react.
 */
package com.nortator.a.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nortator.a.R;
import com.nortator.a.datas.CollectData;
import com.nortator.a.db.Dao;
import com.nortator.a.util.Constants;

public class MyCollectAdapter extends ArrayListAdapter<CollectData> {
	/**
	 * Field initializers run after super(context) returns, so this reads mContext as the
	 * superclass constructor left it.
	 */
	Dao dao = Dao.getInstance(mContext);

	public MyCollectAdapter(Activity context) {
		super(context);
	}

	class ViewHolder {
		TextView collect_name;
		ImageView iscollect;
	}
	Intent changeCollectIntent = null;
	private void sendChangeCollectBroadcast(){
		Log.d(Constants.TAG, "fragment-->CHANGE_COLLECT");
		changeCollectIntent = new Intent("com.nortator.broadcast.CHANGE_COLLECT");
		mContext.sendBroadcast(changeCollectIntent);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ViewHolder holder;
		if (row == null) {
			/* 重新绘制界面 */
			row = mContext.getLayoutInflater().inflate(R.layout.item_mycollect,
					null);
			holder = new ViewHolder();
			holder.collect_name = (TextView) row.findViewById(R.id.collect_name);
			holder.iscollect = (ImageView) row.findViewById(R.id.iscollect);
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		/* 初始化用户界面 数据初始化 */
		holder.collect_name.setText(mList.get(position).getTitle());
		holder.iscollect.setImageResource(R.drawable.bg_like_btn_on);
		// The row position is stored on the icon and read back at click time, because recycled
		// rows get a new position on every bind.
		holder.iscollect.setTag(position);
		holder.iscollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final int aposition = Integer.parseInt((v.getTag()).toString());
				new AlertDialog.Builder(mContext)
				.setTitle("删除提示框")
				.setMessage("确认删除该数据？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// The database delete must come before mList.remove, since it
								// reads the item's id from the list entry at that position.
								dao.DelCollectData(mList.get(aposition).getId());
								mList.remove(aposition);
								notifyDataSetChanged();
								// Sent only after the local list is updated, so receivers
								// reloading data see the deletion.
								sendChangeCollectBroadcast();
							}
						}).setNegativeButton("取消", null).show();
				
			}
		});
		return row;
	}
}
