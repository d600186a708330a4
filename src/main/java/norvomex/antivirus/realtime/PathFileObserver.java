/*
 * Watches a directory tree for newly created entries by putting one inner FileObserver on every
 * directory under the root and passing their events to the outer onEvent. Each inner observer
 * turns its relative name into a full path. onEvent keeps only CREATE events while the main screen
 * is out of focus and posts the path to the handler, debounced by one second. startWatching builds
 * and starts the inner observers once; stopWatching stops and drops them, so a later start
 * rebuilds the tree.
 */
package norvomex.antivirus.realtime;

import android.os.Bundle;
import android.os.FileObserver;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import norvomex.antivirus.MainActivity;

public class PathFileObserver extends FileObserver {

    public static final String TAG = PathFileObserver.class.getSimpleName();
    /**
     * Combines the close-after-write, moved-from and move-self event bits.
     */
    public static int CHANGES_ONLY = FileObserver.CLOSE_WRITE | FileObserver.MOVED_FROM
            | FileObserver.MOVE_SELF;
    String mPath;
    int mMask;
    List<SingleFileObserver> mObservers;
    private Handler handler;

    public PathFileObserver(String path, Handler handler) {
        // This constructor watches all events; the two-argument constructor leaves the handler
        // null, so onEvent then posts nothing.
        this(path, ALL_EVENTS);
        this.handler = handler;
    }

    public PathFileObserver(String path, int mask) {
        super(path, mask);
        mPath = path;
        mMask = mask;
    }

    @Override
    public void onEvent(int event, String path) {
        if (event == CREATE && !MainActivity.inFocus) {
            if (handler == null)
                return;
            Log.e(TAG, "onEvent: dispatched");
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("uri", path);
            message.setData(bundle);
            handler.removeCallbacksAndMessages(null);
            handler.sendMessageDelayed(message, 1000);
        }
    }

    @Override
    public void startWatching() {
        if (mObservers != null)
            return;

        mObservers = new ArrayList<>();

        // walk the directory tree and observe every subdirectory
        Stack<String> stack = new Stack<>();
        stack.push(mPath);

        while (!stack.empty()) {
            String parent = stack.pop();
            mObservers.add(new SingleFileObserver(parent, mMask));

            File path = new File(parent);
            // listFiles returns null for an unreadable path, so that path still gets an observer
            // but adds no children.
            File[] files = path.listFiles();

            if (null == files)
                continue;

            for (int i = 0; i < files.length; ++i) {
                if (files[i].isDirectory() && !files[i].getName().equals(".") && !files[i].getName().equals("..")) {
                    stack.push(files[i].getPath());
                }
            }
        }
        for (int i = 0; i < mObservers.size(); i++)
            mObservers.get(i).startWatching();
    }

    @Override
    public void stopWatching() {
        if (mObservers == null)
            return;

        for (int i = 0; i < mObservers.size(); ++i)
            mObservers.get(i).stopWatching();

        mObservers.clear();
        mObservers = null;
    }

    private class SingleFileObserver extends FileObserver {
        private String path;

        public SingleFileObserver(String path, int mask) {
            super(path, mask);
            this.path = path;
        }

        @Override
        public void onEvent(int event, String path) {
            // For the watched directory /sdcard/Download and the name a.apk, the forwarded path is
            // /sdcard/Download/a.apk.
            String newPath = this.path + "/" + path;
            PathFileObserver.this.onEvent(event, newPath);
        }
    }
}
