/*
 * Drives a column page for one original: it loads the original and its author, the share text, and
 * a paged timeline of statuses. onShare (also used by refresh) fetches the original. When the
 * original has a user, it stores the author, requests the share content, has the activity build
 * its header and list, and loads the first timeline page through setFavored(true). setFavored
 * pages through the timeline with page and maxPage. The loading flag lets only one page request
 * run at a time. onReport only refreshes the follow state.
 */
package com.sollenex.android.community.presenter;

import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.model.PagedList;
import com.sollenex.android.common.model.ShareContent;
import com.sollenex.android.community.OriginalColumnActivity;
import com.sollenex.android.community.contract.StatusActionContract;
import com.sollenex.android.community.model.Original;
import com.sollenex.android.community.model.PublicTimelineStatus;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;

public class OriginalColumnPresenter implements StatusActionContract.Presenter {

    private OriginalColumnActivity activity;

    /**
     * Next page to request; it starts at 1 and is reset by setFavored(true).
     */
    private int page = 1;
    /**
     * -1 means the page count is not yet known; it is set from each successful page.
     */
    private int maxPage = -1;
    /**
     * True means no timeline request is running; it is cleared while a page is loading and set
     * again by either callback.
     */
    private boolean loading = true;
    /**
     * Set only when onShare gets an original with a user; setLiked dereferences it, so it needs
     * that to have happened first.
     */
    private User author;
    private long originalId;

    public OriginalColumnPresenter(OriginalColumnActivity activity, long originalId) {
        this.activity = activity;
        this.originalId = originalId;
    }

    @Override
    public void onShare() {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getOriginal(originalId, new HostBoundRequest<Original>(activity) {
            @Override
            public void onSuccess(Original result) {
                // An original without a user does nothing further: no header, list, share content
                // or timeline.
                if (result.getUser() != null) {
                    author = result.getUser();
                    loadShareContent(author);
                    activity.showHeader(result);
                    activity.setupList(author);
                    // The true argument resets paging so the timeline reloads from page 1 after
                    // each refresh.
                    setFavored(true);
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }
        });
    }

    @Override
    public void onReport() {
        ApiSession.getHttpClient().getOriginal(originalId, new HostBoundRequest<Original>(activity) {
            @Override
            public void onSuccess(Original result) {
                if (result.getUser() != null) {
                    // Only the follow state is updated from this fetch.
                    activity.setFollowState(result.getUser().isFollowing());
                }
            }

            @Override
            public void onFailure(SNBFClientException error) {
                ToastUtil.showError(error, true);
            }
        });
    }

    public void loadShareContent(User user) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().getShareContent(12, user.getScreenName(), user.getUserId(),
                new HostBoundRequest<ShareContent>(activity) {
                    @Override
                    public void onSuccess(ShareContent result) {
                        if (result != null) {
                            activity.setupShare(result.getContent());
                        }
                    }

                    // A failed share-content request is ignored, so sharing is simply not set up.
                    @Override
                    public void onFailure(SNBFClientException error) {

                    }
                });
    }

    @Override
    public void setFavored(boolean loadMoreRefresh) {
        if (loadMoreRefresh) {
            // A reset forgets the known page count so the checks below cannot block the first
            // page.
            maxPage = -1;
            page = 1;
        }

        // A known page count of zero means there is nothing to load.
        if (maxPage == 0) {
            return;
        }
        // Past the last page: with maxPage 3 and page 4 the load-more footer is hidden and no
        // request is made.
        if (maxPage != -1 && page > maxPage) {
            activity.setLoadMoreVisible(false);
            return;
        }

        // A call while a page is in flight is dropped rather than queued.
        if (loading) {
            loading = false;
            activity.setLoadMoreVisible(true);

            ApiSession.getOrCreateInstance();
            ApiSession.getHttpClient().getOriginalTimeline(originalId, page, 20,
                    new HostBoundRequest<PagedList<PublicTimelineStatus>>(activity) {
                        @Override
                        public void onFailure(SNBFClientException error) {
                            ToastUtil.showError(error);
                            activity.setLoadMoreVisible(false);
                            if (page == Math.ceil(maxPage / 10f)) {
                                activity.removeLoadMore();
                            }
                            loading = true;
                        }

                        @Override
                        public void onSuccess(PagedList<PublicTimelineStatus> result) {
                            activity.updateList(result.getList(), loadMoreRefresh);
                            // The page number is taken from the server's reply rather than trusted
                            // from the request.
                            page = result.getPage();
                            maxPage = result.getMaxPage();

                            // Example: maxPage 3 and a reply for page 3 remove the footer, page
                            // becomes 4, and the next call stops at the page > maxPage check.
                            if (page == result.getMaxPage()) {
                                activity.removeLoadMore();
                            }

                            page++;
                            loading = true;
                        }
                    });
        }
    }

    @Override
    public void setLiked(boolean liked) {
        // Only flips the locally held author's following flag; nothing is sent to the server.
        author.setFollowing(liked);
    }

    @Override
    public void refresh() {
        onShare();
    }

    @Override
    public void destroy() {

    }

}
