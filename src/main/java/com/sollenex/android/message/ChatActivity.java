/*
 * Runs the conversation screen for one user or group talk: it resolves the Talk from intent
 * extras, local stores or the network, binds MessageService, and shows messages in a
 * pull-to-refresh list backed by ChatMessageAdapter. New, history, read, typing and delete events
 * arrive from RxEvents subjects and local broadcasts and funnel into onMessages,
 * onHistoryMessages, onReadReceipts and related handlers, which merge, dedupe, sort and add date
 * separators before replacing the adapter's list. Outgoing text, images, name cards and stocks are
 * stored with a pending status, sent through the service, then swapped for the server's copies or
 * marked failed. setupViews must run before these paths, because it creates the adapter and starts
 * the binding.
 */
package com.sollenex.android.message;

import android.Manifest;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.zalrino.messageplatform.data.Menu;
import com.zalrino.messageplatform.data.MenuItem;
import com.zalrino.messageplatform.data.MenuItemType;
import com.zalrino.messageplatform.data.MenuType;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.zalrino.messageplatform.util.Json;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.DefaultSubscriber;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UrlBuilder;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.ResourceUtils;
import com.sollenex.android.base.http.ApiService;
import com.sollenex.android.base.preferences.PrivilegePreferences;
import com.sollenex.android.base.util.BroadcastSender;
import com.sollenex.android.base.util.DensityUtil;
import com.sollenex.android.base.util.DeviceUtil;
import com.sollenex.android.base.util.GsonUtil;
import com.sollenex.android.base.util.KeyboardResizeHelper;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.MessageConverter;
import com.sollenex.android.base.util.NumberFormatter;
import com.sollenex.android.base.util.PicUtil;
import com.sollenex.android.base.util.ReportSpamUtils;
import com.sollenex.android.base.util.SNBHtmlUtil;
import com.sollenex.android.base.util.ThreadUtils;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.UmengAnalyticsHelper;
import com.sollenex.android.common.BaseActivity;
import com.sollenex.android.common.SearchNameCardActivity;
import com.sollenex.android.common.UrlOpener;
import com.sollenex.android.common.model.PhotoUploadResult;
import com.sollenex.android.common.multiImageSelector.ImageSelectorBuilder;
import com.sollenex.android.common.widget.SnowBallEditText;
import com.sollenex.android.common.widget.ptr.PullToRefreshBase;
import com.sollenex.android.common.widget.ptr.PullToRefreshListView;
import com.sollenex.android.client.HostBoundRequest;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.community.widget.EmotionWidget;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.adapter.ChatMessageAdapter;
import com.sollenex.android.message.adapter.MediaBoardAdapter;
import com.sollenex.android.message.client.MentionParser;
import com.sollenex.android.message.client.MessageService;
import com.sollenex.android.message.client.ValueBinder;
import com.sollenex.android.message.model.Commands;
import com.sollenex.android.message.model.Read;
import com.sollenex.android.stock.SearchStockActivity;
import com.sollenex.android.stock.model.Stock;
import com.sollenex.android.v2.base.api.BizMessageStore;
import com.sollenex.android.v2.base.api.TalkStore;
import com.sollenex.android.v2.base.api.UserStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import pub.devrel.easypermissions.EasyPermissions;
import rx.functions.Func1;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Scheduler;
import rx.Subscriber;

/**
 * The talk field is replaced in place by onTalks, setTalk and the lookup callbacks in onCreate,
 * and most methods dereference it without a null check, so it has to be resolved before setupViews
 * runs; setupViews is only reached once a talk exists or the parcelled one is used as a fallback.
 */
public class ChatActivity extends BaseActivity {
    /**
     * Assigned only in setupViews; onHistoryMessages, isAtBottom and send read it, so they assume
     * the views were set up first.
     */
    private PullToRefreshListView messageList;

    /**
     * Holds the current group for group talks and stays null for one-to-one talks;
     * updateInputEnabled and the options menu treat a null group as "nothing to restrict".
     */
    private IMGroup group;

    /**
     * Shared TalkManager singleton; used for group lookups, for resolving mentions in
     * prepareMessages and for recording reads in markAsRead.
     */
    private TalkManager groupCache;

    private InputMethodManager inputMethodManager = null;

    /**
     * Which panel sits under the input: 0 for keyboard or nothing, 1 for the emotion board, 2 for
     * the media board. The handler reads it after the keyboard finishes hiding to decide which
     * board to reveal, and updateBoardIcons uses it to swap icons.
     */
    private int inputMode = 0;

    // 0: 已连接, 1: 连接中, -1: 未连接
    private int connectionState = 0;

    /**
     * Taken from the extra_is_stranger intent extra; when true, onCreate shows the report-spam bar
     * above the conversation.
     */
    private boolean isStranger;

    /**
     * Parses the user menu JSON and the send responses into Gson tree objects.
     */
    private Gson gson = new Gson();

    /**
     * True while a pull-to-refresh load is pending. onRefreshRequested sets it, onHistoryMessages
     * clears it, and onHistoryMessages discards any batch that arrives while it is false, so
     * history only merges in response to a refresh.
     */
    private final AtomicBoolean loadingHistory = new AtomicBoolean(false);

    /**
     * Page size value kept as a field; the loading paths here pass their own limits of 20 and 2000
     * or 50.
     */
    private int pageSize = 30;

    /**
     * Shared image loader; exposed through getImageLoader, passed to the adapter and used to build
     * thumbnails and to seed the disk cache after an upload.
     */
    private ImageLoader imageLoader;
    /**
     * Buffer for history that must be shown together: loadMessages puts a short local page here
     * before asking the server for the rest, and onHistoryMessages merges it with the server
     * batch, shows the result and clears it. Created in onCreate.
     */
    private List<BizMessage> pendingMessages;

    private ApiService client;

    /**
     * Both animations are shared by the two bars; toggleServiceMenu replaces the slide-out
     * listener on every toggle so the swap direction matches the current state.
     */
    private Animation slideInAnimation;
    private Animation slideOutAnimation;

    /**
     * Absolute path of the file the camera writes into; set by createCameraFile and required to be
     * non-null before onActivityResult handles a camera result.
     */
    private String cameraImagePath;

    /**
     * Created by initAdapter; several event handlers do nothing while it is still null, which
     * covers events that arrive before setupViews.
     */
    private ChatMessageAdapter adapter;

    // 输入框
    private SnowBallEditText inputEditText;

    // 输入栏
    private LinearLayout inputBar;

    // 服务栏
    private LinearLayout serviceMenuBar;

    // 服务菜单container
    private LinearLayout menuContainer;

    /**
     * Mirrors which bar is visible; only setActionBarBackground and setupViews write it, and
     * toggleServiceMenu reads it to choose a direction.
     */
    private boolean isServiceMenuShown;

    // 未读消息提示
    private LinearLayout notifyLayout;

    /**
     * Null until the binding connects and again after a disconnect; loadInitialData and
     * loadHistory call it without a null check, so they run only from the connection callback or
     * when setTalk sees it is already set.
     */
    private MessageService messageService;

    /**
     * Set right after each bindService call so onDestroy unbinds only when a bind was actually
     * requested; activities that finish before setupViews never bind.
     */
    private boolean serviceBound;

    /**
     * Toggle between the input bar and the service menu bar; hidden unless the menu type is
     * hybrid.
     */
    private ImageButton menuButton;

    // 表情按钮
    private ImageButton faceButton;

    // 媒体按钮
    private ImageButton mediaButton;

    // 键盘按钮
    private ImageButton keyboardButton;

    /**
     * Shown instead of the media button whenever the input holds non-blank text.
     */
    private ImageButton sendButton;

    /**
     * Assigned only in setupViews, right before the receiver is registered, so a non-null value
     * also means the receiver needs unregistering.
     */
    private LocalBroadcastManager broadcastManager;

    /**
     * Count shown in the unread banner; addUnreadCount adds to it and setNotifyVisible resets it
     * to 0 whenever the banner's visibility actually changes.
     */
    private int unreadCount = 0;
    private EmotionWidget emotionWidget;
    private GridView mediaBoardGrid;

    /**
     * Binding callbacks run on the main thread. Each connection loads history, marks the talk read
     * and sends any queued initial message or image, so setTalk can rebind and reach the same
     * path.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Relies on MessageService returning a ValueBinder from onBind; the held service is
            // what all later sends and history requests go through.
            messageService = ((ValueBinder<MessageService>) service).getValue();
            loadInitialData();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // After a disconnect, sendMessage and sendImages mark new messages failed and
            // markAsRead skips its read command until the service reconnects.
            messageService = null;
        }
    };

    private Talk talk;

    /**
     * Message passed in the extra_message extra; resent once after the service connects and then
     * cleared so a reconnect does not send it again.
     */
    private BizMessage initialMessage;

    /**
     * Image passed in the extra_image_uri extra; uploaded once after the service connects and then
     * cleared.
     */
    private Uri initialImageUri;

    /**
     * Symbol from the extra_fund_symbol extra; sendText and sendImage send it as a stock message
     * ahead of the user's first text or image, then clear it so it goes out only once.
     */
    private String initialFundSymbol;

    /**
     * Worker on the io scheduler used for delayed actions such as the one-second refresh delivery
     * and the no-more-messages toast; onDestroy unsubscribes it, which drops any action still
     * waiting.
     */
    private Scheduler.Worker subscription;


    /**
     * Runs once the service is available. It pulls newer messages, marks the talk read, flushes
     * the initial message and image queued from the intent, and for one-to-one talks asks the
     * server for that user's service menu.
     */
    private void loadInitialData() {
        loadHistory();
        markAsRead();
        if (initialMessage != null) {
            resend(initialMessage);
            initialMessage = null;
        }
        if (initialImageUri != null) {
            sendImage(initialImageUri.toString());
            initialImageUri = null;
        }

        // Only one-to-one talks with a resolved user can have a service menu; group talks skip the
        // request.
        if (talk != null && !talk.isGroup() && talk.getUserRef() != null) {
            addSubscription(messageService.send(Request.getUserMenu(talk.getUserRef().getUserId()))
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(new DefaultSubscriber<Response>() {
                        @Override
                        public void onNext(Response response) {
                            if (response.getStatus() == 200) {
                                String json = new String(response.getBody(), Charset.forName("UTF-8"));
                                Logger2.debug("ChatActivity", String.format("getUserMenu:%s", json));

                                // The menu JSON is cached before the length check, so an empty
                                // body overwrites any cached menu and loadServiceMenu later finds
                                // nothing to show.
                                saveServiceMenu(json);
                                if (json.length() > 0) {
                                    JsonObject menuObject = gson.fromJson(json, JsonObject.class);
                                    Menu menu = Json.toMenu(menuObject);
                                    onMenuReceived(menu);
                                }
                            }
                        }
                    }));
        }
    }

