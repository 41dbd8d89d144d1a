/*
 * Holds per-connection state for a network channel: the channel itself, the current payload bytes,
 * an RSA-style key pair and a key size. Contexts built with just a channel share one key pair
 * generated once when the class loads. Setters return the context so calls can be chained, and
 * attributes come from AttributeMap.
 */
package com.zalrino.message.io.net;

import com.zalrino.message.crypto.KeyPairFactory;
import com.zalrino.message.io.AttributeMap;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyPair;

/**
 * 通道上下文
 * 
 */
public class ChannelContext extends AttributeMap {

	/**
	 * Generated at class load with size 1024 and shared by every context created through the
	 * one-argument constructor.
	 */
	private static final KeyPair keyPair = createKeyPair();

	private static final KeyPair createKeyPair() {
		try {
			return KeyPairFactory.generateKeyPair(1024);
		} catch (GeneralSecurityException e) {
			e.printStackTrace();
		}
		// If generation fails the field stays null, and the one-argument constructor then throws
		// NullPointerException at keyPair.getPrivate().
		return null;
	}

	private byte[] payload;
	private final Channel channel;
	private Key privateKey;
	private Key publicKey;
	private int keySize;

	/**
	 * 构造通道上下文
	 * 
	 * @param channel
	 *            通道
	 * @param keyPair
	 *            密钥对
	 * @param keySize
	 *            密钥长度
	 */
	public ChannelContext(Channel channel, KeyPair keyPair, int keySize) {
		this.channel = channel;
		// Both keys are copied out of the pair here; later setPublicKey calls change only the
		// public key, never the private one.
		this.privateKey = keyPair.getPrivate();
		this.publicKey = keyPair.getPublic();
		this.keySize = keySize;
	}

	public ChannelContext(Channel channel) {
		// Uses the shared static pair and a key size of 1024, matching how that pair was
		// generated.
		this(channel, keyPair, 1024);
	}

	/**
	 * 设置载荷
	 * 
	 * @param payload
	 *            载荷
	 * @return 通道上下文
	 */
	public ChannelContext setPayload(byte[] payload) {
		this.payload = payload;
		return this;
	}

	/**
	 * 获取载荷
	 */
	public byte[] getPayload() {
		return payload;
	}

	/**
	 * 设置公钥
	 * 
	 * @return 通道上下文
	 */
	public ChannelContext setPublicKey(Key publicKey) {
		// The private key and key size are left as they were.
		this.publicKey = publicKey;
		return this;
	}

	/**
	 * 获取公钥
	 * 
	 * @return 公钥
	 */
	public Key getPublicKey() {
		return publicKey;
	}

	/**
	 * 获取私钥
	 * 
	 * @return 私钥
	 */
	public Key getPrivateKey() {
		return privateKey;
	}

	/**
	 * 获取密钥长度
	 */
	public int getKeySize() {
		return keySize;
	}

	public ChannelContext setKeySize(int keySize) {
		this.keySize = keySize;
		return this;
	}

	/**
	 * 获取通道
	 * 
	 * @return 通道
	 */
	public Channel getChannel() {
		return channel;
	}

	@Override
	public String toString() {
		return String.format("ChannelContext:%s", channel);
	}
}
