package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.v2.base.api.TalkStore;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 选择会话：带着extra_message时把这条消息转发到选中的会话或好友，否则从关注的人里选一个发起聊天。
 */
public class SelectTalkActivity extends BaseActivity implements FriendsFragment.FriendSelectListener {

    private BizMessage message;

    private FriendsFragment friendsFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_talk);
        message = getIntent().getParcelableExtra("extra_message");
        setTitle(message != null ? R.string.im_forward_to : R.string.im_new_talk);

        ListView listView = (ListView) findViewById(R.id.list_view);
        if (message != null) {
            long excludeId = getIntent().getLongExtra("extra_exclude_talk_id", 0);
            final ArrayList<Talk> talks = new ArrayList<>(TalkStore.getInstance().getCollapsedTalks(false));
            Iterator<Talk> iterator = talks.iterator();
            while (iterator.hasNext()) {
                if (iterator.next().getId() == excludeId) {
                    iterator.remove();
                }
            }
            RecentTalkActivity.TalkAdapter adapter = new RecentTalkActivity.TalkAdapter(this);
            adapter.setItems(talks);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Talk talk = talks.get(position);
                    openChat(talk.getId(), talk.isGroup());
                }
            });
        } else {
            listView.setVisibility(View.GONE);
        }

        friendsFragment = FriendsFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(R.id.friends_container, friendsFragment).commit();
        ((EditText) findViewById(R.id.search_edit)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                friendsFragment.search(s.toString());
            }
        });
    }

    @Override
    public void onFriendSelected(User user) {
        if (message == null) {
            ChatActivity.startChat(this, user);
            finish();
        } else {
            openChat(user.getUserId(), false);
        }
    }

    /**
     * Opens the chosen talk; a forwarded message goes out there once the chat is connected.
     */
    private void openChat(long talkId, boolean isGroup) {
        Intent intent = new Intent(this, ChatActivity.class);
        intent.putExtra("extra_talk_id", talkId);
        intent.putExtra("extra_talk_is_group", isGroup);
        if (message != null) {
            intent.putExtra("extra_message", message);
        }
        startActivity(intent);
        finish();
    }

}
