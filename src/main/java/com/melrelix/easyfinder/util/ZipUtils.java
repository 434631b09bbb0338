package com.melrelix.easyfinder.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/** Packs one file into a zip archive and back. */
public class ZipUtils
{
    public static void zip(String source, String target) throws IOException
    {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(target));
        InputStream in = new FileInputStream(source);
        try
        {
            out.putNextEntry(new ZipEntry(new File(source).getName()));
            copy(in, out);
            out.closeEntry();
        }
        finally
        {
            in.close();
            out.close();
        }
    }

    /** Writes the archive's first entry to target. */
    public static void unzip(String source, String target) throws IOException
    {
        ZipInputStream in = new ZipInputStream(new FileInputStream(source));
        try
        {
            if (in.getNextEntry() == null)
            {
                throw new IOException("empty archive " + source);
            }
            OutputStream out = new FileOutputStream(target);
            try
            {
                copy(in, out);
            }
            finally
            {
                out.close();
            }
        }
        finally
        {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) > 0)
        {
            out.write(buffer, 0, read);
        }
    }
}
