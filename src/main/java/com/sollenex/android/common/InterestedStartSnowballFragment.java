/*
 * Shows the last page of the interest flow. Its start button opens MainActivity, sets
 * first_show_interest to false and finishes the host activity, which ends the flow as
 * openMainAndFinish does.
 */
package com.sollenex.android.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.sollenex.android.R;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.preferences.PreferenceHelper;

public class InterestedStartSnowballFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_interested_start_snowball, container, false);
		// Connects the tv_start click to clickStart through the generated binding.
		ButterKnife.bind(this, view);
		return view;
	}

	@OnClick(R.id.tv_start)
	public void clickStart(View view) {

		Intent intent = new Intent(getContext(), MainActivity.class);
        intent.setPackage(ThemeManager.getInstance().getContext().getPackageName());
		startActivity(intent);
		// The transition and finish go through getActivity, so this works only while the fragment
		// is attached.
		getActivity().overridePendingTransition(R.anim.default_fade_in, R.anim.default_fade_out);

		PreferenceHelper.putBoolean("first_show_interest", false, getContext());
		getActivity().finish();
	}
}
