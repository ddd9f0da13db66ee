/*
 * Loads an RSA public key from a PEM file among the app's internal files and encrypts small byte
 * arrays to it with OAEP padding. loadPublicKey must run before encrypt, which reads the key it
 * stores.
 */
package com.fenrirel.sum_up_competitive.network.crypto;

import com.badlogic.gdx.Gdx;
import com.fenrirel.sum_up_competitive.util.Base64Decoder;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RsaEncryptor {

	private PublicKey publicKey;

	public RsaEncryptor() {

	}

	public void loadPublicKey(String fileLocation) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
		String publicKeyPEM = Gdx.files.internal(fileLocation).readString();
		// Removing the header and footer leaves the Base64 body, which decodes to the X.509 key
		// bytes that KeyFactory reads.
		publicKeyPEM = publicKeyPEM.replace("-----BEGIN PUBLIC KEY-----", "");
		publicKeyPEM = publicKeyPEM.replace("-----END PUBLIC KEY-----", "");

		byte[] publicKeyBytes = Base64Decoder.decode(publicKeyPEM.getBytes("UTF-8"));

		KeyFactory keyFactory = KeyFactory.getInstance("RSA");
		X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
		publicKey = keyFactory.generatePublic(keySpec);
	}

	public byte[] encrypt(byte[] dataBytes) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		Cipher cipher;
		// A new Cipher is made on each call. OAEP with SHA-1 caps the input at the key size in
		// bytes minus 42, for example 214 bytes for a 2048-bit key; longer input makes doFinal
		// throw.
		cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(dataBytes);
	}
}
