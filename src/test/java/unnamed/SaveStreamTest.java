/*
 * Writes one record through EncryptingOutputStream with key 97 and reads it back through
 * XorInputStream with the same key, checking every field in order and that the stored bytes differ
 * from plain ones.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.Test;

public class SaveStreamTest {
    @Test
    public void aRecordWrittenEncodedReadsBackThroughXorInputStream() throws Exception {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(new EncryptingOutputStream(record, (byte) 97));
        out.writeByte(1);
        out.writeLong(1234567890123L);
        out.writeUTF("+79001234567");
        out.writeInt(-5);
        out.close();

        byte[] bytes = record.toByteArray();
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        DataOutputStream plainOut = new DataOutputStream(plain);
        plainOut.writeByte(1);
        plainOut.writeLong(1234567890123L);
        // Compares the first 9 bytes, the byte plus the 8-byte long, so the test fails if encoding
        // leaves them as written.
        assertFalse(Arrays.equals(plain.toByteArray(), Arrays.copyOf(bytes, 9)));

        DataInputStream in = new DataInputStream(new XorInputStream(new ByteArrayInputStream(bytes), (byte) 97));
        assertEquals(1, in.readByte());
        assertEquals(1234567890123L, in.readLong());
        assertEquals("+79001234567", in.readUTF());
        assertEquals(-5, in.readInt());
        // -1 here proves the decoder ends exactly where the record does.
        assertEquals(-1, in.read());
    }
}
