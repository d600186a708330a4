/*
 * Read-only holder of a code, a hash and an expiration value, with getters and no setters.
 */
package norvomex.antivirus.model;

public class VerificationResponse {
    private int code;
    private String hash;
    private long expiration;

    public int getCode() {
        return code;
    }

    public String getHash() {
        return hash;
    }

    public long getExpiration() {
        return expiration;
    }
}
