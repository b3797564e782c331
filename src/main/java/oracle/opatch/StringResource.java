package oracle.opatch;

import java.io.File;

/**
 * Fixed names and paths of the tool.
 */
public class StringResource
{
    /** The tool's log directory, relative to the home. */
    public static final String CENTRAL_LOG_DIR = "cfgtoollogs" + File.separator + "opatch";

    public static final String COPY_RIGHT_YEAR = "2024";

    /** The jar command, appended to a JDK location. */
    public static final String JDK_BIN_JAR_CMD_UNIX = "/bin/jar";
    public static final String JDK_BIN_JAR_CMD_WINDOWS = "\\bin\\jar.exe";

    /** The maintenance alias files, relative to the home. */
    public static final String MAINTENANCE_ALIAS_INFO_XML_PATH = "inventory" + File.separator + "maintenance_alias_info.xml";
    public static final String MAINTENANCE_ALIAS_PATCH_XML_PATH = "inventory" + File.separator + "maintenance_alias_patch.xml";
}
