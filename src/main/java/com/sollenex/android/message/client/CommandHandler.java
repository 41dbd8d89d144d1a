package com.sollenex.android.message.client;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.zalrino.message.io.net.MessageClient;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;
import com.zalrino.messageplatform.data.SystemEvent;
import com.zalrino.messageplatform.data.SystemEventType;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.sollenex.android.R;
import com.sollenex.android.base.ApiSession;
import com.sollenex.android.base.RxEvents;
import com.sollenex.android.base.ThemeManager;
import com.sollenex.android.base.UserSession;
import com.sollenex.android.base.http.RxSNBFRequestListener;
import com.sollenex.android.base.util.ToastUtil;
import com.sollenex.android.base.util.Logger2;
import com.sollenex.android.base.util.MessageConverter;
import com.sollenex.android.common.querier.StockQuotePushHandler;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.IMGroup;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.community.model.User;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.message.TalkManager;
import com.sollenex.android.message.model.PNMessage;
import com.sollenex.android.message.model.PNMessageParser;
import com.sollenex.android.message.model.Read;
import com.sollenex.android.v2.base.api.BizMessageStore;
import com.sollenex.android.v2.base.api.TalkStore;
import com.sollenex.android.v2.base.api.UserStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

public class CommandHandler {
    private Context context;

    private MessageClient messageClient;

    private PNMessageHandler pnMessageHandler;

    public CommandHandler(Context context, MessageClient messageClient) {
        this.context = context;
        this.messageClient = messageClient;
        this.pnMessageHandler = new PNMessageHandler(context);
    }

    public void handleCommand(Command command) {
        Logger2.debug("CommandHandler", "handle command:" + command.description());
        switch (command.getType()) {
            case DELIVER:
                handleDeliver((Command.Deliver) command);
                break;
            case TYPING:
                handleTyping((Command.Typing) command);
                break;
            case DELETE_MESSAGES:
                handleDeleteMessages((Command.DeleteMessages) command);
                break;
            case GET_MESSAGE_SESSION_EXTS_RESPONSE:
                handleMessageSessionExtsResponse((Command.GetMessageSessionExtsResponse) command);
                break;
            case GET_MESSAGE_SESSIONS_RESPONSE:
                handleMessageSessionsResponse((Command.GetMessageSessionsResponse) command);
                break;
            case UPDATE_MESSAGE_SESSION:
                handleUpdateMessageSession((Command.UpdateMessageSession) command);
                break;
            case READ:
                handleRead((Command.Read) command);
                break;
            case READ_ALL:
                handleReadAll((Command.ReadAll) command);
                break;
            case GET_MESSAGES_RESPONSE:
                handleMessagesResponse((Command.GetMessagesResponse) command);
                break;
            // RESPONSE and QUOTE_PING go to the quote push handler, and PING reaches the same
            // handler through handlePing.
            case RESPONSE:
            case QUOTE_PING:
                forwardToQuotePushHandler(command);
                break;
            case PING:
                handlePing((Command.Ping) command);
                break;
            // Unknown command types are logged and otherwise ignored.
            default:
                Logger2.warn("CommandHandler", String.format("unhandled command: %s", command));
        }
    }

    private void forwardToQuotePushHandler(Command command) {
        StockQuotePushHandler.handleCommand(command);
    }

    public void handlePing(Command.Ping ping) {
        StockQuotePushHandler.handleCommand(ping);
    }

