package com.zendeza.android.trafficrank;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zendeza.android.onekeyclean.tools.Utils;
import com.zendeza.android.rapidhelper.R;

/**
 * The traffic rank screen, opened from the main screen's left menu: the title bar over the rank
 * of the apps with network access.
 */
public class TrafficRankActivity extends FragmentActivity {

	/** The rank of the installed apps, built on the fragment's loading thread. */
	public static class AppRankFragment extends TrafficRankFragment {
		@Override
		protected void createAdapter() {
			adapter = new TrafficRankAdapter(getActivity());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_rank);
		Utils.setActionBar(this, "流量排行", 0);
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.rank_content, new AppRankFragment()).commit();
		}
	}
}
