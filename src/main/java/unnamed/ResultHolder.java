package unnamed;

import java.security.MessageDigest;

/** What AiConfigFetchTask got: the HTTP status and the body, read by AiResultHandler. */
public final class ResultHolder {
    public int statusCode = 200;
    public String response = "";

    /** The request key: lower-case hex MD5 of time + salt. */
    public static String sign(String input) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(input.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
