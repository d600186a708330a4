/*
 * Supplies minimum-priority threads named "ScannerThread 1", "ScannerThread 2" and so on, whose
 * uncaught exceptions are logged at debug level by their own handler.
 */
package norvomex.antivirus.scanner;

import android.util.Log;

import java.util.concurrent.ThreadFactory;

/**
 * Creates named, low-priority scanner threads that log uncaught errors.
 */
class CustomThreadFactory implements ThreadFactory {

    private static final String TAG = CustomThreadFactory.class.getSimpleName();
    private int priority;
    /**
     * Static, so numbering is shared by all factory instances and never resets while the process
     * lives.
     */
    private static int threadCount = 1;

    public CustomThreadFactory() {
        this.priority = Thread.MIN_PRIORITY;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(runnable);
        thread.setName("ScannerThread " + threadCount++);
        thread.setPriority(priority);
        thread.setUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread t, Throwable e) {
                        // Logs only the thread name and exception message; the stack trace is not
                        // logged.
                        Log.d(TAG, "Thread = " + t.getName() + ", error = " + e.getMessage());
                    }
                });
        return thread;
    }
}
