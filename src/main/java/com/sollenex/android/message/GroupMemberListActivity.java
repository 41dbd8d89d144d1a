package com.sollenex.android.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.UserProfileActivity;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.User;
import com.sollenex.android.message.adapter.CheckableUserAdapter;

import java.util.ArrayList;

/**
 * 群成员列表：点开成员看资料。
 */
public class GroupMemberListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_member_list);
        IMGroup group = getIntent().getParcelableExtra("extra_group");
        ArrayList<User> members = getIntent().getParcelableArrayListExtra("extra_member_list");
        if (members == null) {
            members = new ArrayList<>();
        }
        setTitle(String.format("%s(%d)", group != null ? group.getName() : getString(R.string.im_group_members), members.size()));

        StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.list_view);
        final CheckableUserAdapter adapter = new CheckableUserAdapter(this, ImageLoader.getInstance(),
                R.layout.im_group_member_item, new int[]{R.id.im_chk_select, R.id.im_avatar, R.id.screen_name}, members);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(GroupMemberListActivity.this, UserProfileActivity.class);
                intent.putExtra("extra_user", adapter.getItem(position));
                startActivity(intent);
            }
        });
    }

}
