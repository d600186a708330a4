/*
 * Wraps one int field, active, which isActive returns as an int.
 */
package norvomex.antivirus.model;

public class ValidationResponse {
    private int active;

    public int isActive() {
        return active;
    }
}
