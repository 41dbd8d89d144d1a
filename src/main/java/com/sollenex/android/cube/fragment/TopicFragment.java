/*
 * Loads cube topics through the client and shows them in a ListView as rows of three colored
 * tiles. An argument switches on picker mode. That mode adds a header and hides the refresh
 * button. It also asks for 27 topics instead of 12 and lets tiles be toggled on and off, up to ten
 * of them. The menu's next action then hands the chosen topics to the activity. mData is replaced
 * by each load and is read directly by TopicAdapter. mSelectedTopics is keyed by topic name and
 * persists across reloads. The host activity must implement TopicSelectListener, as onAttach
 * checks.
 */
package com.sollenex.android.cube.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.sollenex.android.R;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.common.widget.AutoResizeTextView;
import com.sollenex.android.cube.model.CubeTopic;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows cube topics as rows of colored tiles, optionally as a topic picker.
 */
public class TopicFragment extends BaseFragment {
    private static final String ARG_PICKER = "arg_picker";

    /**
     * Stays false when the fragment was built without arguments, giving the plain browsing mode.
     */
    private boolean isPicker = false;
    private ListView mGridListView;
    private List<CubeTopic> mData;
    private TopicAdapter mAdapter;
    private TopicSelectListener mListener;
    /**
     * Keyed by topic name, so two topics with the same name count as one selection.
     */
    private Map<String, CubeTopic> mSelectedTopics = new HashMap<>();

