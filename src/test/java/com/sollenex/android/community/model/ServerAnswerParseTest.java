package com.sollenex.android.community.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollenex.android.base.util.GsonUtil;

import org.junit.Test;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import stubs.server.ApiStandInServer;

public class ServerAnswerParseTest {

    /**
     * The stand-in server's status 5001 (seed.json) parses into a Status with its nested User,
     * its date and its counts filled.
     */
    @Test
    public void statusWithNestedUser() throws Exception {
        ApiStandInServer server = ApiStandInServer.start(0);
        String body;
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port()
                    + "/status/show.json?status_id=5001").openConnection();
            try (InputStream in = c.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            server.stop();
        }

        Status status = GsonUtil.getGson().fromJson(body, Status.class);

        assertEquals(5001, status.getStatusId());
        assertEquals("Bank dividends", status.getTitle());
        assertTrue(status.getText().contains("SH600000"));
        assertEquals(new Date(1765836000000L), status.getCreatedAt());
        assertEquals(2, status.getLikeCount());
        assertEquals(1002, status.getUserId());
        assertEquals(1002, status.getUser().getUserId());
        assertEquals("value_reader", status.getUser().getScreenName());
        assertEquals(1200, status.getUser().getFollowersCount());
    }
}
