/*
 * Creates RSA key pairs of a requested bit size through the JCA provider lookup.
 */
package com.zalrino.message.crypto;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * 密钥对工厂
 */
public abstract class KeyPairFactory {

	/**
	 * 生成RSA密钥对
	 * 
	 * @param keySize
	 *            密钥长度
	 */
	public static KeyPair generateKeyPair(int keySize) throws GeneralSecurityException {
		// An unknown algorithm raises NoSuchAlgorithmException, a GeneralSecurityException.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// A size the provider rejects throws the unchecked InvalidParameterException.
		generator.initialize(keySize);
		return generator.generateKeyPair();
	}
}
