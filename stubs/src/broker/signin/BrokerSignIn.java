// Stands in for the brokers' sign-in service (trade password in, the account's read and write tokens out), which can't be had here.
package broker.signin;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Asks the host it is given (the API stand-in, which holds the accounts' trade passwords) at
 * /broker/sign_in. A right password answers the account's token as JSON (tid, aid, writeToken,
 * readToken, createTime); a wrong one is refused with the host's message.
 */
public class BrokerSignIn {

    public interface Callback {
        void onSignedIn(String tokenJson);

        void onRefused(String message);
    }

    public static void signIn(final String host, final String tid, final String aid, final String password,
            final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                int status = 0;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(host + "/broker/sign_in").openConnection();
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    try (OutputStream out = conn.getOutputStream()) {
                        out.write(("tid=" + enc(tid) + "&aid=" + enc(aid) + "&password=" + enc(password))
                                .getBytes(StandardCharsets.UTF_8));
                    }
                    status = conn.getResponseCode();
                    body = read(status < 400 ? conn.getInputStream() : conn.getErrorStream());
                } catch (Exception e) {
                    body = null;
                }
                final String answer = body;
                final boolean ok = status == 200 && body != null;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            callback.onSignedIn(answer);
                        } else {
                            callback.onRefused(answer == null ? null
                                    : new com.google.gson.JsonParser().parse(answer).getAsJsonObject()
                                            .get("error_description").getAsString());
                        }
                    }
                });
            }
        }).start();
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while (in != null && (n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
