package com.sollenex.android.base;

import com.zalrino.messageplatform.io.Command;
import com.sollenex.android.community.model.BizMessage;
import com.sollenex.android.community.model.Talk;
import com.sollenex.android.message.model.Read;
import com.sollenex.android.trade.model.SimulateAccount;

import java.util.List;

import rx.e.b;
import rx.e.c;

/**
 * Process-wide event channels. Every field is static final, so all publishers and subscribers
 * share one instance per event type for the life of the process.
 */
public class RxEvents {
  public final static c<List<BizMessage>> bizMessagesSubject = c.m();
  public final static c<Read> readSubject = c.m();
  public final static c<Boolean> booleanSubject = c.m();
  public final static c<List<Talk>> talksSubject = c.m();
  //正在输入事件
  public final static c<Command.Typing> typingSubject = c.m();
  //删除消息事件
  public final static c<Command.DeleteMessages> deleteMessagesSubject = c.m();
  /**
   * Built through b.c with 0 rather than c.m; this field and pendingCountSubject are the only ones
   * created this way.
   */
  public final static b<Integer> unreadCountSubject = b.c(0);
  public final static c<Integer> countSubject1 = c.m();
  public final static c<Integer> countSubject2 = c.m();
  public final static c<Integer> countSubject3 = c.m();
  public final static c<Integer> countSubject4 = c.m();
  public final static c<Integer> countSubject5 = c.m();
  public final static c<Integer> countSubject6 = c.m();
  public final static c<Integer> countSubject7 = c.m();
  public final static c<List<SimulateAccount>> simulateAccountsSubject = c.m();
  public final static b<Integer> pendingCountSubject = b.c(0);

}
