package oracle.opatch;

/**
 * An action whose files in the home can be checked for conflicts with installed patches.
 */
public interface ConflictDetectable
{
    public boolean conflictDetectable(String oracleHomePath);

    public String[] filesTouched(String oracleHomePath) throws RuntimeException;

    public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs) throws RuntimeException;
}
