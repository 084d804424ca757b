/*
 * Chooses the encryption scheme by Android API level: below O it uses AesCipher, seeded with the
 * key, and otherwise PasswordAesCipher. Any exception results in an empty string.
 */
package com.solrivan.interactivelauncher.crypto;

import android.os.Build;

public class CryptoHelper {
  public static String encrypt(String message, String key) {
      String encryptedString = "";
      try {
          if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
              encryptedString = AesCipher.encrypt(key, message);
          } else {
              encryptedString = PasswordAesCipher.encrypt(message, key);
          }
      } catch (Exception e) {
          // Failures are only printed, so callers receive the empty string set above.
          e.printStackTrace();
      }

      return encryptedString;
  }
}
