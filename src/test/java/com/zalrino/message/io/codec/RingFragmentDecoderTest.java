/*
 * Feeds encoded fragments into CycleChunkBuffer rings. RingFragmentDecoder must return null until
 * a whole fragment is present and return one fragment per call. It must also read across the
 * ring's end and after a resize, and consume a corrupted fragment while throwing. Each encoding is
 * twelve bytes longer than its payload, as the sizes noted in the tests show. getRemaining returns
 * to the ring's size once everything written has been decoded.
 */
package com.zalrino.message.io.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zalrino.message.io.Fragment;
import com.zalrino.message.io.ringbuffer.CycleChunkBuffer;
import com.zalrino.message.io.ringresize.CycleBufferResizer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;

/**
 * Fragments that reach the ring buffer in pieces, two at once, across its end, and gzipped.
 */
public class RingFragmentDecoderTest {

    /**
     * Fills the payload with the low byte of the sequence, so each payload shows which fragment it
     * came from.
     */
    private static byte[] encode(long sequence, int payloadSize) {
        byte[] payload = new byte[payloadSize];
        Arrays.fill(payload, (byte) sequence);
        return FragmentEncoder.encode(new Fragment().setSequence(sequence).setType(1).setPayload(payload));
    }

    @Test
    public void piecesAndPairsAreJoined() throws Exception {
        CycleChunkBuffer buffer = new CycleChunkBuffer(ByteBuffer.allocate(256));
        // 30 bytes in all, written as 5 bytes, then 10, then the last 15.
        byte[] one = encode(1, 18);
        buffer.writeBytes(one, 0, 5);
        assertNull(RingFragmentDecoder.decode(buffer));   // not even a header
        buffer.writeBytes(one, 5, 10);
        assertNull(RingFragmentDecoder.decode(buffer));   // header, half a payload
        buffer.writeBytes(one, 15, one.length - 15);
        Fragment got = RingFragmentDecoder.decode(buffer);
        assertEquals(1, got.getSequence());
        assertEquals(18, got.getPayload().length);
        // Nothing is left after the one fragment, so the next call gives null.
        assertNull(RingFragmentDecoder.decode(buffer));

        byte[] two = encode(2, 3);
        byte[] three = encode(3, 7);
        byte[] both = new byte[two.length + three.length];
        System.arraycopy(two, 0, both, 0, two.length);
        System.arraycopy(three, 0, both, two.length, three.length);
        // Both fragments arrive in one write, and each decode call takes exactly one of them, in
        // order.
        buffer.writeBytes(both, 0, both.length);
        assertEquals(2, RingFragmentDecoder.decode(buffer).getSequence());
        assertEquals(3, RingFragmentDecoder.decode(buffer).getSequence());
        assertNull(RingFragmentDecoder.decode(buffer));
        // All 256 bytes are free again, so the three fragments were fully consumed.
        assertEquals(256, buffer.getRemaining());
    }

    @Test
    public void fragmentAcrossTheEndOfTheRing() throws Exception {
        CycleChunkBuffer buffer = new CycleChunkBuffer(ByteBuffer.allocate(64));
        byte[] first = encode(1, 46);                      // 58 bytes, 6 left before the end
        buffer.writeBytes(first, 0, first.length);
        // Decoding frees the 58 bytes, but the next write still begins at offset 58.
        assertEquals(1, RingFragmentDecoder.decode(buffer).getSequence());

        // 20 bytes: 6 fit before the end and 14 continue at offset 0.
        byte[] second = encode(2, 8);                      // its header wraps to the start
        buffer.writeBytes(second, 0, second.length);
        Fragment got = RingFragmentDecoder.decode(buffer);
        assertEquals(2, got.getSequence());
        // A payload of eight 2s shows the fragment was joined from both sides of the wrap.
        assertArrayEquals(new byte[] {2, 2, 2, 2, 2, 2, 2, 2}, got.getPayload());
        assertEquals(64, buffer.getRemaining());
    }

    @Test
    public void fragmentLargerThanAWrappedRingSurvivesTheResize() throws Exception {
        CycleChunkBuffer buffer = new CycleChunkBuffer(ByteBuffer.allocate(64));
        byte[] first = encode(1, 28);                      // 40 bytes: the next fragment starts at 40
        buffer.writeBytes(first, 0, first.length);
        assertEquals(1, RingFragmentDecoder.decode(buffer).getSequence());

        byte[] big = encode(2, 88);                        // 100 bytes, more than the ring holds
        // From offset 40, 24 bytes reach the end and 40 more wrap to the start, filling all 64.
        buffer.writeBytes(big, 0, 64);                     // fills the ring, wrapping past its end
        // Only 64 of the 100 bytes are present, so no fragment can be read yet.
        assertNull(RingFragmentDecoder.decode(buffer));
        buffer = CycleBufferResizer.resize(buffer, 128);   // as Channel.read does on a full ring
        // The last 36 bytes go into the resized ring after the 64 it kept.
        buffer.writeBytes(big, 64, big.length - 64);
        Fragment got = RingFragmentDecoder.decode(buffer);
        assertEquals(2, got.getSequence());
        byte[] payload = new byte[88];
        Arrays.fill(payload, (byte) 2);
        // A payload of 2s throughout shows the resize kept the wrapped bytes in order.
        assertArrayEquals(payload, got.getPayload());
    }

    @Test
    public void aCorruptedFragmentIsPassedSoTheNextOneIsRead() throws Exception {
        CycleChunkBuffer buffer = new CycleChunkBuffer(ByteBuffer.allocate(256));
        byte[] bad = encode(1, 10);
        bad[bad.length - 1] ^= 0x5a;                       // the payload no longer matches its checksum
        byte[] good = encode(2, 4);
        buffer.writeBytes(bad, 0, bad.length);
        buffer.writeBytes(good, 0, good.length);
        // decode throws for the bad fragment but still consumes its bytes; the good fragment is
        // read next, and the ring ends empty.
        try {
            RingFragmentDecoder.decode(buffer);
            throw new AssertionError("a corrupted fragment was read");
        } catch (CorruptedFragmentException expected) {
        }
        assertEquals(2, RingFragmentDecoder.decode(buffer).getSequence());
        assertEquals(256, buffer.getRemaining());
    }

    @Test
    public void gzippedPayloadKeepsItsFlag() throws Exception {
        // 1,280 bytes of ASCII: a 32-character string repeated 40 times.
        byte[] text = "quote SH600000 SZ000001 HK00700 ".repeat(40).getBytes(StandardCharsets.UTF_8);
        Fragment sent = new Fragment().setSequence(9).setType(1).setPayload(GzipCompressor.compress(text));
        sent.setCompressed(true);

        // The encoder and parser leave the payload as given, so it is still the gzip bytes after
        // the round trip, and decompressing them gives the text back.
        Fragment got = FragmentParser.parse(FragmentEncoder.encode(sent), 0);

        assertEquals(true, got.isCompressed());
        assertEquals(false, got.isEncrypted());
        assertArrayEquals(text, GzipDecompressor.decompress(got.getPayload()));
    }
}
