package oracle.opatch;

import oracle.opatch.ipm.IIPMRWServices;
import oracle.opatch.ipm.IPM;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Steps shared by the sessions of the tool.
 */
public class OPatchSessionHelper
{
    /**
     * Takes the writer lock on a home for a session.
     */
    public static IIPMRWServices lockInventory(String oracleHomePath) throws RuntimeException
    {
        OLogger.debug(new StringBuffer("OPatchSessionHelper::lockInventory() " + oracleHomePath));
        IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
        rwServices.lock(oracleHomePath);
        return rwServices;
    }

    /**
     * Gives up the lock a session took with lockInventory.
     */
    public static void releaseInventory(IIPMRWServices rwServices)
    {
        if (rwServices != null)
        {
            OLogger.debug(new StringBuffer("OPatchSessionHelper::releaseInventory()"));
            rwServices.release();
        }
    }

    /**
     * Whether a file of the home can be written: an existing file must be writable, a new one
     * needs a writable folder.
     */
    public static boolean CanWrite(String oracleHomePath, java.io.File f)
    {
        java.io.File parent = f.getAbsoluteFile().getParentFile();
        return f.exists() ? f.canWrite() : (parent != null && parent.canWrite());
    }

    /**
     * Compares two dotted versions number by number (a missing number counts as 0, a part that
     * is not a number compares as text): 1 when v1 is greater, 0 when equal, -1 when less.
     */
    public static int isGreaterDecimal(String v1, String v2)
    {
        String[] a = v1.trim().split("\\.");
        String[] b = v2.trim().split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++)
        {
            String x = i < a.length ? a[i] : "0";
            String y = i < b.length ? b[i] : "0";
            int c;
            try
            {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            }
            catch (NumberFormatException e)
            {
                c = x.compareTo(y);
            }
            if (c != 0)
            {
                return c > 0 ? 1 : -1;
            }
        }
        return 0;
    }

    /**
     * Deletes a file or a folder with all it holds; true when nothing is left.
     */
    public static boolean deleteRecurse(String path)
    {
        java.io.File f = new java.io.File(path);
        java.io.File[] children = f.isDirectory() ? f.listFiles() : null;
        for (int i = 0; children != null && i < children.length; i++)
        {
            deleteRecurse(children[i].getPath());
        }
        return f.delete() || !f.exists();
    }
}
