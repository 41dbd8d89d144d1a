/*
 * Shows one user's profile header and status list, kept in step with a UserProfilePresenter that
 * loads the data and calls back through the View2 methods. onCreate builds the header and footer,
 * wires the clicks, draws the header from the intent's user with isInit true, then asks the
 * presenter for fresh user info. The original column and follower names are requested only when
 * showUserState runs later with isInit false. The user field is replaced on each showUserState,
 * and the click handlers read it when clicked, so they act on the latest user.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.contract.UserProfileContract;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.SimpleFundCube;
import com.sollenex.android.community.model.SimplePrivateFund;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.UserProfilePresenter;
import com.sollenex.android.cube.model.Cube;
import com.sollenex.android.status.ui.adapter.StatusListAdapter;

import java.util.ArrayList;

/**
 * A user's profile: name, description, counts, follow and block, and the user's statuses. Opened
 * with "extra_user"; a user that carries only a screen name or a domain is looked up first.
 */
public class UserProfileActivity extends BaseActivity implements UserProfileContract.View2 {

    /**
     * Not null after onCreate: a missing extra is replaced by an empty User, so the code below
     * always has an object to read from.
     */
    private User user;
    private UserProfilePresenter presenter;
    private StatusListAdapter adapter;
    private View header;
    private TextView statusFooter;
    /**
     * False until showStatuses reports a refresh; footer taps ask for more statuses only while it
     * is true.
     */
    private boolean canLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        user = getIntent().getParcelableExtra("extra_user");
        if (user == null) {
            user = new User();
        }
        setTitle(user.getScreenName());

