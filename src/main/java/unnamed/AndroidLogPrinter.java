package unnamed;

import android.util.Log;

/**
 * A simple logger that prints to Android's Log.
 */
public final class AndroidLogPrinter extends BaseLogger {

    /**
     * Holds no state, so this one instance serves all callers.
     */
    public static final AndroidLogPrinter INSTANCE = new AndroidLogPrinter();

    @Override
    public void emit(int level, Thread thread, long timestamp, String tag, String message, Throwable error) {

        // Levels are single bits from 1 to 32. Both 16 and 32 go to Log.e, and any other value,
        // such as a combined 3, prints nothing.
        switch (level) {
            case 1:
                Log.v(tag, message, error);
                break;
            case 2:
                Log.d(tag, message, error);
                break;
            case 4:
                Log.i(tag, message, error);
                break;
            case 8:
                Log.w(tag, message, error);
                break;
            case 16:
                Log.e(tag, message, error);
                break;
            case 32:
                Log.e(tag, message, error);
                break;
        }
    }
}
