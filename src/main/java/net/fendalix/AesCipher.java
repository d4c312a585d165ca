/*
 * Wraps one AES key in an encrypting and a decrypting cipher that are both built once in the
 * constructor, so each encrypt call only runs doFinal on the input. Any checked failure from key
 * setup or encryption is rethrown as an unchecked RuntimeException.
 */
package net.fendalix;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class AesCipher {
    private Cipher encryptCipher;
    private Cipher decryptCipher;

    public AesCipher(byte[] keyBytes) {
        try {
            SecretKeySpec secretKey = new SecretKeySpec(keyBytes, "AES");
            this.encryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Mode 1 is Cipher.ENCRYPT_MODE and the 2 below is Cipher.DECRYPT_MODE, and both use
            // the same key.
            this.encryptCipher.init(1, secretKey);
            this.decryptCipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            this.decryptCipher.init(2, secretKey);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public final byte[] encrypt(byte[] in) {
        try {
            // PKCS5 padding rounds the output up to the next 16-byte block, so a 20-byte input
            // gives 32 bytes and a 16-byte input also gives 32.
            byte[] result = this.encryptCipher.doFinal(in);
            return result;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
