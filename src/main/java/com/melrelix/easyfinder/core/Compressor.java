package com.melrelix.easyfinder.core;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

public class Compressor
{
    /**
     * Returns zlib-format data, because the default Deflater keeps the header and checksum. On an
     * exception it returns whatever was produced so far.
     */
    public static byte[] deflate(byte data[])
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int totalCount;
        try
        {
            byte[] buf = new byte[100];

            // Create the compressor with the default compression level
            Deflater compresser = new Deflater();
            // Give the compressor the data to compress
            compresser.setInput(data);
            compresser.finish();

            // Compress the data
            totalCount = -1;
            // finish() was called first, so a 0 return here means all input has been drained.
            while (totalCount != 0)
            {
                totalCount = compresser.deflate(buf);
                baos.write(buf, 0, totalCount);
            }
            compresser.end();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return baos.toByteArray();
    }
}
