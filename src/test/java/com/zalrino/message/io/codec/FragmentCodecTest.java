/*
 * Round-trips a Fragment through FragmentEncoder and FragmentParser, and checks that the parser
 * refuses bytes changed after encoding.
 */
package com.zalrino.message.io.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.zalrino.message.io.Fragment;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class FragmentCodecTest {

    @Test
    public void encodedFragmentParsesBack() throws Exception {
        Fragment sent = new Fragment().setSequence(42).setType(3).setEndpoint(5)
                .setPayload("quote SH600000".getBytes(StandardCharsets.UTF_8));
        sent.setAckrequired(true);

        // Parsing starts at offset 0 of the encoded array, and every field set above must come
        // back unchanged.
        Fragment got = FragmentParser.parse(FragmentEncoder.encode(sent), 0);

        assertEquals(42, got.getSequence());
        assertEquals(3, got.getType());
        assertEquals(5, got.getEndpoint());
        assertEquals(true, got.isAckrequired());
        assertArrayEquals(sent.getPayload(), got.getPayload());
    }

    @Test(expected = CorruptedFragmentException.class)
    public void corruptedChecksumIsRefused() throws Exception {
        byte[] bytes = FragmentEncoder.encode(new Fragment().setPayload(new byte[] {1, 2, 3}));
        // XOR with 0x55 flips four bits of byte 13, and the parse must then throw
        // CorruptedFragmentException.
        bytes[13] ^= 0x55;
        FragmentParser.parse(bytes, 0);
    }
}
