package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.opatch.opatchlogger.OLogger;

/**
 * Restamps the entries of an archive (a jar, zip, war or ear file).
 */
public class UpdateTimeStamp
{
    private static final String[] ARCHIVE_SUFFIXES = { ".jar", ".zip", ".war", ".ear" };

    public static boolean isArchive(String name)
    {
        String lower = name.toLowerCase();
        for (int i = 0; i < ARCHIVE_SUFFIXES.length; i++)
        {
            if (lower.endsWith(ARCHIVE_SUFFIXES[i]))
                return true;
        }
        return false;
    }

    /**
     * Writes a copy of the archive srcArchive to dstArchive in which every entry has the given
     * time (milliseconds since the epoch).
     *
     * @throws RuntimeException if the archive cannot be read or the copy written
     */
    public static void updateTime(String srcArchive, String dstArchive, long time)
    {
        File dst = new File(dstArchive);
        if (dst.getParentFile() != null)
        {
            dst.getParentFile().mkdirs();
        }
        ZipInputStream in = null;
        ZipOutputStream out = null;
        try
        {
            in = new ZipInputStream(new FileInputStream(srcArchive));
            out = new ZipOutputStream(new FileOutputStream(dst));
            byte[] buf = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null)
            {
                ZipEntry copy = new ZipEntry(entry.getName());
                copy.setTime(time);
                out.putNextEntry(copy);
                int n;
                while ((n = in.read(buf)) > 0)
                {
                    out.write(buf, 0, n);
                }
                out.closeEntry();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-67983", new Object[] { srcArchive, dstArchive, e.getMessage() }), e);
        }
        finally
        {
            ZipUtilities.close(in);
            ZipUtilities.close(out);
        }
    }
}
