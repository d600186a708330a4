/*
 * Shows a full-screen WebView that POSTs the app key, a fixed label id, the Android ID and a
 * mobile flag of 1 as form-encoded text to a key management page.
 */
package norvomex.antivirus;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class KeyManagementActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);
        setContentView(webView);

        String paramsString =
                "key=" + AVApplication.getKey() +
                        "&labelid=9000" +
                        "&mac=" + AVApplication.getAndroidID() +
                        "&mobile=" + 1;

        webView.postUrl( "https://keys.example/keymgmt/", paramsString.getBytes());
    }
}
