/*
 * Posts a JSON log report to the HTTPS address held in ReportUtil.reportLogUrl and turns the
 * outcome into an integer code. sendLogs checks the URL, opens a connection through
 * getHttpURLConnectionWithProxy, sets up TLS, timeouts and headers, and writes the body, either
 * gzipped by compress or as plain UTF-8 text. It then reads the response status. Negative codes
 * mark failures on the device before or while sending, while selected HTTP statuses are returned
 * as they are. A thread-local flag limits the gzip path's TLS-handshake retry to one nested
 * attempt per thread.
 */
package com.pingan.paphone.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.webkit.URLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONObject;

public class HttpReportHelper {
    private static final String TAG = "HttpReportHelper";

    // The WAP gateway proxy; the system property pakh.video.proxy sets another (e.g. loopback).
    private static final String HTTP_DEFUALT_PROXY = System.getProperty("pakh.video.proxy", "10.0.0.172");

    /**
     * Both timeouts are 30 000 ms. The connect timeout covers opening the socket, and the read
     * timeout covers each wait for response bytes.
     */
    private static final int DEFAULT_CONN_TIME_OUT = 30 * 1000; // 连接服务器超时，单位ms
    private static final int DEFAULT_SOCKET_TIME_OUT = 30 * 1000; // 响应数据超时，单位ms

    private static boolean isSSlDefault = false;

    private static final String cerTificate = "-----BEGIN CERTIFICATE-----\n-----END CERTIFICATE-----";

    /**
     * Parses the PEM constant into a certificate, stores it under the alias ca_root in an empty
     * in-memory key store, and takes the first X509TrustManager from a default-algorithm
     * TrustManagerFactory built from that store. Server checks and the accepted-issuer list are
     * handed to that inner manager.
     */
    private static class MyTrustManager implements X509TrustManager {
        private X509TrustManager my509TrustManager;

        MyTrustManager() {
            try {
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                InputStream stream = new ByteArrayInputStream(cerTificate.getBytes());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                stream.close();

                KeyStore.TrustedCertificateEntry entry = new KeyStore.TrustedCertificateEntry(cert);
                KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with a null stream and password creates an empty key store, which must
                // happen before setEntry can be called.
                keyStore.load(null, null);
                keyStore.setEntry("ca_root", entry, null);

                TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(keyStore);
                TrustManager[] trustManagers = tmf.getTrustManagers();
                for (int i = 0; i < trustManagers.length; i++) {
                    if (trustManagers[i] instanceof X509TrustManager) {
                        my509TrustManager = (X509TrustManager) trustManagers[i];
                        break;
                    }
                }

            } catch (Exception e) {
                PLogger.e(TAG, "unexpected for myTrustManager:" + e.getMessage());
            }
        }

        @Override
        public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {

        }

