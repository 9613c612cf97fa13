package com.obmelia.drmagent.v2.internal.cache;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

/** A cached body's range is read from the file at the position the header reading left off. */
public class CountingInputStreamTest {

    @Test
    public void thePositionIsTheCountOfBytesReadThroughIt() throws Exception {
        CountingInputStream in = new CountingInputStream(new ByteArrayInputStream(new byte[10]));
        assertEquals(0, in.getPosition());

        in.read(new byte[4]);
        in.read();
        assertEquals(5, in.getPosition());
    }
}
