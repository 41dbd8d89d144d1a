// Stand-in for the video SDK's servers (signalling websocket and HTTP gateway), which can't be had, on loopback.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingan.pavideo.main.im.entity.PaPhoneMsgEntity.Msg;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Stands in for the video SDK's servers, which can't be had, on loopback: the signalling
 * websocket (protobuf Msg frames, the SDK's own PaPhoneMsgEntity) and the HTTP gateway (native
 * app config, signed channel check, hang-up record, the MCP's call.do, queue info and uploads,
 * and, over HTTPS with a self-signed certificate, the log report). Point the SDK at it with the system properties pakh.video.server =
 * httpBase() and pakh.video.ws = wsUrl().
 *
 * Signalling: every frame but a receipt or heartbeat gets a receipt (type 200) back; a heartbeat
 * gets a heartbeat. A frame for a connected user (by appId and userId) is passed on; the callee
 * of the config, AGENT, is played by the stand-in: it answers a call (type 2) with "1" (type 3)
 * and echoes a common message (type 1). A frame for anyone else gets an error (type 6). Uploads
 * and log reports are kept in memory to be read back.
 *
 * Gateway: call.do (from, appId, callTo) holds the call and answers its place in the callee's
 * queue, which queryQueueInfo.do answers again for the caller (by from or user_id) while it is
 * held; saveHangup ends the caller's held call; connectedVideoFlag answers whether the user has
 * one; the service's funcNo 700010 takes a call serial number (flow_sn), which nothing reads back. A
 * request without what its rule reads, or for an unknown path, is refused with an HTTP error.
 */
public class VideoSdkStandInServer {
  public static final String AGENT = "agent001";
  private static final String SECRET = "";

  private final HttpServer http;
  /** The same gateway over HTTPS, where the SDK sends its log report. */
  private final HttpsServer https;
  /** The HTTPS side's self-signed certificate (PKCS12, password "standin"), for a client to trust. */
  public final File keyStore;
  private final Signalling signalling;
  private final Map<String, WebSocket> users = new ConcurrentHashMap<>();
  /** Uploaded files by key, and the log reports, as received. */
  public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
  public final List<String> reports = new CopyOnWriteArrayList<>();
  /** The channels the service holds; a channel check passes these and refuses the rest. */
  public final Set<String> channels = ConcurrentHashMap.newKeySet();
  /** The calls placed through call.do (their params) until hung up. */
  public final List<Map<String, String>> calls = new CopyOnWriteArrayList<>();
  /** Every signalling frame received, in order. */
  public final List<Msg> received = new CopyOnWriteArrayList<>();

