/*
 * Decodes a Base64 string and XORs its bytes, first with an optional salt and then with a key
 * built from a fixed byte string, and returns the result as text.
 */
package com.taltevel.android.core;

import android.util.Base64;

public final class StringDecryptor {

    private static final byte[] cipherText = "IHFlt1ukdr4yMceFM/PAMJ2KM47hQWqw1ZLuJsT1VDND5TGvggQD+CwEr+5didnTPRgpgvKb2CElp8CvZmmFCcp0JDZJaH0dJ6BS0Mejj67wm9FaK0W7MNru737zCWucqcqBUJ78hNVbIgvkG/Wmv1AUsUXiTDtQ5jQYCpIgX".getBytes();
    // Placeholder key mask, combined with the key string above.
    private static final byte[] keyBytes = {0, 0, 0, 0, 0, 0, 0, 0};


    /**
     * Returns a new array as long as the input, where each byte is XORed with the key byte at
     * index i modulo the key length. With an empty key, any non-empty input throws
     * ArithmeticException because i % 0 divides by zero.
     */
    private static byte[] xorBytes(byte[] inputBytes, byte[] keyBytes) {
        byte[] outputBytes = new byte[inputBytes.length];

        int keyLength = keyBytes.length;
        int l = inputBytes.length;
        for (int i = 0; i < l; ++i) {
            outputBytes[i] = (byte) (inputBytes[i] ^ keyBytes[i % keyLength]);
        }
        return outputBytes;
    }


    public String decrypt(String salt, String cipherText) {
        if (cipherText == null || cipherText.length() == 0) {
            // Null or empty input comes back unchanged and is never Base64-decoded.
            return cipherText;
        }
        byte[] saltedBytes = Base64.decode(cipherText, Base64.NO_WRAP);
        // A null or empty salt skips this step. A salt shorter than the data repeats from its
        // start.
        if (salt != null && salt.length() > 0) {
            saltedBytes = xorBytes(saltedBytes, salt.getBytes());
        }
        // The parameter cipherText hides the static field, so the class name picks out the static
        // bytes. The key is rebuilt on each call, and the bytes become a String in the platform
        // default charset.
        return new String(xorBytes(saltedBytes, xorBytes(StringDecryptor.cipherText, keyBytes)));
    }
}
