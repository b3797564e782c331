package oracle.opatch.opatchutil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.opatch.CopyAction;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Tells whether a patch file and a file of the home have the same content, and records the files
 * of the home that apply and rollback change in the session (target path -> copy action).
 */
public class DeltaFileProcessor
{
    private Map<String, CopyAction> napplyDeltaFiles = new LinkedHashMap<String, CopyAction>();
    private Map<String, CopyAction> nrollbackDeltaFiles = new LinkedHashMap<String, CopyAction>();

    /**
     * True only when both are existing plain files whose SHA-256 hashes are equal.
     */
    public boolean compareHash(File first, File second, CopyAction ca)
    {
        if (!first.isFile() || !second.isFile())
        {
            return false;
        }
        try
        {
            return Arrays.equals(hash(first), hash(second));
        }
        catch (Exception e)
        {
            OLogger.debug("DeltaFileProcessor::compareHash() cannot read " + first + " or " + second + ": " + e.getMessage());
            return false;
        }
    }

    private static byte[] hash(File f) throws Exception
    {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        InputStream in = new FileInputStream(f);
        try
        {
            byte[] b = new byte[8192];
            for (int n = in.read(b); n != -1; n = in.read(b))
            {
                md.update(b, 0, n);
            }
        }
        finally
        {
            in.close();
        }
        return md.digest();
    }

    public void addNApplyDeltaFiles(String targetPath, CopyAction ca)
    {
        napplyDeltaFiles.put(targetPath, ca);
    }

    public void addNRollbackDeltaFiles(String targetPath, CopyAction ca)
    {
        nrollbackDeltaFiles.put(targetPath, ca);
    }
}
