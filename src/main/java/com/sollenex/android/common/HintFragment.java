/*
 * Shows one guide-hint screen whose start button finishes the host activity. The view is inflated
 * once and kept in a field, so later onCreateView calls return that same instance instead of
 * inflating again. This override does not call BaseFragment.onCreateView, so the host's
 * queued-task step there never runs for this fragment.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollenex.android.R;

public class HintFragment extends BaseFragment implements View.OnClickListener {
    TextView mStartView;
    private View mCurrentView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the cached view, so the views found in initViews are looked up only once.
        if (mCurrentView != null) {
            return mCurrentView;
        }

        mCurrentView = inflater.inflate(R.layout.activity_user_guide_hint, container, false);
        initViews(mCurrentView);
        return mCurrentView;
    }

    private void initViews(View view) {
        mStartView = (TextView) view.findViewById(R.id.tv_start);
        mStartView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity may already be gone when the click arrives, hence the null check before
        // finish.
        if (v.getId() == R.id.tv_start && getActivity() != null) {
            getActivity().finish();
        }
    }
}
