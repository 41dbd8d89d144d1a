package com.sollenex.android.message;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sollenex.android.R;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.util.DateUtil;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.adapter.BaseGroupAdapter;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.message.model.Commands;
import com.sollenex.android.status.ui.adapter.StatusImageOptions;
import com.sollenex.android.v2.base.api.TalkStore;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 最近会话列表：最新的会话在前，点开进入聊天。
 */
public class RecentTalkActivity extends BaseActivity {

    TextView titleView;
    ListView listView;
    View emptyView;
    ViewGroup rootView;
    View tipView;

    private TalkAdapter adapter;

    private MessageService messageService;

    private List<Subscription> subscriptions = new ArrayList<>();

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            messageService = ((ValueBinder<MessageService>) service).getValue();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            messageService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recent_talk);
        ButterKnife.bind(this);
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        adapter = new TalkAdapter(this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Talk talk = (Talk) adapter.getItem(position);
                Intent intent = new Intent(RecentTalkActivity.this, ChatActivity.class);
                intent.putExtra("extra_talk_id", talk.getId());
                intent.putExtra("extra_talk_is_group", talk.isGroup());
                startActivity(intent);
            }
        });
        tipView.setVisibility(UserSession.isAnonymous() ? View.VISIBLE : View.GONE);

        bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        subscriptions.add(RxEvents.talksSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Talk>>() {
                    @Override
                    public void call(List<Talk> talks) {
                        loadTalks();
                    }
                }));
        subscriptions.add(RxEvents.unreadCountSubject.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer count) {
                        loadTalks();
                    }
                }));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTalks();
    }

    @Override
    protected void onDestroy() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
        unbindService(serviceConnection);
        super.onDestroy();
    }

    private void loadTalks() {
        ArrayList<Talk> talks = new ArrayList<>(TalkStore.getInstance().getCollapsedTalks(false));
        Collections.sort(talks, new Comparator<Talk>() {
            @Override
            public int compare(Talk t1, Talk t2) {
                long time1 = t1.getLastTime() == null ? 0 : t1.getLastTime().getTime();
                long time2 = t2.getLastTime() == null ? 0 : t2.getLastTime().getTime();
                return time1 < time2 ? 1 : (time1 > time2 ? -1 : 0);
            }
        });
        adapter.setItems(talks);
        int unread = TalkManager.getInstance().getUnreadCount(false);
        titleView.setText(unread > 0 ? getString(R.string.im_title_unread, unread) : getString(R.string.im_title));
    }

    /**
     * Marks every talk read, here and on the server when the service is bound.
     */
    void clearUnreadCount() {
        for (Talk talk : adapter.getItems()) {
            if (talk.getUnread() > 0) {
                TalkManager.getInstance().saveGroupRead(talk.getId(), talk.isGroup());
                if (messageService != null) {
                    messageService.send(Commands.read(UserSession.getInstance().getUid(), talk.getId(), talk.isGroup()));
                }
            }
        }
        RxEvents.unreadCountSubject.onNext(0);
        loadTalks();
    }

    void back() {
        finish();
    }

    void search() {
        startActivity(new Intent(this, SelectTalkActivity.class));
    }

    void more() {
        startActivity(new Intent(this, SelectTalkActivity.class));
    }

    static class TalkAdapter extends BaseGroupAdapter<Talk> {

        TalkAdapter(Context context) {
            super(context, R.layout.im_recent_talk_item);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            convertView = super.getView(position, convertView, parent);
            Talk talk = getItems().get(position);
            String name = talk.getName();
            if (talk.isGroup()) {
                IMGroup group = TalkManager.getInstance().getGroup(talk.getId());
                if (group != null) {
                    name = group.getName();
                }
            } else if (name == null) {
                // a talk that only the session list brought has the name of the user fetched for it
                User user = UserStore.getInstance().findById(talk.getId());
                if (user != null) {
                    name = user.getScreenName();
                }
            }
            ((TextView) convertView.findViewById(R.id.name)).setText(name);
            ((TextView) convertView.findViewById(R.id.summary)).setText(talk.getSummary());
            ((TextView) convertView.findViewById(R.id.time)).setText(
                    talk.getLastTime() == null ? "" : DateUtil.format(talk.getLastTime(), "MM-dd HH:mm"));
            TextView unread = (TextView) convertView.findViewById(R.id.unread_count);
            unread.setVisibility(talk.getUnread() > 0 ? View.VISIBLE : View.GONE);
            unread.setText(String.valueOf(talk.getUnread()));
            ImageLoader.getInstance().displayImage(talk.getProfileImageUrl(),
                    (ImageView) convertView.findViewById(R.id.avatar), StatusImageOptions.avatarOptions);
            return convertView;
        }
    }

}
