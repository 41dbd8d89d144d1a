/*
 * Turns fragment fields into the ints the encoder shifts into header bits: each flag as 1 or 0,
 * and the payload length with null counted as 0.
 */
package com.zalrino.message.io;

public abstract class FragmentFlags
{

	public static int payloadLength(Fragment fragment)
	{
		return fragment.getPayload() == null ? 0 : fragment.getPayload().length;
	}

	public static int encryptedFlag(Fragment fragment)
	{
		return fragment.isEncrypted() ? 1 : 0;
	}

	public static int compressedFlag(Fragment fragment)
	{
		return fragment.isCompressed() ? 1 : 0;
	}

	public static int ackRequiredFlag(Fragment fragment)
	{
		return fragment.isAckrequired() ? 1 : 0;
	}
}
