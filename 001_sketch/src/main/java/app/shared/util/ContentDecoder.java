/*
 * Runs bytes through AES in CTR mode with a fixed key and counter start, building a fresh Cipher
 * on each call.
 */
package app.shared.util;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The app's own cipher over language files; the same transform codes and decodes (AES in CTR mode). */
public class ContentDecoder {
    // The project's own key and counter start.
    private static final byte[] KEY = "lanvalio.sketch!".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "language-files.0".getBytes(StandardCharsets.UTF_8);

    public byte[] decode(byte[] data) throws NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        // CTR XORs the data with a keystream, so the output has exactly the input's length and no
        // padding is needed.
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        // Every call uses the same key and IV, so every input starts from the same counter. The
        // key must be 16, 24 or 32 bytes and the IV 16 bytes, or init throws.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }
}
