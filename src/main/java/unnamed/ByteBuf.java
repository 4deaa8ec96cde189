/*
 * Closeable contract for reading single bytes or byte ranges by index, with an unchecked exception
 * for access after close.
 */
package unnamed;

import java.io.Closeable;

public interface ByteBuf extends Closeable {

    byte getByte(int index);

    void getBytes(int position, byte[] dest, int destOffset, int length);

    int size();

    boolean isClosed();

    public static class ClosedBufferException extends RuntimeException {

        public ClosedBufferException() {
            super("Invalid bytebuf. Already closed");
        }
    }
}
