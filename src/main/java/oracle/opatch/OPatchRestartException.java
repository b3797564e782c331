package oracle.opatch;

import java.io.File;

/**
 * Asks for the tool to be started again from the copies made for an out-of-place run: the copied
 * home, the tool's copied home and the copied Java home.
 */
public class OPatchRestartException extends RuntimeException
{
    private File tempOracleHome;
    private File tempOPatchHome;
    private File tempJavaHome;

    public OPatchRestartException(File tempOracleHome, File tempOPatchHome, File tempJavaHome)
    {
        super(String.valueOf(tempOracleHome));
        this.tempOracleHome = tempOracleHome;
        this.tempOPatchHome = tempOPatchHome;
        this.tempJavaHome = tempJavaHome;
    }

    public File getTempOracleHome()
    {
        return tempOracleHome;
    }

    public File getTempOPatchHome()
    {
        return tempOPatchHome;
    }

    public File getTempJavaHome()
    {
        return tempJavaHome;
    }
}
