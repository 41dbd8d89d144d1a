package com.sollenex.android.community;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.CommentHelper;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.base.util.RichTextParser;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.adapter.CommentAdapter;
import com.sollenex.android.community.contract.StatusDetailContract;
import com.sollenex.android.community.model.Comment;
import com.sollenex.android.community.model.Offer;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PicSize;
import com.sollenex.android.community.model.RewardCash;
import com.sollenex.android.community.model.Status;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.presenter.StatusCommentPresenter;
import com.sollenex.android.community.widget.CommentConfigDialog;
import com.sollenex.android.community.widget.SNBStatusView;
import com.sollenex.android.community.widget.StatusDetailBottomMenu;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import rx.functions.Action1;

/**
 * One status with its comments, likers and rewards. Opened with "status" or "status_id";
 * "extra_comment_id" scrolls to that comment once the comments are in, and "extra_write_comment"
 * opens the comment editor at once.
 */
public class StatusDetailActivity extends BaseActivity implements StatusDetailContract.View2 {

    StatusDetailBottomMenu bottomMenu;

    private Status status;
    private long statusId;
    private String source;
    private long commentId;
    private StatusCommentPresenter presenter;
    private CommentAdapter adapter;
    private ListView listView;
    private View header;
    private boolean favorited;
    private boolean pinned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_detail);
        ButterKnife.bind(this);
        setTitle(R.string.status_detail);

        status = getIntent().getParcelableExtra("status");
        statusId = status != null ? status.getStatusId() : getIntent().getLongExtra("status_id", 0);
        source = getIntent().getStringExtra("extra_source");
        commentId = getIntent().getLongExtra("extra_comment_id", 0);

        listView = (ListView) findViewById(R.id.status_detail_list);
        header = LayoutInflater.from(this).inflate(R.layout.status_detail_header, listView, false);
        listView.addHeaderView(header);
        adapter = new CommentAdapter(this);
        listView.setAdapter(adapter);

        presenter = new StatusCommentPresenter(this, statusId);
        bottomMenu.setOnBottomMenuClickEvent(bottomMenuClickListener);
        if (status != null) {
            showStatus(status);
        }
        // The comment editor (request 3) closes before its comment is answered: only once the
        // answer is broadcast are the comments newer than the newest one shown fetched, the
        // user's own among them.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this,
                new IntentFilter("com.sollenex.android.action.statusAnswerComplete")).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent answered) {
                long newest = 0;
                for (Comment comment : adapter.getItems()) {
                    newest = Math.max(newest, comment.getId());
                }
                presenter.loadNewerComments(newest);
            }
        }));
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this,
                new IntentFilter("com.sollenex.android.action.deleteComment")).subscribe(new Action1<Intent>() {
            @Override
            public void call(Intent deleted) {
                Comment comment = deleted.getParcelableExtra("extra_comment");
                if (comment != null && comment.getStatusId() == statusId) {
                    addToCount(-1);
                }
            }
        }));
        presenter.loadStatusAndRewards();
        presenter.loadComments(false);
        presenter.loadUserList();
        presenter.loadBlockedState();
        if (!TextUtils.isEmpty(getIntent().getStringExtra("extra_be_from_stock"))) {
            presenter.loadStockFollowState(getIntent().getStringExtra("extra_be_from_stock"));
        }
        if (getIntent().getBooleanExtra("extra_write_comment", false) && status != null) {
            CommentHelper.openCommentForStatus(status, this);
        }
    }

    private void showStatus(Status status) {
        this.status = status;
        adapter.setStatus(status);
        final CommentActionController commentActions = new CommentActionController(this, status, adapter);
        listView.setOnItemClickListener(commentActions);
        // A tap replies to a comment; a long press opens its action sheet.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                if (item instanceof Comment) {
                    commentActions.showMoreActions((Comment) item);
                }
                return item instanceof Comment;
            }
        });
        User user = status.getUser();
        ((TextView) header.findViewById(R.id.status_detail_user)).setText(user != null ? user.getScreenName() : "");
        header.findViewById(R.id.status_detail_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (StatusDetailActivity.this.status.getUser() != null) {
                    Intent intent = new Intent(StatusDetailActivity.this, UserProfileActivity.class);
                    intent.putExtra("extra_user", StatusDetailActivity.this.status.getUser());
                    startActivity(intent);
                }
            }
        });
        ((TextView) header.findViewById(R.id.status_detail_time)).setText(status.getCreatedAt() != null
                ? DateUtil.format(status.getCreatedAt(), "yyyy-MM-dd HH:mm") : "");
        TextView titleView = (TextView) header.findViewById(R.id.status_detail_title);
        titleView.setVisibility(TextUtils.isEmpty(status.getTitle()) ? View.GONE : View.VISIBLE);
        titleView.setText(status.getTitle());
        // The body: its text, then each picture, loaded as it comes into the window.
        final SNBStatusView body = (SNBStatusView) header.findViewById(R.id.status_detail_text);
        body.setStatusContent(RichTextParser.parseContent(status.getText() == null ? "" : status.getText()), status.getPicSizes() != null ? status.getPicSizes() : new ArrayList<PicSize>(), null, false);
        body.refreshTextSize(PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.key_font_size_level), 1));
        body.loadVisibleImages(0);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                body.loadVisibleImages(-header.getTop());
            }
        });
        showCount(status.getCommentsCount());
        bottomMenu.bindStatus(status);
    }

    private View.OnClickListener bottomMenuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (status == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.bottom_menu_write_comment:
                    if (UserSession.needsLoginForComment()) {
                        UserSession.startLogin(StatusDetailActivity.this);
                        return;
                    }
                    CommentHelper.openCommentForStatus(status, StatusDetailActivity.this);
                    break;
                case R.id.bottom_menu_like_status:
                    presenter.toggleLike(status.isLiked());
                    break;
                case R.id.bottom_menu_retweet_status:
                    Intent intent = new Intent(StatusDetailActivity.this, PostStatusActivity.class);
                    intent.putExtra("extra_write_type", 2);
                    intent.putExtra("extra_status_id", statusId);
                    intent.putExtra("extra_isretweet", true);
                    startActivity(intent);
                    break;
                case R.id.bottom_menu_comment_container:
                    listView.setSelection(listView.getHeaderViewsCount());
                    break;
            }
        }
    };

    /**
     * Called by CommentHelper before the reply editor opens.
     */
    public void prepareForReply() {
        bottomMenu.switchContentGroup(false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, R.id.menu_status_favorite, 0, favorited ? R.string.cancel_favorite : R.string.status_favorite);
        if (status != null && status.getUser() != null && status.getUser().getUserId() == UserSession.getInstance().getUserId()) {
            menu.add(0, R.id.menu_status_pin, 1, pinned ? R.string.unpin_status : R.string.pin_status);
            menu.add(0, R.id.menu_status_push, 2, R.string.push_to_fans);
            menu.add(0, R.id.menu_status_promote, 3, R.string.promote_status);
            menu.add(0, R.id.menu_status_comment_config, 4, R.string.comment_permission);
            menu.add(0, R.id.menu_status_delete, 5, R.string.status_delete);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_status_favorite:
                presenter.toggleFavorite(!favorited);
                return true;
            case R.id.menu_status_pin:
                if (pinned) {
                    presenter.unpinStatus();
                } else {
                    presenter.pinStatus();
                }
                return true;
            case R.id.menu_status_push:
                presenter.pushToFans();
                return true;
            case R.id.menu_status_promote:
                Intent intent = new Intent(this, PromotionActivity.class);
                intent.putExtra("extra_status_id", statusId);
                intent.putExtra("extra_top_type", 2);
                startActivity(intent);
                return true;
            case R.id.menu_status_comment_config:
                new CommentConfigDialog(this, statusId).fetchCommentConfig();
                return true;
            case R.id.menu_status_delete:
                presenter.deleteStatus();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showRewardCashList(ArrayList<RewardCash> rewardCashList) {
        TextView rewards = (TextView) header.findViewById(R.id.status_detail_rewards);
        if (rewardCashList == null || rewardCashList.isEmpty()) {
            rewards.setVisibility(View.GONE);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (RewardCash cash : rewardCashList) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(cash.getName());
        }
        rewards.setVisibility(View.VISIBLE);
        rewards.setText(getString(R.string.status_detail_rewarded_by, names));
    }

    @Override
    public void showOffer(Offer offer) {
        if (offer != null && status != null) {
            bottomMenu.refreshCommentHint(status);
        }
    }

    @Override
    public void showUser(User user) {
        // The comment was sent: the list is reloaded so it shows.
        presenter.loadComments(false);
    }

    /**
     * The author's original column: a row with its title that opens the column, none while it is
     * not opened (state 0).
     */
    @Override
    public void showOriginal(Original original) {
        TextView column = (TextView) header.findViewById(R.id.status_detail_original);
        column.setVisibility(original == null || original.getState() == 0 ? View.GONE : View.VISIBLE);
        column.setText(original == null ? "" : getString(R.string.status_detail_original, original.getTitle()));
        column.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StatusDetailActivity.this, OriginalColumnActivity.class);
                intent.putExtra("extra_user_id", status.getUser().getUserId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void showUsers(List<User> users, int pageSize) {
        TextView likers = (TextView) header.findViewById(R.id.status_detail_likers);
        if (users == null || users.isEmpty()) {
            likers.setVisibility(View.GONE);
            return;
        }
        StringBuilder names = new StringBuilder();
        for (User user : users) {
            if (names.length() > 0) {
                names.append("、");
            }
            names.append(user.getScreenName());
        }
        likers.setVisibility(View.VISIBLE);
        likers.setText(getString(R.string.status_detail_liked_by, names, pageSize));
    }

    @Override
    public void showCount(int commentCount) {
        ((TextView) header.findViewById(R.id.status_detail_comment_count))
                .setText(getString(R.string.status_detail_comment_count, commentCount));
    }

    /** Comments posted (above 0) or deleted (below 0) on the open page move its count. */
    @Override
    public void addToCount(int added) {
        if (status != null) {
            status.setCommentsCount(status.getCommentsCount() + added);
            showCount(status.getCommentsCount());
            bottomMenu.bindStatus(status);
        }
    }

    /**
     * Not reached: this screen starts no loadLatestComments, as its list already holds the newest
     * comments, and a comment's talk is CommentTalksActivity's.
     */
    @Override
    public void showTalks(ArrayList<Comment> currentTalk) {
    }

    @Override
    public void showComments(ArrayList<Comment> comments, boolean hasReward) {
        adapter.setItems(comments);
        if (commentId > 0) {
            int index = presenter.indexOfComment(commentId);
            if (index >= 0) {
                listView.setSelection(index + listView.getHeaderViewsCount());
                commentId = 0;
            }
        }
    }

    @Override
    public void appendComments(List<Comment> commentList) {
        if (commentList != null) {
            adapter.appendItems(new ArrayList<>(commentList));
        }
    }

    /**
     * The presenter reports the new like state here.
     */
    @Override
    public void setLoadingMore(boolean liked) {
        if (status == null) {
            return;
        }
        status.setLiked(liked);
        status.setLikeCount(Math.max(0, status.getLikeCount() + (liked ? 1 : -1)));
        bottomMenu.bindStatus(status);
    }

    /**
     * The presenter reports a pin or follow change here.
     */
    @Override
    public void setRefreshing(boolean refreshing) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showStatusState(Status status, boolean isAfterValid) {
        showStatus(status);
    }

    /**
     * Whether the user follows the stock whose page opened this status ("extra_be_from_stock").
     */
    @Override
    public void setLikeLoading(boolean following) {
        TextView stock = (TextView) header.findViewById(R.id.status_detail_stock);
        stock.setVisibility(View.VISIBLE);
        stock.setText(getString(following ? R.string.status_detail_stock_followed : R.string.status_detail_stock_unfollowed,
                getIntent().getStringExtra("extra_be_from_stock")));
    }

    /**
     * The favourite state, from the first load or after a toggle.
     */
    @Override
    public void setFavorLoading(boolean isLiking) {
    }

    @Override
    public void setLoadState(boolean favorited, boolean isInitial) {
        this.favorited = favorited;
        invalidateOptionsMenu();
    }

    /**
     * The newer comments are in (false: no longer loading): once they are laid out, the list
     * shows the last one.
     */
    @Override
    public void setRewardLoading(boolean loading) {
        if (!loading) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(listView.getCount() - 1);
                }
            });
        }
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void showRewardCash(Status statusDetail, ArrayList<RewardCash> rewardCashList) {
        showStatusAndRewards(statusDetail, rewardCashList);
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showStatusAndRewards(Status status, ArrayList<RewardCash> rewardCashList) {
        showStatus(status);
        if (status.getUser() != null) {
            presenter.loadOriginal(status.getUser().getUserId());
        }
        showRewardCashList(rewardCashList);
        invalidateOptionsMenu();
    }

    @Override
    public void setStatusPinned(boolean pinned) {
        this.pinned = pinned;
        invalidateOptionsMenu();
    }
}
