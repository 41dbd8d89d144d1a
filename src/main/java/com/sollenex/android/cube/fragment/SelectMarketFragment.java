/*
 * Builds a screen with one tappable row for each of three markets, framed by split lines, and
 * reports the tapped market to the hosting activity. Each row's click handler passes a fixed
 * market code ("cn", "hk" or "us") to toCreate, which records an analytics event and then calls
 * the listener. The listener is the activity itself: it is bound in onAttach and cleared in
 * onDetach, so a click only reaches the activity while the fragment is attached.
 */
package com.sollenex.android.cube.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.common.BaseFragment;

public class SelectMarketFragment extends BaseFragment {

    /**
     * Host activity cast in onAttach; null before attach and after detach.
     */
    private MarketSelectListener mListener;


    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment SelectMarketFragment.
     */
    public static SelectMarketFragment newInstance() {
        SelectMarketFragment fragment = new SelectMarketFragment();
        return fragment;
    }

    public SelectMarketFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View root = inflater.inflate(R.layout.fragment_cube_select_exchange, container, false);

        ((TextView) root.findViewById(R.id.title)).setText(R.string.cube_market_title);
        ((TextView) root.findViewById(R.id.subtitle)).setText(R.string.second_step);

        LinearLayout layoutButtons = (LinearLayout) root.findViewById(R.id.layout_buttons);

        // This leading line plus the line added after each row gives the order line, cn, line, hk,
        // line, us, line, so every row has a divider above and below.
        addSplitLine(inflater, layoutButtons);

        // 沪深
        View cn_c = addButton(inflater, layoutButtons);
        addSplitLine(inflater, layoutButtons);

        ((TextView)cn_c.findViewById(R.id.text)).setText(getString(R.string.market_hushen));
        // Each row sends its own fixed market code; the visible label comes from a string resource
        // and is not sent.
        cn_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCreate("cn");
            }
        });

        // 港股
        View hk_c = addButton(inflater, layoutButtons);
        addSplitLine(inflater, layoutButtons);
        ((TextView)hk_c.findViewById(R.id.text)).setText(getString(R.string.market_hk));
        hk_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCreate("hk");
            }
        });

        // 美股
        View us_c = addButton(inflater, layoutButtons);
        addSplitLine(inflater, layoutButtons);
        ((TextView)us_c.findViewById(R.id.text)).setText(getString(R.string.market_us));
        us_c.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toCreate("us");
            }
        });
        return root;
    }

    private void addSplitLine(LayoutInflater inflater, ViewGroup layoutButtons) {
        // With a non-null parent and no attachToRoot argument, inflate attaches the line straight
        // to layoutButtons and returns the parent, so there is nothing to hand back.
        inflater.inflate(R.layout.widget_split_line, layoutButtons);
    }

    /**
     * 添加一个按钮
     */
    private View addButton(LayoutInflater inflater, ViewGroup layoutButtons) {
        // Inflated detached and then added by hand so that the row view itself, not the parent, is
        // returned for setting its label and click listener.
        View createCube = inflater.inflate(R.layout.cube_select_market_item, layoutButtons, false);
        layoutButtons.addView(createCube);
        return createCube;
    }

    private void toCreate(String market){
        // Records the choice with the market code as the category property before notifying the
        // host, so the event is tracked even when no listener is attached.
        TrackEvent te = new TrackEvent(1409,2);
        te.addProperty("category",market);
        EventTracker.track(te);
        // The listener is null once the fragment is detached; a late click is then only tracked.
        if(null != mListener){
            mListener.onMarketSelected(market);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Fails fast with a ClassCastException if the host activity does not implement
            // MarketSelectListener.
            mListener = (MarketSelectListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface MarketSelectListener {
        /**
         * Receives one of the codes "cn", "hk" or "us".
         */
        public void onMarketSelected(String type);
    }

}
