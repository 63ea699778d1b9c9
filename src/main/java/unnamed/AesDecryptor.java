/*
 * Decrypts a base64 body in OpenSSL's salted format. decodeBase64 turns the text into bytes, using
 * base64Value for each character. decryptResponse then checks the 8-byte "Salted__" header and
 * derives a 32-byte AES key and a 16-byte IV from a constant passphrase and the 8-byte salt by
 * chained MD5. Finally it runs AES-CBC with PKCS5 padding over the remaining bytes. Empty text,
 * bad base64, a missing header and cipher failures all reach the caller as
 * GeneralSecurityException; base64 errors are rewrapped.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class AesDecryptor {

    /**
     * ASCII bytes that must open every payload; they are compared against the first 8 decoded
     * bytes.
     */
    public static final byte[] SALT_HEADER = "Salted__".getBytes(StandardCharsets.US_ASCII);

    //解密 OpenSSL 格式的加密响应
    public static String decryptResponse(String body) throws GeneralSecurityException {
        if (body == null || body.trim().isEmpty()) {
            throw new GeneralSecurityException("Encrypted response is empty");
        }

        byte[] payload;
        try {
            payload = decodeBase64(body);
        } catch (IllegalArgumentException e) {
            throw new GeneralSecurityException("Encrypted response is not base64", e);
        }
        // At least 17 bytes are required: 8 for the header, 8 for the salt and one or more of
        // ciphertext; a 16-byte payload has nothing to decrypt.
        if (payload.length <= 16 || !Arrays.equals(SALT_HEADER, Arrays.copyOfRange(payload, 0, 8))) {
            throw new GeneralSecurityException("Encrypted response has no OpenSSL salt header");
        }

        byte[] salt = Arrays.copyOfRange(payload, 8, 16);
        byte[] passphrase = "PASSPHRASE_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        ByteArrayOutputStream key = new ByteArrayOutputStream(48);
        byte[] block = new byte[0];
        // Each round hashes previous digest + passphrase + salt, and the first round starts from
        // an empty block; three 16-byte MD5 digests give exactly 48 bytes, so the loop runs three
        // times.
        while (key.size() < 48) {
            md5.reset();
            md5.update(block);
            md5.update(passphrase);
            md5.update(salt);
            block = md5.digest();
            key.write(block, 0, block.length);
        }
        // Bytes 0-31 become the AES-256 key and bytes 32-47 the CBC IV; copyOf keeps exactly 48
        // bytes of the collected digests.
        byte[] derived = Arrays.copyOf(key.toByteArray(), 48);
        SecretKeySpec secretKey = new SecretKeySpec(Arrays.copyOfRange(derived, 0, 32), "AES");
        IvParameterSpec iv = new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, secretKey, iv);
        // Ciphertext starts after header and salt at byte 16; doFinal strips the padding and
        // throws a GeneralSecurityException subtype when the key or data do not fit.
        byte[] plain = cipher.doFinal(Arrays.copyOfRange(payload, 16, payload.length));
        return new String(plain, StandardCharsets.UTF_8);
    }

    public static byte[] decodeBase64(String base64) {
        // All whitespace, including line breaks from wrapped output, is removed first; what
        // remains must be a non-empty multiple of 4 characters.
        String input = base64.replaceAll("\\s", "");
        if (input.isEmpty() || input.length() % 4 != 0) {
            throw new IllegalArgumentException("Invalid base64 length");
        }
        // Each 4-character group yields 3 bytes, minus the padding, e.g. "QQ==" gives 4/4*3-2 = 1
        // byte.
        int padding = input.endsWith("==") ? 2 : input.endsWith("=") ? 1 : 0;
        int outputLength = input.length() / 4 * 3 - padding;
        byte[] output = new byte[outputLength];
        int out = 0;
        for (int i = 0; i < input.length(); i += 4) {
            int c1 = base64Value(input.charAt(i));
            int c2 = base64Value(input.charAt(i + 1));
            // '=' positions contribute zero bits, and the out < length guards below drop the bytes
            // they would have produced.
            int c3 = input.charAt(i + 2) == '=' ? 0 : base64Value(input.charAt(i + 2));
            int c4 = input.charAt(i + 3) == '=' ? 0 : base64Value(input.charAt(i + 3));
            // Four 6-bit values pack into one 24-bit integer, which is then split high to low into
            // three bytes.
            int value = (c1 << 18) | (c2 << 12) | (c3 << 6) | c4;
            if (out < output.length) output[out++] = (byte) (value >> 16);
            if (out < output.length) output[out++] = (byte) (value >> 8);
            if (out < output.length) output[out++] = (byte) value;
        }
        return output;
    }

    /**
     * Maps the standard alphabet A-Z, a-z, 0-9, '+', '/' to 0..63; any other character, including
     * URL-safe '-' and '_', throws.
     */
    public static int base64Value(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        throw new IllegalArgumentException("Invalid base64 character");
    }
}
