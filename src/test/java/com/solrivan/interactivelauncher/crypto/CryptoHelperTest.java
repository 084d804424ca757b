/*
 * Checks CryptoHelper.encrypt by decrypting its output with plain JCE calls. The output is split
 * on ']' into Base64 salt, IV and ciphertext, and a key is derived from the salt with
 * PBKDF2WithHmacSHA1. That key then opens the ciphertext with AES/CBC/PKCS5Padding.
 */
package com.solrivan.interactivelauncher.crypto;

import static org.junit.Assert.assertEquals;

import android.util.Base64;
import java.nio.charset.StandardCharsets;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoHelperTest {

    /** CryptoHelper.encrypt(message, key) gives salt]iv]cipher that the key opens again. */
    @Test
    public void encryptRoundTrip() throws Exception {
        String[] parts = CryptoHelper.encrypt("call alice", "secret-key").split("]");
        // The standard Base64 alphabet has no ']', so exactly three parts means the separator is
        // unambiguous.
        assertEquals(3, parts.length);
        byte[] salt = Base64.decode(parts[0], Base64.NO_WRAP);
        // The 1000 iterations and 256-bit length must match what encrypt uses; with any other key,
        // doFinal throws on bad padding or yields different text.
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(new PBEKeySpec("secret-key".toCharArray(), salt, 1000, 256)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"),
                new IvParameterSpec(Base64.decode(parts[1], Base64.NO_WRAP)));
        assertEquals("call alice", new String(cipher.doFinal(Base64.decode(parts[2], Base64.NO_WRAP)), StandardCharsets.UTF_8));
    }
}
