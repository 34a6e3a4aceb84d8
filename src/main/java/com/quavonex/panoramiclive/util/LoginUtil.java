/*
 * Provides password helpers: passEncipher encrypts a password with an RSA public key embedded as
 * Base64 X.509 text and returns the ciphertext as Base64, and regex checks that a string contains
 * a letter, a digit and a special character.
 */
package com.quavonex.panoramiclive.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

public class LoginUtil {
    public static String passEncipher(String password) throws Exception {
        String encodedKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAgtwsAcIoZjkMhRO76gondyt3FRP4b7DcJfSvhyw4sCMi8kqHRrQ19GcI4eeNjQ5S9AhzCB+uZZGyJ4s2ObxHmxeYUzjzaO6NU9uzqZhrfvk4xGNkSV4LodksVU0Mu3qqn7IW1ZV5xmkrseA/LJQAMRk9c8g5HYFtWgfKqz8J9OamjLl0Cm5iY1YyWNSyclOFwXOQ59tI6SsIH9ktOzhBKC0UdfuV8D0EyYiAEGSs0O38lgqR4CFqvXtXIEad7IyNzF/wzbpFEmW7+iH/2D9tQFQ8fbjMXLX/pxKvKkIZURmxGgLPYJ5GgYqTF6SzGC2MFT3QDPu0iMYd7HMhIorHyQIDAQAB";
        byte[] publicKeyBytes = Base64.decode(encodedKey.getBytes("utf-8"), Base64.NO_WRAP);
        // The decoded bytes are parsed as an X.509 SubjectPublicKeyInfo structure to build the RSA
        // public key.
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKeyBytes));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // PKCS#1 v1.5 padding is randomized, so the same password gives different output on each
        // call; input longer than the key size allows makes doFinal throw.
        byte[] output = cipher.doFinal(password.getBytes("utf-8"));
        return new String(Base64.encode(output, Base64.NO_WRAP), "utf-8");
    }

    public static boolean regex(String str) {
        boolean hasLetter = false; //英文字符的标记
        boolean hasDigit = false; //数字的标记
        boolean hasSpecial = false; //特殊字符的标记

        // matches must cover the whole string, hence ".*" on each side; only ASCII letters count,
        // e.g. "abc123" passes this and the digit check but then fails the special-character
        // check.
        hasLetter = str.matches(".*[a-zA-Z].*"); //对字符串进行匹配

        hasDigit = str.matches(".*[0-9].*");

        // The class covers space, underscore, common ASCII punctuation and full-width punctuation,
        // plus newline, carriage return and tab as alternatives; "-", "\"" and "\\" are not
        // listed, so "abc123-" returns false while "abc123!" returns true.
        String regEx = "[ _`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";

        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        // find succeeds on the first single matching character anywhere in the string.
        hasSpecial = m.find();

        return hasLetter && hasDigit && hasSpecial;
    }
}
