/*
 * Shows a group's profile for a group id given through newInstance. Once the view exists, two
 * independent requests run: one for member avatars and one for the group itself. The group result
 * is cached in TalkManager, and loadGroup resolves the owner from UserStore or the network before
 * refreshUI fills the member count, owner, name and action button. The action button either opens
 * the chat for members or asks for a reason and applies to join. Tapping the owner opens their
 * profile, and tapping the avatar strip fetches the member list for GroupMemberListActivity.
 * mGroup stays null until the group request succeeds, so handlers that read it check for null.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.sollenex.android.R;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseFragment;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Use the {@link com.sollenex.android.message.GroupProfileFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class GroupProfileFragment extends BaseFragment {

    public static final String TAG = "GroupProfileFragment";

    /**
     * The key under which newInstance stores the id and onCreate reads it back.
     */
    private static final String ARG_GROUP_ID = "groupId";

    /**
     * Boxed, so it stays null if the fragment was created without arguments.
     */
    private Long mGroupId;
    /**
     * Set by loadGroup; null until the group request succeeds.
     */
    private IMGroup mGroup;

    private TextView mGroupMemberTitle;
    private ViewGroup mMemberAvatars;
    private Button mOwnerBtn;
    private TextView mNameTextView;
    private Button mOptBtn;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param groupId the id of the group to show.
     * @return A new instance of fragment GroupProfileFragment.
     */
    public static GroupProfileFragment newInstance(long groupId) {
        GroupProfileFragment fragment = new GroupProfileFragment();
        Bundle args = new Bundle();
        // Keeping the id in the arguments bundle lets Android restore it when it recreates the
        // fragment.
        args.putLong(ARG_GROUP_ID, groupId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mGroupId = getArguments().getLong(ARG_GROUP_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_im_group_profile, container, false);
        mMemberAvatars = (ViewGroup) view.findViewById(R.id.im_group_members);
        mMemberAvatars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toGroupMember();
            }
        });

        mOwnerBtn = (Button) view.findViewById(R.id.im_btn_talk_leader_name);
        mOwnerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGroupOwnerClicked(view);
            }
        });
        mNameTextView = (TextView) view.findViewById(R.id.text_group_name);
        mGroupMemberTitle = (TextView) view.findViewById(R.id.group_members_title);
        mOptBtn = (Button) view.findViewById(R.id.btn_opt);
        mOptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Entering or applying needs a logged-in user, so a guest is sent to login and the
                // tap goes no further.
                if (UserSession.getInstance().needsLogin()) {
                    UserSession.login(getActivity());
                    return;
                }
                onOptButtonClicked(view);
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // This avatar request and the group request below run independently, so their results may
        // arrive in either order. A null list leaves the avatar area as inflated.
        getSnowBallClient().getGroupMemberAvatars(mGroupId, -1, new HostBoundRequest<List<String>>(this) {
            @Override
            public void onError(SNBFClientException ex) {
                ToastUtil.showError(ex);
            }

            @Override
            public void onSuccess(List<String> avatars) {
                if (avatars == null) return;

                GroupUtil.showMemberAvatars(avatars, mMemberAvatars);
            }
        });

        ApiSession.getOrCreateInstance(); //get an instance of apiSession
        ApiService client = ApiSession.getHttpClient();

        client.getGroup(mGroupId, new HostBoundRequest<IMGroup>(this) {
            @Override
            public void onSuccess(IMGroup group) {
                if (group == null) return;

                TalkManager.getInstance().saveGroup(group);
                // When hosted by TalkProfileActivity, the activity is told to show the group
                // before the fragment fills its own views.
                if (getActivity() instanceof TalkProfileActivity) {
                    ((TalkProfileActivity) getActivity()).showGroup();
                }

                loadGroup(group);
            }

            @Override
            public void onError(SNBFClientException e) {
                ToastUtil.showError(e);
            }
        });

        super.onViewCreated(view, savedInstanceState);
    }

    private void loadGroup(IMGroup group) {
        mGroup = group;

        // The cached owner is used when present. Otherwise the owner is fetched and saved into
        // UserStore so later loads find it. refreshUI runs only after setMaster, because it reads
        // the owner's screen name.
        User master = UserStore.getInstance().findById(group.getMasterId());
        if (master == null) {
            ApiSession.getOrCreateInstance(); //get an instance of apiSession
            ApiService client = ApiSession.getHttpClient();

            client.getUser(String.valueOf(group.getMasterId()), new HostBoundRequest<User>(this) {
                @Override
                public void onError(SNBFClientException ex) {
                    ToastUtil.showError(ex);
                }

                @Override
                public void onSuccess(User user) {
                    UserStore.getInstance().saveUser(user);
                    mGroup.setMaster(user);
                    // The user response may arrive after the fragment is detached, and refreshUI
                    // needs getResources and getString, which require an attached fragment.
                    if (isAdded()) {
                        refreshUI();
                    }
                }
            });
        } else {
            mGroup.setMaster(master);
            refreshUI();
        }

        // A non-member sees the group as dismissed when it is not public or is truncated. For
        // example, isPub false with isJoined false gives the toast and then a back press after
        // 1000 ms. A member always stays on the page.
        if ((!group.isPub() || group.isTruncated()) && !group.isJoined()) {
            ToastUtil.showMessage(getString(R.string.group_dismissed));
            // The delay lets the toast be seen first. getActivity is rechecked because the
            // fragment may have been detached during that second.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        getActivity().onBackPressed();
                    }
                }
            }, 1000);
        }
    }

    private void refreshUI() {

        // With count 12 and limit 50, the title reads as the "already in" label followed by
        // "(12/50)".
        mGroupMemberTitle.setText(String.format("%s(%d/%d)", getResources().getString(R.string.im_group_members_already_in), mGroup.getCount(), mGroup.getLimitCount()));
        mOwnerBtn.setText(String.format(getString(R.string.group_leader_s), mGroup.getMaster().getScreenName()));
        mNameTextView.setText(String.format(getString(R.string.group_name_s), mGroup.isEmptyName() ? getString(R.string.unnamed) : mGroup.getName()));
        if (mGroup.isJoined()) {
            mOptBtn.setText(getString(R.string.enter_group));
        } else {
            // The group counts as full only when the count equals the limit exactly; the button is
            // then disabled, so no join dialog can open.
            if (mGroup.getCount() == mGroup.getLimitCount()) {
                mOptBtn.setText(getString(R.string.group_full));
                mOptBtn.setEnabled(false);
            } else {
                mOptBtn.setText(getString(R.string.apply_join));
            }
        }

    }

    public void onOptButtonClicked(View item) {
        // enter the group chat when already joined, otherwise apply to join
        if (mGroup != null && mGroup.isJoined()) {
            GroupUtil.openGroupChat(item.getContext(), mGroup);
        } else {
            // This branch also runs while mGroup is still null, so a tap before the group loads
            // opens the apply dialog.
            setDescription();
        }
    }

    private void setDescription() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.apply_join)
                .inputRange(0, 25, R.color.red)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(R.string.i_want_to_join_group, 0, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog materialDialog, CharSequence charSequence) {
                        String desc = charSequence.toString();
                        groupApply(desc);
                    }
                }).show();
    }

    private void groupApply(String desc) {
        // The progress dialog is dismissed in both callbacks, so it cannot stay up after the
        // request ends.
        showProgressDialog();
        ApiSession.getOrCreateInstance(); //get an instance of apiSession
        ApiService client = ApiSession.getHttpClient();
        getContext();
        client.applyToGroup(mGroupId, desc, new HostBoundRequest<Boolean>(this) {
            @Override
            public void onError(SNBFClientException error) {
                ToastUtil.showError(error);
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(Boolean result) {
                dismissProgressDialog();
                // Only a true result counts as success; it shows a toast and leaves the profile
                // screen. False shows a failure message and stays.
                if (result) {
                    ToastUtil.showMessage(getString(R.string.operation_success));
                    getActivity().onBackPressed();
                } else {
                    ToastUtil.showMessage(getString(R.string.operation_failed));
                }
            }
        });
    }

    public void onGroupOwnerClicked(View view) {
        // Does nothing until both the group and its owner are resolved by loadGroup.
        if (mGroup != null && mGroup.getMaster() != null) {
            Intent intent = new Intent(view.getContext(), UserProfileActivity.class);
            intent.putExtra("extra_user", mGroup.getMaster());

            getActivity().startActivity(intent);
        }

    }

    private void toGroupMember() {
        ApiSession.getOrCreateInstance();
        ApiService client = ApiSession.getHttpClient();
        showProgressDialog(getString(R.string.loading));
        // The progress dialog is dismissed first in both callbacks, before any toast or
        // navigation.
        client.getGroupMembers(mGroupId, new HostBoundRequest<ArrayList<User>>(this) {
            @Override
            public void onError(SNBFClientException e) {
                dismissProgressDialog();
                ToastUtil.showError(e);
            }

            @Override
            public void onSuccess(ArrayList<User> users) {
                dismissProgressDialog();
                Logger2.debug(TAG, "get users : " + users.size());
                Intent intent = new Intent(getActivity(), GroupMemberListActivity.class);
                // The members go into a fresh ArrayList under "extra_member_list", with the
                // current group under "extra_group". That group is null if it has not loaded yet.
                intent.putParcelableArrayListExtra("extra_member_list", new ArrayList<>(users));
                intent.putExtra("extra_group", mGroup);
                getActivity().startActivity(intent);
            }
        });
    }

}
