/*
 * Shows the users the current user follows in an alphabetical list with sticky headers, and
 * reports a picked user to the hosting activity. The list first shows what UserStore already
 * holds. A request then refreshes the store and re-runs search with the last keyword, so a filter
 * typed before the reply stays applied. search narrows mUsers with UserActionUtil.matchesKeyword
 * and hands the result to the adapter. The activity must implement FriendSelectListener: onAttach
 * throws otherwise, and onDetach drops it.
 */
package com.sollenex.android.message;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.UserActionUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.adapter.UserAlphabetAdapter;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FriendsFragment extends BaseFragment {

	private FriendSelectListener mListener;
	private UserAlphabetAdapter mFriendsListAdpater;
	/**
	 * Unfiltered user list. search always filters from this, never from the adapter's current
	 * list.
	 */
	private List<User> mUsers;
	/**
	 * Last keyword passed to search, kept so the refreshed list can be filtered the same way.
	 */
	private String mKeyword;

	public static FriendsFragment newInstance() {
		FriendsFragment fragment = new FriendsFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_im_friends,
				container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		StickyListHeadersListView listView = (StickyListHeadersListView) view
				.findViewById(R.id.friends_list);
		listView.setDrawingListUnderStickyHeader(true);
		listView.setAreHeadersSticky(true);
		listView.setFastScrollEnabled(true);

		ImageLoader imageLoader = ImageLoader.getInstance();
		mFriendsListAdpater = new UserAlphabetAdapter(this.getContext(), imageLoader);
		mUsers = UserStore.getInstance().getFollowing();
		mFriendsListAdpater.setUsers(mUsers);
		listView.setAdapter(mFriendsListAdpater);
		// The store holds only the users met in chats: the followed users are asked for, kept and listed.
		getSnowBallClient().getFollowingUsers(UserSession.getInstance().getUid(), 0, 1, 200, new HostBoundRequest<ArrayList<User>>(this) {
			@Override
			public void onResponse(ArrayList<User> users) {
				// The reply is saved first and then read back through getFollowing, so the list
				// comes from the store and not from the raw reply.
				UserStore.getInstance().saveUsers(users);
				mUsers = UserStore.getInstance().getFollowing();
				search(mKeyword);
			}

			@Override
			public void onError(SNBFClientException error) {
				// the stored ones stay listed
			}
		});
		// Image loading keeps running during slow scrolls and pauses during flings.
		listView.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, true));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The list has no header row: the clicked position is the adapter index. A null item is ignored.
				User user = (User) mFriendsListAdpater.getItem(position);
				if (user == null) {
					return;
				}
				if (mListener != null) {
					mListener.onFriendSelected(user);
				}
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mListener = (FriendSelectListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Clearing the listener keeps clicks after detach from reaching the old activity.
		mListener = null;
	}

	// search
	public void search(String paramString) {
		// The keyword is kept even on the early return below, so a search made before the users
		// load is applied once the fetch calls search again. Before onViewCreated mUsers is null,
		// so the adapter is not touched before it exists.
		mKeyword = paramString;
		if (mUsers == null || mUsers.size() <= 0) {
			return;
		}
		if (paramString == null || paramString.length() <= 0) {
			// A null or empty keyword restores the full list.
			mFriendsListAdpater.setUsers(mUsers);
			return;
		}
		List<User> localArrayList = new ArrayList<User>();
		Iterator<User> localIterator = mUsers.iterator();
		while (localIterator.hasNext()) {
			User user = localIterator.next();
			if (UserActionUtil.matchesKeyword(user, paramString)) {
				localArrayList.add(user);
			}
		}
		mFriendsListAdpater.setUsers(localArrayList);
	}

	public interface FriendSelectListener {
		public void onFriendSelected(User user);
	}

}
