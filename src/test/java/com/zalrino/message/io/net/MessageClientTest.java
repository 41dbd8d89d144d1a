package com.zalrino.message.io.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalrino.message.io.Fragment;
import com.zalrino.messageplatform.data.Message;
import com.zalrino.messageplatform.data.MessageType;
import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;
import com.zalrino.messageplatform.util.ByteStrings;

import java.util.Collections;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubs.server.MessageStandInServer;

/**
 * Platform requests and their responses through MessageClient and the stand-in socket server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MessageClientTest {

    private MessageStandInServer server;
    private MessageClient client;

    @Before
    public void setUp() throws Exception {
        server = MessageStandInServer.start(0);
        client = new MessageClient("127.0.0.1", server.port());
        client.connect();
    }

    @After
    public void tearDown() {
        client.disconnect();
        server.stop();
    }

    private Response send(Request request) throws Exception {
        return client.send(request).toBlocking().toFuture().get(5, TimeUnit.SECONDS);
    }

    @Test
    public void requestGetsItsResponse() throws Exception {
        Request request = Request.getUserMenu(1004);
        Response response = send(request);
        assertEquals(request.getId(), response.getId());
        assertEquals(Integer.valueOf(200), response.getStatus());
        assertTrue(ByteStrings.asString(response.getBody()), ByteStrings.asString(response.getBody()).contains("\"userId\":1004"));
    }

    /**
     * A message too large for one ring buffer and one read travels gzipped both ways.
     */
    @Test
    public void largeMessageTravelsGzipped() throws Exception {
        StringBuilder text = new StringBuilder();
        Random random = new Random(1);
        for (int i = 0; i < 20000; i++) {
            text.append((char) ('a' + random.nextInt(26)));
        }
        Message message = new Message();
        message.setFromId(1001L);
        message.setToId(1002L);
        message.setToGroup(false);
        message.setMessageType(MessageType.PLAIN);
        message.setPlain(text.toString());
        Request request = Request.sendMessages(Collections.singletonList(message));
        Fragment fragment = MessageClient.toFragment(request, 1);
        assertTrue(fragment.isCompressed());
        assertTrue(fragment.getPayload().length > 8192);

        Response response = send(request);
        assertTrue(ByteStrings.asString(response.getBody()).contains(text));
    }
}
