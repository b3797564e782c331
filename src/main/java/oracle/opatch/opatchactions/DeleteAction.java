package oracle.opatch.opatchactions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObjectUtil;
import oracle.opatch.Rules;
import oracle.opatch.SystemCall;
import oracle.opatch.Verifiable;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Deletes a file of the home (<home>/<path>/<name>); the file is kept under the rollback
 * directory at <path>/<name> and put back by rollback. A delete that carries a file version is,
 * in two-phase mode, done only when the cached versions to delete list that version for the
 * file. The static maps hold the file versions of the session, keyed by <path>/<name>.
 */
public class DeleteAction extends OrderedPatchAction implements Verifiable
{
    /** Versions to delete per file, cached by the two-phase prereqs (file -> list of versions). */
    private static HashMap envDeleteActVer = new HashMap();
    /** Versions deleted by the incoming patches among themselves (file -> list of versions). */
    private static HashMap iDeleteActVer = new HashMap();
    /** Versions of the files in the home (file -> version). */
    private static HashMap copyFileVer = new HashMap();
    /** Files deleted in this session (file -> version). */
    private static HashMap doneDeleteActVer = new HashMap();

    private String name;
    private String path;
    private String fileVersion;

    public DeleteAction(PatchComponent pc, String name, String path, String fileVersion, int lineNumber) throws NullPointerException, Exception
    {
        super(pc, lineNumber);
        if (name == null || path == null)
        {
            throw new NullPointerException("The delete action needs a name and a path");
        }
        this.name = name;
        this.path = PatchObjectUtil.filterString(path);
        this.fileVersion = fileVersion == null ? "" : fileVersion;
    }

    public static void setEnvDeleteActVer(HashMap m)
    {
        envDeleteActVer = m;
    }

    public static void setiDeleteActVer(HashMap m)
    {
        iDeleteActVer = m;
    }

    public static void setCopyFileVer(HashMap m)
    {
        copyFileVer = m;
    }

    public static Map getDoneDeleteActVer()
    {
        return doneDeleteActVer;
    }

    /**
     * The key of the file in the version maps: <path>/<name> with the platform's separator.
     */
    public String getFilename()
    {
        return path.equals("") ? name : path + File.separator + name;
    }

    /**
     * The version of the file that this delete removes; "" when it carries none.
     */
    public String getFileVersion()
    {
        return fileVersion;
    }

    public String getParentFilePath(String oracleHomePath)
    {
        return joinPath(oracleHomePath, path, name);
    }

    private String getBackupPath(String oracleHomePath, String cookedPatchID)
    {
        return joinPath(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID), path, name);
    }

    public List<String[]> getFilesTouched(String oracleHomePath)
    {
        ArrayList touched = new ArrayList();
        touched.add(new String[] { name, getParentFilePath(oracleHomePath) });
        return touched;
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File target = new File(getParentFilePath(oracleHomePath));
        if (target.exists() && !target.getParentFile().canWrite())
        {
            nonApplicableDesc = "Delete Action: Directory is not writeable: \"" + target.getParent() + "\"";
            return false;
        }
        return true;
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID, String patchLocation) throws RuntimeException
    {
        File target = new File(getParentFilePath(oracleHomePath));
        File backup = new File(getBackupPath(oracleHomePath, cookedPatchID));
        if ((getPatchObject() != null && getPatchObject().isNotRollBackable()) || !target.isFile())
        {
            return;
        }
        SystemCall.backupFile(target, backup);
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        File target = new File(getParentFilePath(oracleHomePath));
        if (!fileVersion.equals("") && OPatchEnv.isFATwoPhase())
        {
            List versions = (List)envDeleteActVer.get(getFilename());
            if (versions == null || !versions.contains(fileVersion))
            {
                Object found = copyFileVer.containsKey(getFilename()) ? copyFileVer.get(getFilename()) : iDeleteActVer.get(getFilename());
                OLogger.printlnOnLog("DeleteAction::apply() keeps \"" + target + "\": version " + fileVersion + " is not to be deleted, found " + found);
                setApplyFailed();
                return;
            }
        }
        if (!Rules.SystemWrite_continue() || !target.exists())
        {
            OLogger.debug("DeleteAction::apply() does not delete " + target);
            return;
        }
        OLogger.justlog(OLogger.INFO, "Deleting file \"" + target + "\"");
        if (!target.delete())
        {
            throw new RuntimeException(OLogger.getString("OUI-67844", new Object[] { target.getPath() }));
        }
        doneDeleteActVer.put(getFilename(), fileVersion);
    }

    public boolean verify(String oracleHomePath, String patchLocation)
    {
        File target = new File(getParentFilePath(oracleHomePath));
        if (target.exists() && !isApplyFailed())
        {
            printVerificationFailure(this, "", target.getPath());
            return false;
        }
        return true;
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        if (!checkPatchStorageExist(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID)))
        {
            nonRollbackableDesc = "Delete Action: Directory \"" + OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID) + "\" does not exist or is not readable.";
            return false;
        }
        return true;
    }

    /**
     * Puts the kept file back; nothing is done when apply found no file to delete.
     */
    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        File backup = new File(getBackupPath(oracleHomePath, cookedPatchID));
        if (Rules.SystemWrite_continue() && backup.isFile())
        {
            SystemCall.backupFile(backup, new File(getParentFilePath(oracleHomePath)));
        }
    }

    public String getActionName()
    {
        return "DeleteAction";
    }
}
