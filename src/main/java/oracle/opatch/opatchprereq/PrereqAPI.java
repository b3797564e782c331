package oracle.opatch.opatchprereq;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PrereqSession;
import oracle.opatch.SystemCall;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.OHILock;
import oracle.opatch.napplyhelper.PatchValidation;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiVersion;

/**
 * The prerequisite checks of a patch operation, each worked out from the home, the central
 * inventory and the patches.
 */
public class PrereqAPI
{
    /** The lowest installer version the tool works with. */
    private static final String MIN_OUI_VERSION = "10.2";

    /**
     * The active patches installed in the home.
     */
    public static OneOffEntry[] getInstalledOneOff(String oracleHomePath) throws RuntimeException
    {
        return PrereqSession.getReadServices(oracleHomePath).getInstalledPatches();
    }

    static PrereqResult result(boolean passed, String key, Object[] args)
    {
        return passed ? new PrereqResult(PrereqResult.ExecuteStatus.PASSED, OLogger.getString("OUI-67771"))
            : new PrereqResult(PrereqResult.ExecuteStatus.FAILED, OLogger.getString(key, args));
    }

    /**
     * Services run from the home exist only on Windows; there they cannot be listed by this tool.
     */
    public static PrereqResult checkActiveServices(String oracleHomePath)
    {
        if (!OPatchEnv.isWindows())
        {
            return result(true, null, null);
        }
        return new PrereqResult(PrereqResult.ExecuteStatus.NOT_EXECUTED,
            OLogger.getString("OUI-67772", new Object[] { oracleHomePath }));
    }

    public static PrereqResult checkCentralInventoryForOH(String oracleHomePath)
    {
        boolean registered = PrereqSession.getReadServices(oracleHomePath).isOracleHomeInfoExist();
        return result(registered, "OUI-67773", new Object[] { oracleHomePath });
    }

    /**
     * The central inventory must be a folder that can be written.
     */
    public static PrereqResult checkCentralInventoryForRWSession(String oracleHomePath)
    {
        File inv = new File(OPatchEnv.getCentralInvLoc(OPatchEnv.getInvPtrLoc()));
        return result(inv.isDirectory() && inv.canWrite(), "OUI-67774", new Object[] { inv.getPath() });
    }

    /**
     * The home must not be locked by another session (a lock this session holds does not count).
     */
    public static PrereqResult checkIfOHLockedForPatching(String oracleHomePath)
    {
        boolean free = IPM.INSTANCE.getReadServices().isLocked();
        if (!free)
        {
            try
            {
                OHILock.lock(oracleHomePath, false).release();
                free = true;
            }
            catch (IOException e)
            {
                OLogger.debug("PrereqAPI::checkIfOHLockedForPatching() " + e.getMessage());
            }
        }
        return result(free, "OUI-67775", new Object[] { oracleHomePath });
    }

    public static PrereqResult checkOracleHome(String oracleHomePath)
    {
        File inventory = new File(oracleHomePath, "inventory");
        return result(inventory.isDirectory(), "OUI-67756", new Object[] { oracleHomePath, inventory.getPath() });
    }

    /**
     * The inventory pointer file must name a central inventory folder.
     */
    public static PrereqResult checkOraInstLocation(String invPtrLoc)
    {
        boolean ok = new File(invPtrLoc).isFile() && new File(OPatchEnv.getCentralInvLoc(invPtrLoc)).isDirectory();
        return result(ok, "OUI-67777", new Object[] { invPtrLoc });
    }

    public static PrereqResult checkOUILocation(String oracleHomePath)
    {
        String loc = OPatchEnv.getOUILocation();
        return result(new File(loc).isDirectory(), "OUI-67778", new Object[] { loc });
    }

    /**
     * The installer version (INSTALLER_VERSION of the OUIVersion bundle) must be at least the
     * lowest version the tool works with.
     */
    public static PrereqResult checkOUIVersionCompatible(String oracleHomePath)
    {
        String version = "n/a";
        try
        {
            version = ResourceBundle.getBundle("OUIVersion").getString("INSTALLER_VERSION");
        }
        catch (RuntimeException e)
        {
            OLogger.debug("PrereqAPI::checkOUIVersionCompatible() " + e.getMessage());
        }
        OiiiVersion min = new OiiiVersion(MIN_OUI_VERSION);
        boolean ok = !version.equals("n/a") && !min.laterThan(new OiiiVersion(version));
        return result(ok, "OUI-67779", new Object[] { version, MIN_OUI_VERSION });
    }

    public static PrereqResult checkUserAdminPrivilege(String oracleHomePath)
    {
        return result(new File(oracleHomePath).canWrite(), "OUI-67780", new Object[] { oracleHomePath });
    }

