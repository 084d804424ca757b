package com.solrivan.interactivelauncher.crypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts strings using AES-128.
 */
public class AesCipher {

    /**
     * Encrypts cleartext with a key derived from seedString and returns the ciphertext as
     * uppercase hex, two characters per byte. Both strings are turned into bytes with the platform
     * default charset.
     */
    public static String encrypt(String seedString, String cleartext)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] seed = seedString.getBytes();
        // The key comes from a SecureRandom seeded with these bytes, so it depends on the seed
        // string.
        byte[] rawKey = AesCipher.deriveKey(seed);
        byte[] result = AesCipher.aesEncrypt(rawKey, cleartext.getBytes());
        return AesCipher.toHex(result);
    }

    /**
     * Converts a byte array to a hexadecimal string.
     * @param buf    a byte array
     * @return        the converted string
     */
    public static String toHex(byte[] buf) {
        // A null array gives an empty string rather than an exception; an empty array also gives
        // "".
        if (buf == null) {
            return "";
        }

        final int len = buf.length;
        StringBuffer result = new StringBuffer(len * 2);

        for (int i = 0; i < len; i++) {
            AesCipher.appendHexByte(result, buf[i]);
        }

        return result.toString();
    }

    /**
     * Helper method for toHex
     * @param sb    the string buffer to append to
     * @param b        the byte to append as a hex string
     */
    private static void appendHexByte(StringBuffer sb, byte b) {
        final String digits = "0123456789ABCDEF";

        // The mask is needed because a negative byte sign-extends on shift. For 0xAF (-81), b >> 4
        // is -6, and -6 & 0x0f is 10, which gives 'A'.
        sb.append(digits.charAt((b >> 4) & 0x0f));
        sb.append(digits.charAt(b & 0x0f));
    }

    /**
     * Encrypts clear using AES-128.
     * @param rawKey    the raw key to use in the encryption operation
     * @param clear        the clear string to encrypt
     * @return            the encrypted data
     */
    private static byte[] aesEncrypt(byte[] rawKey, byte[] clear)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(rawKey, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    /**
     * Generates a 128-bit AES key using the given seed.
     * @param seed    the seed value to use
     * @return        the 128-bit AES key
     */
    private static byte[] deriveKey(byte[] seed)
            throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(seed);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        return skey.getEncoded();
    }
}
