package oracle.opatch;

import java.io.File;

import com.oracle.cie.gdr.external.OracleHomeInventory;

/**
 * Opens the inventory of the distributions installed in a next-generation home.
 */
public class NGOUIInventoryFactory
{
    /**
     * @throws Exception if the home has no distributions inventory or it cannot be read
     */
    public static OracleHomeInventory getOracleHomeInventory(String oracleHomePath) throws Exception
    {
        return new OracleHomeInventory(new File(oracleHomePath));
    }
}
