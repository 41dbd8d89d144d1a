/*
 * Lets the user pick another user by typing a name, in one of two modes set by the launching
 * intent. Each text change runs a server search; an empty box shows the recent-mention list
 * instead, and replies for an outdated keyword are discarded. In mention mode, a tap records the
 * user as recent and returns a mention string to the caller. In ask mode, a tap opens the replier
 * profile, which either takes over entirely or returns a result that this screen passes back
 * unchanged.
 */
package com.sollenex.android.community;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.sollenex.android.R;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.community.adapter.UserSearchAdapter;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.SNBFClientException;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks a user. With "extra_type" 0 it returns "@name" as "extra_select" for an @mention; with 1
 * the picked user is the one a paid question goes to, and ReplierProfileActivity takes over.
 */
public class UserSearchActivity extends BaseActivity {

    /**
     * Request code for the replier profile screen; onActivityResult relays only results that carry
     * this code.
     */
    private static final int REQUEST_REPLIER = 1;

    /**
     * 0 for mention mode, 1 for ask mode; read once in onCreate, with 0 as the default when the
     * extra is absent.
     */
    private int type;
    private UserSearchAdapter adapter;
    /**
     * Rows shown while the search box is empty: a header row followed by the cached recent users.
     * It stays empty in ask mode or when the cache returns null or an empty list.
     */
    private List<User> recentUsers;
    /**
     * Latest keyword passed to search; each reply is compared against it so that a slower reply to
     * an earlier keyword cannot overwrite newer results.
     */
    private String keyword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_search);
        type = getIntent().getIntExtra("extra_type", 0);
        setTitle(type == 1 ? R.string.user_search_ask_title : R.string.user_search_mention_title);

        recentUsers = new ArrayList<>();
        List<User> recent = RecentMentionCache.getInstance().loadRecentUsers();
        if (type == 0 && recent != null && !recent.isEmpty()) {
            // The header is a bare User with only the section title as its screen name and no user
            // id set; taps are acted on only when getUserId() is above zero.
            User title = new User();
            title.setScreenName(getString(R.string.user_search_recent));
            recentUsers.add(title);
            recentUsers.addAll(recent);
        }
        adapter = new UserSearchAdapter(this, recentUsers);
        ListView listView = (ListView) findViewById(R.id.user_search_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                User user = (User) adapter.getItem(position);
                if (user != null && user.getUserId() > 0) {
                    onUserSelected(user);
                }
            }
        });

        EditText input = (EditText) findViewById(R.id.user_search_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes input of only spaces count as empty, which brings back the recent
                // list without a request.
                search(s.toString().trim());
            }
        });
    }

    private void search(final String keyword) {
        this.keyword = keyword;
        if (TextUtils.isEmpty(keyword)) {
            adapter.setHighlight(false);
            adapter.setUsers(recentUsers);
            return;
        }
        // One request per text change; each reply is checked against the latest keyword before it
        // reaches the adapter, which also gets the keyword for highlighting.
        getHttpService().searchUsers(keyword, 1, 20, new HostBoundRequest<ArrayList<User>>(this) {
            @Override
            public void onSuccess(ArrayList<User> users) {
                // A reply to an older keyword is dropped.
                if (keyword.equals(UserSearchActivity.this.keyword)) {
                    adapter.setKeyword(keyword);
                    adapter.setHighlight(true);
                    adapter.setUsers(users);
                }
            }

            @Override
            public void onError(SNBFClientException error) {
                // On failure only a toast appears; the list keeps whatever it showed before.
                ToastUtil.showError(error);
            }
        });
    }

    private void onUserSelected(User user) {
        if (type == 1) {
            Intent intent = new Intent(this, ReplierProfileActivity.class);
            intent.putExtra("extra_user_id", user.getUserId());
            intent.putExtra("extra_ui_mode", 1);
            // With the direct flag, this screen closes and the profile screen stands alone;
            // otherwise this screen waits so it can relay the profile's result.
            if (getIntent().getBooleanExtra("extra_search_user_direct", false)) {
                startActivity(intent);
                finish();
            } else {
                startActivityForResult(intent, REQUEST_REPLIER);
            }
            return;
        }
        // Stored in the recent-mention cache, the same source onCreate reads when it builds the
        // header list.
        RecentMentionCache.getInstance().addRecentUser(user);
        Intent data = new Intent();
        data.putExtra("extra_select", "@" + user.getScreenName());
        // The launching intent's flag is echoed back unchanged, or false if it was absent.
        data.putExtra("extra_has_input_first_char", getIntent().getBooleanExtra("extra_has_input_first_char", false));
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The asked user and amount go back to the editor as they came.
        if (requestCode == REQUEST_REPLIER && resultCode == RESULT_OK) {
            // Any other result code, such as a cancel from the profile screen, skips this and
            // leaves the search screen open for another pick.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
