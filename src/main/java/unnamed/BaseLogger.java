package unnamed;

public abstract class BaseLogger {
    public volatile int level = LogLevel.DEFAULT;
    public volatile boolean enabled = true;
    public LogPrinter printer = LogPrinter.DEFAULT;

    public BaseLogger() {
        this(LogLevel.DEFAULT, true, LogPrinter.DEFAULT);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPrinter(LogPrinter printer) {
        this.printer = printer;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public abstract void emit(int level, Thread thread, long time_ms, String tag, String message, Throwable printableThrowable);

    public void log(int level, Thread thread, long time_ms, String tag, String message, Throwable printableThrowable) {
        if (!isEnabled()) {
            return;
        }
        if (LogLevelFilter.isLoggable(this.level, level)) {
            emit(level, thread, time_ms, tag, message, printableThrowable);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public LogPrinter getPrinter() {
        return printer;
    }

    public BaseLogger(int level, boolean enabled, LogPrinter printer) {
        setLevel(level);
        setEnabled(enabled);
        setPrinter(printer);
    }
}
