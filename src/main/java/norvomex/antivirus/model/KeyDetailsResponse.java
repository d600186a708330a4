/*
 * Holds one duration value, read through getDuration and never set in this class.
 */
package norvomex.antivirus.model;

public class KeyDetailsResponse {
    private int duration;

    public int getDuration() {
        return duration;
    }
}
