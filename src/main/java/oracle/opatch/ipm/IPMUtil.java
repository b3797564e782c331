package oracle.opatch.ipm;

import java.io.File;

import com.oracle.cie.gdr.external.OracleHomeInventory;

import oracle.opatch.OPatchEnv;

/**
 * What a home is and where its inventory keeps things, worked out from the files the home holds.
 * A cluster (grid) home holds crs/install and bin/crsctl; a database home holds rdbms and the
 * database server bin/oracle, and is not a grid home.
 */
public class IPMUtil
{
    /** The folder of the home's inventory that keeps the installed patches' metadata. */
    public static String getOneoffsLocation(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("oneoffs");
        return buff.toString();
    }

    public static boolean isGridHome(String oracleHomePath)
    {
        if (oracleHomePath == null)
            return false;
        File home = new File(oracleHomePath);
        return new File(home, "crs" + File.separator + "install").isDirectory()
            && executable(home, "crsctl").isFile();
    }

    /** Whether the home is a database home; a home of the next-generation layout never is. */
    public static Boolean isDBHome(String oracleHomePath)
    {
        if (oracleHomePath == null || OPatchEnv.isNextGen())
            return Boolean.FALSE;
        File home = new File(oracleHomePath);
        boolean db = new File(home, "rdbms").isDirectory() && executable(home, "oracle").isFile();
        return Boolean.valueOf(db && !isGridHome(oracleHomePath));
    }

    /**
     * Upgrade patches are applied to a next-generation home (isNextGen) whose inventory lists its
     * distributions.
     */
    public static boolean isNextGenUpgradePatchingSupported()
    {
        if (!OPatchEnv.isNextGen())
            return false;
        try
        {
            return new File(OPatchEnv.getOracleHome(), OracleHomeInventory.DISTRIBUTIONS_FILE).isFile();
        }
        catch (RuntimeException e)
        {
            return false;
        }
    }

    private static File executable(File home, String name)
    {
        String file = OPatchEnv.isWindows() ? name + ".exe" : name;
        return new File(home, "bin" + File.separator + file);
    }
}
