package oracle.opatch;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Writes and extracts zip archives.
 */
public class ZipUtilities
{
    /**
     * Writes the file srcFile into a new archive zipPath as one entry named after the file, so
     * that extracting the archive into the file's folder gives the file back.
     */
    public static void compressZip(String zipPath, String srcFile) throws IOException
    {
        File src = new File(srcFile);
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipPath));
        InputStream in = null;
        try
        {
            ZipEntry entry = new ZipEntry(src.getName());
            entry.setTime(src.lastModified());
            out.putNextEntry(entry);
            in = new FileInputStream(src);
            copy(in, out);
            out.closeEntry();
        }
        finally
        {
            close(in);
            close(out);
        }
    }

    /**
     * Extracts the archive into dstDir.
     *
     * @return the name of the archive's top-level entry (the folder a patch archive unpacks into)
     * @throws RuntimeException if the archive cannot be read or extracted
     */
    public static String unzip(String zipPath, String dstDir)
    {
        String top = "";
        ZipInputStream in = null;
        try
        {
            in = new ZipInputStream(new FileInputStream(zipPath));
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null)
            {
                String name = entry.getName();
                if (top.equals(""))
                {
                    int slash = name.indexOf('/');
                    top = (slash < 0) ? name : name.substring(0, slash);
                }
                File f = new File(dstDir, name);
                if (entry.isDirectory())
                {
                    f.mkdirs();
                    continue;
                }
                f.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(f);
                try
                {
                    copy(in, out);
                }
                finally
                {
                    out.close();
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67984", new Object[] { zipPath, dstDir, e.getMessage() }), e);
        }
        finally
        {
            close(in);
        }
        return top;
    }

    /**
     * Extracts the archive into dstDir when an action needs its content.
     *
     * @throws RuntimeException if the archive cannot be read or extracted
     */
    public static void depressFiles(String archive, String dstDir)
    {
        unzip(archive, dstDir);
    }

    private static void copy(InputStream in, OutputStream out) throws IOException
    {
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0)
        {
            out.write(buf, 0, n);
        }
    }

    static void close(Closeable c)
    {
        if (c == null)
            return;
        try
        {
            c.close();
        }
        catch (IOException e)
        {
            OLogger.debug("ZipUtilities: close failed: " + e.getMessage());
        }
    }
}
