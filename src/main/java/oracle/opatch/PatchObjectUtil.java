package oracle.opatch;

import java.io.File;

/**
 * Helpers for the entries of a patch's metadata.
 */
public class PatchObjectUtil
{
    /**
     * A folder of an action entry as a path relative to the home: platform separators, no leading
     * or trailing separator; "" (or only separators) gives "".
     */
    public static String filterString(String path)
    {
        String s = getPlatformDependentPath(path.trim());
        int start = 0;
        int end = s.length();
        while (start < end && s.charAt(start) == File.separatorChar)
            start++;
        while (end > start && s.charAt(end - 1) == File.separatorChar)
            end--;
        return s.substring(start, end);
    }

    /** The path with '/' and '\' turned into the platform's separator. */
    public static String getPlatformDependentPath(String path)
    {
        return path.replace('/', File.separatorChar).replace('\\', File.separatorChar);
    }

    /**
     * Whether the restore backup of a copy may be a link to its rollback copy instead of a second
     * copy: not on Windows, and only when the rollback copy of the session's patch already holds
     * what the home file holds and no patch rolled back in this session changes that file.
     */
    public static boolean checkCreateSimlink(CopyAction ca, OneOffEntry[] autoRollbackList)
    {
        if (OPatchEnv.isWindows())
        {
            return false;
        }
        String oracleHomePath = OPatchEnv.getOracleHome();
        File rollbackCopy = new File(ca.getBackupRollbackPath(oracleHomePath, OPatchEnv.getCookedPatchID()));
        File target = new File(ca.getParentFilePath(oracleHomePath));
        if (!oracle.opatch.opatchutil.OUSession.getDeltaFileProcessor().compareHash(rollbackCopy, target, ca))
        {
            return false;
        }
        for (int i = 0; autoRollbackList != null && i < autoRollbackList.length; i++)
        {
            PatchComponent[] comps = autoRollbackList[i].getAllComponents();
            for (int j = 0; j < comps.length; j++)
            {
                for (Object o : comps[j].getCopyList())
                {
                    if (((CopyAction)o).getFilename().equals(ca.getFilename()))
                    {
                        return false;
                    }
                }
            }
        }
        return true;
    }
}