    public static TopicFragment newInstance(boolean isPicker){
        TopicFragment fragment = new TopicFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_PICKER, isPicker);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public TopicFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(null != getArguments()){
            isPicker = getArguments().getBoolean(ARG_PICKER, false);
            // Asks the activity to rebuild its menu so onCreateOptionsMenu sees the picker flag
            // just read.
            getActivity().supportInvalidateOptionsMenu();
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cube_topic, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        mGridListView = (ListView)v.findViewById(R.id.list);
        if(isPicker){
            // The header is added before setAdapter, which older platform versions require.
            LayoutInflater inflater = getLayoutInflater(savedInstanceState);
            View header = inflater.inflate(R.layout.cmy_topic_list_header, mGridListView, false);
            mGridListView.addHeaderView(header);
        }
        mAdapter = new TopicAdapter();
        mGridListView.setAdapter(mAdapter);
        View btnRefresh = v.findViewById(R.id.btn_refresh);
        if(isPicker){
            btnRefresh.setVisibility(View.GONE);
        }else{
            btnRefresh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    refresh();
                }
            });
        }

        // Loads data every time the view is created; the list shows no rows until the response
        // arrives.
        refresh();
    }

    private void refresh() {
        showProgressDialog();
        // Picker mode asks for 27 topics, browsing mode for 12; the picker flag is also sent to
        // the client.
        int tagCount = isPicker ? 27 : 12;
        getSnowBallClient().loadCubeTopics(tagCount, isPicker, new HostBoundRequest<List<CubeTopic>>(this){
            @Override
            public void onError(SNBFClientException e) {
                // On failure mData is left as it was, so any previously loaded topics stay on
                // screen.
                ToastUtil.showError(e);
                TopicFragment.this.dismissProgressDialog();
            }

            @Override
            public void onResponse(List<CubeTopic> cubeTopics) {
                TopicFragment.this.dismissProgressDialog();
                // The whole list is replaced; the row count is recomputed from it in getCount.
                mData = cubeTopics;
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (TopicSelectListener) activity;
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

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        if(isPicker){
            inflater.inflate(R.menu.cube_topic, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // values() is a view backed by the map, so the listener sees later toggles too.
        if(isPicker && item.getItemId() == R.id.action_next){
            ((TopicSelectListener)getActivity()).onTopicsSelected(mSelectedTopics.values());
            return true;
        }
        return false;
    }

    /**
     * List adapter that shows the topics in rows of three.
     */
    public class TopicAdapter extends BaseAdapter {

        DisplayImageOptions displayOptions = ImageCacheUtil.getDisplayOptionsBuilder()
                .showImageForEmptyUri(R.drawable.image_no_content)
                .showImageOnFail(R.drawable.image_no_content)
                .showImageOnLoading(R.drawable.image_no_content).build();
        /**
         * Computed once when the adapter is created in onViewCreated, when the activity is
         * available for screen metrics.
         */
        int tagHeight = calcTagHeight();
        @Override
        public int getCount() {
            if(null == mData){
                return 0;
            }
            // Rounds up to whole rows: 7 topics give 7 / 3 = 2 plus 1 for the remainder, so 3
            // rows; 6 topics give exactly 2; no data gives 0.
            int count = mData.size() / 3;
            count += (mData.size() % 3 == 0) ? 0 : 1;
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Returns up to three topics for the row at position. With 7 topics, row 2 holds only index 6.
            int start = position * 3;
            int count = 3;
            List<CubeTopic> items = new ArrayList<>();
            for(int pos = 0; pos < count; pos ++){
                int index = start + pos;
                // Stops early on the last, partial row, so the returned list can hold fewer than
                // three topics.
                if(index >= mData.size()){
                    break;
                }
                items.add(mData.get(index));
            }
            return items;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {

            if (view == null) {
                // Holders are built only when a row is first inflated; recycled rows reuse them
                // from the view tag.
                LinearLayout layout = (LinearLayout) LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.cube_list_item_topic, viewGroup, false);
                view = layout;
                List<ItemHolder> tags = new ArrayList<>(3);
                for(int pos = 0; pos < layout.getChildCount(); pos++){

                    View item = layout.getChildAt(pos);

                    ItemHolder holder = new ItemHolder();

                    holder.itemView = item;
                    holder.nameView = (AutoResizeTextView)item.findViewById(R.id.name);
                    holder.checkView = item.findViewById(R.id.icon_check);
                    tags.add(holder);
                }
                view.setTag(tags);
                // The row height is set to the computed tile width, so each row is as tall as one
                // tile is wide.
                view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                        tagHeight));
            }
            List<ItemHolder> tags = (List<ItemHolder>)view.getTag();
            List<CubeTopic> dataItems = (List<CubeTopic>)getItem(position);

            for(int j = 0; j < tags.size(); j++){
                ItemHolder item = tags.get(j);

                // Slots without a topic are made INVISIBLE rather than GONE, so the remaining
                // tiles keep their places in the row.
                if(j < dataItems.size()){
                    final CubeTopic topic = dataItems.get(j);
                    // The topic color must be a string Color.parseColor accepts, such as
                    // "#RRGGBB"; otherwise it throws IllegalArgumentException.
                    item.itemView.setBackgroundColor(Color.parseColor(topic.getColor()));
                    item.nameView.setText(topic.getName());
                    // Text size limits are reset on every bind because a recycled tile still
                    // carries the values from the topic shown before.
                    item.nameView.setMinTextSize(10);
                    item.nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);


                    // The check mark is updated only in picker mode; in browsing mode it keeps
                    // whatever the layout declares.
                    if(isPicker){
                        if(mSelectedTopics.containsKey(topic.getName())){
                            item.checkView.setVisibility(View.VISIBLE);
                        }else{
                            item.checkView.setVisibility(View.GONE);
                        }
                    }

                    // A new listener is set on each bind so it captures the topic now shown in
                    // this slot, not one shown before recycling.
                    item.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(isPicker){
                                if(mSelectedTopics.containsKey(topic.getName())){
                                    mSelectedTopics.remove(topic.getName());
                                }else{
                                    // Removing a selection is always allowed, but adding an
                                    // eleventh shows a toast and leaves the selection unchanged.
                                    if(mSelectedTopics.size() >= 10){
                                        ToastUtil.show(R.string.cube_topic_tip_at_most);
                                        return;
                                    }
                                    mSelectedTopics.put(topic.getName(), topic);
                                }
                                // Redraws all rows so the check marks match the new selection.
                                notifyDataSetChanged();
                            }
                        }
                    });
                    item.itemView.setVisibility(View.VISIBLE);
                }else{
                    item.itemView.setVisibility(View.INVISIBLE);
                }
            }
            return view;
        }

        class ItemHolder{
            View itemView;
            AutoResizeTextView nameView;
            View checkView;
        }
    }

    public interface TopicSelectListener{
        public void onTopicsSelected(Collection<CubeTopic> topics);
    }

    /**
     * Computes one tile's width from the screen: width minus the doubled item margin and the
     * doubled tile spacing, divided by 3 and rounded. For example, a 1080px screen with a 16px
     * margin and 8px spacing gives (1080 - 32 - 16) / 3 = 344.
     */
    private int calcTagHeight() {
        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        float cubeMargin = getResources().getDimension(R.dimen.list_item_vertical_inner_margin) * 2;
        float tagSpacing = getResources().getDimension(R.dimen.cube_topic_spacing) * 2;
        int tagWidth = Math.round((screenWidth - cubeMargin - tagSpacing) / 3f);
        return tagWidth;
    }


}
