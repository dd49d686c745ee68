/*
 * Opens the topic list screen for one of four categories tapped in the chat layout. It passes a
 * numeric type, a title and a description string from resources as intent extras.
 */
package com.braviria.dy.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.braviria.dy.R;
import com.braviria.dy.ui.activity.TopicListActivity;

public class ChatFragment extends Fragment implements View.OnClickListener {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contextView = inflater.inflate(R.layout.chat, container, false);
		contextView.findViewById(R.id.rlOumei).setOnClickListener(this);
		contextView.findViewById(R.id.rlMeiju).setOnClickListener(this);
		contextView.findViewById(R.id.rlManwei).setOnClickListener(this);
		contextView.findViewById(R.id.rlDc).setOnClickListener(this);
		return contextView;
	}

	@Override
	public void onClick(View v) {
		// These defaults apply only when a view with no matching case calls onClick: type 0, an
		// empty title and the lt_meiju text. For example, tapping rlManwei sends type 4, its title
		// and the lt_manwei text.
		int type = 0;
		String title = "";
		int info = R.string.lt_meiju;
		switch (v.getId()) {
		case R.id.rlOumei: // 欧美
			type = 2;
			title = "欧美电影";
			info = R.string.lt_oumei;
			break;
		case R.id.rlMeiju: // 美剧
			type = 3;
			title = "美剧";
			info = R.string.lt_meiju;
			break;
		case R.id.rlManwei: // 漫威
			type = 4;
			title = "漫威";
			info = R.string.lt_manwei;
			break;
		case R.id.rlDc: // DC
			type = 5;
			title = "DC";
			info = R.string.lt_dc;
			break;
		}
		// Failures while building or starting the intent, such as a detached fragment with no
		// activity, are caught and ignored.
		try {
			Intent i = new Intent(getActivity(), TopicListActivity.class);
			i.putExtra("type", type);
			i.putExtra("title", title);
			i.putExtra("info", this.getResources().getString(info));
			getActivity().startActivity(i);
		} catch (Exception e) {
		}
	}
}
