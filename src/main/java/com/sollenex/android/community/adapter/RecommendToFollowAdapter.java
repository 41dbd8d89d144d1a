/*
 * Shows groups of recommended users as list rows, each row holding a swipeable pager of three-user
 * grids with dot indicators and the group's reason text. For each row, getView builds a holder,
 * and bindItemView cuts the group into pages, wraps them in a pager adapter on the host activity's
 * fragment manager, and wires the indicator. Each page is a fragment that reads its users from its
 * arguments and shows them in a grid adapter. Tapping an avatar opens the user's profile. Tapping
 * the follow icon flips the follow state and calls the follow or unfollow API. Every fragment the
 * pager adapters create is also collected into a shared list that callers can read.
 */
package com.sollenex.android.community.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.viewpagerindicator.CirclePageIndicator;
import com.sollenex.android.R;
import com.sollenex.android.analytics.EventTracker;
import com.sollenex.android.analytics.TrackEvent;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.ImageCacheUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.client.HostLiveness;
import com.sollenex.android.common.model.RequestResult;
import com.sollenex.android.common.widget.SNBViewPager;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.RecommendUserGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

public class RecommendToFollowAdapter extends BaseAdapter {

    private static final String TAG = "RecommendToFollowAdapter";

    private Context mContext;
    /**
     * Swapped wholesale by refreshData; may be null, in which case the list shows no rows.
     */
    private List<RecommendUserGroup> recommendGroups;
    /**
     * Filled by RecommendUserPagerAdapter.getItem each time a pager creates a page fragment,
     * across all rows; nothing here clears it.
     */
    private List<RecommendUserFragment> recommendFragments = new ArrayList<>();

    public RecommendToFollowAdapter(Context context, List<RecommendUserGroup> recommendGroups) {
        mContext = context;
        this.recommendGroups = recommendGroups;
        notifyDataSetChanged();
    }

    public void refreshData(List<RecommendUserGroup> data) {
        Logger2.debug(TAG, "refreshData data = " + data);
        recommendGroups = data;
        notifyDataSetChanged();
    }

    /**
     * Returns the live shared list, not a copy, so callers see fragments added later.
     */
    public List<RecommendUserFragment> getRecommendFragments() {
        return recommendFragments;
    }

    @Override
    public int getCount() {
        return recommendGroups != null ? recommendGroups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return recommendGroups != null ? recommendGroups.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getCount is 0 when the groups are null, so the list does not normally ask for a row in
        // that state.
        if (recommendGroups == null) {
            return null;
        }
        // A fresh row is inflated on every call and convertView is ignored, so each row gets a new
        // pager and new fragments.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recommend_user_list, parent, false);
        RecommendViewPagerHolder recommendViewPagerHolder = new RecommendViewPagerHolder();
        recommendViewPagerHolder.pager = (SNBViewPager) convertView.findViewById(R.id.vp_user_list);
        recommendViewPagerHolder.reasonText = (TextView) convertView.findViewById(R.id.tv_recommend_reason);
        recommendViewPagerHolder.indicator = (CirclePageIndicator) convertView.findViewById(R.id.cp_indicator);
        // Indicator dot radius is 2dp, converted to pixels for the current screen density.
        recommendViewPagerHolder.indicator.setRadius(DensityUtil.dpToPx(2.0F));
        bindItemView(recommendViewPagerHolder, position);
        return convertView;
    }

    private void bindItemView(final RecommendViewPagerHolder holder, final int position) {
        List<RecommendUserFragment> fragmentList = buildFragments(position);

        Logger2.debug(TAG, "handleView fragmentList = " + fragmentList + " position = " + position);

        // FragmentPagerAdapter tags its fragments with the pager's view id, so each row's pager
        // needs its own id or rows would pick up one another's page fragments; the id must be set
        // before setAdapter.
        int id = DensityUtil.generateViewId();
        holder.pager.setId(id);
        Logger2.debug(TAG, "handleView id = " + id);
        holder.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                Logger2.debug(TAG, "onPageSelected position = " + position);
                // Logged on every page change inside any row, including swipes in either
                // direction.
                EventTracker.trackEvent(2701, 3);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // A group with no users gets no adapter, so its pager stays empty and the indicator has no
        // pages to show.
        if (fragmentList != null && fragmentList.size() > 0) {
            // Requires mContext to be a FragmentActivity; another Context type fails this cast
            // with ClassCastException.
            RecommendUserPagerAdapter adapter = new RecommendUserPagerAdapter(((FragmentActivity) mContext).getSupportFragmentManager(), fragmentList);
            holder.pager.setAdapter(adapter);
        }
        TextView recommendReasonTextView = holder.reasonText;
        holder.pager.setMinimumWidth(100);
        holder.pager.setCurrentItem(0);
        // The indicator is bound after the adapter is set and the page is reset to 0, so it starts
        // on the first dot.
        holder.indicator.setViewPager(holder.pager);
        holder.indicator.setCurrentItem(0);
        // Reads the group again by position; the group must be non-null here or this throws.
        recommendReasonTextView.setText(recommendGroups.get(position).getRecommendReason());
    }

