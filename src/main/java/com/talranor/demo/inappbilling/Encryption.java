/*
 * Scrambles a string by XOR-ing each character with a repeating key, then Base64-encodes the
 * result. decrypt reverses the steps in the opposite order, Base64-decoding first and then
 * applying the same XOR, which undoes itself when given the same key.
 */
package com.talranor.demo.inappbilling;

import android.util.Base64;

import javax.annotation.Nonnull;

public class Encryption {

    @Nonnull
    public static String encrypt(@Nonnull String message, @Nonnull String k) {
        return new String(Base64.encode((xor(message, k)).getBytes(), Base64.DEFAULT));
    }

    @Nonnull
    public static String decrypt(@Nonnull String message, @Nonnull String k) {
        return xor(new String(Base64.decode(message, Base64.DEFAULT)), k);
    }

    // the key k is repeated to cover the whole message.
    @Nonnull
    private static String xor(@Nonnull String message, @Nonnull String k) {
        int messageLength = message.length();
        char[] message_bytes = message.toCharArray();
        int kL = k.length();
        char[] k_bytes = k.toCharArray();
        char[] out = new char[messageLength];

        // Example: a 5-char message with a 3-char key uses key indices 0, 1, 2, 0, 1; an empty key
        // makes i % kL throw ArithmeticException for any non-empty message.
        for (int i = 0; i < messageLength; i += 1) {
            out[i] = (char) (message_bytes[i] ^ k_bytes[i % kL]);
        }
        return new String(out);
    }
}
