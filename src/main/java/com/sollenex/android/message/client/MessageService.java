/*
 * Keeps one MessageClient connection to the message server for the service's lifetime and passes
 * every command the server pushes to a CommandHandler. onCreate connects, sends Connect with the
 * session's user id and token, and asks for the session list; once the first talks event arrives
 * it asks for the session extensions. Bound clients get the service itself through a ValueBinder
 * and send commands with send. onDestroy drops the pending subscription and disconnects.
 */
package com.sollenex.android.message.client;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zalrino.message.io.net.MessageClient;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Response;
import com.sollenex.android.R;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.community.model.Talk;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;

/**
 * 消息服务：持有到消息平台的长连接，发送请求并把推送来的命令交给CommandHandler。
 * Bound locally; the binder is a ValueBinder holding this service. The server's host and port
 * come from the message.host and message.port system properties, else from the resources.
 */
public class MessageService extends Service {

    private MessageClient messageClient;

    private CommandHandler commandHandler;

    private Subscription extsSubscription;

    @Override
    public void onCreate() {
        super.onCreate();
        // A system property overrides the bundled resource value.
        String host = System.getProperty("message.host", getString(R.string.message_host));
        // Integer.parseInt throws NumberFormatException if the port text is not a whole number,
        // which fails service creation.
        int port = Integer.parseInt(System.getProperty("message.port", getString(R.string.message_port)));
        messageClient = new MessageClient(host, port);
        commandHandler = new CommandHandler(this, messageClient);
        // The listener is attached before connect() so pushed commands have a handler from the
        // start.
        messageClient.setCommandListener(new MessageClient.CommandListener() {
            @Override
            public void onCommand(Command command) {
                commandHandler.handleCommand(command);
            }
        });
        messageClient.connect();

        // 登录后取会话列表
        Command.Connect connect = new Command.Connect();
        // Connect carries the logged-in user's uid and token from UserSession, so the session must
        // already hold them when the service starts.
        connect.setUserId(UserSession.getInstance().getUid());
        connect.setAccessToken(UserSession.getInstance().getAccessToken());
        messageClient.send(connect);
        // 会话列表存好后（首个talks事件）取一次会话扩展：对方已读时间与未读数
        extsSubscription = RxEvents.talksSubject.first().subscribe(new Action1<List<Talk>>() {
            @Override
            public void call(List<Talk> talks) {
                // first() takes only the first talks emission, so this request goes out once per
                // service start.
                Command.GetMessageSessionExts exts = new Command.GetMessageSessionExts();
                exts.setOwnerId(UserSession.getInstance().getUid());
                messageClient.send(exts);
            }
        });
        // The subscription above is made before this request, so it is already listening for the
        // talks event that follows.
        messageClient.send(new Command.GetMessageSessions());
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ValueBinder around this same service.
        return new ValueBinder<MessageService>(this);
    }

    public Observable<Response> send(Command command) {
        return messageClient.send(command);
    }

    @Override
    public void onDestroy() {
        // Unsubscribes in case no talks event ever came, then closes the connection.
        extsSubscription.unsubscribe();
        messageClient.disconnect();
        super.onDestroy();
    }

}
