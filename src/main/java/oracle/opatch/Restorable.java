package oracle.opatch;

/**
 * An action whose target in the home can be saved before a session and put back when the session
 * fails (the restore of the home).
 */
public interface Restorable
{
    public boolean restorable(String oracleHomePath, String cookedPatchID);

    public void backupForRestore(String oracleHomePath, String cookedPatchID) throws RuntimeException;

    public void restore(String oracleHomePath, String sessionID, boolean apply, boolean rollback, String cookedPatchID) throws RuntimeException;

    public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID);
}
