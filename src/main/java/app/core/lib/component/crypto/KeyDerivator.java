package app.core.lib.component.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stretches key material to a key of a given length. The result depends only on the input, so the
 * same material always gives the same key and data encrypted with it can be read back.
 */
public final class KeyDerivator {

    /**
     * Concatenates SHA-256(seed || counter) for counter = 0, 1, ... (4 bytes, big-endian) and
     * keeps the first length bytes.
     */
    public static byte[] derive(byte[] seed, int length) {
        MessageDigest digest;
        try {
            digest = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
        byte[] out = new byte[length];
        int offset = 0;
        // Each block is 32 bytes. For length 40, counter 0 gives 32 bytes and counter 1 the
        // remaining 8. Length 0 returns an empty array; a negative length throws at the allocation
        // above.
        for (int counter = 0; offset < length; counter++) {
            digest.update(seed);
            digest.update(new byte[]{(byte) (counter >>> 24), (byte) (counter >>> 16),
                    (byte) (counter >>> 8), (byte) counter});
            // digest() also resets the digest, so each round hashes only the seed and its own
            // counter.
            byte[] block = digest.digest();
            int n = Math.min(block.length, length - offset);
            System.arraycopy(block, 0, out, offset, n);
            offset += n;
        }
        return out;
    }
}
