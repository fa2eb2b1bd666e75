/*
 * Writes a TimeZoneInfo with three fields set through TBinaryProtocol into a byte array, then
 * reads it back into a fresh instance. The test checks equality, the id and offset values, and
 * that a field never set stays unset after reading.
 */
package app.thrift.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evernote.thrift.protocol.TBinaryProtocol;
import com.evernote.thrift.transport.StreamTransport;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

/** A data type of the service writes itself to the binary protocol and reads itself back. */
public class TimeZoneInfoTest {

    @Test
    public void roundTripKeepsPresentFieldsOnly() throws Exception {
        TimeZoneInfo info = new TimeZoneInfo();
        info.setId("Asia/Shanghai");
        // 8 * 3600 * 1000 is 28,800,000 ms, an offset of +8 hours, which fits in an int.
        info.setRawUTCOffsetMillis(8 * 3600 * 1000);
        info.setNextLeaveDaylightSavings(1_700_000_000_000L);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // With null input this transport only writes; flush pushes the bytes into the array before
        // they are read back.
        StreamTransport out = new StreamTransport(null, bytes);
        info.write(new TBinaryProtocol(out));
        out.flush();

        TimeZoneInfo read = new TimeZoneInfo();
        read.read(new TBinaryProtocol(new StreamTransport(new ByteArrayInputStream(bytes.toByteArray()), null)));

        assertEquals(info, read);
        assertEquals("Asia/Shanghai", read.getId());
        assertEquals(8 * 3600 * 1000, read.getRawUTCOffsetMillis());
        assertTrue(read.isSetNextLeaveDaylightSavings());
        // Never set on info, so its absence here shows that unset fields are not written.
        assertFalse(read.isSetDstSavingsAdjustmentMillis());
    }
}
