/*
 * Shows one swipe item made of a title, a message and an icon. newInstance stores the three values
 * in the argument bundle, onCreate reads them back into fields, onCreateView inflates the layout,
 * and onViewCreated looks up the views and fills them. The integer passed as url is not an
 * address: it is a small index that picks one of the built-in icon drawables.
 */
package com.sollenex.android.cube.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollenex.android.R;

public class SwipeItemFragment extends Fragment {

    public static final String EXTRA_MESSAGE = "extra_message";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_URL = "extra_url";

    /**
     * Root view kept from onCreateView so onViewCreated can look up children.
     */
    View content;
    private int index;
    private ImageView mIcon;
    private TextView mMessage;
    private TextView mTitle;
    private String message;
    private String title;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param message The message to be displayed
     *
     * @return A new instance of fragment SwipeItemFragment.
     */
    public static SwipeItemFragment newInstance(String message, int url, String title) {
        Bundle args = new Bundle();
        SwipeItemFragment fragment = new SwipeItemFragment();
        args.putString(EXTRA_MESSAGE, message);
        args.putString(EXTRA_TITLE, title);
        // The int stored under EXTRA_URL is read back into index and only selects the icon.
        args.putInt(EXTRA_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    public SwipeItemFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is dereferenced directly, so the fragment must be created through
        // newInstance, which is what sets the bundle.
        message = getArguments().getString(EXTRA_MESSAGE);
        title = getArguments().getString(EXTRA_TITLE);
        index = getArguments().getInt(EXTRA_URL);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        content = inflater.inflate(R.layout.cube_swipe_item, container, false);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without an inflated layout there is nothing to fill, so the hosting activity is closed
        // instead.
        if(null == content){
            getActivity().finish();
            return;
        }
        mIcon = (ImageView) content.findViewById(R.id.swipe_item_icon);
        mMessage = (TextView) content.findViewById(R.id.swipe_item_message);
        mTitle = (TextView) content.findViewById(R.id.swipe_item_title);
        // A null message or title leaves the text that the layout already declares.
        if(null != message){
            mMessage.setText(message);
        }
        if(null != title) {
            mTitle.setText(title);
        }

        mIcon.setImageResource(getIconResource(index));


    }

    /**
     * Values 1 to 4 pick their own drawable; any other value, including 0, keeps top_list_gain.
     * For example, 3 gives top_list_divert and 7 gives top_list_gain.
     */
    private int getIconResource(int url){
        int resource = R.drawable.top_list_gain;
        switch (url){
            case 1: resource = R.drawable.top_list_unrisk; break;
            case 2: resource = R.drawable.top_list_stable; break;
            case 3: resource = R.drawable.top_list_divert; break;
            case 4: resource = R.drawable.top_list_can_copy; break;

        }
        return resource;
    }
}
