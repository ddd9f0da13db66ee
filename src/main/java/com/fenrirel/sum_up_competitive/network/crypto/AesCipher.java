package com.fenrirel.sum_up_competitive.network.crypto;

import c.c.a.f;

import java.security.NoSuchAlgorithmException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AesCipher {

	private c.c.a.c_2 cipher;

	public AesCipher() {

	}

	public static byte[] generateKey(int size) throws NoSuchAlgorithmException {
		KeyGenerator kgen;
		kgen = KeyGenerator.getInstance("AES");
		// size is the key length in bits; the returned array is size/8 bytes long, e.g. 256 gives
		// 32 bytes.
		kgen.init(size); // 128 ; 192 ; 256
		SecretKey key = kgen.generateKey();
		return key.getEncoded();
	}

	private byte[] process(c.c.a.k.c_2 buffCipher, byte[] data) throws f {
		byte[] buffer = new byte[buffCipher.a(data.length)];
		int outLen = buffCipher.a(data, 0, data.length, buffer, 0);
		// The returned array holds exactly outLen bytes plus the count returned by the second
		// call, copied from the front of the buffer.
		byte[] dataBuffer = new byte[outLen + buffCipher.a(buffer, outLen)];
		System.arraycopy(buffer, 0, dataBuffer, 0, dataBuffer.length);
		return dataBuffer;
	}

	/**
	 * Must be called before encrypt or decrypt, which both read the cipher field set here.
	 */
	public void setKeyAndIv(byte[] keyBytes, byte[] iv) {
		cipher = new c.c.a.l.b_2(new c.c.a.l.a_2(keyBytes), iv);
	}

	public byte[] decrypt(byte[] data) throws f {
		// A new object is built on each call, so nothing carries over between calls.
		c.c.a.k.c_2 blockCipher = new c.c.a.k.c_2(new c.c.a.j.a_2(new c.c.a.i.a_2()));
		blockCipher.a(false, cipher);
		return process(blockCipher, data);
	}

	public byte[] encrypt(byte[] data) throws f {
		c.c.a.k.c_2 blockCipher = new c.c.a.k.c_2(new c.c.a.j.a_2(new c.c.a.i.a_2()));
		blockCipher.a(true, cipher);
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
