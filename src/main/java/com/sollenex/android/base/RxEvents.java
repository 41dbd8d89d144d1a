/*
 * Acts as a static event bus: each public Rx subject carries one kind of update from producers to
 * any subscriber. Publish subjects deliver only values emitted after a subscription starts, while
 * the two behavior subjects also hand the latest value, initially 0, to each new subscriber. The
 * nested trackers wrap a subject behind a track method.
 */
package com.sollenex.android.base;

import com.zalrino.messageplatform.io.Command;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.message.model.Read;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

public class RxEvents {
  /**
   * Because each subject is a static final field, subscribers stay attached for the life of the
   * process unless they unsubscribe themselves.
   */
  public final static PublishSubject<List<BizMessage>> bizMessagesSubject = PublishSubject.create();
  public final static PublishSubject<Read> readSubject = PublishSubject.create();
  public final static PublishSubject<Boolean> booleanSubject = PublishSubject.create();
  public final static PublishSubject<List<Talk>> talksSubject = PublishSubject.create();
  //正在输入事件
  public final static PublishSubject<Command.Typing> typingSubject = PublishSubject.create();
  //删除消息事件
  public final static PublishSubject<Command.DeleteMessages> deleteMessagesSubject = PublishSubject.create();
  /**
   * Built through BehaviorSubject.create with 0 rather than PublishSubject.create; this field and pendingCountSubject are the only ones
   * created this way.
   */
  public final static BehaviorSubject<Integer> unreadCountSubject = BehaviorSubject.create(0);
  public final static PublishSubject<Integer> receivedCommentCountSubject = PublishSubject.create();
  public final static PublishSubject<Integer> countSubject2 = PublishSubject.create();
  public final static PublishSubject<Integer> likeCountSubject = PublishSubject.create();
  public final static PublishSubject<Integer> countSubject4 = PublishSubject.create();
  public final static PublishSubject<Integer> countSubject5 = PublishSubject.create();
  public final static PublishSubject<Integer> countSubject6 = PublishSubject.create();
  public final static PublishSubject<Integer> tradeNotificationCountSubject = PublishSubject.create();
  public final static PublishSubject<List<SimulateAccount>> simulateAccountsSubject = PublishSubject.create();
  public final static BehaviorSubject<Integer> pendingCountSubject = BehaviorSubject.create(0);

  /** The paid questions' new count; the question list sets it when it loads. */
  public static final class BonusEventTracker {
    public final static PublishSubject<Integer> subject = PublishSubject.create();

    /**
     * Emits synchronously on the caller's thread; with no current subscriber the count is dropped,
     * since a publish subject keeps no value.
     */
    public static void track(int count) {
      subject.onNext(count);
    }
  }

  /** The paid answers' new count; the answer list sets it when it loads. */
  public static final class CommentEventTracker {
    public final static PublishSubject<Integer> subject = PublishSubject.create();

    /**
     * Same delivery as BonusEventTracker.track, but on its own subject, so the two counts never
     * mix.
     */
    public static void track(int count) {
      subject.onNext(count);
    }
  }

}
