package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import oracle.opatch.opatchlogger.OLogger;

/**
 * The CAS cache of a home: what phase one of two-phase patching found, kept for phase two in
 * <home>/.patch_storage/cas/napply.properties (the property "patches" lists the locations of the
 * patches to apply, separated by the path separator, and "rollback" the IDs of the installed patches
 * to roll back, separated by commas).
 */
public class OPatchOverCASUtil
{
    private static File getCacheFile(String oracleHomePath)
    {
        return new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath) + File.separator
            + "cas" + File.separator + "napply.properties");
    }

    /**
     * Removes the phase-one result of the home, once phase two has applied it.
     */
    public static void cleanupCache(String oracleHomePath)
    {
        File cache = getCacheFile(oracleHomePath);
        if (cache.exists() && !cache.delete())
        {
            OLogger.printlnOnLog("OPatchOverCASUtil: cannot remove " + cache);
        }
    }

    static void savePhaseOne(String oracleHomePath, PatchObject[] patchObjects, OneOffEntry[] rollback)
        throws RuntimeException
    {
        StringBuffer locs = new StringBuffer();
        for (int i = 0; i < patchObjects.length; i++)
        {
            locs.append(i == 0 ? "" : File.pathSeparator).append(patchObjects[i].getPatchLocation());
        }
        StringBuffer ids = new StringBuffer();
        for (int i = 0; i < rollback.length; i++)
        {
            ids.append(i == 0 ? "" : ",").append(rollback[i].getPatchID());
        }
        Properties p = new Properties();
        p.setProperty("patches", locs.toString());
        p.setProperty("rollback", ids.toString());
        File cache = getCacheFile(oracleHomePath);
        cache.getParentFile().mkdirs();
        try
        {
            OutputStream out = new FileOutputStream(cache);
            try
            {
                p.store(out, "phase one of napply");
            }
            finally
            {
                out.close();
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(OLogger.getString("OUI-68702", new Object[] { cache.getPath(), e.getMessage() }), e);
        }
    }

    /**
     * What phase one kept for the given property ("patches" or "rollback"), or null when there is
     * no phase-one result.
     */
    static String[] loadPhaseOne(String oracleHomePath, String property)
    {
        File cache = getCacheFile(oracleHomePath);
        Properties p = new Properties();
        try
        {
            InputStream in = new FileInputStream(cache);
            try
            {
                p.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (IOException e)
        {
            OLogger.printlnOnLog("OPatchOverCASUtil: no phase-one result in " + cache + ": " + e.getMessage());
            return null;
        }
        String values = p.getProperty(property, "");
        return values.equals("") ? new String[0] : values.split(property.equals("patches") ? File.pathSeparator : ",");
    }
}
