package unnamed;

import java.io.IOException;
import java.io.OutputStream;

// Encodes every byte written to the wrapped stream by XOR with a single key byte; XorInputStream reads it back.
public final class EncryptingOutputStream extends OutputStream {
    private byte key;
    private OutputStream target;

    public EncryptingOutputStream(OutputStream target, byte key) {
        this.target = target;
        this.key = key;
    }

    public final void write(int value) throws IOException {
        // Only the low byte is written. XOR with the same key restores it, e.g. 0x41 ^ 0x20 = 0x61
        // and 0x61 ^ 0x20 = 0x41.
        this.target.write((value ^ this.key) & 0xFF);
    }

    public final void write(byte[] buffer, int offset, int length) throws IOException {
        for (int i = offset; i < offset + length; ++i) {
            // Byte by byte through write(int). A bad offset or length throws once it is reached,
            // after the bytes before it were written.
            this.write(buffer[i]);
        }
    }

    public final void flush() throws IOException {
        this.target.flush();
    }

    public final void close() throws IOException {
        // Closing this also closes the wrapped stream.
        this.target.close();
    }
}