    // Splits the group's first nine users into pages of three
    private List<RecommendUserFragment> buildFragments(int position) {
        List<RecommendUserFragment> fragmentList = new ArrayList<>();
        // A null group or a null user list yields no pages rather than failing.
        if (recommendGroups.get(position) == null || recommendGroups.get(position).getList() == null) return fragmentList;
        ArrayList<User> allUsers = recommendGroups.get(position).getList();
        List<User> tmpList = new ArrayList<>();
        // Example with 5 users: at j=2 the third user closes page [0,1,2]; at j=4, the last index,
        // the leftover [3,4] closes as a second page. With 6 users, j=5 closes a page by the
        // modulo check, and tmpList is then empty, so no empty page is added. With 12 users the
        // loop stops at j=8, which closes the third page.
        for (int j = 0; j < allUsers.size() && j < 9; j++) {
            tmpList.add(allUsers.get(j));
            if (j % 3 == 2) {
                // Each page gets its own list copy because tmpList is cleared and reused for the
                // next page.
                ArrayList<User> users = new ArrayList<>();
                users.addAll(tmpList);
                tmpList.clear();
                fragmentList.add(RecommendUserFragment.newInstance(users));
            }
            if ((j == allUsers.size() - 1) && tmpList.size() > 0) {
                ArrayList<User> users = new ArrayList<>();
                users.addAll(tmpList);
                tmpList.clear();
                fragmentList.add(RecommendUserFragment.newInstance(users));
            }
        }
        return fragmentList;
    }

    private static class RecommendViewPagerHolder {
        SNBViewPager pager;
        TextView reasonText;
        CirclePageIndicator indicator;
    }

    /**
     * Inner (non-static) so that getItem can record fragments in the outer adapter's shared list.
     */
    private class RecommendUserPagerAdapter extends FragmentPagerAdapter {

        private List<RecommendUserFragment> fragmentList;

        public RecommendUserPagerAdapter(FragmentManager fm, List<RecommendUserFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // FragmentPagerAdapter calls this only when no fragment with this page's tag is
            // already in the fragment manager.
            RecommendUserFragment fragment = fragmentList != null ? fragmentList.get(position) : null;
            recommendFragments.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }
    }

    public static class RecommendUserFragment extends Fragment {

        /**
         * Bundle key under which newInstance stores the page's users and onCreate reads them back.
         */
        public static final String ARG_RECOMMEND_USER = "arg_recommend_user";

        private View mView;
        private GridView mGridView;
        private List<User> mRecommendUsers;
        private RecommendGridAdapter mAdapter;