        @Override
        public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
            PLogger.d(TAG, "checkServerTrusted");
            my509TrustManager.checkServerTrusted(x509Certificates, s);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return my509TrustManager.getAcceptedIssuers();
        }
    }

    /**
     * 发送日志
     *
     * @param context     上下文
     * @param logToReport 日志对象
     * @param isGzip      是否压缩发送
     *
     * @return HTTP状态码, 失败时为负数
     */
    public static int sendLogs(Context context, JSONObject logToReport, boolean isGzip) {
        // Returns -1 for an empty or non-HTTPS address, -2 for an empty payload, -3 if headers
        // cannot be set, and -4 if writing the body fails. Statuses 200, 401, 404 and 429 are
        // returned as they are, any 5xx is returned as 500, and any other status gives -5. A
        // failure while reading the response gives -1.
        String reportUrl = ReportUtil.reportLogUrl;
        PLogger.i(TAG, "report url:" + reportUrl);
        if (!checkURLisValide(reportUrl)) {
            return -1;
        }

        HttpURLConnection httpURLConnection = getHttpURLConnectionWithProxy(context, reportUrl);
        if (httpURLConnection instanceof HttpsURLConnection) {

            isSSlDefault = true;
            if (isSSlDefault) {
                try {
                    // Passing null key and trust managers makes the TLS context use the platform's
                    // defaults, so the server chain is checked against the system trust store.
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, null, new SecureRandom());
                    SSLSocketFactory mSSLSocketFactory = sslContext.getSocketFactory();
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(mSSLSocketFactory);
                } catch (Exception e) {
                    PLogger.w(TAG, "unexpected for Exception:" + e.getMessage());
                }
            } else {
                SSLContext sc = getSSLConnection();
                if (sc != null) {
                    ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(sc.getSocketFactory());
                    ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(new HostnameVerifier() {
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    });
                }
            }

        }

        httpURLConnection.setConnectTimeout(DEFAULT_CONN_TIME_OUT);
        httpURLConnection.setReadTimeout(DEFAULT_SOCKET_TIME_OUT);
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);

        // On platform levels below 8 this turns off HTTP keep-alive for the whole process, not
        // just for this connection.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) < 8) {
            System.setProperty("http.keepAlive", "false");
        }
        try {
            // setRequestMethod must run before the output stream is opened, which happens later in
            // both body branches.
            httpURLConnection.setRequestMethod("POST"); // 设置为POST
        } catch (ProtocolException e) {
            PLogger.w(TAG, "unexpected for ProtocolException:" + e.getMessage());
        }

        // A null JSONObject and one that serialises to an empty string are treated alike. The
        // connection is dropped and -2 is returned without sending anything.
        String logString = "";
        if (logToReport != null) {
            logString = logToReport.toString();
        }
        if (TextUtils.isEmpty(logString)) {
            PLogger.d(TAG, "report content is null or empty, give up http report");
            httpURLConnection.disconnect();
            return -2;
        }
        if (!updateHeader(httpURLConnection, context, logString)) {
            PLogger.d(TAG, "updateHeader failed, give up http report");
            return -3;
        }

        if (isGzip) {
            // 数据压缩发送请求
            try {
                // The Content-Length header carries the compressed size, not the length of the
                // JSON text. For example, a 1 000-byte UTF-8 payload that gzips to 300 bytes is
                // sent with Content-Length 300 and Content-Encoding gzip.
                byte[] buf = compress(logString.getBytes("UTF-8"));
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(buf.length));
                httpURLConnection.setRequestProperty("Content-Encoding", "gzip");

                OutputStream out = httpURLConnection.getOutputStream();
                out.write(buf);
                out.flush();
                out.close();
            } catch (UnsupportedEncodingException e) {
                PLogger.e(TAG, "unexpected for UnsupportedEncodingException:" + e.getMessage());
                httpURLConnection.disconnect();

                return -4;
            } catch (IOException e) {
                PLogger.e(TAG, "unexpected for IOException:" + e.getMessage());
                httpURLConnection.disconnect();
                // The exception class is matched by the prefix of its toString text, so only a
                // handshake failure of exactly that type triggers a retry. A subclass would print
                // its own name and would not match.
                if (e.toString() != null && e.toString().startsWith("javax.net.ssl.SSLHandshakeException")
                        && !SSL_RETRYING.get()) {
                    isSSlDefault = true;
                    // A TLS handshake failure while sending gzipped data resends the whole request
                    // once on a new connection and returns that attempt's code.
                    SSL_RETRYING.set(Boolean.TRUE);
                    try {
                        return sendLogs(context, logToReport, isGzip);
                    } finally {
                        SSL_RETRYING.set(Boolean.FALSE);
                    }
                }
                return -4;
            }
        } else {
            try {
                // The plain body goes through an OutputStreamWriter, so the JSON text is encoded
                // as UTF-8 as it is written.
                httpURLConnection.setRequestProperty("Content-Length", String.valueOf(logString.getBytes().length));
                OutputStreamWriter out = new OutputStreamWriter(httpURLConnection.getOutputStream(), "UTF-8");
                out.write(logString);
                out.flush();
                out.close();
            } catch (UnsupportedEncodingException e) {
                PLogger.w(TAG, "unexpected for UnsupportedEncodingException:" + e.getMessage());
                httpURLConnection.disconnect();
                return -4;
            } catch (IOException e) {
                PLogger.w(TAG, "unexpected for IOException:" + e.getMessage());
                httpURLConnection.disconnect();
                return -4;
            }
        }
        int status = -1;
        try {
            // getResponseCode sends the request if it has not gone yet, then blocks until the
            // status line arrives or the read timeout expires.
            status = httpURLConnection.getResponseCode();
            PLogger.i(TAG, "status code:" + status);
            switch (status) {
                case HttpURLConnection.HTTP_OK:
                    return 200;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    return 404;
                case HTTP_TOO_MANY_REQUESTS:
                    return 429;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    PLogger.w(TAG, "401:authorization failed.");
                    return 401;
                default:
                    // Integer division groups statuses by their first digit. For example, 503 /
                    // 100 = 5, so 500 is returned, while 302 / 100 = 3, so the result is -5.
                    int family = status / 100;
                    if (family == 5) {
                        return 500;
                    }
                    return -5;
            }
        } catch (ProtocolException e) {
            PLogger.e(TAG, "unexpected for ProtocolException:" + e.getMessage());
        } catch (IOException e) {
            PLogger.e(TAG, "unexpected for IOException" + e.getMessage());
            status = -1;
        } catch (AssertionError e) {
            PLogger.e(TAG, "Catch AssertionError to avoid http close crash - " + e.toString());
            status = -1;
        } finally {
            // The finally block disconnects on every path out of the status read, including the
            // early returns inside the switch.
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }
        return status;
    }

    private static final int HTTP_TOO_MANY_REQUESTS = 429;

    /**
     * Being thread-local, concurrent callers on different threads each keep their own retry flag.
     * It starts as FALSE, so each thread's first handshake failure is allowed one resend.
     */
    private static final ThreadLocal<Boolean> SSL_RETRYING = new ThreadLocal<Boolean>() {
        @Override
        protected Boolean initialValue() {
            return Boolean.FALSE;
        }
    };

    private static boolean checkURLisValide(String url) {
        PLogger.i(TAG, "Action - checkURLisValide");
        boolean isReqVaild = true;
        if (TextUtils.isEmpty(url)) {
            isReqVaild = false;
        } else if (!URLUtil.isHttpsUrl(url)) {
            PLogger.e(TAG, "The report Url is invalid, give up this https report");
            isReqVaild = false;
        }

        return isReqVaild;
    }

    /**
     * Sets Accept, Accept-Encoding and Charset headers. It returns false only when it is given a
     * null connection.
     */
    private static boolean updateHeader(HttpURLConnection httpURLConnection, Context context, String logString) {
        if (null == httpURLConnection) {
            PLogger.e(TAG, "updateHeader httpURLConnection is null");
            return false;
        }
        httpURLConnection.setRequestProperty("Accept", "application/json");
        httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");

        httpURLConnection.setRequestProperty("Charset", "UTF-8");

        return true;
    }

    /**
     * Returns null if the URL cannot be parsed or the connection cannot be opened. If the app
     * holds ACCESS_NETWORK_STATE and the active network is not Wi-Fi, the network's extra info is
     * checked against three APN names. On a match the connection goes through an HTTP proxy at
     * HTTP_DEFUALT_PROXY on port 80. In every other case, including when the permission is
     * missing, it connects directly.
     */
    public static HttpURLConnection getHttpURLConnectionWithProxy(Context aContext, String url) {

        HttpURLConnection conn = null;
        try {
            URL aUrl = new URL(url);
            if (aContext.getPackageManager().checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, aContext.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                ConnectivityManager mConnectivityManager = (ConnectivityManager) aContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                if (mNetworkInfo != null && mNetworkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                    String extraInfo = mNetworkInfo.getExtraInfo();
                    if (extraInfo != null && (extraInfo.equals("cmwap") || extraInfo.equals("3gwap") || extraInfo.equals("uniwap"))) {
                        SocketAddress aSocketAddress = new InetSocketAddress(HTTP_DEFUALT_PROXY, 80);
                        Proxy aProxy = new Proxy(Proxy.Type.HTTP, aSocketAddress);
                        conn = (HttpURLConnection) aUrl.openConnection(aProxy);
                    } else {
                        conn = (HttpURLConnection) aUrl.openConnection();
                    }
                } else {
                    conn = (HttpURLConnection) aUrl.openConnection();
                }
            } else {
                conn = (HttpURLConnection) aUrl.openConnection();
            }
        } catch (MalformedURLException e) {
            PLogger.w(TAG, "unexpected for MalformedURLException:" + e.getMessage());
        } catch (IOException e) {
            PLogger.w(TAG, "unexpected for IOException:" + e.getMessage());
        }
        return conn;
    }

    /**
     * The GZIP stream must be closed before toByteArray, because closing writes the gzip trailer.
     * Reading the buffer earlier would give a truncated stream.
     */
    public static byte[] compress(byte[] data) throws IOException {
        ByteArrayOutputStream arr = new ByteArrayOutputStream();
        OutputStream zipper = new GZIPOutputStream(arr);
        zipper.write(data);
        zipper.close();
        byte[] result = arr.toByteArray();
        arr.close();
        return result;
    }

    /**
     * Each byte is masked with 0xFF so negative bytes become 0–255, then written as two uppercase
     * hex digits, padded with a leading zero. For example, bytes {0x0A, (byte) 0xFF} become
     * "0AFF". An empty array gives an empty string.
     */
    public static String bytesToHexString(byte[] bar) {
        int len = bar.length;
        StringBuffer sb = new StringBuffer(len);
        int i;
        for (i = 0; i < len; i++) {
            String hexStr = Integer.toHexString(0xFF & bar[i]);
            if (hexStr.length() < 2) {
                sb.append(0);
            }
            sb.append(hexStr.toUpperCase());
        }
        return sb.toString();
    }

    /**
     * 证书配置
     */
    private static SSLContext getSSLConnection() {
        // Builds a TLS context whose only trust manager is a MyTrustManager. It returns null if
        // creating or initialising the context throws.
        SSLContext sslContext = null;
        try {
            sslContext = SSLContext.getInstance("TLS");
            PLogger.d(TAG, "ssl check init");
            sslContext.init(null, new TrustManager[] { new MyTrustManager() }, new SecureRandom());
        } catch (Exception e) {
            PLogger.w(TAG, "unexpected for getSSLConnection:" + e.getMessage());
            sslContext = null;
        }
        return sslContext;
    }
}
