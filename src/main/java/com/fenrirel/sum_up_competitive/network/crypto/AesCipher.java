/*
 * Encrypts and decrypts byte arrays with AES in CBC mode with PKCS7 padding, through Bouncy
 * Castle. The key and IV are set once with setKeyAndIv and then reused. Each encrypt or decrypt
 * call builds a fresh cipher from those parameters, so calls share no cipher state. Two static
 * helpers draw a random AES key of the requested bit size from the JCE KeyGenerator.
 */
package com.fenrirel.sum_up_competitive.network.crypto;

import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AesCipher {

	private CipherParameters keyAndIv;

	public AesCipher() {

	}

	/**
	 * size is in bits; the result holds size / 8 bytes, for example 16 bytes for 128.
	 */
	public static byte[] generateKey(int size) throws NoSuchAlgorithmException {
		KeyGenerator kgen;
		kgen = KeyGenerator.getInstance("AES");
		kgen.init(size); // 128 ; 192 ; 256
		SecretKey key = kgen.generateKey();
		return key.getEncoded();
	}

	private byte[] process(PaddedBufferedBlockCipher buffCipher, byte[] data) throws InvalidCipherTextException {
		// getOutputSize is an upper bound: encrypting 20 bytes gives 32, since padding fills out
		// the last 16-byte block.
		byte[] buffer = new byte[buffCipher.getOutputSize(data.length)];
		int outLen = buffCipher.processBytes(data, 0, data.length, buffer, 0);
		// The true length is the bytes written by processBytes plus those flushed by doFinal.
		// Decryption strips the padding, so the result can be shorter than the buffer. Bad
		// padding, as from a wrong key or damaged input, makes doFinal throw.
		byte[] dataBuffer = new byte[outLen + buffCipher.doFinal(buffer, outLen)];
		System.arraycopy(buffer, 0, dataBuffer, 0, dataBuffer.length);
		return dataBuffer;
	}

	/**
	 * Must be called before encrypt or decrypt, which both read the keyAndIv field set here.
	 */
	public void setKeyAndIv(byte[] keyBytes, byte[] iv) {
		keyAndIv = new ParametersWithIV(new KeyParameter(keyBytes), iv);
	}

	public byte[] decrypt(byte[] data) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher blockCipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		blockCipher.init(false, keyAndIv);
		return process(blockCipher, data);
	}

	public byte[] encrypt(byte[] data) throws InvalidCipherTextException {
		PaddedBufferedBlockCipher blockCipher = new PaddedBufferedBlockCipher(new CBCBlockCipher(new AESEngine()));
		blockCipher.init(true, keyAndIv);
		return process(blockCipher, data);
	}

	public static byte[] generateKeyBytes(int size) throws NoSuchAlgorithmException {
		KeyGenerator kgen;
		kgen = KeyGenerator.getInstance("AES");
		kgen.init(size); // 128 ; 192 ; 256
		SecretKey key = kgen.generateKey();
		return key.getEncoded();
	}
}