        /**
         * Users go into the arguments bundle, not a field, so the fragment can be recreated by the
         * framework with the same users.
         */
        public static RecommendUserFragment newInstance(ArrayList<User> users) {
            Bundle bundle = new Bundle();
            bundle.putParcelableArrayList(ARG_RECOMMEND_USER, users);
            RecommendUserFragment fragment = new RecommendUserFragment();
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * Returns null until onCreateView has run initView.
         */
        public RecommendGridAdapter getGridAdapter() {
            return mAdapter;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            Logger2.debug(TAG, "RecommendUserFragment onCreateView");
            // Reuses the first inflated view when the fragment's view is recreated, so the grid
            // and its adapter keep their state.
            if (mView != null) return mView;
            mView = inflater.inflate(R.layout.fragment_recommend_user, container, false);
            initView(mView);
            return mView;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Requires arguments set through newInstance; a fragment built without them throws
            // here.
            mRecommendUsers = getArguments().getParcelableArrayList(ARG_RECOMMEND_USER);
            Logger2.debug(TAG, "RecommendUserFragment onCreate mRecommendUsers = " + mRecommendUsers);
        }

        private void initView(View view) {
            mGridView = (GridView) view.findViewById(R.id.gv_recommend_user);
            // Starts empty, then gets the users through refreshData, which also triggers the grid
            // refresh.
            mAdapter = new RecommendGridAdapter(getContext(), null);
            mGridView.setAdapter(mAdapter);
            mAdapter.refreshData(mRecommendUsers);
        }

        public class RecommendGridAdapter extends BaseAdapter {

            private Context mContext;

            private List<User> mUsers;
            private DisplayImageOptions mOptions;

            public RecommendGridAdapter(Context context, List<User> users) {
                mContext = context;
                mUsers = users;
                // Uses the default avatar while loading, for an empty URL and on failure, and
                // rounds corners with a 72dp radius.
                mOptions = ImageCacheUtil.getInstance().showImageForEmptyUri(R.drawable.profile_blue_90)
                        .showImageOnFail(R.drawable.profile_blue_90)
                        .showImageOnLoading(R.drawable.profile_blue_90)
                        .displayer(new RoundedBitmapDisplayer((int) DensityUtil.dpToPx(72.0F))).build();
                notifyDataSetChanged();
            }

            public List<User> getUsers() {
                return mUsers;
            }

            public void refreshData(List<User> data) {
                Logger2.debug(TAG, "RecommendGridAdapter refreshData data = " + data);
                mUsers = data;
                notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                return mUsers != null ? mUsers.size() : 0;
            }

            @Override
            public Object getItem(int position) {
                return mUsers != null ? mUsers.get(position) : null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Cannot happen during a normal grid layout because getCount is 0 when mUsers is
                // null.
                if (mUsers == null) return null;
                RecommendGridViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_recommend_user, parent, false);
                    holder = new RecommendGridViewHolder();
                    holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_avatar);
                    holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                    holder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);
                    holder.addAttentionView = (ImageView) convertView.findViewById(R.id.iv_add_attention);
                    convertView.setTag(holder);
                } else {
                    holder = (RecommendGridViewHolder) convertView.getTag();
                }
                // The holder is reused by recycled cells, so the image, both listeners and the
                // texts are reset for every position.
                ImageLoader.getInstance().displayImage(mUsers.get(position).getProfileLargeImageUrl(),
                        holder.avatarView, mOptions);
                holder.avatarView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        // Requires User to implement Parcelable; the profile screen reads it under
                        // the key "extra_user".
                        intent.putExtra("extra_user", (Parcelable) mUsers.get(position));
                        mContext.startActivity(intent);
                        // 对推荐用户Icon的点击
                        TrackEvent trackEvent = new TrackEvent(2701, 0);
                        trackEvent.addProperty("id", String.valueOf(mUsers.get(position).getUserId()));
                        EventTracker.logEvent(trackEvent);
                    }
                });
                holder.nameView.setText(mUsers.get(position).getScreenName());
                holder.descriptionView.setText(mUsers.get(position).getRecommendReason());
                updateFollowIcon(mUsers.get(position).isFollowing(),
                        holder.addAttentionView);
                holder.addAttentionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Logger2.debug(TAG, "container onClick");
                        // The user is looked up at click time by the captured position, so it
                        // follows whatever list mUsers holds at that moment.
                        final User user = mUsers.get(position);

                        // The follow flag flips at once, before the server answers, so the icon
                        // changes on the refresh below. A failed request flips it back.
                        if (user.isFollowing()) {
                            user.setFollowing(false);
                            // Requires mContext, the fragment's context, to implement
                            // HostLiveness, which the request is bound to.
                            ApiSession.getOrCreateInstance().getHttpClient().unfollowUser(user.getUserId(), new HostBoundRequest<RequestResult>(((HostLiveness) mContext)) {
                                @Override
                                public void onErrorResponse(SNBFClientException error) {
                                    ToastUtil.showError(error);
                                    Logger2.debug(TAG, "un followLayout User onErrorResponse error = " + error);
                                    user.setFollowing(true);
                                    RecommendGridAdapter.this.notifyDataSetChanged();
                                }

                                @Override
                                public void onResponse(RequestResult response) {
                                    Logger2.debug(TAG, "un followLayout User onResponse response = " + response);
                                    // A null response or one reporting failure is treated like an
                                    // error and restores the follow state, without a toast.
                                    if (response == null || !response.isSuccess()) {
                                        user.setFollowing(true);
                                        RecommendGridAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            });
                            // 取消关注
                            TrackEvent trackEvent = new TrackEvent(2701, 1);
                            // The tracked id is read from the list again rather than from user;
                            // both give the same user unless mUsers changed.
                            trackEvent.addProperty("id", String.valueOf(mUsers.get(position).getUserId()));
                            EventTracker.logEvent(trackEvent);
                        } else {
                            user.setFollowing(true);
                            ApiSession.getOrCreateInstance().getHttpClient().followUser(user.getUserId(), new HostBoundRequest<RequestResult>(((HostLiveness) mContext)) {
                                @Override
                                public void onErrorResponse(SNBFClientException error) {
                                    ToastUtil.showError(error);
                                    Logger2.debug(TAG, "onErrorResponse error = " + error);
                                    user.setFollowing(false);
                                    RecommendGridAdapter.this.notifyDataSetChanged();
                                }

                                @Override
                                public void onResponse(RequestResult requestResult) {
                                    Logger2.debug(TAG, "onResponse isSuccess = " + (requestResult != null && requestResult.isSuccess()));
                                    if (requestResult == null || !requestResult.isSuccess()) {
                                        user.setFollowing(false);
                                        RecommendGridAdapter.this.notifyDataSetChanged();
                                    }
                                }
                            });
                            // 加关注
                            TrackEvent trackEvent = new TrackEvent(2701, 2);
                            trackEvent.addProperty("id", String.valueOf(mUsers.get(position).getUserId()));
                            EventTracker.logEvent(trackEvent);
                        }
                        // Redraws the grid at once so updateFollowIcon shows the new state before
                        // the request completes.
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }

            /**
             * Chooses the icon from the current flag only; a refresh after any flip shows the
             * matching icon.
             */
            private void updateFollowIcon(boolean isFollowing, ImageView addAttentionView) {
                if(isFollowing){
                    addAttentionView.setImageResource(R.drawable.followed_icon);
                }else{
                    addAttentionView.setImageResource(R.drawable.follow_icon);
                }
            }

            private class RecommendGridViewHolder {
                ImageView avatarView;
                TextView nameView;
                TextView descriptionView;
                ImageView addAttentionView;
            }
        }
    }
}