        ListView listView = (ListView) findViewById(R.id.user_profile_list);
        header = LayoutInflater.from(this).inflate(R.layout.user_profile_header, listView, false);
        listView.addHeaderView(header);
        statusFooter = (TextView) LayoutInflater.from(this).inflate(R.layout.user_profile_footer, listView, false);
        listView.addFooterView(statusFooter);
        adapter = new StatusListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position includes the header and footer rows of the wrapped adapter; the
                // instanceof check lets only status rows open the detail screen.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof Status) {
                    Intent intent = new Intent(UserProfileActivity.this, StatusDetailActivity.class);
                    intent.putExtra("status", (Status) item);
                    intent.putExtra("extra_source", "user_profile");
                    startActivity(intent);
                }
            }
        });
        statusFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (canLoadMore) {
                    presenter.loadMoreStatuses();
                }
            }
        });
        header.findViewById(R.id.user_profile_follow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Following needs a signed-in user: without one the login screen opens and no
                // follow request is sent.
                if (UserSession.getInstance().isNotLoggedIn()) {
                    UserSession.startLogin(UserProfileActivity.this);
                    return;
                }
                presenter.toggleFollow("profile");
            }
        });
        header.findViewById(R.id.user_profile_following).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both count labels pass the same user; the list type extra selects which relation
                // the target screen lists.
                Intent intent = new Intent(UserProfileActivity.this, UserFollowingActivity.class);
                intent.putExtra("extra_list_type", UserListActivity.TYPE_FOLLOWING);
                intent.putExtra("extra_user", user);
                startActivity(intent);
            }
        });
        header.findViewById(R.id.user_profile_followers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, UserListActivity.class);
                intent.putExtra("extra_list_type", UserListActivity.TYPE_FOLLOWERS);
                intent.putExtra("extra_user", user);
                startActivity(intent);
            }
        });

        presenter = new UserProfilePresenter(this, user, getIntent().getStringExtra("extra_source"));
        // With isInit true the header is drawn from the intent's data alone, and no original
        // column or follower names are requested.
        showUserState(user, true);
        presenter.fetchUserInfo();
    }

    private boolean isMe() {
        // An id of 0 means the id is unknown, so the check fails even if the session id is also 0;
        // the follow button stays visible until a real id arrives.
        return user.getUserId() != 0 && user.getUserId() == UserSession.getInstance().getUserId();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The block item appears only for a known user who is not the current one, titled by the
        // current blocking state; showWarning invalidates the menu so this runs again after
        // changes.
        if (user.getUserId() != 0 && !isMe()) {
            menu.add(0, R.id.menu_user_block, 0, user.isBlocking() ? R.string.user_unblock : R.string.user_block);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_user_block) {
            presenter.toggleBlock();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showUserState(User user, boolean isInit) {
        this.user = user;
        setTitle(user.getScreenName());
        ((TextView) header.findViewById(R.id.user_profile_name)).setText(user.getScreenName());
        ((TextView) header.findViewById(R.id.user_profile_description)).setText(user.getDescription());
        ((TextView) header.findViewById(R.id.user_profile_following)).setText(getString(R.string.user_profile_following_count, user.getFriendsCount()));
        ((TextView) header.findViewById(R.id.user_profile_followers)).setText(getString(R.string.user_profile_followers_count, user.getFollowersCount()));
        ((TextView) header.findViewById(R.id.user_profile_status_count)).setText(getString(R.string.user_profile_status_count, user.getStatusesCount()));
        // Redraws the follow button and the menu from the newly assigned user.
        showWarning();
        if (!isInit) {
            // These loads use the id of the user just assigned, not the one from the intent.
            presenter.loadOriginal(user.getUserId());
            presenter.loadFollowers();
        }
    }

    /**
     * The user's original column: its title opens the column page; state 0 means none.
     */
    @Override
    public void showOriginal(Original original) {
        TextView column = (TextView) header.findViewById(R.id.user_profile_original);
        // A state of 0 hides the column, but its text and click target are still set.
        column.setVisibility(original.getState() != 0 ? View.VISIBLE : View.GONE);
        column.setText(original.getTitle());
        column.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, OriginalColumnActivity.class);
                // Reads the user field at click time, so the latest user's id is sent.
                intent.putExtra("extra_user_id", user.getUserId());
                startActivity(intent);
            }
        });
    }

    /**
     * The user's followers, by name, under their count.
     */
    @Override
    public void showUsers(ArrayList<User> users) {
        StringBuilder names = new StringBuilder();
        for (User follower : users) {
            // The separator goes only between names: users A, B and C give A、B、C, and an empty
            // list gives empty text, which hides the view.
            names.append(names.length() == 0 ? "" : "、").append(follower.getScreenName());
        }
        TextView followers = (TextView) header.findViewById(R.id.user_profile_follower_names);
        followers.setVisibility(names.length() > 0 ? View.VISIBLE : View.GONE);
        followers.setText(names);
    }

    @Override
    public void showFunds(ArrayList<SimplePrivateFund> funds, ArrayList<Cube> cubes, ArrayList<SimpleFundCube> financerCubes) {
        TextView fundsView = (TextView) header.findViewById(R.id.user_profile_funds);
        // Each list counts as zero when null: two private funds, null cubes and one financer cube
        // give a count of 3, and a total of 0 hides the entry.
        int count = (funds == null ? 0 : funds.size()) + (cubes == null ? 0 : cubes.size())
                + (financerCubes == null ? 0 : financerCubes.size());
        fundsView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        fundsView.setText(getString(R.string.user_profile_funds, count));
        fundsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserProfileActivity.this, UserFundCardActivity.class);
                intent.putExtra("extra_user", user);
                // The lists go to the fund card screen as received, including any that are null.
                intent.putExtra("privacy_fund", funds);
                intent.putExtra("fund_combine", financerCubes);
                intent.putExtra("cube", cubes);
                startActivity(intent);
            }
        });
    }

    @Override
    public void showStatuses(ArrayList<Status> statuses, boolean isRefresh, boolean isSocket) {
        // The adapter gets a copy, so later changes to the caller's list do not change the rows
        // shown.
        adapter.setItems(new ArrayList<>(statuses));
        // isRefresh also says whether more pages exist: true enables footer taps and shows the
        // load-more label, false shows the no-more label and makes taps do nothing.
        canLoadMore = isRefresh;
        statusFooter.setText(isRefresh ? R.string.list_load_more : R.string.user_profile_no_more);
    }

    /**
     * The presenter reports here whether the current user follows this one.
     */
    @Override
    public void setRefreshing(boolean isFollowing) {
        // Stores the follow state on the held user so showWarning can redraw the button label from
        // it.
        user.setFollowing(isFollowing);
        showWarning();
    }

    @Override
    public void showError(Exception e) {
        ToastUtil.showError(e);
    }

    /**
     * Shows the follow and block state again after it changed.
     */
    @Override
    public void showWarning() {
        Button follow = (Button) header.findViewById(R.id.user_profile_follow);
        // The follow button is hidden on one's own profile, and its label reads unfollow when the
        // user is already followed.
        follow.setVisibility(isMe() ? View.GONE : View.VISIBLE);
        follow.setText(user.isFollowing() ? R.string.user_profile_unfollow : R.string.user_profile_follow);
        // Rebuilds the options menu so the block item's presence and title match the current
        // state.
        invalidateOptionsMenu();
    }

    /**
     * The user's data came, so the user exists: the not-found text goes.
     */
    @Override
    public void showContent() {
        // Compares the footer text with the not-found string, so only that message is cleared and
        // the load-more, no-more and no-status texts stay.
        if (statusFooter.getText().toString().equals(getString(R.string.user_profile_not_found))) {
            statusFooter.setText("");
        }
    }

    @Override
    public void showEmpty() {
        // Clears the rows with a fresh empty list and shows the no-status footer text.
        adapter.setItems(new ArrayList<Status>());
        statusFooter.setText(R.string.user_profile_no_status);
    }

    /**
     * The user does not exist or is closed.
     */
    @Override
    public void showLoadingState() {
        // showContent looks for this text and clears it once user data arrives.
        statusFooter.setText(R.string.user_profile_not_found);
    }
}
