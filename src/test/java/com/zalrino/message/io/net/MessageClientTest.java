/*
 * Checks that a MessageClient request whose connection closes before any reply ends in the error
 * callback with an IOException. A ServerSocket on the loopback address acts as the peer.
 */
package com.zalrino.message.io.net;

import static org.junit.Assert.assertTrue;

import com.zalrino.messageplatform.io.Request;
import com.zalrino.messageplatform.io.Response;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;

import rx.functions.Action1;

public class MessageClientTest {

    @Test
    public void aRequestWhoseConnectionDropsBeforeItsResponseEndsInAnError() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 queues the client's
        // connection until accept is called below.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            MessageClient client = new MessageClient(server.getInetAddress().getHostAddress(), server.getLocalPort());
            client.connect();
            final CountDownLatch ended = new CountDownLatch(1);
            final AtomicReference<Throwable> error = new AtomicReference<>();
            // Both callbacks count the latch down, so a response would also end the wait; in that
            // case the second assertion fails because no error was stored.
            client.send(Request.getUserMenu(1002L)).subscribe(new Action1<Response>() {
                @Override
                public void call(Response response) {
                    ended.countDown();
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    error.set(throwable);
                    ended.countDown();
                }
            });
            try (Socket peer = server.accept()) {
                // Reading one byte blocks until the request starts to arrive; closing the socket
                // then ends the connection with no reply.
                peer.getInputStream().read();              // the request arrives; the peer hangs up unanswered
            }
            try {
                // Waits at most 30 seconds, so a request that never ends fails the test instead of
                // hanging it.
                assertTrue("the request still waits", ended.await(30, TimeUnit.SECONDS));
                assertTrue(String.valueOf(error.get()), error.get() instanceof IOException);
            } finally {
                // Disconnects even when an assertion fails, and before the server socket closes.
                client.disconnect();
            }
        }
    }
}
