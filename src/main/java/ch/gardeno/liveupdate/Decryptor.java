package ch.gardeno.liveupdate;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Turns the downloaded question file back into CSV text: the file is Base64 text (line breaks
 * allowed) of AES/ECB/PKCS5Padding bytes, and the plain text is UTF-8.
 */
public final class Decryptor {

    static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    static final byte[] KEY = "gardenoFragen16B".getBytes(StandardCharsets.US_ASCII);

    private static Decryptor instance;

    private Decryptor() {

    }

    public static Decryptor Instance() {
        if (instance == null) {
            instance = new Decryptor();
        }
        return instance;
    }

    public String decrypt(String encrypted) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(encrypted, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new RuntimeException("Could not decrypt the downloaded questions.", e);
        }
    }
}
