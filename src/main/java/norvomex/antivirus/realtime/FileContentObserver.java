/*
 * Reacts to content changes by running a media scan of the external storage root once. If the main
 * screen is not in focus, it then posts the scanned URI to a handler. Scan results are debounced:
 * each completion drops pending messages and queues one new message 100 ms later, so only the last
 * completion in a burst reaches the handler.
 */
package norvomex.antivirus.realtime;

import android.database.ContentObserver;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import norvomex.antivirus.AVApplication;
import norvomex.antivirus.MainActivity;

public class FileContentObserver extends ContentObserver {

    private final Handler handler;
    /**
     * Static and never reset here, so across all instances only the first change starts a scan.
     */
    public static boolean called = false;
    private static final String TAG = FileContentObserver.class.getSimpleName();

    public FileContentObserver(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    private void handleSavedImageData(Uri uri) {
        // Nothing is scanned when the URI or its path is null.
        if (uri != null && uri.getPath() != null)
            MediaScannerConnection.scanFile(AVApplication.getContext(), new String[]{uri.getPath()}, null,
                    new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {
                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.e(TAG, "onScanCompleted "+path);
                            if (MainActivity.inFocus)
                                return;

                            if (handler != null && uri != null) {
                                Message message = new Message();
                                Bundle bundle = new Bundle();
                                bundle.putString("uri", uri.toString());
                                message.setData(bundle);
                                handler.removeCallbacksAndMessages(null);
                                handler.sendMessageDelayed(message, 100);
                            }
                        }
                    });
    }

    @Override
    public void onChange(boolean selfChange) {
        // The callback without a URI delegates here, so both callbacks share the one-time scan
        // check.
        onChange(selfChange, null);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        if (!called) {
            handleSavedImageData(Uri.fromFile(Environment.getExternalStorageDirectory()));
            called = true;
        }
        Log.e(TAG, "onChange: " + uri);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }
}
