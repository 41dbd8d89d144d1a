package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.contract.CommunityHomeContract;
import com.sollenex.android.community.model.RecommendStock;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.TopicInfo;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.SpecialDetailPresenter;
import com.sollenex.android.cube.CubeActivity;
import com.sollenex.android.cube.adapter.CubeCardAdapter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.cube.model.CubeCalGainType;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A special topic ("topic_id"): its title and description, the stocks, users and cubes picked
 * for it, each with its follow button, and its statuses page by page.
 */
public class SpecialDetailActivity extends BaseActivity implements CommunityHomeContract.View2 {

    private SpecialDetailPresenter presenter;
    private StatusListAdapter adapter;
    private View header;
    private TextView footer;
    private TextView stateView;
    private String shareContent;
    private CubeCardAdapter cubeAdapter;
    private final ArrayList<View> cubeCards = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special_detail);
        ListView listView = (ListView) findViewById(R.id.special_list);
        header = LayoutInflater.from(this).inflate(R.layout.special_detail_header, listView, false);
        footer = (TextView) LayoutInflater.from(this).inflate(R.layout.user_profile_footer, listView, false);
        listView.addHeaderView(header);
        listView.addFooterView(footer);
        adapter = new StatusListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof Status) {
                    Intent intent = new Intent(SpecialDetailActivity.this, StatusDetailActivity.class);
                    intent.putExtra("status", (Status) item);
                    intent.putExtra("extra_source", "special");
                    startActivity(intent);
                }
            }
        });
        footer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.loadStatuses();
            }
        });
        stateView = (TextView) findViewById(R.id.special_state);
        stateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stateView.setVisibility(View.GONE);
                presenter.loadSpecialDetail();
            }
        });
        presenter = new SpecialDetailPresenter(getIntent().getLongExtra("topic_id", 0), this);
        presenter.loadSpecialDetail();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (shareContent != null) {
            menu.add(0, R.id.menu_special_share, 0, R.string.special_share);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_special_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, shareContent);
            startActivity(Intent.createChooser(intent, getString(R.string.special_share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private ViewGroup showSections() {
        ViewGroup sections = (ViewGroup) header.findViewById(R.id.special_sections);
        sections.setVisibility(View.VISIBLE);
        return sections;
    }

    /**
     * Adds a row of a name and its follow button; the button is the row's child, so a click
     * hands the row to the toggle.
     */
    private void appendSection(String line, boolean following, View.OnClickListener onFollow) {
        ViewGroup sections = showSections();
        View row = LayoutInflater.from(this).inflate(R.layout.special_section_item, sections, false);
        ((TextView) row.findViewById(R.id.special_item_name)).setText(line);
        row.findViewById(R.id.special_item_follow).setOnClickListener(onFollow);
        showFollowing(row, following);
        sections.addView(row);
    }

    private void showFollowing(View row, boolean following) {
        ((TextView) row.findViewById(R.id.special_item_follow))
                .setText(following ? R.string.user_profile_unfollow : R.string.user_profile_follow);
    }

    @Override
    public void showTitle(String title) {
        setTitle(title);
    }

    /**
     * Statuses come along with other sections: a title sets them apart.
     */
    @Override
    public void showContent() {
        header.findViewById(R.id.special_statuses_title).setVisibility(View.VISIBLE);
    }

    @Override
    public void showStatuses(ArrayList<Status> statuses) {
        if (statuses != null) {
            adapter.appendItems(statuses);
            if (!statuses.isEmpty()) {
                footer.setText(R.string.list_load_more);
            }
        }
    }

    /**
     * The presenter calls this once the last page is in.
     */
    @Override
    public void showError() {
        footer.setText(R.string.user_profile_no_more);
    }

    /**
     * The topic is there and none of its statuses are in yet.
     */
    @Override
    public void showEmpty() {
        footer.setText(R.string.user_profile_no_status);
    }

    @Override
    public void showCubes(ArrayList<Cube> cubes) {
        cubeAdapter = new CubeCardAdapter(this);
        cubeAdapter.setListener(new CubeCardAdapter.CardListener() {
            @Override
            public void onBuyClick(Cube cube) {
            }

            @Override
            public void onFollowClick(Cube cube) {
                View card = cubeCards.get(cubeAdapter.getItems().indexOf(cube));
                presenter.followCube(cube, (CubeCardAdapter.CardHolder) card.getTag());
            }

            @Override
            public void onCardClick(Cube cube) {
                Intent intent = new Intent(SpecialDetailActivity.this, CubeActivity.class);
                intent.putExtra("extra_cube_symbol", cube.getSymbol());
                intent.putExtra("extra_cube_id", cube.getId());
                startActivity(intent);
            }
        });
        cubeAdapter.setItems(cubes);
        ViewGroup sections = showSections();
        for (int i = 0; i < cubes.size(); i++) {
            View card = cubeAdapter.getView(i, null, sections);
            cubeCards.add(card);
            sections.addView(card);
            showCube(cubes.get(i), (CubeCardAdapter.CardHolder) card.getTag());
        }
    }

    /**
     * The presenter reports here that a load of the detail has ended (false), whether it came or
     * failed; a text that a tap retries shows until a topic that came hides it.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        stateView.setVisibility(refreshing ? View.GONE : View.VISIBLE);
    }

    @Override
    public void showRecommendStock(RecommendStock recommendStock, View topicViewToAdd) {
        showFollowing(topicViewToAdd, recommendStock.isHasExist());
    }

    @Override
    public void showTopic(TopicInfo topicInfo) {
        stateView.setVisibility(View.GONE);
        showTitle(topicInfo.getTopicTitle());
        ((TextView) header.findViewById(R.id.special_title)).setText(topicInfo.getTopicTitle());
        ((TextView) header.findViewById(R.id.special_description)).setText(topicInfo.getTopicDescription());
    }

    @Override
    public void setLoadingMore(boolean loading) {
        if (loading) {
            footer.setText(R.string.loading);
        } else if (footer.getText().toString().equals(getString(R.string.loading))) {
            footer.setText(R.string.list_load_more);
        }
    }

    @Override
    public void showRecommendStocks(List<RecommendStock> stocks) {
        for (final RecommendStock stock : stocks) {
            appendSection(getString(R.string.special_stock, stock.getName(), stock.getSymbol()), stock.isHasExist(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            presenter.toggleStockFollow(stock, (View) v.getParent());
                        }
                    });
        }
    }

    @Override
    public void showRecommendUserView(User user, View recommendStockViewToAdd) {
        showFollowing(recommendStockViewToAdd, user.isFollowing());
    }

    @Override
    public void showUsers(List<User> recommendUsers) {
        for (final User user : recommendUsers) {
            appendSection("@" + user.getScreenName(), user.isFollowing(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.toggleUserFollow(user, (View) v.getParent());
                }
            });
        }
    }

    @Override
    public void showCube(Cube cube, CubeCardAdapter.CardHolder cardHolder) {
        cardHolder.bindCube(cube, CubeCalGainType.TOTAL, false, true);
    }

    @Override
    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
        invalidateOptionsMenu();
    }
}
