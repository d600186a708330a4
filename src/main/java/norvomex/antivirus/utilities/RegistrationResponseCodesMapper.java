package norvomex.antivirus.utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * Reasons of the key verification failure codes that the app itself produces.
 */
public class RegistrationResponseCodesMapper {
    public static final Map<Integer, String> map = new HashMap<>();

    static {
        map.put(0, "the reply's hash does not match the key and device");
        map.put(-100, "no reply from the licence server");
    }
}
