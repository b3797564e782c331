package oracle.opatch;

import java.util.List;

/**
 * One action of a patch component (copy a file, update a jar or an archive, delete a file, run
 * make or a script) with the steps that carry it out on a home and undo it. Backups live under
 * <home>/.patch_storage/<cooked patch ID>.
 */
public abstract class PatchAction
{
    /**
     * Pairs {source name, file touched in the home}; callers read [1] of the first pair.
     */
    public abstract List<String[]> getFilesTouched(String oracleHomePath);

    /**
     * The file in the home that the action changes (for a jar or an archive, the container).
     */
    public abstract String getParentFilePath(String oracleHomePath);

    public abstract boolean applicable(String oracleHomePath, String patchLocation);

    public abstract String getApplicableDesc(String oracleHomePath, String owningComp);

    public abstract void backupForRollback(String oracleHomePath, String cookedPatchID, String patchLocation) throws RuntimeException;

    /**
     * Keeps what apply will change, with the patch at the session's patch location.
     */
    public void backupForRollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
    {
        backupForRollback(oracleHomePath, cookedPatchID, OPatchEnv.getPatchloc());
    }

    public abstract void apply(String oracleHomePath, String patchLocation) throws RuntimeException;

    public abstract boolean rollbackable(String oracleHomePath, String cookedPatchID);

    public abstract String getRollbackableDesc(String oracleHomePath, String owningComp);

    public abstract void rollback(String oracleHomePath, String cookedPatchID) throws RuntimeException;

    public abstract String getActionName();
}
