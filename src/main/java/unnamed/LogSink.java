/*
 * Logging destination contract: log writes an entry; canHandle tests a level and tag.
 */
package unnamed;

public interface LogSink {
    void log(int level, String tag, String message);
    boolean canHandle(int level, String tag);
}
