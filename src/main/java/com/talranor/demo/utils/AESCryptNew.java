package com.talranor.demo.utils;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) encryption of the values the session stores. Each encryption takes a
 * fresh random IV, which leads the returned bytes; {@link #decrypt} takes the hex text of those
 * bytes as {@link #bytesToHex} writes it.
 */
public class AESCryptNew {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int IV_LENGTH = 16;
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final SecretKeySpec keySpec;
    private final SecureRandom random = new SecureRandom();

    /**
     * @param key any text; the AES-128 key is made from its SHA-256 digest
     */
    public AESCryptNew(String key) {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("SHA-256").digest(String.valueOf(key).getBytes(UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        keySpec = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    /**
     * @return the IV followed by the cipher text
     */
    public byte[] encrypt(String text) throws GeneralSecurityException {
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(text.getBytes(UTF_8));
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return out;
    }

    /**
     * @param hex the hex text of what {@link #encrypt} returned
     * @return the plain text's UTF-8 bytes
     */
    public byte[] decrypt(String hex) throws GeneralSecurityException {
        byte[] data = hexToBytes(hex);
        if (data.length <= IV_LENGTH) {
            throw new GeneralSecurityException("not an encrypted value");
        }
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, keySpec, new IvParameterSpec(data, 0, IV_LENGTH));
        return cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
    }

    public static String bytesToHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[i * 2] = HEX[(data[i] >> 4) & 0xf];
            out[i * 2 + 1] = HEX[data[i] & 0xf];
        }
        return new String(out);
    }

    private static byte[] hexToBytes(String hex) throws GeneralSecurityException {
        if (hex.length() % 2 != 0) {
            throw new GeneralSecurityException("not a hex value");
        }
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(hex.charAt(i * 2), 16);
            int low = Character.digit(hex.charAt(i * 2 + 1), 16);
            if (high < 0 || low < 0) {
                throw new GeneralSecurityException("not a hex value");
            }
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }
}
