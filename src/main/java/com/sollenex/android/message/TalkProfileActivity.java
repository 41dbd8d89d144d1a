/*
 * Shows a talk's profile from the Talk passed in "extra_talk". For a group it hosts a
 * GroupProfileFragment and offers rename and join-request rows; for a one-to-one talk it shows the
 * other user's name, which links to their profile. The group is read through TalkManager's cache
 * in showGroup, which also decides whether the join-request row is shown. A rename returned by
 * GroupNameActivity replaces that group. Clearing the history deletes the talk's stored messages
 * and finishes with result code 2.
 */
package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.sollenex.android.R;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.v2.base.api.BizMessageStore;
import com.sollenex.android.v2.base.api.UserStore;

/**
 * 会话资料：群聊显示群资料、改群名、加群申请；单聊显示对方。都可以清空聊天记录（结果码2）。
 */
public class TalkProfileActivity extends BaseActivity {

    /**
     * Set once in onCreate from the intent and read by every click handler, including the
     * clear-history one.
     */
    private Talk talk;

    /**
     * Stays null for a one-to-one talk and for a group not yet in the local store; showGroup and
     * onActivityResult replace it.
     */
    private IMGroup group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk_profile);
        talk = getIntent().getParcelableExtra("extra_talk");
        setTitle(talk.getName());

        View groupRows = findViewById(R.id.group_rows);
        TextView userName = (TextView) findViewById(R.id.user_name);
        if (talk.isGroup()) {
            userName.setVisibility(View.GONE);
            // The fragment gets only the talk id; the group itself is read later by showGroup.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.group_container, GroupProfileFragment.newInstance(talk.getId())).commit();
            findViewById(R.id.group_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Renaming needs the group object to pass on, so taps are ignored until it is
                    // known.
                    if (group != null) {
                        Intent intent = new Intent(TalkProfileActivity.this, GroupNameActivity.class);
                        intent.putExtra("extra_org", group);
                        // Request code 1 is what onActivityResult checks for the renamed group.
                        startActivityForResult(intent, 1);
                    }
                }
            });
            View applyRow = findViewById(R.id.group_apply);
            // Hides the join-request row unless the current user is the group's master; a row set
            // to GONE cannot be tapped even though its listener is attached below.
            showGroup();
            applyRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(TalkProfileActivity.this, ApplyListActivity.class));
                }
            });
        } else {
            groupRows.setVisibility(View.GONE);
            // For a one-to-one talk the talk id is the other user's id; the result is final so the
            // click handler can read it.
            final User user = UserStore.getInstance().findById(talk.getId());
            // Falls back to the talk's own name when the user is not in the local store.
            userName.setText(user != null ? user.getScreenName() : talk.getName());
            userName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no stored user there is no profile to open, so the tap does nothing.
                    if (user != null) {
                        Intent intent = new Intent(TalkProfileActivity.this, UserProfileActivity.class);
                        intent.putExtra("extra_user", user);
                        startActivity(intent);
                    }
                }
            });
        }

        findViewById(R.id.clear_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes by talk id and group flag, the same pair TalkManager uses to find a
                // talk.
                BizMessageStore.getInstance().deleteMessages(talk.getId(), talk.isGroup());
                // Result code 2 tells the opener that the history was cleared.
                setResult(2);
                finish();
            }
        });
    }

    /**
     * Reads the group from the local store: at the start, and again once GroupProfileFragment has
     * loaded it from the server (a group not stored yet).
     */
    void showGroup() {
        // Goes through TalkManager, so a group already cached in memory is returned without a
        // store read.
        group = TalkManager.getInstance().getGroup(talk.getId());
        // 只有群主处理加群申请
        boolean isMaster = group != null && group.getMasterId() == UserSession.getInstance().getUid();
        // isMaster is false while the group is unknown, so the row stays hidden until a later call
        // finds it.
        findViewById(R.id.group_apply).setVisibility(isMaster ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a rename launched with request code 1 that came back with data is taken; the
        // returned group replaces the field and its name becomes the title.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            group = data.getParcelableExtra("extra_org");
            setTitle(group.getName());
        }
        // super still runs for every result, so results meant for fragments are passed on.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
