/*
 * Shows a broadcaster line and an intro paragraph taken from the fragment's arguments; create it
 * through getInstance so the Bundle is attached before onCreateView reads it.
 */
package com.nortator.a.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nortator.a.R;

public class DetailOneFragment extends Fragment{
	private TextView detail_player;
	private TextView text;
	private String player;
	private String intro;

	public static DetailOneFragment getInstance(Bundle bundle){
		DetailOneFragment detailOneFragment=new DetailOneFragment();
		detailOneFragment.setArguments(bundle);
		return detailOneFragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		getDatas();
		View view=inflater.inflate(R.layout.fragment_detail_one, container, false);
		text=(TextView) view.findViewById(R.id.detail_one_text);
		detail_player=(TextView) view.findViewById(R.id.detail_player);
		detail_player.setText("　　播主："+player);
		text.setText("　　"+intro);
		return view;
	}

	private void getDatas() {
		// The intro is read from key NAME and the broadcaster from PLAYER. A missing key gives
		// null, which string concatenation shows as the text null.
		intro = getArguments().getString("NAME");
		player=getArguments().getString("PLAYER");
	}
	
}
