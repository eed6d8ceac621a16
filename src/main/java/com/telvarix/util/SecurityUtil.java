/*
 * Hashes a string with MD5 into 32 lowercase hex digits, or returns an empty string if MD5 is
 * unavailable.
 */
package com.telvarix.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

class SecurityUtil {
    static String md5(String in) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("MD5");
            digest.update(in.getBytes());
            byte[] bytes = digest.digest();
            int len = bytes.length;
            StringBuilder sb = new StringBuilder(len << 1);
            for (int i = 0; i < len; i++) {
                // Masking with 0xFF avoids sign extension: byte -1 gives "ff", not "ffffffff";
                // single-digit values like 0x0a get a leading zero below.
                String tmp = Integer.toHexString(bytes[i] & 0xFF);
                while (tmp.length() < 2)
                    tmp = '0' + tmp;
                sb.append(tmp);
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }
}
