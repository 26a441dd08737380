/*
 * Turns the keystore password into a Base64 string and back, using AES/CBC with the fixed `KEY`.
 * `encrypt` and `decrypt` must agree on the layout: 16 IV bytes, then the cipher text.
 */
package app.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password codec between the app and its server: the keystore password travels and is stored only
 * in this form. AES/CBC with a random IV in front of the cipher text, Base64 without line breaks.
 */
public class CryptoHelper {

    /**
     * AES accepts only 16-, 24- or 32-byte keys; these UTF-8 bytes number 16, so this is AES-128.
     */
    private static final byte[] KEY = "publish-keystore".getBytes(StandardCharsets.UTF_8);

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            // A fresh random IV per call means the same password encrypts to different text each
            // time.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            // NO_WRAP keeps the result on one line, which `decrypt` expects.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            // Failures are rethrown unchecked, so callers of `encrypt` need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) throws Exception {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Takes the first 16 decoded bytes as the IV and the rest as cipher text. Input shorter
        // than 16 bytes, or the wrong key, makes this or `doFinal` throw.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }
}
