package com.wm.utils.io;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Utils
{
    public static String getString(InputStream in)
            throws IOException
    {
        byte[] data = getBytes(in);
        // Decodes with the platform default charset.
        return new String(data);
    }
     /**
     * Reads all content from the given stream and returns the bytes of data.
     *
     * @param in The input stream to pull data from.
     *
     * @return The byte array representing the data that was read.
     */

    public static byte[] getBytes(InputStream in)
            throws IOException
    {
        return getBytes(in, 8192);
    }

    /**
     * Fetches the data from the stream provided, using a buffer of the
     * specified size.
     *
     * @param in The input stream to read from.
     * @param bufferSize The buffer size of the IO operations.
     *
     * @return The array of bytes fetched from the wire as data.
     */

    public static byte[] getBytes(InputStream in, int bufferSize)
            throws IOException
    {
        // Zero is accepted. A zero-length read returns 0, so the loop never runs and an empty
        // array is returned.
        if (bufferSize < 0)
        {
            throw new IllegalArgumentException("Buffer size should be greater than zero");
        }
        byte[] data = new byte[0];
        int len = 0;
        BufferedInputStream buf = new BufferedInputStream(in);
        byte[] buffer = new byte[bufferSize];
        int read;
        // Stops at end of stream (-1) and also on a 0-byte read. The stream is not closed here.
        while ((read = buf.read(buffer)) > 0)
        {
            // Each chunk copies the data into a larger array. Reads of 8192, 8192 and 3616 bytes
            // give arrays of 8192, 16384 and 20000 bytes.
            byte[] temp = new byte[data.length + read];
            System.arraycopy(data, 0, temp, 0, len);
            System.arraycopy(buffer, 0, temp, len, read);
            len += read;
            data = temp;
        }
        return data;
    }
}
