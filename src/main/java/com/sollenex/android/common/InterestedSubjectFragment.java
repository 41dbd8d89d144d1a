/*
 * Drives a topic-selection screen whose subjects come from the host activity's intent extras under
 * "subject". Tapping grid items toggles their selection and enables the next button once anything
 * is chosen. The button sends the chosen ids as one comma-joined string. A successful reply picks
 * one of the two NextStepListener callbacks, depending on whether any chosen subject has a target
 * page. onCreateView binds the views and attaches listeners, then onActivityCreated fills the
 * adapter and disables the button.
 */
package com.sollenex.android.common;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.common.adapter.InterestSubjectAdapter;
import com.sollenex.android.common.model.InterestSubject;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class InterestedSubjectFragment extends Fragment {
    @BindView(R.id.gird_subject) GridView subjectGridView;
    @BindView(R.id.tv_next) TextView tvNext;
    private List<InterestSubject> subjectList;
    private InterestSubjectAdapter adapter;
    private NextStepListener nextStepListener;

    public InterestedSubjectFragment() {
        // Starts empty so the field is non-null even when the activity provides no extras.
        subjectList = new ArrayList<>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_interested_subject, container, false);
        ButterKnife.bind(this, view);
        initView();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
        // The button starts disabled and is only enabled by a selection in the item listener.
        tvNext.setEnabled(false);
    }

    private void initData() {
        adapter = new InterestSubjectAdapter(getContext());
        subjectGridView.setAdapter(adapter);

        // Reads from the activity's intent, so this fragment depends on its host's extras rather
        // than its own arguments.
        Bundle dataBundle = getActivity().getIntent().getExtras();
        if (dataBundle != null && !dataBundle.isEmpty()) {
            // getParcelableArrayList returns null when the "subject" key is absent, and that null
            // is passed straight to the adapter.
            subjectList = dataBundle.getParcelableArrayList("subject");
            adapter.setSubjects(subjectList);
        }
    }

    private void initView() {
        tvNext.setOnClickListener(tvClickListener);
        subjectGridView.setOnItemClickListener(itemClickListener);
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            adapter.toggleSelected(position);
            tvNext.setEnabled(adapter.hasSelected());
            EventTracker.track(new TrackEvent(999, 3));
        }
    };

    private View.OnClickListener tvClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setSubject();
            EventTracker.track(new TrackEvent(999, 2));
        }
    };

    private void setSubject() {
        ApiSession.getHttpClient().setInterestSubjects(getChannelIds(), new HttpCallback<RequestResult>() {
            @Override
            public void onResponse(RequestResult requestResult) {
                // A reply that is not a success does nothing, so the user stays on this screen.
                if (requestResult.isSuccess()) {
                    toNextStep();
                }
            }

            @Override
            public void onErrorResponse(SNBFClientException exception) {
                // Request errors are only logged; the user gets no message.
                Log.e("TAG", "AAA");
            }
        });
    }

    private String getChannelIds() {
        StringBuilder builder = new StringBuilder();
        // Appends each id followed by a comma; ids 3 and 7 build "3,7,", and the trailing comma is
        // cut below to give "3,7".
        for (int i = 0; i < adapter.getSelectedSubjects().size(); i++) {
            builder.append(adapter.getSelectedSubjects().get(i).getId()).append(",");
        }

        if (builder.length() != 0) {
            return builder.substring(0, builder.length() - 1);
        }

        // With no selection, an empty string is sent.
        return "";
    }

    /*
        所选主题中只要有一个提供了 targetPage，就走第一个回调；都没有提供时走第二个回调
         */
    private void toNextStep() {
        // Returns at the first subject whose target page is not empty; TextUtils.isEmpty treats
        // null and "" alike.
        List<InterestSubject> targetList = adapter.getSelectedSubjects();
        for (int i = 0; i < targetList.size(); i++) {
            if (!TextUtils.isEmpty(targetList.get(i).getTargetPage())) {
                if (nextStepListener != null) {
                    nextStepListener.onTargetPageAvailable();
                }

                return;

            }
        }

        // Reached only when no chosen subject has a target page, including when nothing is
        // selected.
        if (nextStepListener != null) {
            nextStepListener.onNoTargetPage();
        }
    }

    public void setNextClickListener(NextStepListener listener) {
        this.nextStepListener = listener;
    }

    interface NextStepListener {
        void onTargetPageAvailable();
        void onNoTargetPage();
    }
}
