package oracle.opatch;

import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.ipm.IPM;

/**
 * A session that checks the prerequisites of an operation against a home.
 */
public class PrereqSession
{
    /**
     * Gives the read services of a home, locked (the lock a session already holds is kept) and
     * with its inventory loaded.
     */
    public static IIPMReadServices getReadServices(String oracleHomePath) throws RuntimeException
    {
        IIPMReadServices readServices = IPM.INSTANCE.getReadServices();
        readServices.lock(oracleHomePath);
        readServices.loadInventory(oracleHomePath);
        return readServices;
    }
}
