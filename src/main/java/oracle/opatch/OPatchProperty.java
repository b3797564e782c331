package oracle.opatch;

import java.io.File;

/**
 * Properties of the tool's environment that are worked out from the home and the settings.
 */
public class OPatchProperty
{
    /** The JDK that a home may ship, relative to the home. */
    private static final String HOME_JDK = "jdk";

    /**
     * The path of the jar command: the one of the JDK given to the tool, else the one of the JDK
     * in the home; "" when there is none.
     */
    public String getJarCommand(String oracleHomePath)
    {
        String jar = OPatchEnv.getJarCommandLoc();
        if (!jar.equals(""))
        {
            return jar;
        }
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(HOME_JDK);
        if (!OPatchEnv.isJarCommandAvailable(buff.toString()))
        {
            return "";
        }
        buff.append(OPatchEnv.isWindows() ? StringResource.JDK_BIN_JAR_CMD_WINDOWS : StringResource.JDK_BIN_JAR_CMD_UNIX);
        return new File(buff.toString()).getAbsolutePath();
    }
}
