/*
 * Encrypts text under a password. A 32-byte random salt feeds PBKDF2-HMAC-SHA1 (1000 iterations,
 * 256-bit output) to produce an AES key, and the UTF-8 bytes are then encrypted with
 * AES/CBC/PKCS5Padding under a random IV. The result is a single string of Base64 salt, IV and
 * ciphertext joined by "]". One shared SecureRandom supplies both the salt and the IV, and every
 * call produces a new salt and IV.
 */
package com.solrivan.interactivelauncher.crypto;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordAesCipher {

    private static final SecureRandom random = new SecureRandom();

    public static String encrypt(String text, String password) {
        byte[] salt = newSalt();
        SecretKey key = deriveKey(password, salt);
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV length follows the cipher's block size, which is 16 bytes for AES.
            byte[] iv = randomBytes(cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            final byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            if (salt != null) {
                // Base64 output never contains "]", so a reader can split the result on it into
                // salt, IV and ciphertext.
                return String.format("%s%s%s%s%s", toBase64(salt), "]", toBase64(iv), "]", toBase64(encrypted));
            }
            return String.format("%s%s%s", toBase64(iv), "]", toBase64(encrypted));
        } catch (GeneralSecurityException e) {
            // Checked crypto and encoding failures are rethrown unchecked; CryptoHelper catches
            // them.
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toBase64(byte[] salt) {
        // NO_WRAP keeps each encoded part free of line breaks, so the joined result stays on one
        // line.
        return Base64.encodeToString(salt, Base64.NO_WRAP);
    }

    private static SecretKey deriveKey(String password, byte[] salt) {
        try {
            int iterations = 1000;
            // 256 bits gives a 32-byte key, so the cipher runs as AES-256.
            int outputKeyLength = 256;

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, iterations, outputKeyLength);
            SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);

            byte[] derivedKey = secretKey.getEncoded();

            // The factory's key is labelled PBKDF2, so its raw bytes are wrapped again as an AES
            // key for Cipher.init.
            SecretKey key = new SecretKeySpec(derivedKey, "AES");
            return key;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] newSalt() {
        byte[] salt = new byte[32];
        random.nextBytes(salt);
        return salt;
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        random.nextBytes(bytes);
        return bytes;
    }
}
