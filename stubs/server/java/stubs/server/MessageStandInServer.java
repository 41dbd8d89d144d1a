// Stand-in for the message platform's socket server (chat and live quotes), which can't be had: a loopback TCP server.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrino.message.io.Fragment;
import com.zalrino.message.io.net.Channel;
import com.zalrino.message.io.net.MessageClient;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageSession;
import com.zalrino.messageplatform.data.MessageSessionExt;
import com.zalrino.messageplatform.io.Command;
import com.zalrino.messageplatform.io.Endpoint;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.zalrino.messageplatform.io.codec.IOFormatException;
import com.zalrino.messageplatform.util.ByteStrings;
import com.zalrino.messageplatform.util.Json;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the message platform's socket server (chat and live quotes), which can't be had:
 * a loopback TCP server that speaks the platform's fragment encoding through the app's own codec
 * (Channel, MessageClient.toFragment/toCommand, CommandEncoder/CommandDecoder). It answers
 * Connect, the session list and its exts (each talk's other-user read time), keeps in memory the
 * messages sent to a talk so that getMessages reads them back, keeps receipts per talk and each
 * user's read mark per talk (the session list counts as unread a talk's messages from others after
 * the user's mark), answers the user menu
 * (seed.json's user_menus by user, else a plain text-input menu;
 * an unknown user is refused) and clicks on its items (another item id is refused), and
 * answers quote subscriptions with one push per symbol made from seed.json's stocks and pankou
 * subscriptions with the symbol's book from seed.json's pankou (none where it holds none). From a
 * connection's first subscription on it sends a QUOTE_PING every ping_interval, which the app's
 * heartbeat answers with a QUOTE_PONG. It hands each message sent as a Deliver to the open
 * connections of those it is for, and each read mark as it came to the reader's open connections
 * and, in a one-to-one talk, the other user's. Commands it does not know are skipped.
 */
public class MessageStandInServer {
  private static final int PING_INTERVAL = 5000;

  private final ServerSocket serverSocket;
  private final JsonObject db;
  private final Map<String, List<Message>> talks = new HashMap<>();
  /** The ids of the messages that each user has sent a receipt for, by talk and user ("talk/user"). */
  private final Map<String, Set<Long>> receipts = new HashMap<>();
  /** How many of a talk's messages a user has read, by talk and user ("talk/user"). */
  private final Map<String, Integer> readMarks = new HashMap<>();
  private final List<Channel> channels = new ArrayList<>();
  /** The user of each open connection, which its Connect sets. */
  private final Map<Channel, long[]> users = new ConcurrentHashMap<>();
  private final AtomicLong nextId = new AtomicLong(800000);
  private final AtomicLong sequence = new AtomicLong();
  private final Set<Channel> pinged = ConcurrentHashMap.newKeySet();
  private final ScheduledExecutorService pinger = Executors.newSingleThreadScheduledExecutor(r -> {
    Thread t = new Thread(r, "message-stand-in-ping");
    t.setDaemon(true);
    return t;
  });

  private MessageStandInServer(int port) throws IOException {
    try (InputStream in = MessageStandInServer.class.getResourceAsStream("/seed.json")) {
      db = new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
    }
    serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
  }

  public static MessageStandInServer start(int port) throws IOException {
    MessageStandInServer ret = new MessageStandInServer(port);
    Thread accept = new Thread(ret::acceptLoop, "message-stand-in");
    accept.setDaemon(true);
    accept.start();
    return ret;
  }

  public int port() {
    return serverSocket.getLocalPort();
  }

  public void stop() {
    try {
      serverSocket.close();
    } catch (IOException e) {
      // already closed
    }
    synchronized (channels) {
      for (Channel c : channels) {
        c.close();
      }
    }
    pinger.shutdownNow();
  }

  private void acceptLoop() {
    while (!serverSocket.isClosed()) {
      try {
        Channel channel = new Channel(serverSocket.accept());
        synchronized (channels) {
          channels.add(channel);
        }
        Thread t = new Thread(() -> serve(channel), "message-stand-in-conn");
        t.setDaemon(true);
        t.start();
      } catch (IOException e) {
        return;
      }
    }
  }

  private void serve(Channel channel) {
    long[] user = {db.get("me").getAsLong()};
    users.put(channel, user);
    try {
      Fragment fragment;
      while ((fragment = channel.read()) != null) {
        Command command;
        try {
          command = MessageClient.toCommand(fragment);
        } catch (IOFormatException e) {
          continue; // a command this stand-in does not read, such as QUOTE_PONG
        }
        handle(channel, user, command);
      }
    } catch (IOException e) {
      // connection gone
    } finally {
      channel.close();
      users.remove(channel);
      synchronized (channels) {
        channels.remove(channel);
      }
    }
  }

  private void handle(Channel channel, long[] user, Command command) throws IOException {
    if (command instanceof Command.Connect) {
      Command.Connect connect = (Command.Connect) command;
      if (connect.getUserId() != null && connect.getUserId() > 0) {
        user[0] = connect.getUserId();
      }
      Command.ConnectResponse reply = new Command.ConnectResponse();
      reply.setId(command.getId());
      reply.setUserId(user[0]);
      reply.setConnected(true);
      write(channel, reply);
    } else if (command instanceof Command.GetMessageSessions) {
      Command.GetMessageSessionsResponse reply = new Command.GetMessageSessionsResponse();
      reply.setId(command.getId());
      reply.setMessageSessions(sessions(user[0]));
      write(channel, reply);
    } else if (command instanceof Command.GetMessageSessionExts) {
      Command.GetMessageSessionExtsResponse reply = new Command.GetMessageSessionExtsResponse();
      reply.setId(command.getId());
      List<MessageSessionExt> exts = new ArrayList<>();
      for (MessageSession s : sessions(((Command.GetMessageSessionExts) command).getOwnerId())) {
        MessageSessionExt ext = new MessageSessionExt();
        ext.setOwnerId(s.getOwnerId());
        ext.setTargetId(s.getTargetId());
        ext.setTargetGroup(s.getTargetGroup());
        ext.setTargetLastReadTimestamp(s.getTargetLastReadTimestamp());
        exts.add(ext);
      }
      reply.setMessageSessionExts(exts);
      write(channel, reply);
    } else if (command instanceof Command.Read) {
      // the talk's messages up to now are read by this user; a read mark has no answer, it is handed
      // on as it came to the reader's open connections and, in a one-to-one talk, the other user's
      Command.Read read = (Command.Read) command;
      boolean group = Boolean.TRUE.equals(read.getToGroup());
      synchronized (talks) {
        String key = talkKey(user[0], read.getToId(), group);
        readMarks.put(key + "/" + user[0], talks.getOrDefault(key, new ArrayList<>()).size());
      }
      Set<Long> to = new HashSet<>(List.of(user[0]));
      if (!group) {
        to.add(read.getToId());
      }
      writeTo(to, read);
    } else if (command instanceof Command.Disconnect) {
      channel.close();
    } else if (command instanceof Request) {
      write(channel, answer(channel, user[0], (Request) command));
    }
  }

  private Response answer(Channel channel, long me, Request request) throws IOException {
    JsonObject body = new JsonObject();
    String text = ByteStrings.asString(request.getBody());
    JsonElement parsed = text == null || text.isEmpty() ? body : new JsonParser().parse(text);
    if (parsed.isJsonObject()) {
      body = parsed.getAsJsonObject();
    }
    switch (Endpoint.valueOf(request.getEndpoint())) {
      case SEND_MESSAGES: {
        JsonArray sent = new JsonArray();
        for (Message m : Json.toMessageList(parsed)) {
          m.setMessageId(nextId.incrementAndGet());
          if (m.getTimestamp() == null) {
            m.setTimestamp(System.currentTimeMillis());
          }
          synchronized (talks) {
            talks.computeIfAbsent(talkKey(m.getFromId(), m.getToId(), Boolean.TRUE.equals(m.getToGroup())),
                k -> new ArrayList<>()).add(m);
          }
          JsonObject item = new JsonObject();
          item.add("message", new JsonParser().parse(Json.toJson(m)));
          sent.add(item);
          push(m);
        }
        return ok(request, sent.toString());
      }
      case GET_MESSAGES: {
        long target = body.get("targetId").getAsLong();
        boolean group = body.has("targetGroup") && body.get("targetGroup").getAsBoolean();
        long since = body.has("since") ? body.get("since").getAsLong() : Long.MIN_VALUE;
        long until = body.has("until") ? body.get("until").getAsLong() : Long.MAX_VALUE;
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 50;
        List<Message> found = new ArrayList<>();
        synchronized (talks) {
          List<Message> talk = talks.getOrDefault(talkKey(me, target, group), new ArrayList<>());
          // newest first, within [since, until)
          for (int i = talk.size() - 1; i >= 0 && found.size() < limit; i--) {
            long t = talk.get(i).getTimestamp();
            if (t >= since && t < until) {
              found.add(talk.get(i));
            }
          }
        }
        return ok(request, Json.toJson(found));
      }
      case GET_USER_MENU: {
        // the user's menu from seed.json's user_menus; a user without one chats by text alone
        String userId = body.get("userId").getAsString();
        JsonObject menu = item("user_menus", "userId", userId);
        if (menu == null && item("users", "id", userId) == null) {
          return Response.error(request, "no such user: " + userId);
        }
        return ok(request, menu != null ? menu.toString() : "{\"userId\":" + userId + ",\"type\":\"TEXT_INPUT\",\"menuItems\":[]}");
      }
      case SEND_RECEIPTS: {
        // kept per talk and user: which of a talk's messages reached the user
        synchronized (talks) {
          for (JsonElement id : body.getAsJsonArray("messageIds")) {
            String key = talkOf(id.getAsLong());
            if (key == null) {
              return Response.error(request, "no such message: " + id);
            }
            receipts.computeIfAbsent(key + "/" + me, k -> new HashSet<>()).add(id.getAsLong());
          }
        }
        return ok(request, "{}");
      }
      case CLICK_MENU: {
        // only an item (or sub-item) of the user's menu
        JsonObject menu = item("user_menus", "userId", body.get("userId").getAsString());
        String clicked = body.get("menuItemId").getAsString();
        for (JsonElement e : menu != null ? menu.getAsJsonArray("menuItems") : new JsonArray()) {
          JsonArray items = new JsonArray();
          items.add(e);
          if (e.getAsJsonObject().has("subItems")) {
            items.addAll(e.getAsJsonObject().getAsJsonArray("subItems"));
          }
          for (JsonElement i : items) {
            if (clicked.equals(i.getAsJsonObject().get("id").getAsString())) {
              return ok(request, "{}");
            }
          }
        }
        return Response.error(request, "no such menu item: " + clicked);
      }
      case QUOTE_CANCEL:
      case PANKOU_CANCEL:
        return ok(request, "{}");
      case QUOTE_SUB:
      case PANKOU_SUB: {
        boolean pankou = Endpoint.PANKOU_SUB.name().equals(request.getEndpoint());
        for (String symbol : body.get("symbols").getAsString().split(",")) {
          JsonObject stock = item(pankou ? "pankou" : "stocks", "symbol", symbol.trim());
          if (stock != null) {
            Response push = new Response();
            push.setId(0);
            push.setEndpoint(pankou ? Endpoint.PANKOU.name() : Endpoint.QUOTE.name());
            push.setStatus(200);
            JsonObject data = new JsonObject();
            data.addProperty("data", pankou ? pankou(stock) : quote(stock));
            push.setBody(ByteStrings.asBytes(data.toString()));
            write(channel, push);
          }
        }
        if (pinged.add(channel)) {
          pinger.scheduleAtFixedRate(() -> ping(channel), PING_INTERVAL, PING_INTERVAL, TimeUnit.MILLISECONDS);
        }
        return ok(request, "{\"ping_interval\":" + PING_INTERVAL + "}");
      }
      default:
        return Response.error(request, "not served by the stand-in: " + request.getEndpoint());
    }
  }

  /**
   * Hands a stored message as a Deliver to the open connections of the user it is sent to (of a
   * group's members as seed.json's chat_group_members lists them), not to the sender's.
   */
  private void push(Message message) {
    Set<Long> to = new HashSet<>();
    if (Boolean.TRUE.equals(message.getToGroup())) {
      for (JsonElement e : db.getAsJsonArray("chat_group_members")) {
        if (e.getAsJsonObject().get("group_id").getAsLong() == message.getToId()) {
          to.add(e.getAsJsonObject().get("user_id").getAsLong());
        }
      }
    } else {
      to.add(message.getToId());
    }
    to.remove(message.getFromId());
    Command.Deliver deliver = new Command.Deliver();
    deliver.setMessages(List.of(message));
    deliver.setPrimary(true);
    writeTo(to, deliver);
  }

  /** Writes the command to the open connections of the users. */
  private void writeTo(Set<Long> to, Command command) {
    for (Map.Entry<Channel, long[]> open : users.entrySet()) {
      if (to.contains(open.getValue()[0])) {
        try {
          write(open.getKey(), command);
        } catch (IOException e) {
          // that connection is gone: its own thread ends it
        }
      }
    }
  }

  /** A QUOTE_PING with the time; an exception ends the pings of a closed connection. */
  private void ping(Channel channel) {
    try {
      Command.QuotePing ping = new Command.QuotePing();
      ping.setTimestamp(System.currentTimeMillis());
      write(channel, ping);
    } catch (IOException e) {
      pinged.remove(channel);
      throw new IllegalStateException(e);
    }
  }

  private static Response ok(Request request, String json) {
    return Response.ok(request, ByteStrings.asBytes(json));
  }

  private void write(Channel channel, Command command) throws IOException {
    channel.write(MessageClient.toFragment(command, sequence.incrementAndGet()));
  }

  private static String talkKey(long a, long b, boolean group) {
    return group ? "g" + b : Math.min(a, b) + "-" + Math.max(a, b);
  }

  private List<MessageSession> sessions(long me) {
    List<MessageSession> list = new ArrayList<>();
    synchronized (talks) {
      for (List<Message> talk : talks.values()) {
        Message last = talk.get(talk.size() - 1);
        boolean group = Boolean.TRUE.equals(last.getToGroup());
        long target = group ? last.getToId() : (last.getFromId() == me ? last.getToId() : last.getFromId());
        if (!group && last.getFromId() != me && last.getToId() != me) {
          continue;
        }
        MessageSession s = new MessageSession();
        s.setOwnerId(me);
        s.setTargetId(target);
        s.setTargetGroup(group);
        s.setActiveFlag(true);
        // a read time is that of the last message a user's mark covers, none without a mark; a group has no one target
        String key = talkKey(me, target, group) + "/";
        int myMark = readMarks.getOrDefault(key + me, 0);
        int targetMark = group ? 0 : readMarks.getOrDefault(key + target, 0);
        int unread = 0;
        for (Message m : talk.subList(myMark, talk.size())) {
          if (m.getFromId() != me) {
            unread++;
          }
        }
        s.setUnreadCount(unread);
        s.setLastReadTimestamp(myMark == 0 ? null : talk.get(myMark - 1).getTimestamp());
        s.setTargetLastReadTimestamp(targetMark == 0 ? null : talk.get(targetMark - 1).getTimestamp());
        s.setLastTimestamp(last.getTimestamp());
        list.add(s);
      }
    }
    return list;
  }

  /** The key of the talk that holds the message, null when none does. */
  private String talkOf(long messageId) {
    for (Map.Entry<String, List<Message>> talk : talks.entrySet()) {
      for (Message m : talk.getValue()) {
        if (m.getMessageId() == messageId) {
          return talk.getKey();
        }
      }
    }
    return null;
  }

  private JsonObject item(String collection, String field, String value) {
    for (JsonElement e : db.getAsJsonArray(collection)) {
      if (value.equals(e.getAsJsonObject().get(field).getAsString())) {
        return e.getAsJsonObject();
      }
    }
    return null;
  }

  private static String num(JsonObject stock, String field) {
    return stock.has(field) && !stock.get(field).isJsonNull() ? stock.get(field).getAsString() : "";
  }

  /**
   * The QUOTE push: symbol, time, current, percent, chg, high, low, volume, amount, market
   * capital, float market capital, turnover rate, average price, then trade volume, side, is
   * trade, level, amplitude, trade session, open, last close, (unused) and year percent.
   */
  private static String quote(JsonObject s) {
    return String.join("|", num(s, "symbol"), num(s, "time"), num(s, "current"), num(s, "percent"), num(s, "chg"),
        num(s, "high"), num(s, "low"), num(s, "volume"), num(s, "amount"), num(s, "market_capital"),
        num(s, "float_market_capital"), num(s, "turnover_rate"), num(s, "avg_price"), "0", "0", "false", "1",
        num(s, "amplitude"), "0", num(s, "open"), num(s, "last_close"), "", "");
  }

  /**
   * The PANKOU push: symbol, time, price, buy and sell percent, diff, ratio, level, then ten
   * levels of buy price, volume, orders and sell price, volume, orders, from the symbol's book in
   * seed.json's pankou (so the push and /quote/pankou show the same book).
   */
  private static String pankou(JsonObject book) {
    StringBuilder b = new StringBuilder(String.join("|", num(book, "symbol"), num(book, "timestamp"), num(book, "current"),
        num(book, "buypct"), num(book, "sellpct"), num(book, "diff"), num(book, "ratio"), num(book, "level")));
    for (int i = 1; i <= 10; i++) {
      b.append("|" + String.join("|", num(book, "bp" + i), num(book, "bc" + i), num(book, "bn" + i), num(book, "sp" + i), num(book, "sc" + i), num(book, "sn" + i)));
    }
    return b.toString();
  }
}