    private void handleDeliver(final Command.Deliver command) {
        //保存，发送receipt
        final List<BizMessage> bizMessages = new ArrayList<>(command.getMessages().size());
        // Receipts cover every delivered message, system events included, and go out before any
        // local processing. A non-200 reply is only logged and the receipt is not sent again.
        final List<Long> receiptIds = new ArrayList<>();
        for (Message message : command.getMessages()) {
            BizMessage bizMessage = MessageConverter.toBizMessage(message);
            bizMessages.add(bizMessage);
            receiptIds.add(message.getMessageId());
        }

        messageClient.send(Request.sendReceipts(receiptIds, messageClient.getClientId())).subscribe(new Action1() {
            @Override
            public void call(Object o) {
                handleReceipt((Response) o);
            }

            public void handleReceipt(Response response) {
                if (response.getStatus() == 200) {
                    Logger2.debug("CommandHandler", String.format("receipt success:%s", receiptIds));
                } else {
                    Logger2.debug("CommandHandler", String.format("receipt failed:%s", receiptIds));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger2.errorWithThrowable("CommandHandler", "receipt error:" + receiptIds, throwable);
            }
        });

        // primary gates every notification below, both system pushes and new-message
        // notifications.
        final boolean primary = command.getPrimary();

        final Observable<BizMessage> messageObservable = Observable.from(bizMessages);

        messageObservable
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        // Only messages of type 7 have their system event read, so every predicate
                        // below relies on a type 7 message carrying a non-null system event.
                        return message.getType() == 7 && isSystemPushEvent(message.getSystemEvent());
                    }
                })
                .subscribe(new Action1<BizMessage>() {
                    @Override
                    public void call(BizMessage message) {
                        notifyIfNeeded(message, primary);
                    }
                });

        // Every message not of type 7 counts as a normal message. Together with the group
        // membership events, these are the only messages written to BizMessageStore.
        final Observable<BizMessage> nonSystemObservable = messageObservable
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage bizMessage) {
                        return bizMessage.getType() != 7;
                    }
                });

        messageObservable
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        // FOLLOWED is in both isNotifyEvent and isBlockEvent, so one FOLLOWED
                        // event goes to the push handler and also triggers the friends broadcast.
                        return message.getType() == 7 && isNotifyEvent(message.getSystemEvent());
                    }
                })
                .subscribe(new Action1<BizMessage>() {
                    @Override
                    public void call(BizMessage message) {
                        handlePushMessage(message);
                    }
                });

        messageObservable
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7 && isBlockEvent(message.getSystemEvent());
                    }
                })
                .take(1)
                .subscribe(new Action1<BizMessage>() {
                    @Override
                    public void call(BizMessage bizMessage) {
                        // This is a system-wide broadcast, while the group-apply one below stays
                        // in-process through LocalBroadcastManager. Neither carries event details,
                        // so receivers must reload on their own.
                        context.sendBroadcast(new Intent("intent_action_update_friends"));
                    }
                });

        messageObservable
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7 && message.getSystemEvent().getType().equals(SystemEventType.REQUEST_JOIN_GROUP);
                    }
                })
                .take(1)
                .subscribe(new Action1<BizMessage>() {
                    @Override
                    public void call(BizMessage bizMessage) {
                        LocalBroadcastManager.getInstance(context).sendBroadcast(
                                new Intent("com.sollenex.android.action.refreshGroupApply"));
                    }
                });

        final Observable<Long> groupIdObservable =
                messageObservable
                        .filter(new Func1<BizMessage, Boolean>() {
                            @Override
                            public Boolean call(BizMessage message) {
                                // For group change events, the group id is the message's target
                                // id, not its sender.
                                return message.getType() == 7 && isGroupChangeEvent(message.getSystemEvent());
                            }
                        })
                        .map(new Func1<BizMessage, Long>() {
                            @Override
                            public Long call(BizMessage message) {
                                return message.getToId();
                            }
                        });

        final Observable<Long> participantIdObservable =
                messageObservable
                        .filter(new Func1<BizMessage, Boolean>() {
                            @Override
                            public Boolean call(BizMessage message) {
                                // Membership events are also group change events. Each one both
                                // refreshes the group and loads every participant listed in the
                                // event.
                                return message.getType() == 7 && isGroupMembershipEvent(message.getSystemEvent());
                            }
                        })
                        .flatMap(new Func1<BizMessage, Observable<? extends Long>>() {
                            @Override
                            public Observable<? extends Long> call(BizMessage message) {
                                SystemEvent systemEvent = message.getSystemEvent();
                                return Observable.from(systemEvent.getParticipantsIds());
                            }
                        });

        final Observable<Long> friendIdObservable =
                messageObservable
                        .filter(new Func1<BizMessage, Boolean>() {
                            @Override
                            public Boolean call(BizMessage message) {
                                // Direct senders and direct recipients are both looked up as
                                // users, so a direct message loads the other party whichever side
                                // it came from.
                                return !message.isFromGroup();
                            }
                        })
                        .map(new Func1<BizMessage, Long>() {
                            @Override
                            public Long call(BizMessage message) {
                                return message.getFromId();
                            }
                        });

        final Observable<Long> groupFromIdObservable = messageObservable
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.isFromGroup();
                    }
                })
                .map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getFromId();
                    }
                });

        final Observable<Long> toFriendIdObservable =
                messageObservable.filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return !message.isToGroup();
                    }
                }).map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getToId();
                    }
                });

        final Observable<Long> toGroupIdObservable =
                messageObservable.filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.isToGroup();
                    }
                }).map(new Func1<BizMessage, Long>() {
                    @Override
                    public Long call(BizMessage message) {
                        return message.getToId();
                    }
                });

        final Observable<BizMessage> groupMemberMessageObservable = messageObservable
                .filter(new Func1<BizMessage, Boolean>() {
                    @Override
                    public Boolean call(BizMessage message) {
                        return message.getType() == 7 && isGroupMembershipEvent(message.getSystemEvent());
                    }
                })
                .concatWith(nonSystemObservable)
                .toList()
                .flatMap(new Func1<List<BizMessage>, Observable<? extends BizMessage>>() {
                    @Override
                    public Observable<? extends BizMessage> call(List<BizMessage> messages) {
                        //保存到本地
                        List<BizMessage> insertedMessages =
                                BizMessageStore.getInstance().saveNewMessages(messages);
                        // Only what saveNewMessages returns moves on. Talk updates and
                        // notifications below follow the store's result, not the raw delivery.
                        return Observable.from(insertedMessages);
                    }
                });


        // 本地没有的group需要向服务器请求。
        Observable.merge(
                groupIdObservable,
                Observable.merge(groupFromIdObservable, toGroupIdObservable)
                        .buffer(100)
                        .distinct()
                        .flatMap(new Func1<List<Long>, Observable<Long>>() {
                            @Override
                            public Observable<Long> call(List<Long> ids) {
                                // Ids from group senders, group recipients and group change events
                                // are deduplicated before the local lookup, so each missing group
                                // is asked for once per list.
                                HashSet<Long> unique = new HashSet<Long>(ids);
                                List<Long> result = TalkManager.getInstance()
                                        .findMissingGroupIds(unique).toList();
                                return Observable.from(result);
                            }
                        })
        ).distinct().buffer(100).subscribe(new Action1<List<Long>>() {
            @Override
            public void call(List<Long> ids) {
                requestGroups(ids);
            }
        });

        // 本地没有的user需要向服务器请求。
        Observable.merge(
                participantIdObservable,
                friendIdObservable,
                toFriendIdObservable
        ).distinct().buffer(100).flatMap(new Func1<List<Long>, Observable<Long>>() {
            @Override
            public Observable<Long> call(List<Long> ids) {
                // Participant, sender and recipient user ids are deduplicated before the local
                // lookup, so one user in many messages is fetched once per list.
                HashSet<Long> unique = new HashSet<Long>(ids);
                List<Long> result = TalkManager.getInstance()
                        .findMissingUserIds(unique).toList();
                return Observable.from(result);
            }
        }).buffer(100).flatMap(new Func1<List<Long>, Observable<List<User>>>() {
            @Override
            public Observable<List<User>> call(List<Long> ids) {
                final RxSNBFRequestListener<List<User>> listener = new RxSNBFRequestListener<>();
                ApiSession.getOrCreateInstance();
                ApiSession.getHttpClient().fetchUsers(ids.toArray(new Long[ids.size()]),
                        listener);
                return listener
                        .asObservable()
                        .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<User>>>() {
                            @Override
                            public Observable<? extends List<User>> call(Throwable throwable) {
                                return Observable.empty();
                            }
                        });
            }
        }).doOnNext(new Action1<List<User>>() {
            @Override
            public void call(List<User> users) {
                // Fetched users are saved before the delivered messages are stored and talks are
                // updated.
                UserStore.getInstance().saveUsers(users);
            }
        }).flatMap(new Func1<List<User>, Observable<User>>() {
            @Override
            public Observable<User> call(List<User> users) {
                return Observable.from(users);
            }
        }).subscribe(new Subscriber<User>() {
            @Override
            public void onCompleted() {
                // This is the only place the delivered messages are stored, talks updated and
                // new-message notifications raised. All of that depends on the user lookup chain
                // above reaching this handler.
                groupMemberMessageObservable
                        .toSortedList(new Func2<BizMessage, BizMessage, Integer>() {
                            @Override
                            public Integer call(BizMessage message1, BizMessage message2) {
                                // Orders by creation time, oldest first, and equal times compare
                                // as 0. getCreatedAt must not be null.
                                if (message1.getCreatedAt().getTime() < message2.getCreatedAt().getTime()) {
                                    return -1;
                                } else if (message1.getCreatedAt().getTime() > message2.getCreatedAt().getTime()) {
                                    return 1;
                                }
                                return 0;
                            }
                        })
                        .subscribe(new Action1<List<BizMessage>>() {
                            @Override
                            public void call(List<BizMessage> messages) {
                                // Talks are updated before listeners hear of the new messages and
                                // the unread count.
                                TalkManager.getInstance().updateTalksWithMessages(messages);
                                handleNewMessages(messages, primary);
                            }
                        });
            }

            @Override
            public void onNext(User user) {
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.errorWithThrowable("CommandHandler", "", throwable);
            }
        });

    }

    private void handleTyping(final Command.Typing command) {
        RxEvents.typingSubject.onNext(command);
    }

    private void handleDeleteMessages(final Command.DeleteMessages command) {
        // 1.更新该talk的messages为空。2.删除该talk的remark
        Talk talk = TalkStore.getInstance().findTalk(command.getTargetId(), command.getTargetGroup());
        // A missing talk is skipped. Messages are deleted and the event is published either way.
        if (talk != null) {
            talk.setSummary("");
            TalkStore.getInstance().saveTalk(talk);
        }
        BizMessageStore.getInstance().deleteMessages(command.getTargetId(), command.getTargetGroup());
        // Published last, so listeners reading the store see the emptied summary and the deleted
        // messages.
        RxEvents.deleteMessagesSubject.onNext(command);
    }

    private void handleMessageSessionExtsResponse(
            Command.GetMessageSessionExtsResponse command) {
        List<MessageSessionExt> messageSessionExts = command
                .getMessageSessionExts();
        List<Long> ids = new ArrayList<>(messageSessionExts.size());
        List<Boolean> toTypes = new ArrayList<>(messageSessionExts.size());
        List<Long> lastReadIds = new ArrayList<>(messageSessionExts.size());

        // The three lists are parallel: index i in each belongs to the same session, and their
        // order must stay aligned.
        for (MessageSessionExt messageSessionExt : messageSessionExts) {
            ids.add(messageSessionExt.getTargetId());
            toTypes.add(messageSessionExt.getTargetGroup());
            lastReadIds.add(messageSessionExt.getTargetLastReadTimestamp());
        }

        // A failure while updating read timestamps is only debug-logged. In that case neither the
        // talks event nor the unread count is published.
        try {
            TalkManager.getInstance().updateReadTimestamps(ids, toTypes, lastReadIds);
            // 通知talks已更新
            RxEvents.talksSubject.onNext(TalkStore.getInstance().getCollapsedTalks(false));
            updateUnreadCount();
        } catch (Exception e) {
            Logger2.debugFormat("CommandHandler", "thread transaction:", e.getMessage());
        }

    }

    private void handleMessageSessionsResponse(
            final Command.GetMessageSessionsResponse command) {
        // Talks are saved as one list before being split into the group, user and active-talk
        // streams below.
        final Observable<Talk> talkObservable = Observable
                .from(command.getMessageSessions())
                .map(new Func1<MessageSession, Talk>() {
                    @Override
                    public Talk call(MessageSession messageSession) {
                        return Talk.wrapMessageSession(messageSession);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .doOnNext(new Action1<List<Talk>>() {
                    @Override
                    public void call(List<Talk> talks) {
                        Logger2.debug("CommandHandler", "save talks:" + talks.size());
                        TalkStore.getInstance().saveTalks(talks);
                    }
                })
                .flatMap(new Func1<List<Talk>, Observable<Talk>>() {
                    @Override
                    public Observable<Talk> call(List<Talk> talks) {
                        return Observable.from(talks);
                    }
                });

        final Observable<Long> groupTalkIds = talkObservable
                .filter(new Func1<Talk, Boolean>() {
                    @Override
                    public Boolean call(Talk talk) {
                        return talk.isGroup();
                    }
                })
                .map(new Func1<Talk, Long>() {
                    @Override
                    public Long call(Talk talk) {
                        return talk.getId();
                    }
                });

        final Observable<Long> userTalkIds = talkObservable
                .filter(new Func1<Talk, Boolean>() {
                    @Override
                    public Boolean call(Talk talk) {
                        return !talk.isGroup();
                    }
                })
                .map(new Func1<Talk, Long>() {
                    @Override
                    public Long call(Talk talk) {
                        return talk.getId();
                    }
                });

        final Observable<List<Talk>> activeTalks = talkObservable
                .filter(new Func1<Talk, Boolean>() {
                    @Override
                    public Boolean call(Talk talk) {
                        return talk.isActive();
                    }
                })
                .toList()
                .doOnNext(new Action1<List<Talk>>() {
                    @Override
                    public void call(List<Talk> talks) {
                        Logger2.debug("CommandHandler", "notify talks");
                        RxEvents.talksSubject.onNext(talks);
                    }
                })
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logger2.debug("CommandHandler", "notify errors");
                    }
                });

        Observable.merge(
                groupTalkIds.toList().flatMap(new Func1<List<Long>, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(List<Long> ids) {
                        Set<Long> unique = new HashSet<>();
                        for (Long id : ids) {
                            unique.add(id);
                        }
                        List<Long> result = TalkManager.getInstance().findMissingGroupIds(unique).toList();
                        return Observable.from(result);
                    }
                }).buffer(100).flatMap(new Func1<List<Long>, Observable<List<IMGroup>>>() {
                    @Override
                    public Observable<List<IMGroup>> call(List<Long> ids) {
                        final RxSNBFRequestListener<List<IMGroup>> listener = new RxSNBFRequestListener<>();
                        ApiSession.getOrCreateInstance();
                        ApiSession.getHttpClient().fetchGroups(ids.toArray(new Long[ids.size()]),
                                listener);
                        return listener
                                .asObservable()
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<IMGroup>>>() {
                                    @Override
                                    public Observable<? extends List<IMGroup>> call(Throwable throwable) {
                                        return Observable.empty();
                                    }
                                });
                    }
                }).doOnNext(new Action1<List<IMGroup>>() {
                    @Override
                    public void call(List<IMGroup> groups) {
                        TalkManager.getInstance().saveGroups(groups);
                    }
                }).map(new Func1<List<IMGroup>, Integer>() {
                    @Override
                    public Integer call(List<IMGroup> groups) {
                        // The group and user counts only feed an empty item handler and are not
                        // used otherwise.
                        return groups.size();
                    }
                }),
                userTalkIds.toList().flatMap(new Func1<List<Long>, Observable<Long>>() {
                    @Override
                    public Observable<Long> call(List<Long> ids) {
                        Set<Long> unique = new HashSet<>();
                        for (Long id : ids) {
                            unique.add(id);
                        }
                        List<Long> result = TalkManager.getInstance().findMissingUserIds(unique).toList();
                        return Observable.from(result);
                    }
                }).buffer(100).flatMap(new Func1<List<Long>, Observable<List<User>>>() {
                    @Override
                    public Observable<List<User>> call(List<Long> ids) {
                        final RxSNBFRequestListener<List<User>> listener = new RxSNBFRequestListener<>();
                        ApiSession.getOrCreateInstance();
                        ApiSession.getHttpClient().fetchUsers(ids.toArray(new Long[ids.size()]),
                                listener);
                        return listener
                                .asObservable()
                                .onErrorResumeNext(new Func1<Throwable, Observable<? extends List<User>>>() {
                                    @Override
                                    public Observable<? extends List<User>> call(Throwable throwable) {
                                        return Observable.empty();
                                    }
                                });
                    }
                }).doOnNext(new Action1<List<User>>() {
                    @Override
                    public void call(List<User> users) {
                        UserStore.getInstance().saveUsers(users);
                    }
                }).map(new Func1<List<User>, Integer>() {
                    @Override
                    public Integer call(List<User> users) {
                        return users.size();
                    }
                })).subscribe(new Subscriber<Integer>() {
            @Override
            public void onNext(Integer integer) {

            }

            @Override
            public void onCompleted() {
                // users and groups are loaded, now notify the active talks
                activeTalks.subscribe();
            }

            @Override
            public void onError(Throwable throwable) {
                Logger2.warnWithThrowable("CommandHandler", "request users and groups error.", throwable);
            }
        });
    }

    private void handleUpdateMessageSession(final Command.UpdateMessageSession command) {
        // A single session takes the same list path as a full sessions response, saving before
        // publishing.
        Observable.just(command.getMessageSession())
                .map(new Func1<MessageSession, Talk>() {
                    @Override
                    public Talk call(MessageSession messageSession) {
                        return Talk.wrapMessageSession(messageSession);
                    }
                })
                .toList()
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<List<Talk>>() {
                    @Override
                    public void call(List<Talk> talks) {
                        TalkStore.getInstance().saveTalks(talks);
                        RxEvents.talksSubject.onNext(talks);
                    }
                });
    }

    private void handleRead(final Command.Read command) {
        // A read by this account clears the talk, its notification and the unread count. A read by
        // someone else only records a read timestamp under the reader's id.
        if (command.getFromId() == UserSession.getInstance().getUserId()) {
            TalkManager.getInstance().markTalkRead(command.getToId(), command.getToGroup());
            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification id is the target id narrowed to int, so ids above Integer.MAX_VALUE
            // lose their high bits.
            nm.cancel(command.getToId().intValue());
            updateUnreadCount();
        } else {
            TalkManager.getInstance().updateReadTimestampArrays(
                    new Long[]{command.getFromId()}, new Boolean[]{command.getToGroup()}, new Long[]{-1L});
        }
        // Published in both cases, after the local state is updated.
        RxEvents.readSubject.onNext(new Read(command));
    }

    private void handleReadAll(final Command.ReadAll command) {
        RxEvents.booleanSubject.onNext(command.getSuccess());
    }

    private void handleMessagesResponse(Command.GetMessagesResponse command) {
        // History replies are stored, and only the messages saveNewMessages returns are published.
        // No talk or unread-count update happens here.
        Observable.from(command.getMessages())
                .map(new Func1<Message, BizMessage>() {
                    @Override
                    public BizMessage call(Message message) {
                        return MessageConverter.toBizMessage(message);
                    }
                })
                .toList()
                .flatMap(new Func1<List<BizMessage>, Observable<BizMessage>>() {
                    @Override
                    public Observable<BizMessage> call(List<BizMessage> messages) {
                        List<BizMessage> inserted = BizMessageStore
                                .getInstance().saveNewMessages(messages);
                        return Observable.from(inserted);
                    }
                })
                .toList()
                .subscribe(new Action1<List<BizMessage>>() {
                    @Override
                    public void call(List<BizMessage> messages) {
                        RxEvents.bizMessagesSubject.onNext(messages);
                    }
                });
    }

    private void requestGroups(final List<Long> ids) {
        ApiSession.getOrCreateInstance();
        ApiSession.getHttpClient().fetchGroups(ids.toArray(new Long[ids.size()]),
                new HttpCallback<List<IMGroup>>() {
                    @Override
                    public void onSuccess(List<IMGroup> groups) {
                        // Groups from this callback are saved without publishing any event. A
                        // failure is only logged along with the requested ids.
                        TalkManager.getInstance().saveGroups(groups);
                    }

                    @Override
                    public void onFailure(SNBFClientException throwable) {
                        Logger2.errorWithThrowable("CommandHandler", "request groups failed:" + ids, throwable);
                    }
                });
    }

    private void updateUnreadCount() {
        int unreadCount = TalkManager.getInstance().getUnreadCount(false);
        RxEvents.unreadCountSubject.onNext(unreadCount);
    }

    private boolean isNotifyEvent(SystemEvent systemEvent) {
        return systemEvent.getType().equals(SystemEventType.HOLDING) || systemEvent.getType().equals(SystemEventType.REPORTS) || systemEvent.getType().equals(SystemEventType.ATME) || systemEvent.getType().equals(SystemEventType.COMMENT) || systemEvent.getType().equals(SystemEventType.DM) || systemEvent.getType().equals(SystemEventType.FOLLOWED) || systemEvent.getType().equals(SystemEventType.CALENDAR);
    }

    private boolean isBlockEvent(SystemEvent systemEvent) {
        return systemEvent.getType().equals(SystemEventType.BLOCKED) || systemEvent.getType().equals(SystemEventType.UNBLOCKED) || systemEvent.getType().equals(SystemEventType.FOLLOWED) || systemEvent.getType().equals(SystemEventType.UNFOLLOWED);

    }

    private boolean isGroupChangeEvent(SystemEvent systemEvent) {
        return systemEvent.getType().equals(SystemEventType.REFRESH_GROUP) || systemEvent.getType().equals(SystemEventType.REFRESH_GROUP_IMAGE) || systemEvent.getType().equals(SystemEventType.JOIN_GROUP) || systemEvent.getType().equals(SystemEventType.LEAVE_GROUP) || systemEvent.getType().equals(SystemEventType.DISMISS_GROUP) || systemEvent.getType().equals(SystemEventType.UPDATE_GROUP);
    }

    private boolean isGroupMembershipEvent(SystemEvent systemEvent) {
        return systemEvent.getType().equals(SystemEventType.JOIN_GROUP) || systemEvent.getType().equals(SystemEventType.LEAVE_GROUP) || systemEvent.getType().equals(SystemEventType.UPDATE_GROUP) || systemEvent.getType().equals(SystemEventType.DISMISS_GROUP);
    }

    // 处理消息推送
    private void handlePushMessage(BizMessage bizMessage) {
        try {
            // The message text must be a JSON object. Any parse or handling error is logged and
            // the push is dropped.
            JSONObject jsonObject = new JSONObject(bizMessage.getText());
            PNMessage pnMessage = new PNMessageParser().parse(jsonObject);
            pnMessageHandler.handleMessage(pnMessage);
        } catch (Exception ex) {
            Logger2.errorWithThrowable("CommandHandler", "", ex);
        }
    }

    // 是否是系统推送事件
    private boolean isSystemPushEvent(SystemEvent systemEvent) {
        return systemEvent.getType().equals(SystemEventType.SYSTEM_PUSH);
    }

    private void notifyIfNeeded(BizMessage bizMessage, boolean primary) {
        // System pushes ignore the online state that handleNewMessages checks. Only primary and
        // the push period decide.
        if (primary && isPushPeriod()) {
            ToastUtil.showMessageNotification(context, bizMessage, true);
        }
    }

    // 是否在可接受推送时段内
    private boolean isPushPeriod() {
        // Push counts as on when the preference was never stored. When it is off, the time window
        // is not checked at all.
        boolean isOpen = Boolean.valueOf(PreferenceManager
                .getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_push_is_open), true));

        if (!isOpen)
            return false;
        String rPeriod = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.key_push_receive_period), "7,24");

        // The stored value must be two comma-separated integers. A value without a comma or with
        // non-numeric parts throws from here, and none of the callers catch it.
        String[] nums = rPeriod.split(",");
        int a = Integer.parseInt(nums[0]);
        int b = Integer.parseInt(nums[1]);

        Calendar calendar = Calendar.getInstance();

        // Bounds fall on whole hours. Milliseconds keep their current value, so each bound is off
        // by less than a second.
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        // A start hour above the end hour is a period crossing midnight. With "22,7" the window
        // from yesterday 22:00 to today 07:00 is tested first, then anything from today 22:00 on,
        // so 23:30 and 06:00 give true and 12:00 gives false.
        if (a > b) {
            long maxTime;
            long minTime;

            calendar.set(Calendar.HOUR_OF_DAY, b);

            maxTime = calendar.getTimeInMillis();

            // The day is stepped back before the start hour is set, so minTime is the start hour
            // on the previous day while maxTime stays today.
            calendar.add(Calendar.DATE, -1);
            calendar.set(Calendar.HOUR_OF_DAY, a);

            minTime = calendar.getTimeInMillis();

            if (System.currentTimeMillis() >= minTime && System.currentTimeMillis() <= maxTime)
                return true;

            // the period may also have started today and run past midnight
            calendar.add(Calendar.DATE, 1);
            // No upper bound is needed here, because from the start hour today the day ends before
            // the period would.
            return System.currentTimeMillis() >= calendar.getTimeInMillis();

        } else if (a < b) {
            long maxTime;
            long minTime;

            // Both ends lie on the current day. The default "7,24" lands here: setting hour 24 on
            // a lenient Calendar rolls over to 00:00 of the next day, so the window runs from
            // 07:00 up to midnight, inclusive.
            calendar.set(Calendar.HOUR_OF_DAY, a);

            minTime = calendar.getTimeInMillis();
            calendar.set(Calendar.HOUR_OF_DAY, b);

            maxTime = calendar.getTimeInMillis();

            if (System.currentTimeMillis() >= minTime && System.currentTimeMillis() <= maxTime)
                return true;
            else
                return false;
        }

        // Equal start and end hours put no restriction on time, so any moment counts as inside the
        // period.
        return true;

    }

    private void handleNewMessages(List<BizMessage> newMessages, boolean primary) {
        //获取并发布总的未读数
        if (newMessages.size() > 0) {
            int unreadCount = TalkManager.getInstance().getUnreadCount(false);
            RxEvents.unreadCountSubject.onNext(unreadCount);
        }

        RxEvents.bizMessagesSubject.onNext(newMessages);

        Logger2.debug("CommandHandler", String.format("[user on line : %d] [notify : %d] [isPushPeriod : %d]", ThemeManager.getInstance().isUserOnline() ? 1 : 0, primary ? 1 : 0, isPushPeriod() ? 1 : 0));

        // A notification needs all three conditions: the user is not online, the delivery is
        // primary and the time is inside the push period. isPushPeriod is evaluated twice, once
        // for the log line above.
        if (!ThemeManager.getInstance().isUserOnline() && primary && isPushPeriod()) {
            ToastUtil.showMessagesNotification(context, newMessages, true);
        }
    }

}
