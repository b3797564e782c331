package oracle.opatch;

import java.io.IOException;

/**
 * An action whose result in the home can be checked against the patch after apply.
 */
public interface Verifiable
{
    public boolean verify(String oracleHomePath, String patchLocation) throws IOException;
}
