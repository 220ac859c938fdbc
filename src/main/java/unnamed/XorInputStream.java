/*
 * Wraps another stream; only the three read methods transform bytes. skip, available, close, mark,
 * reset and markSupported go straight to the source. Because the key does not depend on position,
 * bytes read after a skip or a reset still decode correctly.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

// Decodes every byte read from the wrapped stream by XOR with a single key byte.
public final class XorInputStream extends InputStream {
    private byte key;
    private InputStream source = null;
 
    public XorInputStream(InputStream source, byte key) {
        this.source = source;
        this.key = key;
    }
 
    public final int read() throws IOException {
        int value;
        if((value = this.source.read()) != -1) {
            // key is sign-extended to int, so the mask is needed to keep the result in 0..255, as
            // read() must.
            return (value ^ this.key) & 0xFF;
        } else {
            return -1;
        }
    }
 
    public final int read(byte[] buffer) throws IOException {
        // At end of stream count is -1, so the loop does nothing and -1 is passed through.
        int count = this.source.read(buffer);

        for(int i = 0; i < count; ++i) {
            buffer[i] ^= this.key;
        }

        return count;
    }
 
    public final int read(byte[] buffer, int offset, int length) throws IOException {
        int count;
        if((count = this.source.read(buffer, offset, length)) > 0) {
            for(int i = offset; i < offset + count; ++i) {
                buffer[i] ^= this.key;
            }
        }

        return count;
    }
 
    public final long skip(long count) throws IOException {
        return this.source.skip(count);
    }
 
    public final int available() throws IOException {
        return this.source.available();
    }
 
    public final void close() throws IOException {
        this.source.close();
    }
 
    public final void mark(int readLimit) {
        this.source.mark(readLimit);
    }
 
    public final void reset() throws IOException {
        this.source.reset();
    }
 
    public final boolean markSupported() {
        return this.source.markSupported();
    }
}
