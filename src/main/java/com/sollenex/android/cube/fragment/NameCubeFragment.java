/*
 * Shows a form for naming a new cube and submits it from a "next" options-menu action. The name is
 * checked locally first, and only if it passes is a create-cube request sent, with a progress
 * dialog shown until either callback arrives. On success the keyboard is hidden and the entered
 * name goes to the hosting activity, which onAttach requires to implement OnNameCreatedListener
 * and which onDetach forgets.
 */
package com.sollenex.android.cube.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.util.StringWidthUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.foundation.http.SNBFClientException;

/**
 * Use the {@link NameCubeFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NameCubeFragment extends BaseFragment {

    /**
     * Key under which newInstance stores the name and onCreate reads it back.
     */
    private static final String ARG_NAME = "name";

    private String mName;

    private TextView title;
    private TextView subTitle;
    private EditText editText;
    private OnNameCreatedListener mListener;

    public NameCubeFragment() {
        // Required empty public constructor
    }

    public static NameCubeFragment newInstance(String name) {
        NameCubeFragment fragment = new NameCubeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Fragment arguments are restored when the fragment is recreated, so the name is read
            // from them here.
            mName = getArguments().getString(ARG_NAME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Without this the fragment's menu, and so the action_next handling below, would not be
        // shown.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_cube_create_name, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        editText = (EditText) view.findViewById(R.id.edit_text_name_cube);

        title = (TextView) view.findViewById(R.id.title);
        subTitle = (TextView) view.findViewById(R.id.subtitle);

        subTitle.setText(R.string.first_step);
        title.setText(R.string.name_cube);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.name_cube, menu);
    }

    /**
     * Checks run in order and only the first failing one shows its message, and msgId stays 0 when
     * all pass. A name of display width 17 is rejected as too long whatever its characters, and
     * only widths 4 through 16 reach the character check.
     */
    private boolean validateName(String name) {
        int msgId = 0;
        if (name == null || name.length() == 0) {
            msgId = R.string.tip_cube_name_empty;
        } else if (StringWidthUtils.getDisplayWidth((CharSequence) name) > 16) {
            msgId = R.string.tip_cube_name_too_long;
        } else if (StringWidthUtils.getDisplayWidth((CharSequence) name) < 4) {
            msgId = R.string.tip_cube_name_too_short;
        } else if (!StringWidthUtils.isValidUsername(name)) {
            msgId = R.string.tip_cube_name_invalid;
        }

        if (msgId != 0) {
            ToastUtil.show(msgId);
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_next) {
            // An invalid name gets only the toast from validateName, and no request is sent.
            if (validateName(editText.getText().toString())) {
                // The dialog is dismissed in both callbacks, so neither outcome leaves it showing.
                showProgressDialog();
                getSnowBallClient().createCube(editText.getText().toString(),
                        new HostBoundRequest<RequestResult>(this) {

                    @Override
                    public void onError(SNBFClientException error) {
                        ToastUtil.show(error, true);
                        dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(RequestResult result) {
                        dismissProgressDialog();
                        // A response can arrive without a transport error and still report
                        // failure; its message is shown and the listener is not called.
                        if (result.isSuccess()) {
                            InputMethodManager inputManager = (InputMethodManager) getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                            if (mListener != null) {
                                // The text is read again when the response arrives, so the host
                                // gets whatever the field holds at that moment.
                                mListener.onNameCreated(editText.getText().toString());
                            }
                        } else {
                            ToastUtil.show(result.getMessage());
                        }
                    }
                });

            }
            // Tracked on every tap of the next action, whether or not validation passed or the
            // request succeeded.
            EventTracker.track(new TrackEvent(1409, 1));
            // Returning true marks the item as handled, and other items return false so that other
            // handlers can take them.
            return true;
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The cast makes a host that lacks the interface fail at attach time rather than when
            // a name is created.
            mListener = (OnNameCreatedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a response arriving after detach skips the callback instead of reaching
        // the old activity.
        mListener = null;
    }

    public interface OnNameCreatedListener {
        void onNameCreated(String name);
    }
}
