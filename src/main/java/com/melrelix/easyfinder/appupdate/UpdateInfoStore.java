/*
 * Saves and loads the one field of DownloadInfo, the total content length, as a single eight-byte
 * big-endian long in the file at the given path.
 */
package com.melrelix.easyfinder.appupdate;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

class UpdateInfoStore 
{
    private File file;

    UpdateInfoStore(String path) 
    {
        file = new File(path);
    }

    public DownloadInfo readInfo() throws IOException 
    {
        // Throws if the file holds fewer than eight bytes; the file is closed either way.
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        DownloadInfo info = new DownloadInfo();
        try {
            info.contentLength = in.readLong();
        } finally {
            in.close();
        }
        return info;
    }

    public void writeInfo(DownloadInfo info) throws IOException 
    {
        // Truncates the file on each write, so it holds only the latest value.
        DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
        out.writeLong(info.contentLength);
        out.close();
    }
}
