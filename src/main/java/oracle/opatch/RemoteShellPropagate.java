package oracle.opatch;

/**
 * An action whose file in the home is propagated to the other nodes of a cluster.
 */
public interface RemoteShellPropagate
{
    public String getFilePathToPropagate(String oracleHomePath) throws RuntimeException;
}
