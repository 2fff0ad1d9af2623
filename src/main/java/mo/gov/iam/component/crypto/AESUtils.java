/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, using a key built from a
 * fixed string constant. encrypt and decrypt convert between text and Base64, and both pass
 * through runCipher. runCipher picks the key path by Android version: deriveKey on P and later,
 * createKey with a seeded SHA1PRNG before that. A value only decrypts on the key path that
 * encrypted it.
 */
package mo.gov.iam.component.crypto;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import app.core.lib.component.crypto.KeyDerivator;

public final class AESUtils {

    /**
     * Empty or null input is returned unchanged. Otherwise the Base64 text is decoded, deciphered
     * and turned back into a String. Any failure, such as bad Base64 or a padding error, is
     * printed and gives an empty string instead of an exception.
     */
    public static String decrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            byte[] decryptedBytes = runCipher("<AES_SECRET_KEY>".getBytes("utf-8"), Base64.decode(value, Base64.DEFAULT), Cipher.DECRYPT_MODE);
            // new String uses the platform default charset, which is UTF-8 on Android, so it
            // matches the UTF-8 bytes that encrypt feeds in.
            String text = new String(decryptedBytes);
            return text;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Mirrors decrypt: the plaintext is taken as UTF-8, enciphered, then Base64 encoded. DEFAULT
     * flags wrap lines, so the result can contain newlines. Errors are printed and give an empty
     * string.
     */
    public static String encrypt(String value) {
        if (TextUtils.isEmpty(value)) {
            return value;
        }
        try {
            byte[] cipherText = runCipher("<AES_SECRET_KEY>".getBytes("utf-8"), value.getBytes("utf-8"), Cipher.ENCRYPT_MODE);
            String ciphertext = new String(Base64.encode(cipherText, Base64.DEFAULT));
            return ciphertext;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static byte[] runCipher(byte[] key, byte[] data, int mode) throws Exception {

        // From Android P on the key is derived directly; older versions seed SHA1PRNG with it
        SecretKeySpec sks;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            sks = deriveKey(key);
        } else {
            sks = createKey(key);
        }

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The IV is a zero-filled array one block long (16 bytes for AES). The same key and
        // plaintext therefore always give the same ciphertext, and no IV has to travel with the
        // data.
        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec ivParams = new IvParameterSpec(iv);
        cipher.init(mode, sks, ivParams);
        // The whole buffer is processed in one call. In decrypt mode a wrong key usually surfaces
        // here as a padding exception, which the callers catch.
        byte[] encrypted = cipher.doFinal(data);
        return encrypted;
    }

    /**
     * Builds a 128-bit key by seeding SHA1PRNG with the key bytes before its first use, so the
     * same seed yields the same key. From N the generator comes from the local CryptoProvider
     * object; before N it is looked up by the provider name Crypto.
     */
    @SuppressLint("DeletedProvider")
    public static SecretKeySpec createKey(byte[] key) throws NoSuchAlgorithmException, NoSuchProviderException {
        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        SecureRandom sr;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            sr = SecureRandom.getInstance("SHA1PRNG", new CryptoProvider());
        } else {
            sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        }

        sr.setSeed(key);
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] skeyEncoded = skey.getEncoded();

        return new SecretKeySpec(skeyEncoded, "AES");
    }

    public static SecretKeySpec deriveKey(byte[] key) {
        // Asks KeyDerivator for 256 / 8 = 32 bytes, which gives an AES-256 key.
        byte[] derivedKey = KeyDerivator.derive(key, 256 / 8);
        return new SecretKeySpec(derivedKey, "AES");
    }

    /**
     * Registers the Harmony SHA1PRNG implementation class under the provider name Crypto.
     * createKey can then obtain that exact generator by passing this object.
     */
    public static class CryptoProvider extends Provider {
        public CryptoProvider() {
            super("Crypto", 1.0, "HARMONY (SHA1 digest; SecureRandom; SHA1withDSA signature)");
            put("SecureRandom.SHA1PRNG",
                    "org.apache.harmony.security.provider.crypto.SHA1PRNG_SecureRandomImpl");
            put("SecureRandom.SHA1PRNG ImplementedIn", "Software");
        }
    }
}
