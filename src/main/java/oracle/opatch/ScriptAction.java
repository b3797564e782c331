/*
 * Keeps a patch script runnable both when the patch is applied and when it is later rolled back.
 * applicable checks that the script exists in the patch, and backupForRollback copies it into the
 * patch storage of the home. rollbackable and rollback then use only that kept copy, because the
 * patch location is not passed on rollback. Each run goes through run, which does nothing in a
 * report run.
 */
package oracle.opatch;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.opatch.opatchactions.OrderedPatchAction;

/**
 * A script of the patch (<patch>/<file>) run with sh before or after the other actions, with
 * ORACLE_HOME and PATCH_LOCATION set: "sh <script> apply" on apply. The script is kept under
 * <home>/.patch_storage/<id>/scripts/<kind>/ and run there with "rollback" on rollback.
 */
abstract class ScriptAction extends OrderedPatchAction
{
    /**
     * Relative to the patch location, already converted to the platform's path separators.
     */
    private String file;

    protected ScriptAction(PatchComponent pc, String file, int lineNumber) throws NullPointerException
    {
        super(pc, lineNumber);
        // An empty name is rejected like null, so every later path built from file has a script
        // name.
        if (file == null || file.equals(""))
        {
            throw new NullPointerException("The script action needs a file");
        }
        this.file = PatchObjectUtil.getPlatformDependentPath(file);
    }

    /**
     * "pre" or "post": the folder of the kept script.
     */
    protected abstract String getKind();

    private File getKeptScript(String oracleHomePath, String cookedPatchID)
    {
        // Only the last part of file is kept, so "bin/pre.sh" of kind "pre" is kept as
        // scripts/pre/pre.sh.
        return new File(OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID) + File.separator + "scripts"
                        + File.separator + getKind() + File.separator + new File(file).getName());
    }

    /**
     * A script changes no file that the patch lists.
     */
    public String getParentFilePath(String oracleHomePath)
    {
        return "";
    }

    public List<String[]> getFilesTouched(String oracleHomePath)
    {
        return new ArrayList<String[]>();
    }

    public boolean applicable(String oracleHomePath, String patchLocation)
    {
        File script = new File(patchLocation, file);
        if (!script.isFile() || !script.canRead())
        {
            nonApplicableDesc = getActionName() + ": Script \"" + script + "\" does not exist or is not readable";
            return false;
        }
        return true;
    }

    public void backupForRollback(String oracleHomePath, String cookedPatchID, String patchLocation) throws RuntimeException
    {
        // Must run before rollback, or rollbackable later finds no kept script.
        SystemCall.backupFile(new File(patchLocation, file), getKeptScript(oracleHomePath, cookedPatchID));
    }

    public void apply(String oracleHomePath, String patchLocation) throws RuntimeException
    {
        run(oracleHomePath, new File(patchLocation, file), patchLocation, "apply");
    }

    public boolean rollbackable(String oracleHomePath, String cookedPatchID)
    {
        if (!getKeptScript(oracleHomePath, cookedPatchID).isFile())
        {
            nonRollbackableDesc = getActionName() + ": Script \"" + getKeptScript(oracleHomePath, cookedPatchID) + "\" does not exist";
            return false;
        }
        return true;
    }

    public void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        File script = getKeptScript(oracleHomePath, cookedPatchID);
        // On rollback, PATCH_LOCATION is set to the folder of the kept script.
        run(oracleHomePath, script, script.getParent(), "rollback");
    }

    private void run(String oracleHomePath, File script, String patchLocation, String mode)
    {
        // A report run (Rules.SystemWrite_continue false) starts no shell, on apply or rollback.
        if (!Rules.SystemWrite_continue())
        {
            return;
        }
        Map<String, String> env = new HashMap<String, String>();
        env.put("ORACLE_HOME", oracleHomePath);
        env.put("PATCH_LOCATION", patchLocation);
        runCommand(new ArrayList<String>(Arrays.asList("sh", script.getPath(), mode)), new File(oracleHomePath), env, null);
    }

    public String getActionName()
    {
        // The concrete subclass's simple name, which opens the non-applicable and non-rollbackable
        // descriptions.
        return getClass().getSimpleName();
    }
}