    /**
     * The home's file system must hold the patches' files twice: the new files and the backup of
     * those they replace.
     */
    public static PrereqResult checkSystemSpace(String oracleHomePath, OneOffEntry[] oneOffs, String[] patchLocs)
    {
        long needed = 0;
        for (int i = 0; i < patchLocs.length; i++)
        {
            needed += 2 * size(new File(patchLocs[i], "files"));
        }
        long free = new File(oracleHomePath).getUsableSpace();
        return result(free >= needed, "OUI-67781", new Object[] { oracleHomePath, Long.valueOf(free), Long.valueOf(needed) });
    }

    private static long size(File f)
    {
        File[] children = f.listFiles();
        long size = f.isFile() ? f.length() : 0;
        for (int i = 0; children != null && i < children.length; i++)
        {
            size += size(children[i]);
        }
        return size;
    }

    public static PrereqResult checkPatchApplicableOnCurrentPlatform(String oracleHomePath, PatchObject[] patchObjects)
    {
        for (int i = 0; i < patchObjects.length; i++)
        {
            String error = PatchValidation.platformError(patchObjects[i]);
            if (error != null)
            {
                return new PrereqResult(PrereqResult.ExecuteStatus.FAILED, error);
            }
        }
        return result(true, null, null);
    }

    /**
     * Each command must be an executable file, named by its path or found on the PATH.
     */
    public static PrereqResult checkSystemCommandAvailable(String oracleHomePath, OneOffEntry oneOff, String[] executables)
    {
        StringBuffer missing = new StringBuffer();
        String[] path = String.valueOf(System.getenv("PATH")).split(File.pathSeparator);
        for (int i = 0; i < executables.length; i++)
        {
            boolean found = new File(executables[i]).isAbsolute() && new File(executables[i]).canExecute();
            for (int j = 0; !found && j < path.length; j++)
            {
                found = new File(path[j], executables[i]).canExecute();
            }
            if (!found)
            {
                missing.append(missing.length() == 0 ? "" : ", ").append(executables[i]);
            }
        }
        return result(missing.length() == 0, "OUI-67783", new Object[] { missing.toString() });
    }

    /**
     * The files of the home that the patch changes must not be in use (as "fuser" tells), unless
     * the patch's fuser check is off.
     */
    public static PrereqResult checkActiveFilesAndExecutables(String oracleHomePath, PatchObject po)
    {
        StringBuffer files = new StringBuffer();
        List<String> existing = new ArrayList<String>();
        PatchComponent[] comps = po.getIncludedPatchComponents();
        for (int i = 0; po.isFuserCheck() && i < comps.length; i++)
        {
            PatchAction[] actions = comps[i].getAllActions();
            for (int j = 0; j < actions.length; j++)
            {
                String file = actions[j].getParentFilePath(oracleHomePath);
                if (new File(file).isFile() && !existing.contains(file))
                {
                    existing.add(file);
                    files.append(" '").append(file.replace("'", "'\\''")).append("'");
                }
            }
        }
        if (existing.isEmpty())
        {
            return result(true, null, null);
        }
        int rc;
        try
        {
            rc = SystemCall.process("fuser" + files, null);
        }
        catch (RuntimeException e)
        {
            rc = 127;
        }
        if (rc > 1)
        {
            return new PrereqResult(PrereqResult.ExecuteStatus.NOT_EXECUTED, OLogger.getString("OUI-67793"));
        }
        return result(rc != 0, "OUI-67784", new Object[] { existing.toString() });
    }

    /**
     * Each patch's required components must be in the home, and each action of the components it
     * patches must be applicable.
     */
    public static PrereqResult checkApplicableIgnoreMisingOptionalComp(String oracleHomePath, PatchObject[] patchObjects)
    {
        for (int i = 0; i < patchObjects.length; i++)
        {
            String reason = notApplicable(oracleHomePath, patchObjects[i]);
            if (reason != null)
            {
                return new PrereqResult(PrereqResult.ExecuteStatus.FAILED,
                    OLogger.getString("OUI-67785", new Object[] { patchObjects[i].getPatchID(), reason }));
            }
        }
        return result(true, null, null);
    }

    /**
     * Why the patch cannot be applied to the home, or null when it can.
     */
    static String notApplicable(String oracleHomePath, PatchObject po)
    {
        Map<PatchComponent, PatchComponentCheckResult> required =
            PrereqSession.getReadServices(oracleHomePath).analyzeRequiredPatchComponents(po, false);
        for (PatchComponentCheckResult r : required.values())
        {
            if (r.getResult().isErrNotFound() || r.getResult().isMetaDataError())
            {
                return r.getDetails();
            }
        }
        PatchComponent[] comps = po.getIncludedPatchComponents();
        for (int i = 0; i < comps.length; i++)
        {
            PatchAction[] actions = comps[i].getAllActions();
            for (int j = 0; j < actions.length; j++)
            {
                if (!actions[j].applicable(oracleHomePath, po.getPatchLocation()))
                {
                    return actions[j].getApplicableDesc(oracleHomePath, comps[i].getName());
                }
            }
        }
        return null;
    }
}
