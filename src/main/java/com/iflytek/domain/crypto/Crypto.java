/*
 * Provides RSA encryption with the public key from an X.509 certificate stream, splitting long
 * input into chunks, and AES encryption and decryption in ECB mode with a string key fitted to 16
 * bytes.
 */
package com.iflytek.domain.crypto;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class Crypto {
	public static final byte[] DEFAULT_IV = new byte[0];

	public Crypto() {
	}

	private static Certificate getCertificate(InputStream crtName) throws Exception {
		String type = "X.509";
		CertificateFactory certificateFactory = CertificateFactory.getInstance(type);
		Certificate e = certificateFactory.generateCertificate(crtName);

		return e;
	}

	private static PublicKey getPublicKey2(InputStream crtName) throws Exception {
		Certificate certificate = getCertificate(crtName);
		PublicKey publicKey = certificate.getPublicKey();
		return publicKey;
	}

	/**
	 * The cipher transformation follows the key's own algorithm, and mode 1 is
	 * Cipher.ENCRYPT_MODE. Input is encrypted in chunks of 244 bytes, each with its own doFinal,
	 * and the outputs are concatenated; for 500 bytes the chunks are 244, 244 and 12. Empty input
	 * skips the loop and returns an empty array.
	 */
	public static byte[] encryptRsa(byte[] plainTextBytes, InputStream pubKey) throws Exception {

		PublicKey publicKey = getPublicKey2(pubKey);

        Cipher e = Cipher.getInstance(publicKey.getAlgorithm() + "/ECB/PKCS1Padding");

        e.init(1, publicKey);
        int fragment_size = 244;
        int srcLenght = plainTextBytes.length;
        int number = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        // encrypt in blocks of fragment_size bytes
        while(srcLenght - number * fragment_size > 0) {
            byte[] subsrcbuff = null;
            if(srcLenght - number * fragment_size > fragment_size) {
                subsrcbuff = e.doFinal(plainTextBytes, number * fragment_size, fragment_size);
            } else {
                subsrcbuff = e.doFinal(plainTextBytes, number * fragment_size, srcLenght - number * fragment_size);
            }

            out.write(subsrcbuff, 0, subsrcbuff.length);
            ++number;
        }

        byte[] cipherbuff1 = out.toByteArray();
        byte[] plainTextBytes1 = cipherbuff1;
        out.close();
        return plainTextBytes1;
	}

	/**
	 * Encrypts with the 16-byte key from padKey; decryptAes derives the same key, so it reverses
	 * this for the same key string.
	 */
	public static byte[] encryptAes(String key, byte[] message) throws Exception {
		byte[] keyBytes = padKey(key, DEFAULT_IV, 16);
		SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, spec);
		return cipher.doFinal(message);
	}

	public static byte[] decryptAes(String key, byte[] message) throws Exception {
		byte[] keyBytes = padKey(key, DEFAULT_IV, 16);
		SecretKeySpec spec = new SecretKeySpec(keyBytes, "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, spec);
		return cipher.doFinal(message);
	}

	/**
	 * Copies up to size bytes of the key's UTF-8 form, so a 20-byte key keeps its first 16. A
	 * shorter key is followed by bytes from padKey; with the empty DEFAULT_IV nothing is copied
	 * and the remaining bytes keep their initial value of 0.
	 */
	private static byte[] padKey(String myKey, byte[] padKey, int size) throws UnsupportedEncodingException {
		byte[] key = new byte[size];
		byte[] keyBytes = myKey.getBytes("UTF-8");
		System.arraycopy(keyBytes, 0, key, 0, Math.min(key.length, keyBytes.length));
		if(keyBytes.length < key.length) {
			System.arraycopy(padKey, 0, key, keyBytes.length, Math.min(padKey.length, size - keyBytes.length));
		}

		return key;
	}
}
