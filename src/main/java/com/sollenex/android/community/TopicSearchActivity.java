/*
 * Lets the user pick a topic tag, either by browsing categories or by typing a search keyword, and
 * returns the chosen tag to the caller as an activity result. Category browsing goes through
 * highlightCategory and showTopics, which serve a category from topicCache or ask
 * TopicSearchPresenter to load it. The presenter calls back into showCategories, showRecentTopics,
 * showTopics or showSearchResults. Typing is observed by searchWatcher: non-empty text starts a
 * presenter search, and empty text switches back to the category list. selectedCategoryId, keyword
 * and topicCache are the state these paths share, and a tap on any topic row ends in selectTopic,
 * which sets the result and finishes.
 */
package com.sollenex.android.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.BasePresenter;
import com.sollenex.android.base.MVPBaseActivity;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.widget.SNBSearchView;
import com.sollenex.android.community.adapter.TopicListAdapter;
import com.sollenex.android.community.model.SearchTopic;
import com.sollenex.android.community.model.Topic;
import com.sollenex.android.community.model.TopicCategory;
import com.sollenex.android.community.presenter.TopicSearchPresenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class TopicSearchActivity extends MVPBaseActivity {
    private static final String TAG = "TopicSearchActivity";

    @BindView(R.id.topic_list)
    ListView listView;
    @BindView(R.id.topic_container)
    LinearLayout topicContainer;
    @BindView(R.id.topic_category_container)
    ScrollView topicCategoryContainer;
    @BindView(R.id.topic_category_list)
    LinearLayout topicCategoryList;
    @BindView(R.id.search_view)
    SNBSearchView searchView;

    private TopicListAdapter adapter;
    /**
     * Inflated on the first showRecentTopics call only; after that it is just attached, detached
     * or made visible again.
     */
    private ViewGroup headerView;
    /**
     * Id of the category shown while the search box is empty; 0 is the entry that showCategories
     * prepends, whose topics come from loadInitialData and which alone carries the recent-topics
     * header.
     */
    private int selectedCategoryId = 0;
    /**
     * Trimmed search text as of the last text change; showSearchResults compares incoming results
     * against it to drop stale ones.
     */
    private String keyword;

    // Topics already loaded, keyed by category id
    private HashMap<Integer, ArrayList<Topic>> topicCache = new HashMap<>();

    @Override
    public BasePresenter createPresenter() {
        // Every cast of mPresenter in this class assumes a TopicSearchPresenter, which
        // newPresenter provides.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cmy_hash_tag_search_activity);
        ButterKnife.bind(this);
        setupActionBar();
        setupViews();
        // Tracks one event when the screen opens; selectTopic tracks a second event with the same
        // first argument.
        EventTracker.track(new TrackEvent(3600, 0));
    }

    @Override
    protected void applyTheme() {
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    private void setupActionBar() {
        // The support action bar is hidden and replaced by custom views from the layout, so the
        // layout must contain the three ids looked up below or the calls on them fail.
        getSupportActionBar().hide();
        View backBtn = findViewById(R.id.rl_action_back);
        TextView backBtnText = (TextView) findViewById(R.id.tv_action_back);
        TextView titleView = (TextView) findViewById(R.id.tv_action_bar_title_1);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView.setText(R.string.add_topic);
        backBtnText.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, TopicSearchActivity.this));
    }

    private void setupViews() {
        adapter = new TopicListAdapter(this);
        adapter.setHighlightEnabled(true);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header views, so the header count is subtracted to
                // index the adapter: with the recent-topics header attached, position 2 becomes
                // adapter index 1, and a tap on the header itself gives -1 and is ignored.
                position = position - listView.getHeaderViewsCount();
                if (position > -1) {
                    Topic topic = adapter.getItems().get(position);
                    selectTopic(topic);
                }
            }
        });
        topicContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch unconsumed, so scrolling and clicks inside the
                // container still work once the keyboard is hidden.
                hideKeyboard();
                return false;
            }
        });

        searchView.setHintText(getString(R.string.search_hash_tag));
        // searchWatcher is a field initializer, so it already exists here even though it is
        // declared further down.
        searchView.setWatcher(searchWatcher);
        searchView.requestInputFocus();
        searchView.setup(this);
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Text changes arriving while mPresenter is still null are dropped: no keyword is stored
            // and nothing is searched.
            if (mPresenter == null) {
                return;
            }
            // Trimming makes input of only spaces count as empty, which returns to the category
            // list.
            keyword = s.toString().trim();
            if (adapter != null) {
                adapter.setHighlightKeyword(keyword);
            }
            if (!TextUtils.isEmpty(keyword)) {
                // The loading state is cleared in showSearchResults through resetSearchIcon.
                searchView.showLoading();
                ((TopicSearchPresenter) mPresenter).searchTopics(keyword);
            } else {
                topicCategoryContainer.setVisibility(View.VISIBLE);
                // Re-highlighting also calls showTopics(null), which puts the selected category's
                // topics back in place of the search results.
                highlightCategory(selectedCategoryId);
            }
        }
    };

    public TopicSearchPresenter newPresenter() {
        return new TopicSearchPresenter(this);
    }

    /**
     * Rebuilds the category column from the presenter's list with a fixed first entry of id 0,
     * then highlights the current selection, which also loads its topics. The given list is
     * modified in place, and null is treated as empty, so only the id-0 entry appears.
     */
    public void showCategories(ArrayList<TopicCategory> categories) {
        if (categories == null) {
            categories = new ArrayList<>();
        }
        categories.add(0, new TopicCategory(0, "推荐"));
        topicCategoryList.removeAllViews();
        for (int i=0; i<categories.size(); i++) {
            TopicCategory category = categories.get(i);
            TextView textView = (TextView) LayoutInflater.from(this).inflate(R.layout.topic_category_item, null, true);
            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) DensityUtil.dpToPx(40.0F)));
            textView.setText(category.getName());
            // The Integer id stored as the tag is read back by the click handler and matched with
            // equals in highlightCategory.
            textView.setTag(category.getId());
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View categoryView) {
                    int categoryId = (int) categoryView.getTag();
                    // Tapping the category that is already selected does nothing, so it causes no
                    // reload.
                    if (categoryId != selectedCategoryId) {
                        selectedCategoryId = categoryId;
                        highlightCategory(categoryView.getTag());
                    }
                }
            });
            topicCategoryList.addView(textView);
        }
        highlightCategory(selectedCategoryId);
    }

    /**
     * Resets every category row to the unselected look, then gives the row whose tag equals
     * categoryId the selected look; an Integer id and an Integer tag compare equal by value. It
     * always ends by refreshing the topic list for selectedCategoryId.
     */
    private void highlightCategory(Object categoryId) {
        for (int i = 0; i < topicCategoryList.getChildCount(); i++) {
            TextView categoryView = (TextView) topicCategoryList.getChildAt(i);

            categoryView.setTypeface(null, Typeface.NORMAL);
            categoryView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level2_color, TopicSearchActivity.this));
            categoryView.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_topic_category_bg_color, TopicSearchActivity.this));

            if (categoryView.getTag().equals(categoryId)) {
                categoryView.setTypeface(null, Typeface.BOLD);
                categoryView.setTextColor(ResourceUtils.getColorFromTheme(R.attr.attr_text_level1_color, TopicSearchActivity.this));
                categoryView.setBackgroundColor(ResourceUtils.getColorFromTheme(R.attr.attr_bg_color, TopicSearchActivity.this));
            }
        }
        showTopics(null);
    }

    /**
     * On the first call the header is built from pagedList and attached; later calls only make the
     * existing header visible and ignore pagedList. When the list is null or empty, the header is
     * still attached but its recent-topic section is left as the layout defines it.
     */
    public void showRecentTopics(final PagedList<Topic> pagedList) {
        if (headerView != null) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.cmy_recommend_topic_list_header, null, true);
            if (pagedList.getList() != null && pagedList.getList().size() > 0) {
                headerView.findViewById(R.id.recent_topic_container).setVisibility(View.VISIBLE);
                ViewGroup recentTopicListView = (ViewGroup) headerView.findViewById(R.id.recent_topic_list);
                TopicListAdapter recentTopicAdapter = new TopicListAdapter(this);
                recentTopicAdapter.setItems(pagedList.getList());
                for (int i=0; i<pagedList.getList().size(); i++) {
                    // Each row is built once through a throwaway adapter and added as a plain
                    // child view, so rows are not recycled and each needs its own click listener.
                    View view = recentTopicAdapter.getView(i, null, recentTopicListView);
                    final int index = i;
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // index is captured per row, so a tap on row i selects item i of
                            // pagedList.
                            Topic topic = pagedList.getList().get(index);
                            selectTopic(topic);
                        }
                    });
                    recentTopicListView.addView(view);
                }
            }
            listView.addHeaderView(headerView);
        }
    }

    /**
     * A null argument means "show the selected category", taken from topicCache or loaded through
     * the presenter. Non-null topics are cached under whatever category is selected when they arrive.
     */
    public void showTopics(ArrayList<Topic> topics) {
        // The recent-topics header belongs to category 0 only: it is attached when that category
        // shows and no header is attached, and removed for any other category.
        if (headerView != null) {
            if (selectedCategoryId == 0) {
                if (listView.getHeaderViewsCount() == 0) {
                    listView.addHeaderView(headerView);
                }
            } else {
                listView.removeHeaderView(headerView);
            }
        }
        if (topics == null) {
            // A cached list is shown at once; otherwise the presenter is asked to load, and the
            // adapter keeps its current items for now.
            if (topicCache.get(selectedCategoryId) != null) {
                adapter.setItems(topicCache.get(selectedCategoryId));
            } else if (selectedCategoryId == 0) {
                ((TopicSearchPresenter) mPresenter).loadInitialData();
            } else {
                ((TopicSearchPresenter) mPresenter).loadTopicsByCategory(selectedCategoryId);
            }
        } else {
            topicCache.put(selectedCategoryId, topics);
            adapter.setItems(topics);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Hands the chosen topic back to the caller as RESULT_OK and closes the screen.
     */
    private void selectTopic(Topic topic) {
        Intent data = new Intent();
        String topicName = topic.getTag();
        // Tags without a leading hash are wrapped on both sides, so a new topic typed as abc is
        // returned as #abc#, while search results already carry #name# and pass through unchanged.
        if (!topicName.startsWith("#")) {
            topicName = String.format(Locale.CHINA, "#%s#", topicName);
        }
        data.putExtra("result_keyword", topicName);
        // The caller's own flag is passed back untouched, defaulting to false when it was not
        // supplied.
        data.putExtra("extra_has_input_first_char", getIntent().getBooleanExtra("extra_has_input_first_char", false));
        setResult(Activity.RESULT_OK, data);
        finish();

        // finish() only schedules the close, so this tracking still runs.
        TrackEvent event = new TrackEvent(3600, 1);
        event.addProperty("topic_name", topic.getTag());
        EventTracker.track(event);
    }

    private void hideKeyboard() {
        EditText textView = searchView.getInputView();
        // Acts only while the input has focus; clearing focus afterwards keeps later touches from
        // hiding the keyboard again.
        if (textView.isFocused()) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
            textView.clearFocus();
        }
    }

    public void showSearchResults(List<SearchTopic> topics, String keyword) {
        searchView.resetSearchIcon();
        // Results for any keyword other than the current one are stale and dropped, but only after
        // the loading icon is reset: if the user types ab and then abc, the reply for ab is
        // discarded.
        if (this.keyword == null || !this.keyword.equals(keyword)) {
            return;
        }
        topicCategoryContainer.setVisibility(View.GONE);
        if (listView.getHeaderViewsCount() > 0) {
            listView.removeHeaderView(headerView);
        }
        ArrayList<Topic> searchResults = new ArrayList<>();
        boolean hasExactMatch = false;
        if (topics.size() > 0) {
            for (int i=0; i<topics.size(); i++) {
                SearchTopic searchTopic = topics.get(i);
                Topic topic = new Topic();
                // Results are wrapped as #name#, so selectTopic returns them unchanged.
                topic.setTag(String.format(Locale.CHINA, "#%s#", searchTopic.getName()));
                topic.setStatusCount(searchTopic.getCount());
                topic.setImageUrl(searchTopic.getImageUrl());
                searchResults.add(topic);

                if (!hasExactMatch) {
                    // The exact-match test compares the bare name, without hashes, with the
                    // trimmed keyword.
                    hasExactMatch = this.keyword.equals(searchTopic.getName());
                }
            }
        }
        // Offer the typed keyword as a new topic when no result matches it exactly
        if (!hasExactMatch) {
            Topic customTopic = new Topic();
            customTopic.setTag(keyword);
            customTopic.setNew(true);
            // The custom row goes first and keeps the bare keyword, which selectTopic later wraps
            // in hashes; an empty result list therefore shows only this row.
            searchResults.add(0, customTopic);
        }

        adapter.setItems(searchResults);
        adapter.notifyDataSetChanged();
    }
}
