/*
 * Tests SNBFClientImpl end to end against a fresh local server for each test: setUp starts it,
 * points DnsManager's API base at its port and builds a client with an empty error handler, and
 * tearDown stops it. showUser is the shared path, issuing user/show for user 1001, waiting until
 * either callback stores a result, and checking that the callback ran on the main looper. Each
 * test alters or stops the server first and then checks which result arrives: a parsed User, an
 * SNBFApiError with the body's code, an SNBFNetworkException or an SNBFTimeoutException.
 */
package com.sollenex.android.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;

import com.sollenex.android.ProgramHost;
import com.sollenex.android.client.parser.GsonParser;
import com.sollenex.android.community.model.User;
import com.sollenex.android.dns.DnsManager;
import com.sollenex.android.foundation.error.SNBFApiError;
import com.sollenex.android.foundation.http.HttpCallback;
import com.sollenex.android.foundation.http.SNBFClientException;
import com.sollenex.android.foundation.http.SNBFNetworkException;
import com.sollenex.android.foundation.http.SNBFTimeoutException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Collections;

import stubs.server.ApiStandInServer;

/**
 * A request through SNBFClientImpl to the stand-in server, and its failures, each reaching the
 * caller's callback on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SNBFClientImplTest {

    /**
     * Started anew in each setUp, so a route set by one test does not carry into the next.
     */
    private ApiStandInServer server;
    private SNBFClientImpl client;
    /**
     * Set by whichever callback runs; it stays null until one has run, which the wait in showUser
     * polls on.
     */
    private Object result;
    /**
     * Looper of the thread the callback ran on, compared with the main looper in showUser.
     */
    private Looper calledOn;

    @Before
    public void setUp() throws Exception {
        // 0 is passed as the port, and the port actually taken is read back through port() for the
        // API base.
        server = ApiStandInServer.start(0);
        // Set before any request, so user/show goes to this test's server.
        DnsManager.getInstance().setApiBase("http://127.0.0.1:" + server.port());
        client = new SNBFClientImpl.Builder(RuntimeEnvironment.getApplication()).setUserAgent("test")
                .setErrorHandler(new ApiCallback() {
                    @Override
                    public void onError(Exception e) {
                    }

                    @Override
                    public void onFinish() {
                    }
                }).build();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object showUser() throws Exception {
        client.get("user/show", Collections.singletonMap("user_id", "1001"), new HttpCallback<User>() {
            @Override
            public void onSuccess(User user) {
                calledOn = Looper.myLooper();
                result = user;
            }

            @Override
            public void onFailure(SNBFClientException error) {
                calledOn = Looper.myLooper();
                result = error;
            }
        }, new GsonParser<User>(User.class));
        ProgramHost.waitUntil(() -> result != null);
        // Fails with "no callback" if the wait ended with result still null.
        assertNotNull("no callback", result);
        assertSame(Looper.getMainLooper(), calledOn);
        // Returned as Object because it holds either a User or an SNBFClientException; each test
        // casts or checks its type.
        return result;
    }

    @Test
    public void answerIsParsed() throws Exception {
        User user = (User) showUser();
        assertEquals(1001, user.getUserId());
        assertEquals("stand_in_user", user.getScreenName());
        assertEquals(5, user.getFollowersCount());
    }

    @Test
    public void apiErrorCarriesItsCode() throws Exception {
        // The answer's body holds an error object; its numeric code 20237 is read back as the
        // string "20237".
        server.setRoute("/user/show", "{\"error\": {\"code\": 20237, \"description\": \"captcha\"}}");
        Object error = showUser();
        assertTrue(String.valueOf(error), error instanceof SNBFApiError);
        assertEquals("20237", ((SNBFApiError) error).getErrorCode());
    }

    @Test
    public void stoppedServerIsANetworkFailure() throws Exception {
        // Stopping before the request leaves nothing listening on the port the client was pointed
        // at.
        server.stop();
        Object error = showUser();
        assertTrue(String.valueOf(error), error instanceof SNBFNetworkException);
    }

    @Test
    public void lateAnswerIsATimeout() throws Exception {
        // The server holds its answer for 12000 ms; the test expects the client to give up first
        // and report a timeout.
        server.setRoute("/user/show", "{\"delay_ms\": 12000, \"body\": {}}");
        Object error = showUser();
        assertTrue(String.valueOf(error), error instanceof SNBFTimeoutException);
    }
}
