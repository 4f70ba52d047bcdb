/*
 * Turns a string into its SHA-256 digest, written as 64 hex characters.
 */
package com.renririx.sherlock.datamodel.utility;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HashUtility {

    /**
     * Lower-case hex SHA-256 of the UTF-8 bytes of text.
     */
    public static String sha256Hash(String text) {
        try {
            // A null text throws NullPointerException here.
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x pads each byte to two digits and formats a negative byte by its unsigned
                // value: byte -1 gives ff, and byte 10 gives 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must support SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