  private VideoSdkStandInServer(int httpPort, int wsPort) throws IOException {
    http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), httpPort), 0);
    http.createContext("/", this::handle);
    http.setExecutor(Executors.newCachedThreadPool());
    keyStore = File.createTempFile("video-standin", ".p12");
    keyStore.delete();
    try {
      new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "standin",
          "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2",
          "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", "standin").start().waitFor();
      KeyStore store = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(keyStore)) {
        store.load(in, "standin".toCharArray());
      }
      KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keys.init(store, "standin".toCharArray());
      SSLContext ssl = SSLContext.getInstance("TLS");
      ssl.init(keys.getKeyManagers(), null, null);
      https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
      https.setHttpsConfigurator(new HttpsConfigurator(ssl));
    } catch (InterruptedException | java.security.GeneralSecurityException e) {
      throw new IOException(e);
    }
    https.createContext("/", this::handle);
    https.setExecutor(Executors.newCachedThreadPool());
    signalling = new Signalling(new InetSocketAddress(InetAddress.getLoopbackAddress(), wsPort));
  }

  public static VideoSdkStandInServer start(int httpPort, int wsPort) throws Exception {
    VideoSdkStandInServer ret = new VideoSdkStandInServer(httpPort, wsPort);
    ret.http.start();
    ret.https.start();
    ret.signalling.start();
    synchronized (ret.signalling) {
      while (ret.signalling.port == 0) {
        ret.signalling.wait(5000);
      }
    }
    return ret;
  }

  public String httpBase() {
    return "http://127.0.0.1:" + http.getAddress().getPort();
  }

  public String wsUrl() {
    return "ws://127.0.0.1:" + signalling.port + "/ws";
  }

  public void stop() throws Exception {
    http.stop(0);
    https.stop(0);
    signalling.stop(1000);
  }

  private void handle(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
    byte[] body = readAll(ex.getRequestBody());
    JsonObject answer = new JsonObject();
    int status = 200;
    Map<String, String> form = new ConcurrentHashMap<>();
    String type = ex.getRequestHeaders().getFirst("Content-Type");
    for (String pair : (query + "&" + (type != null && type.startsWith("application/x-www-form-urlencoded")
        ? new String(body, StandardCharsets.UTF_8) : "")).split("&")) {
      String[] kv = pair.split("=", 2);
      if (kv.length == 2) {
        form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
      }
    }
    if (path.endsWith("/service") && query.contains("serviceKey=getNativeAppConfig")) {
      answer.addProperty("responseCode", "0");
      answer.addProperty("videoCalled", AGENT);
      answer.addProperty("reportLogUrl", "https://127.0.0.1:" + https.getAddress().getPort() + "/report/log");
      answer.addProperty("mcpCallDoUrl", httpBase() + "/eim-mcp-portal/common/call.do");
      answer.addProperty("mcpQueueInfoUrl", httpBase() + "/eim-mcp-portal/common/queryQueueInfo.do");
    } else if (path.endsWith("/checkChannel")) {
      // a signed request: {"head": {..., "sign": sha1(secret + body)}, "body": {...}}; the body
      // is checked as sent, so the sign is taken over its text between "body": and the last }
      String text = new String(body, StandardCharsets.UTF_8);
      String requestBody = text.substring(text.indexOf("\"body\":") + 7, text.lastIndexOf('}'));
      JsonObject request = new JsonParser().parse(text).getAsJsonObject();
      if (!sha1(SECRET + requestBody).equals(request.getAsJsonObject("head").get("sign").getAsString())) {
        answer.addProperty("resCode", "1");
        answer.addProperty("resMsg", "bad sign");
      } else {
        JsonArray results = new JsonArray();
        for (String channel : request.getAsJsonObject("body").get("channel_ids").getAsString().split("-")) {
          JsonObject result = new JsonObject();
          result.addProperty("results", channel);
          result.addProperty("pass", channels.contains(channel) ? "1" : "0");
          results.add(result);
        }
        answer.addProperty("resCode", "0");
        answer.add("resBody", results);
      }
    } else if (path.endsWith("/upload.do")) {
      String key = URLDecoder.decode(query.replaceFirst(".*key=", "").replaceFirst("&.*", ""), "UTF-8");
      uploads.put(key, body);
      answer.addProperty("key", key);
    } else if (path.startsWith("/report/")) {
      reports.add(new String(body, StandardCharsets.UTF_8));
      answer.addProperty("responseCode", "0");
    } else if (path.endsWith("/call.do") && form.containsKey("from") && form.containsKey("callTo")) {
      // queued behind the calls to the same callee that are not hung up
      calls.add(form);
      answer.addProperty("code", "0");
      answer.addProperty("queueNum", queued(form).size() - 1);
    } else if (path.endsWith("/queryQueueInfo.do") && queued(form).contains(callOf(form))) {
      answer.addProperty("code", "0");
      answer.addProperty("queueNum", queued(form).indexOf(callOf(form)));
    } else if (path.endsWith("/service") && "700010".equals(form.get("funcNo")) && form.containsKey("flow_sn")) {
      answer.addProperty("responseCode", "0");
    } else if (path.endsWith("/saveHangup") && calls.remove(callOf(form))) {
      answer.addProperty("resCode", "0");
    } else if (query.contains("serviceKey=connectedVideoFlag")) {
      answer.addProperty("responseCode", "0");
      answer.addProperty("connectedVideoFlag", callOf(form) != null ? "1" : "0");
    } else {
      // an unknown path, or a request without what it needs: refused as the real gateway does
      status = path.endsWith(".do") || path.endsWith("/saveHangup") || path.endsWith("/service") ? 400 : 404;
      answer.addProperty("code", String.valueOf(status));
      answer.addProperty("resCode", String.valueOf(status));
      answer.addProperty("responseCode", String.valueOf(status));
      answer.addProperty("msg", "refused: " + path);
    }
    byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
    ex.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
    ex.sendResponseHeaders(status, out.length);
    try (OutputStream os = ex.getResponseBody()) {
      os.write(out);
    }
  }

  /** The held call of the caller (appId and from, or user_id) that a request names, or null. */
  private Map<String, String> callOf(Map<String, String> request) {
    for (Map<String, String> call : calls) {
      if (call.get("from").equals(request.getOrDefault("from", request.get("user_id")))
          && (!request.containsKey("appId") || request.get("appId").equals(call.get("appId")))) {
        return call;
      }
    }
    return null;
  }

  /** The held calls to the callee that a request names (or that its caller's call names), in order. */
  private List<Map<String, String>> queued(Map<String, String> request) {
    Map<String, String> own = callOf(request);
    String callee = request.getOrDefault("callTo", own == null ? "" : own.get("callTo"));
    List<Map<String, String>> ret = new java.util.ArrayList<>();
    for (Map<String, String> call : calls) {
      if (call.get("callTo").equals(callee)) {
        ret.add(call);
      }
    }
    return ret;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[8192];
    int n;
    while ((n = in.read(buf)) > 0) {
      out.write(buf, 0, n);
    }
    return out.toByteArray();
  }

  private static String sha1(String s) {
    StringBuilder hex = new StringBuilder();
    try {
      for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes())) {
        hex.append(String.format("%02x", b));
      }
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
    return hex.toString();
  }

  private static Msg.Builder reply(Msg to, int type) {
    return Msg.newBuilder().setType(type).setSeq(to.getSeq()).setTime(to.getTime()).setVer(2)
        .setAppIdFrom(to.getAppIdTo()).setFrom(to.getTo()).setAppIdTo(to.getAppIdFrom()).setTo(to.getFrom());
  }

  private static void send(WebSocket ws, Msg msg) {
    if (ws != null && ws.isOpen()) {
      ws.send(msg.toByteArray());
    }
  }

  private class Signalling extends WebSocketServer {
    volatile int port;

    Signalling(InetSocketAddress address) {
      super(address);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
      String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
      String appId = "";
      String userId = "";
      for (String pair : query == null ? new String[0] : query.split("&")) {
        String[] kv = pair.split("=", 2);
        String value = kv.length > 1 ? URLDecoder.decode(kv[1]) : "";
        if ("appId".equals(kv[0])) appId = value;
        if ("userId".equals(kv[0])) userId = value;
      }
      conn.setAttachment(appId + "/" + userId);
      users.put(appId + "/" + userId, conn);
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer bytes) {
      Msg msg;
      try {
        msg = Msg.parseFrom(bytes);
      } catch (IOException e) {
        return;
      }
      received.add(msg);
      int type = msg.getType();
      if (type == 0) {
        send(conn, reply(msg, 0).build());
        return;
      }
      if (type == 200) {
        return;
      }
      send(conn, reply(msg, 200).build());
      WebSocket target = users.get(msg.getAppIdTo() + "/" + msg.getTo());
      if (target != null) {
        send(target, msg);
      } else if (AGENT.equals(msg.getTo())) {
        long now = System.currentTimeMillis();
        if (type == 2) {
          send(conn, reply(msg, 3).setTime(now).setData("1").build());
        } else if (type == 1) {
          send(conn, reply(msg, 1).setTime(now).setData(msg.getData()).build());
        }
      } else if (type != 201 && type != 202) {
        send(conn, reply(msg, 6).setTime(System.currentTimeMillis()).setData("对方不在线").build());
      }
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
      if (conn.getAttachment() != null) {
        users.remove(conn.<String>getAttachment(), conn);
      }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    @Override
    public void onStart() {
      synchronized (this) {
        port = getPort();
        notifyAll();
      }
    }
  }
}
