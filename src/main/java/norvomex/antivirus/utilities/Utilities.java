package norvomex.antivirus.utilities;

import android.content.Context;
import android.util.Base64;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import norvomex.antivirus.Constants;

public class Utilities {

    public static void hideKeyboard(View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null)
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * The licence server's field encoding: the text's UTF-8 bytes XORed with those of LABEL_ID,
     * cycled, as Base64 without line breaks.
     */
    public static String xor(String text) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        byte[] label = Constants.DEFAULTS.LABEL_ID.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < data.length; i++) {
            data[i] ^= label[i % label.length];
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * Lowercase hex SHA-256 of key + deviceId, or null when the digest is unavailable.
     */
    public static String sha256(String key, String deviceId) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest((key + deviceId).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