    /**
     * Returns a page of older messages synchronously only when the local store alone fills it;
     * otherwise it returns an empty list and the rest arrives later through onHistoryMessages. For
     * example, with limit 20 and 12 stored messages, the 12 go into pendingMessages and the server
     * is asked for 8 more, older than the last stored one. Any exception is logged and also yields
     * an empty list.
     */
    private List<BizMessage> loadMessages(BizMessage until, final int limit) {
        try {
            final List<BizMessage> storedMessages;
            // A null anchor means there is nothing loaded yet, so the most recent messages are
            // read instead of history before a given message.
            if (until != null) {
                storedMessages = BizMessageStore.getInstance().getHistory(until, limit, true);
            } else {
                storedMessages = BizMessageStore.getInstance().getRecentMessages(talk.getId(), talk.isGroup(), limit);
            }

            // A full local page answers the request without contacting the server;
            // onRefreshRequested then shows it after its one-second delay.
            if (storedMessages != null && storedMessages.size() == limit) {
                return storedMessages;
            }

            int requestLimit;
            Date untilDate;
            if (until != null) {
                untilDate = until.getCreatedAt();
            } else {
                // With no anchor, a date at Long.MAX_VALUE acts as "no upper bound" for the server
                // request.
                untilDate = new Date(Long.MAX_VALUE);
            }

            if (storedMessages == null || storedMessages.size() == 0) {
                requestLimit = limit;
            } else {
                // A partial local page is parked in pendingMessages so it is shown together with
                // the server's remainder, and the request shrinks to the missing count using the
                // last stored message's time as the new bound.
                pendingMessages.addAll(storedMessages);
                requestLimit = limit - storedMessages.size();
                untilDate = storedMessages.get(storedMessages.size() - 1).getCreatedAt();
            }

            // Without a bound service only the buffered local page remains; the empty list
            // returned here still reaches onHistoryMessages, which shows whatever was buffered.
            if (messageService != null) {
                final int finalRequestLimit = requestLimit;
                final Date finalUntil = untilDate;
                messageService.send(Request.getMessages(talk.getId(), talk.isGroup(), requestLimit, null, untilDate.getTime()))
                        .subscribe(new rx.functions.Action1<Response>() {
                            @Override
                            public void call(Response response) {
                                handleHistoryResponse(response);
                            }

                            // On a 200 response the body is parsed into platform messages, entries
                            // missing a sender or recipient id are dropped, the rest are converted
                            // and saved, and the list returned by saveNewMessages is what gets
                            // shown, not the raw conversion.
                            public void handleHistoryResponse(Response response) {
                                if (response.getStatus() == 200) {
                                    Logger2.debug("ChatActivity", String.format("get messages [limit:%d] [until:%s] success.", finalRequestLimit, finalUntil));
                                    rx.Observable.from(Json.toMessageList(Json
                                            .parseJson(new String(response.getBody(), Charset.forName("UTF-8"))))).filter(new Func1<com.zalrino.messageplatform.data.Message, Boolean>() {
                                        @Override
                                        public Boolean call(com.zalrino.messageplatform.data.Message msg) {
                                            return msg.getFromId() != null && msg.getToId() != null;
                                        }
                                    }).map(new Func1<com.zalrino.messageplatform.data.Message, BizMessage>() {
                                        @Override
                                        public BizMessage call(com.zalrino.messageplatform.data.Message msg) {
                                            return MessageConverter.toBizMessage(msg);
                                        }
                                    }).toList().flatMap(new Func1<List<BizMessage>, rx.Observable<BizMessage>>() {

                                        @Override
                                        public rx.Observable<BizMessage> call(List<BizMessage> messages) {
                                            return saveAndWrap(messages);
                                        }

                                        public rx.Observable<BizMessage> saveAndWrap(List<BizMessage> messages) {
                                            return rx.Observable.from(BizMessageStore.getInstance().saveNewMessages(messages));
                                        }
                                    }).toList().observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<List<BizMessage>>() {
                                        @Override
                                        public void call(List<BizMessage> messages) {
                                            onLoaded(messages);
                                        }

                                        public void onLoaded(List<BizMessage> messages) {
                                            // An empty result shows the no-more-messages toast
                                            // after one second on the worker instead of touching
                                            // the list; loadingHistory stays set in that case
                                            // until another history batch arrives.
                                            if (messages.size() > 0) {
                                                onHistoryMessages(messages);
                                            } else {
                                                subscription.schedule(new rx.functions.Action0() {
                                                    @Override
                                                    public void call() {
                                                        ToastUtil.showToast(getString(R.string.no_more_messages));
                                                    }
                                                }, 1, TimeUnit.SECONDS);
                                            }
                                        }
                                    }, new rx.functions.Action1<Throwable>() {
                                        @Override
                                        public void call(Throwable throwable) {
                                            onError(throwable);
                                        }

                                        // Errors from parsing or saving this history batch are
                                        // swallowed here; the outer error handler below only
                                        // covers the request itself.
                                        public void onError(Throwable e) {
                                        }
                                    });
                                } else {
                                    Logger2.debug("ChatActivity", String.format("get messages [limit:%d] [until:%s] failed.", finalRequestLimit, finalUntil));
                                }
                            }
                        }, new rx.functions.Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                Logger2.warnWithThrowable("ChatActivity", String.format("get messages [limit:%d] [until:%s] failed.", finalRequestLimit, finalUntil), throwable);
                            }
                        });
            }
        } catch (Exception e) {
            Logger2.warnWithThrowable("ChatActivity", String.format("Load messages [until:%s] [size:%d] failed.", until, limit), e);
        }
        // Reached whenever the server is involved or an exception occurred, so callers must not
        // treat an empty result as "no history".
        return new ArrayList<BizMessage>();
    }

    /**
     * Adjusts a sorted message list in place and returns the same list. Own messages already
     * covered by the partner's read time are promoted to status 4. Mention messages (type 7) that
     * reference unknown users, and one-to-one messages from unknown senders, are pulled out; their
     * users are fetched in one request and, on success, the pulled messages are replayed through
     * onMessages so they return once names can be shown.
     */
    private List<BizMessage> prepareMessages(List<BizMessage> messages) {
        Iterator<BizMessage> it = messages.iterator();
        Set<Long> missingUserIds = new HashSet<Long>();
        final List<BizMessage> ensureSyncMessages = new ArrayList<BizMessage>();
        while (it.hasNext()) {
            BizMessage message = it.next();
            if (message.isByMyself(UserSession.getInstance().getUid())) {
                // An own message with status 0 created no later than the target's read time
                // becomes status 4. This is the same rule onReadReceipts applies.
                // A talk that the server has not listed yet has no read time.
                if (message.getStatus() == 0 && talk.getTargetReadAt() != null
                        && message.getCreatedAt().getTime() <= talk.getTargetReadAt().getTime()) {
                    message.setStatus(4);
                }
            }

            // MentionParser reports the ids it could not resolve from the group cache; a non-empty
            // set means the message cannot be rendered yet.
            if (message.getType() == 7) {
                Set<Long> newMissingUserIds = MentionParser.parseMentions(groupCache, message);
                if (!newMissingUserIds.isEmpty()) {
                    it.remove();
                    missingUserIds.addAll(newMissingUserIds);
                    ensureSyncMessages.add(message);
                }
            } else {
                // Group messages are never withheld for an unknown sender; only one-to-one
                // messages from others need the sender's profile.
                if (!message.isByMyself(UserSession.getInstance().getUid()) && !message.isFromGroup()) {
                    User user = UserStore.getInstance().findById(message.getFromId());
                    if (user == null) {
                        missingUserIds.add(message.getFromId());
                        ensureSyncMessages.add(message);
                        it.remove();
                    }
                }
            }
        }

        // Id 0 is never requested from the server.
        missingUserIds.remove(0L);
        if (missingUserIds.size() > 0) {
            Long[] missingUserIdArray = new Long[missingUserIds.size()];
            missingUserIds.toArray(missingUserIdArray);

            getHttpService().getUsersByIds(missingUserIdArray, new HostBoundRequest<List<User>>(this) {
                @Override
                public void onFailure(SNBFClientException ex) {
                    Logger2.warnWithThrowable("ChatActivity", "get user ids failed.", ex);
                }

                @Override
                public void onSuccess(List<User> users) {
                    // If the fetch fails or returns no users, the withheld messages stay out of
                    // the list until some later pass shows them.
                    if (users.size() > 0) {
                        UserStore.getInstance().saveUsers(users);
                        onMessages(ensureSyncMessages);
                    }
                }
            });
        }
        return messages;
    }

    /**
     * Builds a new list with a type-100 separator wherever the day changes, using the yyyy-MM-dd
     * format, so times within one calendar day compare equal. The first message gets a separator
     * only if it is not from today. For messages from two days ago, two days ago again and
     * yesterday the output is separator, m1, m2, separator, m3; a list of today's messages gets no
     * separators at all. Null or empty input is returned as is.
     */
    private List<BizMessage> addDateSeparators(List<BizMessage> messages) {
        if (messages == null || messages.isEmpty()) {
            return messages;
        }
        List<BizMessage> newList = new ArrayList<BizMessage>();

        Date currentDate = new Date();

        for (BizMessage message : messages) {
            if (newList.size() > 0) {
                BizMessage last = newList.get(newList.size() - 1);
                // A separator at the end of the new list means the previous real entry was already
                // split from this one, so no second separator is added.
                if (last.getType() != 100) {
                    if (!dateFormat.format(last.getCreatedAt()).equals(dateFormat.format(message.getCreatedAt()))) {
                        BizMessage separator = createDateSeparator(message.getCreatedAt());
                        newList.add(separator);
                    }
                }
            } else {
                if (!dateFormat.format(currentDate).equals(dateFormat.format(message.getCreatedAt()))) {
                    BizMessage separator = createDateSeparator(message.getCreatedAt());
                    newList.add(separator);
                }
            }
            newList.add(message);
        }
        return newList;
    }

    /**
     * Separators are plain BizMessages of type 100 carrying only a date; onMessages and
     * onHistoryMessages strip them before merging, so they are rebuilt on every redraw.
     */
    private BizMessage createDateSeparator(Date msgDate) {
        BizMessage separator = new BizMessage();
        separator.setType(100);
        separator.setCreatedAt(msgDate);
        return separator;
    }

    /**
     * Day-level key for addDateSeparators; dates are formatted in the device's default time zone.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * 下拉刷新
     */
    public void onRefreshRequested() {
        // A second pull while a load is pending is ignored, so only one history request is in
        // flight.
        if (loadingHistory.get()) {
            return;
        }
        loadingHistory.set(true);

        // Loads 20 messages older than the first one on screen; if the store cannot fill the page,
        // the result is empty and the real data comes later from the server.
        final List<BizMessage> messages = loadMessages(adapter.getFirstMessage(), 20);
        // Delivery is delayed by one second on the worker and then hopped to the UI thread, so
        // even an instant local page lets the refresh animation show before onHistoryMessages
        // stops it.
        subscription.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onHistoryMessages(messages);
                    }
                });
            }
        }, 1, TimeUnit.SECONDS);
    }

    // 过滤不属于当前Talk的消息
    public synchronized void onMessages(List<BizMessage> messages) {
        // Replaces the adapter's list with the union of incoming and current messages. lastTime is
        // the creation time of the last shown message, or Long.MAX_VALUE when the list is empty so
        // nothing counts as new. Existing separators are dropped, entries are deduped by key,
        // sorted with BizMessage.COMPARATOR, passed through prepareMessages and given fresh date
        // separators. Synchronized so concurrent deliveries from Rx and broadcasts do not
        // interleave.
        if (adapter != null) {
            final long timeStart = System.currentTimeMillis();

            rx.Observable<BizMessage> filtered = rx.Observable.from(messages)
                    .filter(new Func1<BizMessage, Boolean>() {
                        @Override
                        public Boolean call(BizMessage msg) {
                            return isBelonging(msg);
                        }

                        public Boolean isBelonging(BizMessage msg) {
                            // Drops messages for other conversations, since the subjects and
                            // broadcasts carry traffic for every talk.
                            return msg.belongTo(talk, UserSession.getInstance().getUid());
                        }
                    });

            final long lastTime = adapter.getMessages().size() > 0
                    ? adapter.getMessages().get(adapter.getMessages().size() - 1).getCreatedAt().getTime()
                    : Long.MAX_VALUE;

            // Both sources are plain lists, so the incoming messages are emitted before the
            // adapter's and distinct keeps the incoming copy when both share a key.
            filtered.mergeWith(rx.Observable.from(adapter.getMessages())
                    .filter(new Func1<BizMessage, Boolean>() {
                        @Override
                        public Boolean call(BizMessage msg) {
                            return isNotSeparator(msg);
                        }

                        public Boolean isNotSeparator(BizMessage msg) {
                            return msg.getType() != 100;
                        }
                    })).distinct(new Func1<BizMessage, Object>() {
                @Override
                public Object call(BizMessage msg) {
                    return messageKey(msg);
                }

                // Own messages are keyed by sequence and others by server id, with a 1 or 0
                // prefix: own sequence 57 gives "157" and someone else's id 57 gives "057". That
                // lets the server echo of a sent message replace the local copy that has the same
                // sequence.
                public Object messageKey(BizMessage msg) {
                    return String.format("%d%d", msg.isByMyself(UserSession.getInstance().getUid()) ? 1 : 0,
                            msg.isByMyself(UserSession.getInstance().getUid()) ? msg.getSequence() : msg.getId());
                }
            }).toSortedList(new rx.functions.Func2<BizMessage, BizMessage, Integer>() {
                @Override
                public Integer call(BizMessage msg1, BizMessage msg2) {
                    return BizMessage.COMPARATOR.compare(msg1, msg2);
                }
            }).map(new Func1<List<BizMessage>, List<BizMessage>>() {
                @Override
                public List<BizMessage> call(List<BizMessage> result) {
                    return prepareList(result);
                }

                public List<BizMessage> prepareList(List<BizMessage> result) {
                    // prepareMessages mutates its argument, so it gets a copy of the sorted
                    // result.
                    return prepareMessages(new ArrayList<BizMessage>(result));
                }
            }).doOnError(new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    onFailure(throwable);
                }

                public void onFailure(Throwable throwable) {
                    Logger2.warnWithThrowable("ChatActivity", "onMessageError", throwable);
                }
            }).subscribe(new rx.functions.Action1<List<BizMessage>>() {
                @Override
                public void call(List<BizMessage> result) {
                    showMessages(result);
                }

                public void showMessages(List<BizMessage> result) {
                    adapter.setMessages(addDateSeparators(result));
                    Logger2.debug("ChatActivity", String.format("onMessage:%dms", System.currentTimeMillis() - timeStart));
                }
            });

            // filtered is re-run for this second subscription to count messages from others newer
            // than what was on screen; own messages and older history are not counted as unread.
            filtered.filter(new Func1<BizMessage, Boolean>() {
                @Override
                public Boolean call(BizMessage msg) {
                    return isNewIncoming(msg);
                }

                public Boolean isNewIncoming(BizMessage msg) {
                    return !msg.isByMyself(UserSession.getInstance().getUid()) &&
                            msg.getCreatedAt().getTime() > lastTime;
                }
            }).count().subscribe(new rx.functions.Action1<Integer>() {
                @Override
                public void call(Integer count) {
                    onUnreadCount(count);
                }

                public void onUnreadCount(Integer count) {
                    // With auto-read turned on in ThemeManager, the read receipt goes out as soon
                    // as new incoming messages arrive.
                    if (count > 0 && ThemeManager.getInstance().shouldAutoRead()) {
                        markAsRead();
                    }

                    // setNotifyVisible(false) shows the banner, resetting the count to 0 if it was
                    // hidden, and the new messages are then added, so a first batch of 3 while
                    // scrolled up shows 3.
                    if (count > 0 && !isAtBottom()) {
                        setNotifyVisible(false);
                        addUnreadCount(count);
                    }
                }
            });
        }
    }

    /**
     * Accumulates into unreadCount and rewrites the banner text; does nothing before setupViews
     * has found the banner.
     */
    public void addUnreadCount(int count) {
        if (notifyLayout != null) {
            unreadCount += count;
            TextView view = notifyLayout.findViewById(R.id.notify_text);
            view.setText(String.format("%d条未读消息", unreadCount));
        }
    }

    /**
     * Merges an older page into the list while keeping the reader's place. The refresh animation
     * always stops first, but the batch is used only while a refresh is pending. Incoming messages
     * for this talk are added to pendingMessages, sorted and prepared, then put ahead of the
     * current entries; when not at the bottom the selection shifts by the added count so the same
     * row stays under the finger.
     */
    public void onHistoryMessages(List<BizMessage> messages) {
        synchronized (this) {
            messageList.onRefreshComplete();

            if (!loadingHistory.get()) {
                return;
            }

            if (messages == null) {
                return;
            }

            List<BizMessage> filteredMessages = new ArrayList<BizMessage>();
            for (BizMessage msg : messages) {
                if (msg.belongTo(talk, UserSession.getInstance().getUid())) {
                    filteredMessages.add(msg);
                }
            }

            if (adapter != null) {
                loadingHistory.set(false);

                // Nothing from the server and nothing buffered locally means no change;
                // loadingHistory is already cleared so the next pull can start.
                if (filteredMessages.isEmpty() && pendingMessages.isEmpty()) {
                    return;
                }

                pendingMessages.addAll(filteredMessages);
                Collections.sort(pendingMessages, BizMessage.COMPARATOR);
                final List<BizMessage> newAllMessages = prepareMessages(pendingMessages);

                // Counted after prepareMessages has pulled out messages whose users are unknown,
                // because those rows are not added now.
                final int addCount = pendingMessages.size();

                // Position and pixel offset of the top row are captured before the list is
                // replaced so they can be restored against the new indices.
                final int firstVisiblePosition = ((ListView) messageList.getRefreshableView()).getFirstVisiblePosition();
                final View firstVisibleView = ((ListView) messageList.getRefreshableView()).getChildAt(0);
                final int scrollOffset = firstVisibleView != null ? firstVisibleView.getTop() : 0;

                // History is placed ahead of the current entries without a re-sort and without the
                // key dedupe that onMessages applies.
                rx.Observable.from(newAllMessages)
                        .mergeWith(rx.Observable.from(adapter.getMessages()))
                        .filter(new Func1<BizMessage, Boolean>() {
                            @Override
                            public Boolean call(BizMessage msg) {
                                return isNotSeparator(msg);
                            }

                            public Boolean isNotSeparator(BizMessage msg) {
                                return msg.getType() != 100;
                            }
                        }).toList()
                        .subscribe(new rx.functions.Action1<List<BizMessage>>() {
                            @Override
                            public void call(List<BizMessage> newMessages) {
                                showHistory(newMessages);
                            }

                            public void showHistory(List<BizMessage> newMessages) {
                                adapter.setMessages(addDateSeparators(newMessages));

                                // For example, first visible position 0 at offset -12 with 20
                                // added messages becomes setSelectionFromTop(20, -12).
                                if (!isAtBottom()) {
                                    // Keeps focus on the current message
                                    ((ListView) messageList.getRefreshableView())
                                            .setSelectionFromTop(firstVisiblePosition + addCount, scrollOffset);
                                }

                                // The buffer is emptied only after the list shows it, so a partial
                                // local page survives until a server batch or an empty delivery
                                // displays it.
                                pendingMessages.clear();
                            }
                        });
            }
        }
    }

    /**
     * Adopts the updated instance of the current talk from a batch, matched by equals, then
     * rebuilds the options menu and title because collapse state and names may have changed.
     */
    public void onTalks(List<Talk> talks) {
        if (adapter != null) {
            for (Talk t : talks) {
                if (t.equals(talk)) {
                    talk = t;
                    supportInvalidateOptionsMenu();
                    updateTitle();
                }
            }
        }
    }

    // 处理已读回执
    public void onReadReceipts(List<Read> reads) {
        // Only receipts addressed to the current user from the talk's id apply. A positive
        // timestamp becomes the talk's read time; a zero timestamp falls back to the newest
        // message on screen. Own messages still at status 0 and created no later than that time
        // become status 4; with read time 1000, an own message at 990 changes and one at 1005
        // stays unchanged. The adapter is refreshed only if something changed.
        synchronized (this) {
            if (adapter != null) {
                long startTime = SystemClock.uptimeMillis();

                for (Read read : reads) {
                    boolean updateAdapter = false;
                    if (read.getToId() == UserSession.getInstance().getUid()) {
                        long fromId = read.getFromId();
                        long time = read.getTimestamp();
                        if (fromId != 0 && fromId == talk.getId()) {
                            if (time > 0) {
                                talk.setTargetReadAt(new Date(time));
                            } else if (adapter.getMessages().size() > 0) {
                                talk.setTargetReadAt(adapter.getMessages().get(adapter.getMessages().size() - 1).getCreatedAt());
                            }

                            for (BizMessage m : adapter.getMessages()) {
                                if (m.isByMyself(UserSession.getInstance().getUid())
                                        && m.getStatus() == 0
                                        && m.getCreatedAt().getTime() <= talk.getTargetReadAt().getTime()) {
                                    m.setStatus(4);
                                    updateAdapter = true;
                                }
                            }
                            if (updateAdapter) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }

                Logger2.debug("ChatActivity", String.format("onRead:%dms",
                        SystemClock.uptimeMillis() - startTime));
            }
        }
    }

    /**
     * Empties the on-screen list only when both the id and the group flag match, since a user and
     * a group may share an id.
     */
    public synchronized void onTalkCleared(long talkId, boolean isGroup) {
        if (adapter != null && talkId == talk.getId() && isGroup == talk.isGroup()) {
            adapter.getMessages().clear();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the typing title only for the partner's id; any other event, or a stop, restores the
     * normal title. toId is not consulted.
     */
    public void onTyping(long fromId, long toId, boolean isTyping) {
        if (fromId == talk.getId() && isTyping) {
            setTitle("输入中...");
        } else {
            updateTitle();
        }
    }

    /**
     * Menus for any other user id are ignored, so a late reply for a previous talk cannot replace
     * the current bar.
     */
    public void onMenuReceived(Menu menu) {
        if (menu.getUserId() == talk.getId()) {
            applyMenuType(menu);
            addMenuItems(menu);
        }
    }

    /**
     * Static, so drafts outlive this activity instance for the life of the process. Keyed by talk
     * id; written when an emotion is inserted, removed by send, and restored by initAdapter only
     * when the input is enabled.
     */
    private static Map<Long, String> drafts = new HashMap<Long, String>();

    /**
     * Reads the intent, then resolves the talk. A positive extra_talk_id overrides any parcelled
     * talk. If the user or group behind the talk is already cached, setupViews runs immediately;
     * otherwise the profile or group is fetched, saved, turned into a Talk and only then are the
     * views set up. A missing talk with no positive id shows an error toast and finishes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.debug("ChatActivity", "onCreate notification extra = " + getIntent().getIntExtra("extra_notification", 0));
        setContentView(R.layout.im_chat);

        imageLoader = ImageLoader.getInstance();

        pendingMessages = new ArrayList<BizMessage>();

        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_bottom_out);

        inputBar = findViewById(R.id.input_bar);
        serviceMenuBar = findViewById(R.id.service_menu);
        menuContainer = findViewById(R.id.menus);
        reportSpamBar = findViewById(R.id.report_spam_bar);
        reportSpamText = findViewById(R.id.report_spam_text);
        reportSpamArrow = findViewById(R.id.report_spam_arrow);

        groupCache = TalkManager.getInstance();
        talk = getIntent().getParcelableExtra("talk");

        initialMessage = getIntent().getParcelableExtra("extra_message");
        initialImageUri = getIntent().getParcelableExtra("extra_image_uri");
        initialFundSymbol = getIntent().getStringExtra("extra_fund_symbol");
        isStranger = getIntent().getBooleanExtra("extra_is_stranger", false);
        if (isStranger) {
            showReportSpamBar();
        }

        long talkId = getIntent().getLongExtra("extra_talk_id", 0);
        boolean isGroup = getIntent().getBooleanExtra("extra_talk_is_group", false);

        // The worker is created before any branch that can call setupViews, since refresh and
        // history code schedule on it.
        subscription = Schedulers.io().createWorker();
        if (talkId > 0) {
            talk = findTalk(talkId, isGroup);
        }
        if (talk != null && hasCachedTalk(talk)) {
            setupViews();
        } else {
            if (talk != null) {
                talkId = talk.getId();
                isGroup = talk.isGroup();
            }
            if (talkId <= 0) {
                ToastUtil.showToast("非法的对话ID");
                finish();
                return;
            }

            // One-to-one talks fetch the user; on failure the activity still opens with the
            // parcelled talk if there is one, and finishes otherwise.
            if (!isGroup) {
                showRequestingDialog();
                getHttpService().getUserById(String.valueOf(talkId), new HostBoundRequest<User>(this) {
                    @Override
                    public void onFailure(SNBFClientException ex) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(ex);
                        if (talk != null) {
                            setupViews();
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onSuccess(User user) {
                        dismissLoadingDialog();
                        UserStore.getInstance().saveUser(user);
                        talk = findTalk(user.getUserId(), false);
                        setupViews();
                    }
                });
            } else {
                showRequestingDialog();

                // Group talks fetch the group; on failure only a toast is shown and the screen
                // stays without a list or binding.
                getHttpService().getGroupById(talkId, new HostBoundRequest<IMGroup>(this) {
                    @Override
                    public void onSuccess(IMGroup group) {
                        dismissLoadingDialog();
                        TalkManager.getInstance().saveGroup(group);
                        talk = findTalk(group.getId(), true);
                        setupViews();
                    }

                    @Override
                    public void onFailure(SNBFClientException ex) {
                        dismissLoadingDialog();
                        ToastUtil.showToast(ex);
                    }
                });

            }
        }
        // Runs on every path that did not finish, including while a fetch is still pending.
        KeyboardResizeHelper.assistActivity(this, true);
        PicUtil.disableFileUriExposure();
    }

    /**
     * Looks in TalkStore first; otherwise builds a Talk from the cached group or user and saves it
     * so later lookups hit the store. Returns null when neither cache knows the id.
     */
    private Talk findTalk(long id, boolean group) {
        Talk t = TalkStore.getInstance().findTalk(id, group);
        if (t == null) {
            if (group) {
                IMGroup g = TalkManager.getInstance().getGroup(id);
                if (g != null) {
                    t = Talk.from(g);
                }
            } else {
                User u = UserStore.getInstance().findById(id);
                if (u != null) {
                    t = Talk.from(u);
                }
            }

            if (t != null) {
                TalkStore.getInstance().saveTalk(t);
            }
        }
        return t;
    }

    /**
     * Decides whether onCreate can skip the network: a talk is usable only when its group or user
     * profile is cached locally.
     */
    private boolean hasCachedTalk(Talk talk) {
        if (talk.isGroup()) {
            return groupCache.getGroup(talk.getId()) != null;
        }
        return UserStore.getInstance().findById(talk.getId()) != null;
    }

    /**
     * Runs on the main looper and receives InputMethodManager result codes relayed by
     * resultReceiver, plus code 2 sent directly when the input is touched. RESULT_UNCHANGED_SHOWN
     * (0) re-shows the keyboard and hides both boards, RESULT_SHOWN (2) resets the mode and hides
     * the boards, RESULT_HIDDEN (3) reveals the board chosen in inputMode, and
     * RESULT_UNCHANGED_HIDDEN (1) only refreshes the icons.
     */
    private Handler handler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // show keyboard
            if (msg.what == 0) {
                inputMethodManager.showSoftInput(findViewById(R.id.input), 0);

                findViewById(R.id.emotion_widget).setVisibility(View.GONE);
                findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);

            } else {
                if (msg.what == 2) {
                    inputMode = 0;
                    findViewById(R.id.emotion_widget).setVisibility(View.GONE);
                    findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);
                    findViewById(R.id.face).setSelected(false);
                } else if (msg.what == 3) {
                    // The board chosen before hiding the keyboard is shown only after the hide
                    // completes, so the keyboard and a board are not on screen at the same time.
                    if (inputMode == 1) {
                        findViewById(R.id.emotion_widget).setVisibility(View.VISIBLE);
                        findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);
                    } else if (inputMode == 2) {
                        findViewById(R.id.im_media_board_grid).setVisibility(View.VISIBLE);
                        findViewById(R.id.emotion_widget).setVisibility(View.GONE);
                    }
                }
            }
            updateBoardIcons(inputMode);
        }
    };

    /**
     * Builds the chat UI for the resolved talk: binds the service, wires list, input, boards and
     * menus, registers the local receiver, creates the adapter and subscribes to the Rx events.
     * The connection callback is delivered later on the main thread, after initAdapter below has
     * created the adapter that loadInitialData depends on.
     */
    private void setupViews() {
        bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        serviceBound = true;
        ApiSession.getOrCreateInstance();
        client = ApiSession.getHttpClient();
        messageList = findViewById(R.id.pull_list);
        messageList.setDisableScrollingWhileRefreshing(true);
        messageList.setPullToRefreshEnabled(true);
        messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                onRefreshRequested();
            }
        });

        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Remembered from onScroll, since onScrollStateChanged has no position; it tells the
            // idle callback whether the list came to rest at its top row.
            private int firstVisibleItem = -1;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 0 && !loadingHistory.get()) {
                        messageList.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                this.firstVisibleItem = firstVisibleItem;

                // Reaching the last row means everything has been seen, so the unread banner is
                // hidden and its count reset.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    setNotifyVisible(true);
                }

            }
        });

        inputEditText = findViewById(R.id.input);
        inputEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touching the input goes through the same handler path as RESULT_SHOWN, closing
                // any board and restoring the normal icons.
                handler.sendEmptyMessage(2);
                return false;
            }
        });
        inputEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // A logged-out user gets the login prompt and the input drops focus, so no
                // keyboard appears.
                if (hasFocus) {
                    if (checkLogin()) {
                        inputEditText.clearFocus();
                    }
                }
            }
        });

        notifyLayout = findViewById(R.id.notify_layout);
        notifyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        menuButton = findViewById(R.id.menu);
        menuDivider = findViewById(R.id.menu_divider);

        keyboardButton = findViewById(R.id.keyboard);
        faceButton = findViewById(R.id.face);

        mediaButton = findViewById(R.id.media);

        sendButton = findViewById(R.id.send);
        emotionWidget = findViewById(R.id.emotion_widget);
        mediaBoardGrid = findViewById(R.id.im_media_board_grid);
        MediaBoardAdapter mediaBoardAdapter = new MediaBoardAdapter(this, talk);
        mediaBoardGrid.setAdapter(mediaBoardAdapter);
        mediaBoardGrid.setVisibility(View.GONE);

        emotionWidget.setEmotionClickListener(new EmotionWidget.EmotionClickListener() {
            @Override
            public void onEmotionSelected(String key) {
                // The emotion key becomes an img tag that SNBHtmlUtil turns into an image span
                // inserted at the cursor; the cursor then moves past the inserted character.
                final String html = "<img src=\"" + key + "mListViewpng\" " + "alt=\"" + key + "\" " + "title=\"" + key + "\" />";
                int cursorPos = inputEditText.getSelectionEnd();
                inputEditText.getText().insert(cursorPos, SNBHtmlUtil.fromHtml(html, ChatActivity.this));
                inputEditText.setSelection(cursorPos + 1);

                // The draft keeps the plain text with U+FFFC object-replacement characters
                // removed; an empty result is stored as an empty string.
                String text = NumberFormatter.removeChar(inputEditText.getPlainText().toString(), '\ufffc');
                drafts.put(talk.getId(), TextUtils.isEmpty(text) ? "" : text);
            }

            @Override
            public void onDeleteClicked() {
                // Removes the last character of the whole text, not the character before the
                // cursor.
                Editable editable = inputEditText.getText();
                if (editable.length() > 0) {
                    editable.delete(editable.length() - 1, editable.length());
                }
            }
        });

        mediaBoardGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item types: 0 does nothing, 1 opens the camera after the camera permission is
                // granted (request 103), 2 opens the album, 3 stock search, 4 name card search.
                // Every non-zero type closes the boards afterwards.
                MediaBoardAdapter.MediaBoardItem item = (MediaBoardAdapter.MediaBoardItem) mediaBoardGrid.getAdapter().getItem(position);
                if (item.type == 0) return;
                if (item.type == 2) {
                    openImageSelector();
                } else if (item.type == 1) {
                    if (EasyPermissions.hasPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA})) {
                        openCamera();
                    } else {
                        ActivityCompat.requestPermissions(ChatActivity.this, new String[]{Manifest.permission.CAMERA}, 103);
                    }
                } else if (item.type == 4) {
                    openNameCardSearch();
                } else if (item.type == 3) {
                    openStockSearch();
                }
                hideBoards();
            }
        });

        faceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // checkLogin returns true when it had to prompt for login, so the board opens only
                // for a logged-in user.
                if (!checkLogin()) {
                    showEmotionBoard();
                }
            }
        });

        mediaButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!checkLogin()) {
                    showMediaBoard();
                }
            }
        });

        isServiceMenuShown = false;
        serviceMenuBar.setVisibility(View.GONE);

        // Both buttons toggle the same state; which bar is showing decides the direction.
        menuButton.setOnClickListener(menuClickListener);
        keyboardButton.setOnClickListener(menuClickListener);

        broadcastManager = LocalBroadcastManager.getInstance(this);

        // Only these actions reach the receiver from local broadcasts. The group-update action is
        // added only for group talks, because its branch reads the group field, which is null for
        // one-to-one talks.
        IntentFilter filters = new IntentFilter("com.sollenex.android.chat.hideKeyboard");
        filters.addAction("com.sollenex.android.action.historyMessages");
        filters.addAction("com.sollenex.android.action.clearTalkHistory");
        filters.addAction("com.sollenex.android.action.serviceMenu");

        if (talk.isGroup()) {
            filters.addAction("com.sollenex.android.action.updateIMGroup");
        }

        broadcastManager.registerReceiver(receiver, filters);
        // Enforces a 2500-character cap, sends typing notices for one-to-one talks and swaps the
        // media and send buttons. The deletion re-enters this callback with the trimmed text,
        // which is then under the cap.
        inputEditText.addTextChangedListener(new TextWatcher() {

            // Ensures a typing-started notice goes out once per non-empty stretch: typing "a"
            // sends true, "ab" sends nothing, and clearing the field sends false and rearms the
            // flag.
            private boolean typingSent = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 2500) {
                    s.delete(2500, s.length());
                    ToastUtil.showToast("超出字数上限，2500字以后部分被截断");
                }

                if (!talk.isGroup()) {
                    Intent msg = new Intent("com.sollenex.android.action.sendTyping");
                    msg.putExtra("extra_talk", talk);
                    if (inputEditText.getText() != null && inputEditText.getText().length() > 0 && !typingSent) {
                        typingSent = true;
                        msg.putExtra("extra_typing_bool", true);
                        LocalBroadcastManager.getInstance(inputEditText.getContext()).sendBroadcast(msg);
                    } else if (inputEditText.getText() == null || inputEditText.getText().length() == 0){
                        typingSent = false;
                        msg.putExtra("extra_typing_bool", false);
                        LocalBroadcastManager.getInstance(inputEditText.getContext()).sendBroadcast(msg);
                    }
                }
                // Blank or whitespace-only text keeps the media button visible, matching send,
                // which ignores blank input.
                if (inputEditText.getText() != null && inputEditText.getText().toString().trim().length() > 0) {
                    mediaButton.setVisibility(View.GONE);
                    sendButton.setVisibility(View.VISIBLE);
                } else {
                    mediaButton.setVisibility(View.VISIBLE);
                    sendButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        initAdapter();

        UmengAnalyticsHelper.onEvent(this, "IM_chat");

        registerRxEvents();
    }

    /**
     * Each subscription is bound to the activity lifecycle and kept with addSubscription; the
     * error callbacks ignore failures. The pending-count value is stored as connectionState, so
     * updateTitle interprets 0, 1 and -1 from that stream as connected, connecting and
     * disconnected.
     */
    private void registerRxEvents() {
        addSubscription(rx.android.app.AppObservable.bindActivity(this, RxEvents.pendingCountSubject).subscribe(new rx.functions.Action1<Integer>() {
            @Override
            public void call(Integer integer) {
                onUnreadUpdate(integer);
            }

            public void onUnreadUpdate(Integer unread) {
                // Values other than 0, 1 and -1 leave the title as it was, because updateTitle has
                // no case for them.
                connectionState = unread;
                updateTitle();
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
            }
        }));

        addSubscription(rx.android.app.AppObservable.bindActivity(this, RxEvents.bizMessagesSubject).subscribe(new rx.functions.Action1<List<BizMessage>>() {
            @Override
            public void call(List<BizMessage> bizMessages) {
                onBizMessages(bizMessages);
            }

            public void onBizMessages(List<BizMessage> messages) {
                onMessages(messages);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
            }
        }));

        addSubscription(rx.android.app.AppObservable.bindActivity(this, RxEvents.talksSubject).subscribe(new rx.functions.Action1<List<Talk>>() {
            @Override
            public void call(List<Talk> messages) {
                onTalkUpdate(messages);
            }

            public void onTalkUpdate(List<Talk> messages) {
                onTalks(messages);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
            }
        }));

        addSubscription(rx.android.app.AppObservable.bindActivity(this, RxEvents.typingSubject).subscribe(new rx.functions.Action1<Command.Typing>() {
            @Override
            public void call(Command.Typing typing) {
                onTypingUpdate(typing);
            }

            public void onTypingUpdate(Command.Typing typing) {
                onTyping(typing.getFromId(), typing.getToId(), typing.getTyping());
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
            }
        }));

        addSubscription(rx.android.app.AppObservable.bindActivity(this, RxEvents.readSubject).subscribe(new rx.functions.Action1<Read>() {
            @Override
            public void call(Read read) {
                onReadUpdate(read);
            }

            public void onReadUpdate(Read read) {
                // Single receipts from the subject are wrapped in a list so they share the batch
                // logic in onReadReceipts.
                List<Read> reads = new ArrayList<Read>();
                reads.add(read);
                onReadReceipts(reads);
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
            }
        }));

        addSubscription(rx.android.app.AppObservable.bindActivity(this, RxEvents.deleteMessagesSubject).subscribe(new rx.functions.Action1<Command.DeleteMessages>() {
            @Override
            public void call(Command.DeleteMessages deleteMessages) {
                onDeleteUpdate(deleteMessages);
            }

            public void onDeleteUpdate(Command.DeleteMessages deleteMessages) {
                onTalkCleared(deleteMessages.getTargetId(), deleteMessages.getTargetGroup());
            }
        }, new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                onError(throwable);
            }

            public void onError(Throwable throwable) {
            }
        }));

        // A successful spam report for this screen switches the bar to its blocked state and
        // persists the user id so the bar opens blocked next time.
        addSubscription(rx.android.content.ContentObservable.fromLocalBroadcast(this, new IntentFilter("com.sollenex.android.intent.action.REPORT_SPAM_SUCCESS"))
                .subscribe(new DefaultSubscriber<Intent>() {
                    @Override
                    public void onNext(Intent intent) {
                        setReportSpamBlocked();
                        saveReportSpamUser();
                    }
                }));
    }

    /**
     * Rebuilds the screen state for the current talk; setTalk calls it again on a talk change. It
     * refreshes the group, enables or disables input, restores the draft, sets the title, loads
     * the 20 newest stored messages, sorts and prepares them with date separators into a new
     * adapter, and resets the menu bar before applying any cached service menu.
     */
    private void initAdapter() {
        if (talk.isGroup()) {
            group = TalkManager.getInstance().getGroup(talk.getId());
        } else {
            group = null;
        }
        updateInputEnabled();

        // A draft is restored only into an enabled input; a left group gets an empty field.
        if (drafts.containsKey(talk.getId()) && inputEditText.isEnabled()) {
            inputEditText.setText(drafts.get(Long.valueOf(talk.getId())));
            inputEditText.setSelection(inputEditText.getText().length());
        } else {
            inputEditText.setText("");
        }
        updateTitle();

        List<BizMessage> messages = BizMessageStore.getInstance().getRecentMessages(talk.getId(), talk.isGroup(), 20);
        Collections.sort(messages, BizMessage.COMPARATOR);
        messages = prepareMessages(messages);

        adapter = new ChatMessageAdapter(this, talk, addDateSeparators(messages), imageLoader);
        ((ListView) messageList.getRefreshableView()).setAdapter(adapter);

        resetMenuState();

        // Only user type 4 shows a cached service menu on open; loadInitialData fetches the
        // current one for any one-to-one talk.
        if (talk.getUserRef() != null && talk.getUserRef().getType() == 4) {
            loadServiceMenu();
        }
    }

    /**
     * Reads the menu JSON stored per talk id in the service_menu preferences by saveServiceMenu;
     * an empty string means none is cached and the default input bar stays.
     */
    private void loadServiceMenu() {
        SharedPreferences preferences = getSharedPreferences("service_menu", Context.MODE_PRIVATE);
        String json = preferences.getString(String.valueOf(talk.getId()), "");
        if (json.length() > 0) {
            JsonObject menuObject = gson.fromJson(json, JsonObject.class);
            Menu menu = Json.toMenu(menuObject);
            applyMenuType(menu);
            addMenuItems(menu);
        }
    }

    /**
     * Overwrites the cached menu for the current talk id; apply writes asynchronously.
     */
    private void saveServiceMenu(String json) {
        SharedPreferences preferences = getSharedPreferences("service_menu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(String.valueOf(talk.getId()), json);
        editor.apply();
    }

    /**
     * Switches an existing instance to the talk in the new intent: clears the list and title,
     * queues the new initial message and image, then resolves the talk the same way onCreate does.
     * Unlike onCreate, an unresolvable talk only shows a toast and the activity stays open.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        adapter.clear();
        setTitle("");

        Talk talk = intent.getParcelableExtra("talk");

        this.initialMessage = intent.getParcelableExtra("extra_message");
        this.initialImageUri = intent.getParcelableExtra("extra_image_uri");

        long talkId = intent.getLongExtra("extra_talk_id", 0);
        boolean isGroup = intent.getBooleanExtra("extra_talk_is_group", false);

        // A positive id overrides the parcelled talk, matching onCreate.
        if (talkId > 0) {
            talk = findTalk(talkId, isGroup);
        }

        if (talk != null) {
            setTalk(talk);
        } else {
            if (talkId > 0) {
                showRequestingDialog();
                if (isGroup) {
                    getHttpService().getGroupById(talkId, new HostBoundRequest<IMGroup>(this) {
                        @Override
                        public void onSuccess(IMGroup group) {
                            dismissLoadingDialog();
                            TalkManager.getInstance().saveGroup(group);
                            setTalk(findTalk(group.getId(), true));
                        }

                        @Override
                        public void onFailure(SNBFClientException ex) {
                            dismissLoadingDialog();
                            ToastUtil.showToast(ex);
                        }
                    });
                } else {
                    getHttpService().getUserById(String.valueOf(talkId), new HostBoundRequest<User>(this) {
                        @Override
                        public void onFailure(SNBFClientException ex) {
                            dismissLoadingDialog();
                            ToastUtil.showToast(ex);
                        }

                        @Override
                        public void onSuccess(User data) {
                            dismissLoadingDialog();
                            UserStore.getInstance().saveUser(data);
                            setTalk(findTalk(data.getUserId(), false));
                        }
                    });
                }
            } else {
                ToastUtil.showToast("非法的对话ID");
            }
        }
    }

    /**
     * initAdapter must run before loadInitialData, because history and read handling use the new
     * adapter and talk. An existing binding is reused directly; otherwise binding triggers
     * loadInitialData from the connection callback.
     */
    private void setTalk(Talk talk) {
        this.talk = talk;
        initAdapter();
        if (messageService != null) {
            loadInitialData();
        } else {
            bindService(new Intent(this, MessageService.class), serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
    }

    // 根据菜单类型切换输入栏和服务栏
    private void applyMenuType(Menu menu) {
        // HYBRID shows the toggle and divider and starts on the service bar, NONE hides both bars,
        // TEXT_INPUT keeps only the input bar, and any other type shows the service bar with its
        // keyboard toggle and divider hidden.
        View menuDivider = this.menuDivider;
        if (menu.getType() == MenuType.HYBRID_MENU) {
            menuButton.setVisibility(View.VISIBLE);
            menuDivider.setVisibility(View.VISIBLE);
            setActionBarBackground(true);
        } else if (menu.getType() == MenuType.NONE) {
            serviceMenuBar.setVisibility(View.GONE);
            inputBar.setVisibility(View.GONE);
        } else if (menu.getType() == MenuType.TEXT_INPUT) {
            setActionBarBackground(false);
            menuButton.setVisibility(View.GONE);
        } else {
            setActionBarBackground(true);
            serviceMenuBar.findViewById(R.id.keyboard).setVisibility(View.GONE);
            serviceMenuBar.findViewById(R.id.keyboard_divider).setVisibility(View.GONE);
        }
    }

    // 初始化状态
    private void resetMenuState() {
        setActionBarBackground(false);
        menuButton.setVisibility(View.GONE);
    }

    // 生成服务菜单按钮
    private void addMenuItems(Menu menu) {
        menuContainer.removeAllViews();
        if (menu.getMenuItems() != null && menu.getMenuItems().size() > 0) {
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final MenuItem menuItem = menu.getMenuItems().get(i);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
                View view;
                if (menuItem.getSubItems() != null && menuItem.getSubItems().size() > 0) {
                    view = getLayoutInflater().inflate(R.layout.im_service_menu_btn, menuContainer, false);
                    final ListPopupWindow popup = new ListPopupWindow(this);
                    String[] subItemNames = new String[menuItem.getSubItems().size()];

                    float padding = DensityUtil.dpToPx(getBaseContext(), 20);
                    float width = 100; // minimal width
                    for (int j = 0; j < menuItem.getSubItems().size(); j++) {
                        subItemNames[j] = menuItem.getSubItems().get(j).getName();
                        float measureWidth = DensityUtil.measureTextWidth(
                                subItemNames[j], 0, subItemNames[j].length(),
                                getResources().getDimensionPixelSize(R.dimen.default_service_menu_font_size));
                        if (width < measureWidth + padding) {
                            width = measureWidth + padding;
                        }
                    }

                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getBaseContext(),
                            R.layout.widget_popup_menu_item, subItemNames);

                    popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View v, int pos, long id) {
                            MenuItem clickedItem = menuItem.getSubItems().get(pos);
                            onMenuItemClick(clickedItem);
                            popup.dismiss();
                        }
                    });

                    popup.setAdapter(adapter);
                    popup.setAnchorView(view);
                    popup.setContentWidth((int) width);
                    popup.setModal(true);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (!popup.isShowing()) {
                                popup.show();
                            } else {
                                popup.dismiss();
                            }
                        }
                    });

                    // Setting a background resource can replace the view's padding with the
                    // drawable's, so the original padding is saved and restored around it.
                    int paddingLeft = view.getPaddingLeft();
                    int paddingTop = view.getPaddingTop();
                    int paddingRight = view.getPaddingRight();
                    int paddingBottom = view.getPaddingBottom();

                    view.setBackgroundResource(R.drawable.nav_icon_more2_selector);
                    view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
                } else {
                    view = getLayoutInflater().inflate(R.layout.im_service_menu_btn, menuContainer, false);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onMenuItemClick(menuItem);
                        }
                    });
                }

                menuContainer.addView(view, lp);
                int menuItemDrawable = R.drawable.service_menu_divider;
                // The divider drawable follows the night-mode setting at build time; it is set
                // again on every pass of the loop.
                if (ThemeManager.getInstance().isNightMode()) {
                    menuItemDrawable = R.drawable.service_menu_divider_night;
                }
                Drawable dividerDrawable = ResourceUtils.getDrawable(menuItemDrawable);
                menuContainer.setDividerDrawable(dividerDrawable);

                TextView textView = (TextView) view.findViewById(R.id.text);
                textView.setText(menuItem.getName());
            }
        }
    }

    /**
     * A non-empty URL takes precedence and is opened locally; otherwise a CLICK item sends a click
     * request to the server. Other item types do nothing.
     */
    private void onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getUrl() != null && menuItem.getUrl().length() > 0) {
            UrlOpener.open(menuItem.getUrl(), this);
        } else if (menuItem.getType() == MenuItemType.CLICK) {
            messageService.send(Request.clickMenu(talk.getId(), menuItem.getId()));
        }
    }

    /**
     * Scrolls toward the position equal to the item count, and only when the list holds at least
     * one item.
     */
    public void scrollToBottom() {
        if (messageList != null && adapter != null && adapter.getCount() >= 1) {
            ((ListView) messageList.getRefreshableView()).smoothScrollToPosition(adapter.getCount());
        }
    }

    /**
     * An empty list counts as being at the bottom, so the first messages never raise the unread
     * banner.
     */
    protected boolean isAtBottom() {
        return messageList.getChildCount() == 0 || messageList.isReadyForPullEnd();
    }

    /**
     * The flag is inverted: true hides the banner and false shows it. The count resets only when
     * visibility actually changes, so repeated calls while the banner stays shown keep adding to
     * the same count.
     */
    public void setNotifyVisible(Boolean visible) {
        int visibleValue = visible ? View.GONE : View.VISIBLE;
        if (notifyLayout != null) {
            if (notifyLayout.getVisibility() != visibleValue) {
                unreadCount = 0;
                notifyLayout.setVisibility(visibleValue);
            }
        }
    }

    /**
     * Keeps isServiceMenuShown in step with the visible bar; exactly one of the two bars is
     * visible after this call.
     */
    private void setActionBarBackground(boolean isService) {
        if (isService) {
            isServiceMenuShown = true;
            serviceMenuBar.setVisibility(View.VISIBLE);
            inputBar.setVisibility(View.GONE);
        } else {
            isServiceMenuShown = false;
            inputBar.setVisibility(View.VISIBLE);
            serviceMenuBar.setVisibility(View.GONE);
        }
    }

    /**
     * Slides the visible bar out, and only when that animation ends slides the other bar in and
     * switches visibility. Before the service menu is shown, a focused input gets its keyboard and
     * boards closed.
     */
    private void toggleServiceMenu() {
        if (isServiceMenuShown) {
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    inputBar.startAnimation(slideInAnimation);
                    setActionBarBackground(false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            serviceMenuBar.startAnimation(slideOutAnimation);
        } else {
            if (inputEditText.isFocused()) {
                hideBoards();
            }
            slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    serviceMenuBar.startAnimation(slideInAnimation);
                    setActionBarBackground(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            inputBar.startAnimation(slideOutAnimation);
        }
    }

    /**
     * A first tap hides the keyboard and records mode 1; if no keyboard was showing,
     * hideSoftInputFromWindow returns false and the board appears immediately, otherwise the
     * handler shows it after RESULT_HIDDEN. A second tap while the board is open returns to the
     * keyboard.
     */
    private void showEmotionBoard() {
        if (inputMode != 1) {
            inputMode = 1;
            boolean result = inputMethodManager.hideSoftInputFromWindow(
                    inputEditText.getWindowToken(), 0, resultReceiver);
            mediaBoardGrid.setVisibility(View.GONE);

            if (!result) {
                emotionWidget.setVisibility(View.VISIBLE);
            }
            updateBoardIcons(inputMode);
        } else {
            inputEditText.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Same flow as showEmotionBoard for the media grid in mode 2.
     */
    private void showMediaBoard() {
        if (inputMode != 2) {
            inputMode = 2;
            boolean result = inputMethodManager.hideSoftInputFromWindow(
                    inputEditText.getWindowToken(), 0, resultReceiver);
            emotionWidget.setVisibility(View.GONE);

            if (!result) {
                mediaBoardGrid.setVisibility(View.VISIBLE);
            }
            updateBoardIcons(inputMode);
        } else {
            inputEditText.requestFocus();
            showKeyboard();
        }
    }

    /**
     * Resets the mode before showing the keyboard so the RESULT_SHOWN callback does not reveal a
     * board.
     */
    private void showKeyboard() {
        inputMode = 0;
        inputMethodManager.showSoftInput(inputEditText, 0, resultReceiver);
        updateBoardIcons(inputMode);
    }

    /**
     * Resets the mode and closes keyboard and both boards; also used by the back key and the
     * hide-keyboard broadcast.
     */
    private void hideBoards() {
        inputMode = 0;
        inputMethodManager.hideSoftInputFromWindow(
                inputEditText.getWindowToken(), 0, resultReceiver);
        findViewById(R.id.emotion_widget).setVisibility(View.GONE);
        findViewById(R.id.im_media_board_grid).setVisibility(View.GONE);
        updateBoardIcons(inputMode);
    }

    /**
     * Resets both icons for the current theme, then shows a keyboard icon on the button of the
     * open board to indicate that tapping it returns to typing.
     */
    private void updateBoardIcons(int mode) {

        boolean nightMode = ThemeManager.getInstance().isNightMode();
        mediaButton.setImageResource(nightMode ? R.drawable.kb_icon_add_selector_night : R.drawable.kb_icon_add_selector);
        faceButton.setImageResource(nightMode ? R.drawable.kb_icon_emoji_selector_night : R.drawable.kb_icon_emoji_selector);

        int kb_icon_id = nightMode ? R.drawable.kb_icon_keyboard_night : R.drawable.kb_icon_keyboard;

        switch (mode) {
            case 1:
                // 表情为键盘
                faceButton.setImageResource(kb_icon_id);
                break;
            case 2:
                // 媒体加号为键盘
                mediaButton.setImageResource(kb_icon_id);
                break;
            default:
                break;
        }
    }

    // 软键盘收起后再显示表情或媒体面板
    final ResultReceiver resultReceiver = new ResultReceiver(null) {
        @Override
        protected void onReceiveResult(int resultCode, Bundle resultData) {
            // Created with a null handler, so results arrive on a binder thread and are posted to
            // the main-thread handler; RESULT_HIDDEN waits 10 ms before the board is shown.
            int delay = resultCode == InputMethodManager.RESULT_HIDDEN ? 10 : 0;
            handler.sendEmptyMessageDelayed(resultCode, delay);
        }
    };

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Shared by the menu and keyboard buttons; both toggle between the input bar and the
            // service bar.
            toggleServiceMenu();
        }
    };
    private ImageView reportSpamArrow;
    private TextView reportSpamText;
    private ViewGroup reportSpamBar;
    private View menuDivider;

    /**
     * Clears the local unread count, records the read in TalkManager and, when bound, sends a read
     * command to the server. Called on resume, after the service connects, and for new incoming
     * messages when auto-read is on.
     */
    public void markAsRead() {
        talk.setUnread(0);
        groupCache.saveGroupRead(talk.getId(), talk.isGroup());

        if (messageService != null) {
            messageService.send(Commands.read(UserSession.getInstance().getUid(), talk.getId(), talk.isGroup()));
        }
    }

    /**
     * Wired as a view click handler. Logged-out users only get the login prompt. Non-blank text is
     * sent with U+FFFC characters removed but not trimmed. The input and the stored draft are
     * cleared even when nothing was sent, and the list jumps to its end.
     */
    public void send(View v) {
        if (checkLogin()) {
            return;
        }

        String text = inputEditText.getPlainText().toString();
        if (text.trim().length() > 0) {
            sendText(NumberFormatter.removeChar(text, '\ufffc'));
        }
        inputEditText.setText("");
        drafts.remove(talk.getId());
        ListView listView = (ListView) messageList.getRefreshableView();
        listView.setSelection(adapter.getCount());
    }

    /**
     * Reopens a collapsed talk, notifies listeners and persists it; does nothing for a talk that
     * is not collapsed.
     */
    private void uncollapseTalk(Talk talk) {
        if (talk.isCollapsed()) {
            talk.setCollapsed(false);
            BroadcastSender.sendTalkStateBroadcast(broadcastManager, talk);
            TalkStore.getInstance().saveTalk(talk);
        }
    }

    /**
     * A pending fund symbol from the intent is sent first as a stock message so it comes before
     * the user's text, then the text goes out as type 0.
     */
    public void sendText(String text) {
        if (initialFundSymbol != null) {
            sendStock(initialFundSymbol);
            initialFundSymbol = null;
        }

        BizMessage message = talk.allocateMessage(0, UserSession.getInstance().getUid());
        message.setText(text);

        sendMessage(message);
    }

    public void sendImage(String url) {
        if (initialFundSymbol != null) {
            sendStock(initialFundSymbol);
            initialFundSymbol = null;
        }

        List<String> urls = new ArrayList<String>();
        urls.add(url);
        sendImages(urls);
    }

    /**
     * Uploads each image on the io scheduler and sends all finished ones in a single request. An
     * upload error is logged and turned into completion so other images continue. The first
     * emission, a placeholder at status 5, is added to the list once. takeLast keeps the final
     * state, so a failed upload still yields its status-5 message, which is then marked failed. A
     * thumbnail failure emits nothing and leaves no entry.
     */
    public void sendImages(List<String> urls) {
        List<rx.Observable<BizMessage>> observables = new ArrayList<rx.Observable<BizMessage>>();
        for (String url : urls) {
            observables.add(uploadImage(url)
                    .subscribeOn(ThreadUtils.ioScheduler)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onErrorResumeNext(new Func1<Throwable, rx.Observable<? extends BizMessage>>() {
                        @Override
                        public rx.Observable<? extends BizMessage> call(Throwable throwable) {
                            return fallbackOnError(throwable);
                        }

                        public rx.Observable<? extends BizMessage> fallbackOnError(Throwable throwable) {
                            Logger2.warnWithThrowable("ChatActivity", "upload image failed.", throwable);
                            return rx.Observable.empty();
                        }
                    })
                    .doOnNext(new rx.functions.Action1<BizMessage>() {
                        private boolean shown = true;

                        @Override
                        public void call(BizMessage bizMessage) {
                            showPlaceholder(bizMessage);
                        }

                        public void showPlaceholder(BizMessage message) {
                            if (shown) {
                                shown = false;
                                adapter.loadMessages(message);
                                adapter.notifyDataSetChanged();
                            }
                        }
                    })
                    .takeLast(1));
        }

        rx.Observable.from(observables)
                .flatMap(new Func1<rx.Observable<BizMessage>, rx.Observable<BizMessage>>() {
                    @Override
                    public rx.Observable<BizMessage> call(rx.Observable<BizMessage> bizMessageObservable) {
                        return identity(bizMessageObservable);
                    }

                    public rx.Observable<BizMessage> identity(rx.Observable<BizMessage> bizMessageObservable) {
                        return bizMessageObservable;
                    }
                })
                .toList()
                .subscribe(new rx.functions.Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> bizMessages) {
                        onImagesReady(bizMessages);
                    }

                    // Only uploads that reached status 1 go into the request; the rest are marked
                    // failed. Without a bound service every uploaded message is marked failed
                    // instead.
                    public void onImagesReady(final List<BizMessage> messages) {
                        uncollapseTalk(talk);
                        List<com.zalrino.messageplatform.data.Message> outgoingMessages = new ArrayList<com.zalrino.messageplatform.data.Message>();
                        for (BizMessage message : messages) {
                            if (message.getStatus() == 1) {
                                outgoingMessages.add(MessageConverter.toMessage(message));
                            } else {
                                markMessageFailed(message);
                            }
                        }

                        if (messageService == null) {
                            for (BizMessage message : messages) {
                                if (message.getStatus() == 1) {
                                    markMessageFailed(message);
                                }
                            }
                            return;
                        }

                        messageService.send(Request.sendMessages(outgoingMessages))
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Response>() {
                                    @Override
                                    public void call(Response response) {
                                        handleSendResponse(response);
                                    }

                                    // The server answers with one object per sent message. Entries
                                    // with an error field are marked failed; the rest reset the
                                    // talk status, are saved and fed through onMessages, where the
                                    // server copy replaces the placeholder by sequence key. A
                                    // non-200 response or a transport error marks every message of
                                    // the batch failed.
                                    public void handleSendResponse(Response response) {
                                        if (response.getStatus() == 200) {
                                            JsonArray array = gson.fromJson(new String(response.getBody(), Charset.forName("UTF-8")), JsonArray.class);
                                            List<BizMessage> newMessages = new ArrayList<BizMessage>(array.size());
                                            for (int i = 0; i < array.size(); i++) {
                                                JsonObject obj = array.get(i).getAsJsonObject();
                                                com.zalrino.messageplatform.data.Message message = Json.toMessage(obj.getAsJsonObject("message"));

                                                BizMessage bizMessage = MessageConverter.toBizMessage(message);
                                                if (obj.has("error")) {
                                                    Logger2.warn("ChatActivity", String.format("send message error:%s", obj.toString()));
                                                    markMessageFailed(bizMessage);
                                                } else {
                                                    talk.setStatus(0);
                                                    newMessages.add(bizMessage);
                                                }
                                            }

                                            TalkStore.getInstance().saveTalk(talk);
                                            BizMessageStore.getInstance().saveNewMessages(newMessages);
                                            TalkManager.getInstance().saveMessages(newMessages);
                                            onMessages(newMessages);
                                            Logger2.debug("ChatActivity", "send image successful.");
                                        } else {
                                            Logger2.debug("ChatActivity", "send images failed.");
                                            for (BizMessage message : messages) {
                                                markMessageFailed(message);
                                            }
                                        }
                                    }
                                }, new rx.functions.Action1<Throwable>() {
                                    @Override
                                    public void call(Throwable throwable) {
                                        Logger2.warnWithThrowable("ChatActivity", "send images failed.", throwable);
                                        for (BizMessage message : messages) {
                                            markMessageFailed(message);
                                        }
                                    }
                                });

                    }
                });
    }

    /**
     * Name cards are type 12 and carry a profile URL built from the user id with an im=true query;
     * the summary shown in the talk list differs for groups and one-to-one talks.
     */
    public void sendNameCard(User user) {
        BizMessage message = talk.allocateMessage(12, UserSession.getInstance().getUid());
        String url = UrlBuilder.buildUrl(String.format("/%d?im=true", user.getUserId()));
        message.setText(url);

        if (talk.isGroup()) {
            message.setSummary("我:[名片]");
        } else {
            message.setSummary("[名片]");
        }

        sendMessage(message);
    }

    /**
     * Stocks are type 11 and carry a quote-page URL built from the symbol with an im=true query;
     * the summary differs for groups and one-to-one talks.
     */
    public void sendStock(String stock) {
        BizMessage message = talk.allocateMessage(11, UserSession.getInstance().getUid());
        String url = String.format("%s/S/%s?im=true", "https://stocks.example", stock);
        message.setText(url);
        if (talk.isGroup()) {
            message.setSummary("我:[股票]");
        } else {
            message.setSummary("[股票]");
        }

        sendMessage(message);
    }


    /**
     * Optimistic send: the talk goes to status 1 (sending), the message is shown and stored, the
     * talk is uncollapsed and saved, then the request goes out. Without a service the message is
     * marked failed at once. On 200, each returned message is saved and merged through onMessages;
     * an entry carrying an error only shows its reason as a toast and is still added. A non-200
     * response or an error marks the message failed.
     */
    private synchronized void sendMessage(final BizMessage message) {
        talk.setStatus(1);
        adapter.loadMessages(message);
        talk.setSummary(message.getSummary());
        BizMessageStore.getInstance().saveMessage(message);

        uncollapseTalk(talk);

        TalkStore.getInstance().saveTalk(talk);

        List<com.zalrino.messageplatform.data.Message> messages = new ArrayList<com.zalrino.messageplatform.data.Message>();
        messages.add(MessageConverter.toMessage(message));

        if (messageService == null) {
            markMessageFailed(message);
        } else {
            messageService.send(Request.sendMessages(messages)).observeOn(AndroidSchedulers.mainThread()).subscribe(new rx.functions.Action1<Response>() {
                @Override
                public void call(Response response) {
                    handleSendResponse(response);
                }

                public void handleSendResponse(Response response) {
                    if (response.getStatus() == 200) {
                        JsonArray array = gson.fromJson(new String(response.getBody(), Charset.forName("UTF-8")), JsonArray.class);
                        List<BizMessage> newMessages = new ArrayList<BizMessage>(array.size());
                        for (int i = 0; i < array.size(); i++) {
                            JsonObject obj = array.get(i).getAsJsonObject();
                            com.zalrino.messageplatform.data.Message msg = Json.toMessage(obj.getAsJsonObject("message"));

                            BizMessage m = MessageConverter.toBizMessage(msg);
                            if (obj.has("error")) {
                                Logger2.warn("ChatActivity", String.format("send message error:%s", obj.toString()));
                                String reason = obj.get("error").getAsString();
                                ToastUtil.showToast(reason);
                            }
                            talk.setStatus(0);
                            newMessages.add(m);
                        }

                        TalkStore.getInstance().saveTalk(talk);
                        BizMessageStore.getInstance().saveNewMessages(newMessages);
                        TalkManager.getInstance().saveMessages(newMessages);

                        onMessages(newMessages);
                    } else {
                        markMessageFailed(message);
                        Logger2.warn("ChatActivity",
                                String.format("send message error %d:%s", response.getStatus(),
                                        new String(response.getBody(), Charset.forName("UTF-8"))));
                    }
                }
            }, new rx.functions.Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    Logger2.warnWithThrowable("ChatActivity", "send message failed.", throwable);
                    markMessageFailed(message);
                }
            });
        }
    }

    /**
     * Runs on the UI thread because callers may be on worker or network threads. If the stored
     * copy is missing or already at status 0, the message and talk go to status 0 instead of
     * failed, so a late failure does not overwrite a message the store already holds as delivered.
     * Otherwise both become -1 and the message is saved. Either way the talk is saved and
     * broadcast to talk lists.
     */
    private void markMessageFailed(final BizMessage message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BizMessage toOperateMessage = BizMessageStore.getInstance().findMessage(message.getId(), message.getSequence(),
                        talk.getId(), talk.isGroup());
                if (toOperateMessage == null || toOperateMessage.getStatus() == 0) {
                    message.setStatus(0);
                    talk.setStatus(0);
                } else {
                    message.setStatus(-1);
                    talk.setStatus(-1);
                    BizMessageStore.getInstance().saveMessage(message);
                }

                adapter.notifyDataSetChanged();
                TalkStore.getInstance().saveTalk(talk);
                BroadcastSender.sendParcelableListBroadcast(getApplicationContext(), "com.sollenex.android.action.talks", "extra_talks", talk);
            }
        });
    }


    public void resend(final BizMessage original) {
        final BizMessage msg = talk.allocateMessage(original.getType(), UserSession.getInstance().getUid());
        msg.setText(original.getText());
        msg.setSummary(original.getSummary());

        if (original.getType() == 4) {
            // if local path, resend the image
            if (!original.getText().trim().startsWith("http://")) {
                sendImage(msg.getText().split("\\?")[0]);
            } else {
                // if url, resend msg by url
                getHttpService().uploadPhotoFromUrl(msg.getToId(), msg.isToGroup(), msg.getText(), new HostBoundRequest<PhotoUploadResult>(this) {
                    @Override
                    public void onFailure(SNBFClientException ex) {
                        ToastUtil.showToast(ex);
                    }

                    @Override
                    public void onSuccess(PhotoUploadResult data) {
                        String imageUrl = String.format("%s%s?%dx%d", data.getUrl(), data.getFilename(), data.getWidth(), data.getHeight());
                        msg.setText(imageUrl);
                        if (talk.isGroup()) {
                            msg.setSummary("我:[图片]");
                        } else {
                            msg.setSummary("[图片]");
                        }

                        sendMessage(msg);
                    }
                });
            }
        } else {
            sendMessage(msg);
        }
    }

    /**
     * Removes the message from the list and the store, re-stamps it with the current time and
     * status 1, then either re-uploads a local image from its path without the size suffix or
     * resends the same object, keeping its sequence so the server echo replaces it by key.
     */
    public synchronized void retryMessage(final BizMessage original) {
        adapter.removeMessage(original);
        BizMessageStore.getInstance().deleteMessage(
                original.getId(),
                original.getSequence(),
                talk.getId(),
                talk.isGroup());
        original.setCreatedAt(new Date());
        original.setStatus(1);

        if (original.getType() == 4
                && (original.getStatus() == 5 || original.getStatus() == -1 || original.getStatus() == 1)
                && !original.getText().trim().startsWith("http")) {
            sendImage(original.getText().split("\\?")[0]);
        } else {
            sendMessage(original);
        }
    }

    /**
     * Deletes from the store by id, sequence and talk, then from the adapter.
     */
    public synchronized void removeMessage(BizMessage msg) {

        BizMessageStore.getInstance().deleteMessage(msg.getId(), msg.getSequence(), talk.getId(), talk.isGroup());
        adapter.removeMessage(msg);

    }

    /**
     * Adds the settings item (id 1) unless the talk is collapsed. A group the user has not joined,
     * or one not yet loaded, gets the disabled icon; otherwise the icon comes from the theme
     * attribute. Returns false while no talk exists, so no menu is shown.
     */
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        if (talk == null) {
            return false;
        }

        if (!talk.isCollapsed()) {
            if (talk.isGroup()) {
                if (group == null || !group.isJoined()) {
                    android.view.MenuItem settingMenuItem = menu.add(android.view.Menu.NONE, 1, android.view.Menu.NONE, "设置").setIcon(R.drawable.icon_tool_setting_disabled);
                    MenuItemCompat.setShowAsAction(settingMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                } else {
                    TypedArray array = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_icon_tool_setting});
                    android.view.MenuItem settingMenuItem = menu.add(android.view.Menu.NONE, 1, android.view.Menu.NONE, "设置").setIcon(array.getResourceId(0, 0));
                    MenuItemCompat.setShowAsAction(settingMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                    array.recycle();
                }
            } else {
                TypedArray array = getTheme().obtainStyledAttributes(new int[]{R.attr.attr_icon_tool_setting});
                android.view.MenuItem settingMenuItem = menu.add(android.view.Menu.NONE, 1, android.view.Menu.NONE, "设置").setIcon(array.getResourceId(0, 0));
                MenuItemCompat.setShowAsAction(settingMenuItem, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
                array.recycle();
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The profile opens only for one-to-one talks or for a joined, non-truncated group; it is
        // started with request code 2, whose OK result clears the list.
        if (item.getItemId() == 1) {
            if (talk.isGroup() && group != null && group.isJoined() && !group.isTruncated() ||
                    !talk.isGroup()) {
                Intent intent = new Intent(this, TalkProfileActivity.class);
                intent.putExtra("extra_talk", talk);
                startActivityForResult(intent, 2);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (talk != null) {
            markAsRead();
            // The notification id is compared with the talk id cast to int, so the notification is
            // cancelled only when it belongs to this conversation.
            if ((int) talk.getId() == ToastUtil.notificationId.get()) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                manager.cancel(ToastUtil.notificationId.get());
            }
        }
    }

    /**
     * Pulls messages newer than the stored ones. With a known latest time it asks for up to 2000
     * messages after latestTime + 1, so a latest time of 1700 means "since 1701"; with none it
     * asks for the 50 most recent with an unbounded upper time. Results are ordered by id, merged
     * through onMessages, which re-sorts them, and then saved. A non-200 response yields an empty
     * list, and onMessages then only re-renders.
     */
    protected void loadHistory() {
        Long latestTime = TalkStore.getInstance().getLatestMessageTime(talk.getId(), talk.isGroup());
        addSubscription(messageService.send(Request.getMessages(talk.getId(), talk.isGroup(),
                latestTime > 0 ? 2000 : 50,
                latestTime > 0 ? latestTime + 1 : null,
                latestTime <= 0 ? Long.MAX_VALUE : null
        ))

                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Response, rx.Observable<com.zalrino.messageplatform.data.Message>>() {
                    @Override
                    public rx.Observable<com.zalrino.messageplatform.data.Message> call(Response response) {
                        return toMessageObservable(response);
                    }

                    public rx.Observable<com.zalrino.messageplatform.data.Message> toMessageObservable(Response response) {
                        if (response.getStatus() == 200) {
                            return rx.Observable.from(Json.toMessageList(Json.parseJson(new String(response.getBody(), Charset.forName("UTF-8")))));
                        } else {
                            return rx.Observable.empty();
                        }
                    }
                })
                .map(new Func1<com.zalrino.messageplatform.data.Message, BizMessage>() {
                    @Override
                    public BizMessage call(com.zalrino.messageplatform.data.Message message) {
                        return toBizMessage(message);
                    }

                    public BizMessage toBizMessage(com.zalrino.messageplatform.data.Message message) {
                        return MessageConverter.toBizMessage(message);
                    }
                })
                .toSortedList(new rx.functions.Func2<BizMessage, BizMessage, Integer>() {
                    @Override
                    public Integer call(BizMessage msg1, BizMessage msg2) {
                        if (msg1.getId() < msg2.getId()) {
                            return -1;
                        } else if (msg1.getId() > msg2.getId()) {
                            return 1;
                        } else {
                            return 0;
                        }
                    }
                })
                .subscribe(new rx.functions.Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> messages) {
                        showHistoryMessages(messages);
                    }

                    public void showHistoryMessages(List<BizMessage> messages) {
                        onMessages(messages);
                        BizMessageStore.getInstance().saveNewMessages(messages);
                    }
                }));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Unsubscribing the worker drops any delayed toast or refresh still queued. Unbinding and
     * unregistering are conditional because an activity that never reached setupViews has neither
     * bound nor registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // Unbinding is tied to whether bindService was called.
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        if (broadcastManager != null) {
            broadcastManager.unregisterReceiver(receiver);
        }
    }

    final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Connection actions update the state and title only on an actual change, so repeated
            // broadcasts do not keep resetting the title.
            if (intent.getAction().equals("com.sollenex.android.action.connectionReady") &&
                    connectionState != 0) {
                connectionState = 0;
                updateTitle();
            } else if (intent.getAction().equals("com.sollenex.android.action.connectionLoading") &&
                    connectionState != 1) {
                connectionState = 1;
                updateTitle();
            } else if (intent.getAction().equals("com.sollenex.android.action.connectionLost") &&
                    connectionState != -1) {
                connectionState = -1;
                updateTitle();
            } else if (intent.getAction().equals("com.sollenex.android.chat.hideKeyboard")) {
                hideBoards();
            } else if (intent.getAction().equals("com.sollenex.android.action.receiveTyping")) {
                long fromId = intent.getLongExtra("extra_from_id_long", 0);
                boolean typing = intent.getBooleanExtra("extra_typing_bool", false);
                if (fromId == talk.getId() && typing) {
                    setTitle("输入中...");
                } else {
                    updateTitle();
                }
            } else if (intent.getAction().equals("com.sollenex.android.action.updateIMGroup")) {
                IMGroup ug = intent.getParcelableExtra("extra_imgroup");
                // Only an update for the currently shown group is applied; it refreshes the title,
                // the settings menu and whether input is allowed.
                if (ug != null && group.getId() == ug.getId()) {
                    group = ug;
                    setTitle(ug.getName());
                    supportInvalidateOptionsMenu();
                    updateTitle();
                    updateInputEnabled();
                }
            } else if (intent.getAction().equals("com.sollenex.android.action.messages")) {
                // Message, talk, read and typing actions are routed to the same handlers as the Rx
                // subjects, with their payloads read from the named extras.
                ArrayList<BizMessage> messages = intent.getParcelableArrayListExtra("extra_messages");
                onMessages(messages);
            } else if (intent.getAction().equals("com.sollenex.android.action.historyMessages")) {
                ArrayList<BizMessage> messages = intent.getParcelableArrayListExtra("extra_messages");
                onHistoryMessages(messages);
            } else if (intent.getAction().equals("com.sollenex.android.action.talks")) {
                ArrayList<Talk> messages = intent.getParcelableArrayListExtra("extra_talks");
                onTalks(messages);
            } else if (intent.getAction().equals("com.sollenex.android.action.receiveRead")) {
                List<Read> reads = intent.getParcelableArrayListExtra("extra_reads");
                onReadReceipts(reads);
            } else if (intent.getAction().equals("com.sollenex.android.action.receiveTyping")) {
                long fromId = intent.getLongExtra("extra_from_id_long", 0);
                long toId = intent.getLongExtra("extra_to_id_long", 0);
                boolean typing = intent.getBooleanExtra("extra_typing_bool", false);
                onTyping(fromId, toId, typing);
            } else if (intent.getAction().equals("com.sollenex.android.action.clearTalkHistory")) {
                // The talk id and group flag are checked by onTalkCleared, so a clear for another
                // conversation is ignored.
                long talkId = intent.getLongExtra("extra_to_id_long", 0);
                boolean isGroup = intent.getBooleanExtra("extra_to_group_bool", false);
                onTalkCleared(talkId, isGroup);
            } else if (intent.getAction().equals("com.sollenex.android.action.serviceMenu")) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are dropped here without reaching super.onActivityResult.
        if (resultCode != RESULT_OK) {
            return;
        }

        // Request codes: 0 album, 1 camera, 2 talk profile, 3 name card search, 4 stock search.
        // Each send path asks for confirmation first.
        if (requestCode == 0) {
            UmengAnalyticsHelper.onEvent(this, "IM_chat_album");
            new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(R.string.im_confirm_send_image)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ArrayList<String> resultList = data.getStringArrayListExtra("select_result");
                            if (resultList != null) {
                                List<String> list = new ArrayList<String>();
                                for (String str : resultList) {
                                    list.add("file:///" + str);
                                }
                                sendImages(list);
                            }
                        }
                    })
                    .show();
        } else if (requestCode == 1 && cameraImagePath != null) {
            UmengAnalyticsHelper.onEvent(this, "IM_chat_camera");
            // The captured photo is announced to the media scanner so it shows up in the gallery,
            // whether or not the user confirms sending.
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            final Uri contentUri = Uri.fromFile(new File(cameraImagePath));
            mediaScanIntent.setData(contentUri);
            this.sendBroadcast(mediaScanIntent);

            new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(R.string.im_confirm_send_image)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            sendImage(contentUri.toString());
                        }
                    })
                    .show();
        } else if (requestCode == 2) {
            // A returning profile screen clears the visible list, for example after the
            // conversation was emptied there.
            adapter.clear();
        } else if (requestCode == 3) {
            UmengAnalyticsHelper.onEvent(this, "IM_chat_name_card");
            new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(R.string.im_confirm_send_namecard)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            User nameCard = data.getParcelableExtra("extra_name_card");
                            sendNameCard(nameCard);
                        }
                    })
                    .show();
        } else if (requestCode == 4) {
            UmengAnalyticsHelper.onEvent(this, "IM_chat_stock");
            new MaterialDialog.Builder(this)
                    .title(R.string.tip)
                    .content(R.string.im_confirm_send_stock)
                    .positiveText(R.string.confirm)
                    .negativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Stock stock = data.getParcelableExtra("extra_stock");
                            sendStock(stock.getSymbol());
                        }
                    })
                    .show();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    public void insertMention(User user) {
        int pos = inputEditText.getSelectionStart();
        inputEditText.getEditableText().insert(pos, String.format("@%s ", user.getScreenName()));
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Starts the picker with camera off and select mode 1; the result comes back with request code
     * 0 and a select_result list of paths.
     */
    private void openImageSelector() {
        ImageSelectorBuilder.create(this)
                .showCamera(false)
                .setSelectMode(1)
                .build()
                .start(this, 0);
    }

    /**
     * The camera writes the full photo to the file from createCameraFile, whose path the result
     * handler for code 1 reads back.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Create the File where the photo should go
        File photoFile = null;
        try {
            photoFile = createCameraFile();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        } catch (IOException ex) {
            // Error occurred while creating the File
            ex.printStackTrace();
        }
        startActivityForResult(intent, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (EasyPermissions.hasPermissions(this, new String[]{Manifest.permission.CAMERA})) {
            openCamera();
        }
    }

    private void openNameCardSearch() {
        Intent intent = new Intent(this, SearchNameCardActivity.class);
        startActivityForResult(intent, 3);
    }

    private void openStockSearch() {
        Intent intent = new Intent(this, SearchStockActivity.class);
        startActivityForResult(intent, 4);
    }

    /**
     * Names the file with a yyyyMMdd_HHmmss timestamp and a jpeg extension in the image loader's
     * cache directory, and records its path for the camera result.
     */
    private File createCameraFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new java.util.Date());
        String imageFileName = String.format("%s.%s", timeStamp, "jpeg");

        File image = new File(StorageUtils.getCacheDirectory(this), imageFileName);

        cameraImagePath = image.getAbsolutePath();
        return image;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes an open emotion or media board instead of leaving the screen; otherwise the
        // default key handling applies.
        if (getApplicationInfo().targetSdkVersion >= 5
                && keyCode == KeyEvent.KEYCODE_BACK
                && event.isTracking()
                && !event.isCanceled()
                && inputMode != 0) {
            hideBoards();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Only an unjoined group disables the face, media, input and send controls; one-to-one talks
     * and joined groups keep them enabled.
     */
    private void updateInputEnabled() {
        if ((group != null && !group.isJoined())) {
            faceButton.setEnabled(false);
            mediaButton.setEnabled(false);
            inputEditText.setEnabled(false);
            findViewById(R.id.send).setEnabled(false); //发送
        } else {
            faceButton.setEnabled(true);
            mediaButton.setEnabled(true);
            inputEditText.setEnabled(true);
            findViewById(R.id.send).setEnabled(true); // 发送
        }
    }

    /**
     * Refreshes the cached group or user on the talk, builds the name, for a group "name(count)"
     * such as "Alpha(12)", then appends the connection state. A one-to-one talk with no cached
     * user keeps its previous name.
     */
    private void updateTitle() {
        if (talk.isGroup()) {
            talk.setGroupRef(groupCache.getGroup(talk.getId()));
            talk.setName(String.format("%s(%d)", talk.getGroupRef().getName(), talk.getGroupRef().getCount()));
        } else {
            talk.setUserRef(UserStore.getInstance().findById(talk.getId()));
            if (talk.getUserRef() != null) {
                talk.setName(talk.getUserRef().getScreenName());
            }
        }
        switch (connectionState) {
            case 0:
                setTitle(talk.getName());
                break;
            case -1:
                setTitle(talk.getName() + "(未连接)");
                break;
            case 1:
                setTitle(talk.getName() + "(连接中...)");
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when the user is logged out, after starting the login prompt; callers continue
     * only on false.
     */
    private boolean checkLogin() {
        if (UserSession.isLoggedOut()) {
            UserSession.requireLogin(this);
            return true;
        }
        return false;
    }

    /**
     * Makes sure the user is cached and a Talk exists in the store before starting, so onCreate
     * finds a cached talk and sets up the views without a network fetch.
     */
    public static void startChat(Context context, User user) {
        if (UserStore.getInstance().findById(user.getUserId()) == null) {
            UserStore.getInstance().saveUser(user);
        }

        Talk talk = TalkStore.getInstance().findTalk(user.getUserId(), false);
        if (talk == null) {
            talk = new Talk();
            talk.setGroup(false);
            talk.setId(user.getUserId());
            talk.setName(user.getScreenName());
            talk.setProfileImageUrl(user.getProfileDefaultImageUrl());
            talk.setActive(true);
            talk.setCollapsed(false);
            TalkStore.getInstance().saveTalk(talk);
        }
        talk.setUserRef(user);

        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("talk", talk);
        context.startActivity(intent);
    }

    private rx.Observable<BizMessage> uploadImage(final String imageUrl) {
        return rx.Observable.create(new rx.Observable.OnSubscribe() {
            @Override
            public void call(Object o) {
                emitImage((Subscriber) o);
            }

            public void emitImage(final Subscriber<? super BizMessage> subscriber) {
                Logger2.debug("ChatActivity", "begin uploading image:" + imageUrl);
                String filePath = imageUrl.replace("file://", "");
                final int ratio = (int) DensityUtil.dpToPx(ChatActivity.this, 150);
                Bitmap thumbnail = imageLoader.loadImageSync(imageUrl, new ImageSize(ratio, ratio));
                Bitmap thumbnail2 = PicUtil.rotateByExif(filePath, thumbnail);
                if (thumbnail2 == null) {
                    subscriber.onError(new Exception("cant load image:" + imageUrl));
                    return;
                }

                final BizMessage msg = talk.allocateMessage(4, UserSession.getInstance().getUid());
                msg.setStatus(5);
                // Until the upload finishes, the text points at the local image with the
                // thumbnail's dimensions.
                msg.setText(String.format("%s?%dx%d", imageUrl, thumbnail2.getWidth(), thumbnail2.getHeight()));
                if (talk.isGroup()) {
                    msg.setSummary("我:[图片]");
                } else {
                    msg.setSummary("[图片]");
                }
                BizMessageStore.getInstance().saveMessage(msg);
                talk.setSummary(msg.getSummary());
                talk.setStatus(1);
                TalkStore.getInstance().saveTalk(talk);

                BroadcastSender.sendParcelableListBroadcast(getApplicationContext(), "com.sollenex.android.action.talks", "extra_talks", talk);

                subscriber.onNext(msg);

                // compress photo
                Bitmap bitmap = loadScaledBitmap(imageUrl);

                bitmap = PicUtil.rotateByExif(filePath, bitmap);
                if (bitmap == null) {
                    subscriber.onError(new Exception("can't load image:" + imageUrl));
                    markMessageFailed(msg);
                    return;
                }

                final ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality comes from PicUtil.getDefaultSize for this device.
                bitmap.compress(Bitmap.CompressFormat.JPEG, PicUtil.getDefaultSize(ChatActivity.this), baos);
                bitmap.recycle();

                BizMessageStore.getInstance().saveMessage(msg);
                subscriber.onNext(msg);

                getHttpService().uploadPhoto(baos.toByteArray(), "test.jpeg", talk.getId(), talk.isGroup(), null, new HostBoundRequest<PhotoUploadResult>(ChatActivity.this) {
                    @Override
                    public void onFailure(SNBFClientException ex) {
                        subscriber.onError(ex);
                        markMessageFailed(msg);
                    }

                    @Override
                    public void onSuccess(PhotoUploadResult data) {
                        // The server URL plus file name with the server's dimensions replaces the
                        // local path.
                        String imageUrl = String.format("%s%s?%dx%d", data.getUrl(), data.getFilename(), data.getWidth(), data.getHeight());
                        msg.setText(imageUrl);
                        msg.setStatus(1);

                        InputStream inputStream = new ByteArrayInputStream(baos.toByteArray());
                        try {
                            // The compressed bytes are stored in the disk cache under the server
                            // URL, so the sent image can be shown without being downloaded again.
                            imageLoader.getDiskCache().save(String.format("%s%s", data.getUrl(), data.getFilename()), inputStream, null);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                inputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        BizMessageStore.getInstance().saveMessage(msg);
                        subscriber.onNext(msg);
                        subscriber.onCompleted();
                    }
                });
            }

            // 2G 网络下载入较小的图片
            private Bitmap loadScaledBitmap(String imageUrl) {
                // Wi-Fi and most mobile networks load the image at a 600 by 800 target; EDGE and
                // GPRS use 300 by 400. Caching is off for these loads.
                TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

                DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                        .cacheOnDisk(false)
                        .cacheInMemory(false)
                        .build();

                if (DeviceUtil.isWifi(ChatActivity.this)) {
                    return imageLoader.loadImageSync(imageUrl, new ImageSize(600, 800), displayImageOptions);
                } else {
                    if (manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_EDGE ||
                            manager.getNetworkType() == TelephonyManager.NETWORK_TYPE_GPRS) {
                        return imageLoader.loadImageSync(imageUrl, new ImageSize(300, 400), displayImageOptions);
                    } else {
                        return imageLoader.loadImageSync(imageUrl, new ImageSize(600, 800), displayImageOptions);
                    }
                }
            }
        });
    }

    @Override
    protected void applyTheme() {
        // Night mode uses its own chat theme; otherwise the base activity applies the default.
        if (ThemeManager.getInstance().isNightMode()) {
            setTheme(R.style.SNB_Theme_Night);
        } else {
            super.applyTheme();
        }
    }

    /**
     * Shows the bar for a stranger's talk. An already reported user gets the blocked state;
     * otherwise a click reports the newest message in the list with report type 15 and does
     * nothing while the list is empty.
     */
    private void showReportSpamBar() {
        final long talkId = talk.getId();

        reportSpamBar.setVisibility(View.VISIBLE);

        if (isReportedSpam(talkId)) {
            setReportSpamBlocked();
        } else {
            reportSpamBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (adapter.getMessages() != null && adapter.getMessages().size() > 0) {
                        int lastMsgIndex = adapter.getMessages().size();
                        BizMessage lastMsg = adapter.getMessages().get(lastMsgIndex-1);
                        ReportSpamUtils.showReportDialogWithId(ChatActivity.this,
                                lastMsg.getId(), 15, talkId);
                    }
                }
            });
        }
    }

    private void setReportSpamBlocked() {
        reportSpamText.setText(getString(R.string.report_spam_and_block_user));
        reportSpamArrow.setVisibility(View.GONE);
        reportSpamBar.setOnClickListener(null);
    }

    /**
     * Reads the reported user ids as a JSON map in privilege preferences, defaulting to an empty
     * map.
     */
    private boolean isReportedSpam(long userId) {
        String spamUserKey = "report_spam_user_ids";
        String reportedSpamUsers = PrivilegePreferences.getString(this,
                spamUserKey, "{}");
        Map<Long, String> reportedSpamMaps = GsonUtil.getGson().fromJson(reportedSpamUsers,
                new TypeToken<Map<Long, String>>(){}.getType());
        return reportedSpamMaps.containsKey(userId);
    }

    /**
     * Adds the current talk id to the same JSON map and writes the whole map back.
     */
    private void saveReportSpamUser() {
        String spamUserKey = "report_spam_user_ids";
        String reportedSpamUsers = PrivilegePreferences.getString(this,
                spamUserKey, "{}");
        Map<Long, String> reportedSpamMaps = GsonUtil.getGson().fromJson(reportedSpamUsers,
                new TypeToken<Map<Long, String>>(){}.getType());
        reportedSpamMaps.put(talk.getId(), String.valueOf(talk.getId()));
        PrivilegePreferences.putString(this, spamUserKey, GsonUtil.getGson().toJson(reportedSpamMaps));
    }
}
