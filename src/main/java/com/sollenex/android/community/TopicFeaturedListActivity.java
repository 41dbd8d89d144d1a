/*
 * Shows a header of featured topic tags above a list of topic entries that grows by one page each
 * time the footer is tapped. The presenter is created at the end of onCreate and started, and it
 * answers through the View2 callbacks. showTopics fills the header, showTopicInfos fills or
 * extends the adapter, and setRefreshing records whether another page exists. A footer tap asks
 * the presenter for a further page only while hasMore is true.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.adapter.TopicInfoAdapter;
import com.sollenex.android.community.contract.TopicContract;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.presenter.TopicFeaturedPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * Featured topics on top, then the hot spots (special topics) page by page.
 */
public class TopicFeaturedListActivity extends BaseActivity implements TopicContract.View2 {

    private TopicFeaturedPresenter presenter;
    private TopicInfoAdapter adapter;
    private LinearLayout topicContainer;
    private TextView footer;
    /**
     * Starts true so a footer tap can ask for a page before the presenter has reported anything;
     * setRefreshing overwrites it.
     */
    private boolean hasMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_featured_list);
        setTitle(R.string.topic_featured_title);
        ListView listView = (ListView) findViewById(R.id.topic_featured_list);
        View header = LayoutInflater.from(this).inflate(R.layout.topic_featured_header, listView, false);
        topicContainer = (LinearLayout) header.findViewById(R.id.topic_featured_topics);
        // The footer reuses the profile screen's footer layout as a tappable label whose text
        // shows either the load-more or the no-more state.
        footer = (TextView) LayoutInflater.from(this).inflate(R.layout.user_profile_footer, listView, false);
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        adapter = new TopicInfoAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Once a header and footer are added, the ListView wraps the adapter, so position
                // counts those rows too; the instanceof check skips them, and only TopicInfo rows
                // open the detail screen.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof TopicInfo) {
                    Intent intent = new Intent(TopicFeaturedListActivity.this, SpecialDetailActivity.class);
                    intent.putExtra("topic_id", ((TopicInfo) item).getTopicId());
                    startActivity(intent);
                }
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasMore) {
                    presenter.loadTopicPage(true);
                }
            }
        });
        // Created after all listeners are set; the footer listener reads this field only when
        // tapped, which happens after onCreate has returned.
        presenter = new TopicFeaturedPresenter(this);
        presenter.start();
    }

    @Override
    public void showTopics(List<Topic> topics) {
        // Clearing first makes each call replace the tag rows instead of adding to them; an empty
        // list leaves the header section empty.
        topicContainer.removeAllViews();
        for (final Topic topic : topics) {
            TextView item = (TextView) LayoutInflater.from(this).inflate(R.layout.topic_category_item, topicContainer, false);
            item.setText(topic.getTag());
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TopicFeaturedListActivity.this, TopicWordActivity.class);
                    intent.putExtra("extra_tag", topic.getTag());
                    startActivity(intent);
                }
            });
            topicContainer.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * loadMore appends; otherwise the list starts again.
     */
    @Override
    public void showTopicInfos(boolean loadMore, ArrayList<TopicInfo> topics) {
        if (loadMore) {
            adapter.appendItems(topics);
        } else {
            adapter.setItems(topics);
        }
        // Each delivered page resets the footer to the load-more label; only setRefreshing with
        // false switches it to the no-more text.
        footer.setText(R.string.list_load_more);
    }

    /**
     * Called with false once the last page is in.
     */
    @Override
    public void setRefreshing(boolean refresh) {
        // This flag gates footer taps, so while it is false a tap sends no request.
        hasMore = refresh;
        if (!refresh) {
            footer.setText(R.string.user_profile_no_more);
        }
    }

    @Override
    public void setLoadingMore(boolean more) {
    }

    @Override
    public void showEmpty() {
    }
}
