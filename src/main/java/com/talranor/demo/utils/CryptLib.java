package com.talranor.demo.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC (PKCS5 padding) in the cross-platform "CryptLib" format. The key is the first 32
 * hex digits of the SHA-256 of the pass phrase, taken as UTF-8 bytes. encryptPlainTextWithRandomIV
 * puts 16 random characters before the text and encrypts with another random IV, so the receiver
 * decrypts with any IV and drops the first 16 characters. The result is Base64.
 */
public class CryptLib {

    private final Cipher cipher;

    public CryptLib() throws NoSuchAlgorithmException, NoSuchPaddingException {
        cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
    }

    public String encryptPlainTextWithRandomIV(String plainText, String key) throws Exception {
        byte[] keyBytes = new byte[32];
        byte[] ivBytes = new byte[16];
        byte[] hashedKey = sha256(key, 32).getBytes("UTF-8");
        System.arraycopy(hashedKey, 0, keyBytes, 0, Math.min(hashedKey.length, keyBytes.length));
        byte[] iv = randomIV16().getBytes("UTF-8");
        System.arraycopy(iv, 0, ivBytes, 0, Math.min(iv.length, ivBytes.length));

        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "AES"), new IvParameterSpec(ivBytes));
        byte[] encrypted = cipher.doFinal((randomIV16() + plainText).getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }

    private static String sha256(String text, int length) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        return toHex(md.digest(text.getBytes("UTF-8")), length);
    }

    private static String randomIV16() {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        return toHex(random, 16);
    }

    private static String toHex(byte[] bytes, int length) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.length() > length ? hex.substring(0, length) : hex.toString();
    }
}
