package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiVersion;

public class OPatchEnv {
    /**
     * Oracle home
     */
    protected static String hOracleHome = "";

    protected static String hCentralInv = "";

    /**
     * The OPatch version
     */
    protected static String hOPatchVer = "";

    /**
     * The OUI version.  we are displaying it just as a tidbit.
     */
    protected static String hOUIVer = "";

    /**
     * The location of referenced OUI package
     */
    protected static String hOUILoc = "";

    /**
     * opatch log location
     */
    protected static String hLogLoc = "";

    /**
     * flag indicating whether current oracle home is a BEA home
     */
    private static boolean isBeaHome = false;

    private static String customLogDir = null;

    /**
     * The patch configuration file.
     */
    private static String configFile;

    /**
     * The property file.
     */
    private static String propertyFile;

    private static Properties opatchProperties = null;

    private static int opatchExitCode = 0;

    private static boolean saHome = false;

    // When it is true, the exit code is taken from the current state of the state manager.
    private static boolean javaLog = false;
    private static boolean exitWithUserReq = false;

    private static boolean delayCleanUp = false;

    private static String tempPatchLocation;

    private static boolean isRLibSuccess = false;
    private static String rLibBackupDir;
    private static boolean isRegenerationNeeded = false;
    private static PatchObject[] arbPatchObjectsForRLib = null;
    private static String swLibraryDir;
    private static boolean needSearchTripletID;

    /**
     * Returns false only for a prereq session run with the checkapplicableproduct option. In that
     * case inventory problems in the header are logged instead of aborting. This assumes
     * getPrereqOption is non-null whenever the session type is prereq.
     */
    private static boolean checkNeededHeaderValidation()
    {
        String sessionType = getSessionType();
        String prereqOption = "";
        if ((sessionType != null) && (sessionType.equals("prereq")))
        {
            prereqOption = getPrereqOption().toLowerCase();
            if ((prereqOption != null) && (prereqOption.equals("checkapplicableproduct"))) {
                return false;
            }
        }
        return true;
    }

    /*
     * Prints the OPatch header to the log and the console.
     */
    public static void printOPatchHeader() throws RuntimeException
    {
        String oracleHomePath = getOracleHome();
        String logFile = getLogFileNameAndLocation(oracleHomePath);
        String opatchVer = OPatchSession.getVersion();
        String ouiLoc = OPatchEnv.getOUILocation();

        boolean needValidation = checkNeededHeaderValidation();
        String historyLoc =  OPatchEnv.getLogFileLocation(oracleHomePath)
                             + File.separator
                             + "opatch_history.txt" + "\n";
        // A non-empty custom log directory overrides the home for both the history file and the
        // log file shown in the header.
        String customLogDir = getCustomLogDir();
        if ((customLogDir != null) && (!customLogDir.equals(""))){
            historyLoc = OPatchEnv.getLogFileLocation(customLogDir)
                             + File.separator
                             + "opatch_history.txt" + "\n";
            logFile = getLogFileNameAndLocation(customLogDir);
        }
        hOracleHome = oracleHomePath;
        hOPatchVer = opatchVer;
        hLogLoc = logFile;
        hOUILoc = ouiLoc;
        dumpEnvironmentVariables();

        OiiiVersion ver = null;
        try
        {
            // Failure to read the OUI version is not fatal; the version is then shown as "n/a".
            ResourceBundle oResBundle = ResourceBundle.getBundle("OUIVersion");
            ver = new OiiiVersion(oResBundle.getString("INSTALLER_VERSION"));

        }
        catch (Throwable t)
        {
            OLogger.printlnOnLog("Exception occured while getting the OUI version.");
        }

        String ouiVer = (ver != null) ? ver.getVerString() : "n/a";
        hOUIVer = ouiVer;
        String oraInstLoc = getInvPtrLoc();
        String centralInvLoc = "";

        StringBuffer centralInvDisplay = null;

        // The user named an inventory pointer location that resolved to nothing, so this is
        // reported as an error or only logged, depending on validation.
        if (isInvPtrLocSpecified() && oraInstLoc.equals(""))
        {
            String userSupply = getUserSpecifiedInvPtrLoc();
            String error = OLogger.getString("OUI-67106",
                    new Object[]{userSupply});

            if (needValidation)
            {
                OLogger.error("OUI-67106",
                            new Object[]{userSupply});
                throw new RuntimeException(error);
            }

            OLogger.printlnOnLog(OLogger.INFO, error);
        }

        boolean badInvPtrLoc = false;

        // On Windows the central inventory is looked up even without a pointer file; elsewhere an
        // empty pointer location means there is no inventory.
        if (isWindows() || (oraInstLoc != null && !oraInstLoc.equals("")))
        {
            centralInvLoc = getCentralInvLoc();
            centralInvDisplay = new StringBuffer(centralInvLoc);

            if (centralInvLoc.equals("n/a"))
                badInvPtrLoc = true;
        }
        else
        {
            badInvPtrLoc = true;

            centralInvDisplay = new StringBuffer("n/a");

            // Without an inventory the log file is shown as "n/a" when validation is on.
            if (needValidation)
                logFile = "n/a";
        }
        hCentralInv = centralInvDisplay.toString();

        String mwHome = "n/a";
        if (isBeaHome() == true) {
            mwHome = getMiddlewareHome();
            // normalize the path of the Middleware Home
            File mwHomeDir = new File(mwHome);
            try {
                // On failure the uncanonicalised path is kept.
                mwHome = mwHomeDir.getCanonicalPath();
            } catch (Exception ex) {
            }
        }

        // Print message in the log only
        OLogger.justlog(OLogger.INFO,
                OLogger.getString("OUI-67077",
                                    new Object[]{oracleHomePath,
                                                 centralInvDisplay.toString(),
                                                 oraInstLoc,
                                                 opatchVer,
                                                 ouiVer,
                                                 ouiLoc,
                                                 logFile}));

        // Print message on console
        OLogger.printlnOnConsole(OLogger.getString("OUI-67918",
                                 new Object[]{oracleHomePath,
                                              centralInvDisplay.toString(),
                                              oraInstLoc,
                                              opatchVer,
                                              ouiVer,
                                              logFile}));
        OLogger.printlnOnLog("Patch history file: " + historyLoc);
        if(!mwHome.equals("n/a")){
            OLogger.println("");
            OLogger.println("OPatch detects the Middleware Home as \"" + mwHome +  "\"\n");
        }
        // The inventory check is raised only after the header has been printed, so the user still
        // sees the environment before the run aborts.
        if (badInvPtrLoc)
        {
            String msg = OLogger.getString("OUI-67104");

            if (needValidation){
                OLogger.error("OUI-67104");
                throw new RuntimeException(msg);
            }

            OLogger.printlnOnLog(OLogger.INFO, msg);
        }
    }

    /**
     * With javaLog set and a state active (order not 0), the current state's error code takes
     * precedence over the stored exit code.
     */
    public static int getOpatchExitCode() {
        // When javaLog is set and a state is active, the error code of the
        // current state of the state manager is returned.
        if (javaLog && OPatchStateManagerFactory.getInstance().getCurrentState().getStateOrder() != 0) {
            return OPatchStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();
        }
        return opatchExitCode;
    }

    /**
     * The given code is stored only when no state is active; otherwise the active state's error
     * code overwrites it and the argument is ignored.
     */
    public static void setOpatchExitCode(int exitCode) {
        if (OPatchStateManagerFactory.getInstance().getCurrentState().getStateOrder() == 0) {
            opatchExitCode = exitCode;
        } else {
            // A state is active: keep the error code of the current state.
            opatchExitCode = OPatchStateManagerFactory.getInstance().getCurrentState().getCurrentErrorCode();
        }
    }

    public static String getConfigFile() {
        return configFile;
    }

    protected static void setConfigFile(String in) {
        configFile = in;
    }

    protected static String getPropertyFile() {
        return propertyFile;
    }

    protected static void setPropertyFile(String in) {
        propertyFile = in;
    }

    public static Properties getOPatchProperties() {
        return opatchProperties;
    }

    protected static void setOPatchProperties(Properties in) {
        opatchProperties = in;
    }

    protected static void setStandAloneHome(boolean in) {
        saHome = in;
    }

    public static String getPatchUnzipLocation() {
        StringBuffer buff =
                new StringBuffer(getPatchStorageDirectoryPath(getOracleHome()));
        buff.append(File.separator);
        buff.append("patch_unzip");
        return buff.toString();
    }

    public static String getSessionProperties(String oracleHomePath) {
        StringBuffer buff =
                new StringBuffer(getPatchStorageDirectoryPath(oracleHomePath));
        buff.append(File.separator);
        buff.append("LatestOPatchSession.properties");
        return buff.toString();
    }

    public static boolean getOhWritePermission() {
        File ohPathFile = new File(getOracleHome());
        return ohPathFile.canWrite();
    }

    public static boolean getLogWritePermission() {
        StringBuffer logFileLoc = new StringBuffer(getOracleHome());
        logFileLoc.append(File.separator);
        logFileLoc.append(StringResource.CENTRAL_LOG_DIR);

        File logLocFile = new File(logFileLoc.toString());
        return logLocFile.canWrite();
    }

    /**
     * When patch storage does not exist yet, being able to write the home stands in, since the
     * directory would be created there.
     */
    public static boolean getPatchStorageWritePermission() {
        String oh = getOracleHome();
        String patchStorageDirPath = getPatchStorageDirectoryPath(oh);
        File patchStorage = new File(patchStorageDirPath);
        boolean dirExist = patchStorage.exists();
        if (!dirExist) {
            return getOhWritePermission();
        } else {
            return (patchStorage.canRead() && patchStorage.canWrite());
        }
    }

    /**
     * True when a custom log directory is set, because the home's log directory is not used then.
     */
    public static boolean canOhWriteLog() {
        String customLogDir = getCustomLogDir();
        if(customLogDir == null || customLogDir.equals("")){
            if(!getLogWritePermission()){
                return false;
            }
        }

        return true;
    }

    protected static void createRestoreFile(String oracleHomePath,
            String cookedPatchID) throws IOException {
        createRestoreFile(oracleHomePath, cookedPatchID, null);
    }

    /** Creates restore.sh/bat script
     *
     * The restore script also removes the patches given in patchesToBeRemoved.
     *
     * @param oracleHomePath specifies the Oracle Home path.
     * @param cookedPatchID specifies the cooked patch ID.
     * @param patchesToBeRemoved String[] array of patch IDs that should also
     * be removed should restore script be used later on.
     *
     * @throws IOException
     *
     */
    protected static void createRestoreFile(String oracleHomePath,
            String cookedPatchID, final String[] patchesToBeRemoved) throws IOException {
        boolean isWindow;
        StringBuffer buff = new StringBuffer("OPatchEnv::createRestoreFile() ");
        OLogger.debug(buff);
        String rtFilePath = getRestoreFileLPath(oracleHomePath, cookedPatchID);

        buff = new StringBuffer("  creating file ");
        buff.append(rtFilePath);
        OLogger.debug(buff);

        buff = new StringBuffer("Creating script \"");
        buff.append(rtFilePath);
        buff.append("\"...");
        OLogger.log(OLogger.FINE, buff.toString());

        File rbFile = new File(rtFilePath);
        isWindow = isWindows();

        try {
            FileWriter fw = new FileWriter(rbFile);

            StringBuffer restoreArea = new StringBuffer(getBackupDirectoryPath(
                    oracleHomePath, cookedPatchID));
            StringBuffer rollbackArea = new StringBuffer(
                    getRollbackDirectoryPath(oracleHomePath, cookedPatchID));

            String varOH = null;
            if (isWindow) {
                varOH = "%OH%";
            } else {
                varOH = "$OH";
            }

            // replace absolute path of OH with $OH
            if (oracleHomePath.endsWith("/")
                    || oracleHomePath.endsWith("\\")) {
                oracleHomePath =
                        oracleHomePath.substring(0, oracleHomePath.length() - 1);
            }

            // The home path is swapped for the script variable so the restore script can be run
            // against whatever ORACLE_HOME is set at run time. The first match is always replaced;
            // for example "/u01/oh/.patch_storage/123/backup" becomes
            // "$OH/.patch_storage/123/backup".
            int index = restoreArea.indexOf(oracleHomePath);
            if (index != -1) {
                restoreArea.replace(index, index + oracleHomePath.length(),
                        varOH);
                index = restoreArea.indexOf(oracleHomePath, index);
            }

            // Later matches are replaced only when they start a new word or line, so the home path
            // appearing inside a longer path is left as it is. The loop assumes a match past the
            // first is never at position 0, since it reads the character before it.
            while ((index != -1)
                    && ((restoreArea.charAt(index - 1) == ' ')
                    || (restoreArea.charAt(index - 1) == '\n'))) {
                restoreArea.replace(index, index + oracleHomePath.length(),
                        varOH);
                index =
                        restoreArea.indexOf(oracleHomePath, index);
            }

            // Same substitution as for the restore area, applied to the rollback directory path.
            index = rollbackArea.indexOf(oracleHomePath);
            if (index != -1) {
                rollbackArea.replace(index, index + oracleHomePath.length(),
                        varOH);
                index = rollbackArea.indexOf(oracleHomePath, index);
            }

            while ((index != -1)
                    && ((rollbackArea.charAt(index - 1) == ' ')
                    || (rollbackArea.charAt(index - 1) == '\n'))) {
                rollbackArea.replace(index, index + oracleHomePath.length(),
                        varOH);
                index =
                        rollbackArea.indexOf(oracleHomePath,
                        index);
            }

            String ohLiteral = "";

            StringBuffer dateAndTime = new StringBuffer("Date   Time : ");
            StringBuffer ohPath = new StringBuffer("Oracle Home : ");
            StringBuffer commandLine = new StringBuffer("Command     : ");

            if (isWindows()) {
                ohLiteral = "%OH%";
                ohPath.append(ohLiteral);
                commandLine.append("restore.bat");
                dateAndTime.append("%date% %time%");
            } else {
                ohLiteral = "$OH";
                ohPath.append(ohLiteral);
                commandLine.append("restore.sh");
                dateAndTime.append("`date`");
            }

            StringBuffer historyFilename = new StringBuffer();
            historyFilename.append(ohLiteral);
            historyFilename.append(File.separator);
            historyFilename.append(StringResource.CENTRAL_LOG_DIR);
            historyFilename.append(File.separator);
            historyFilename.append("opatch_history.txt");

            // These lines append the time, home and command of a restore run to the history file
            // under the home, using script-side expansion so the values are taken when the script
            // runs.
            StringBuffer hBuff = new StringBuffer("\necho ");
            hBuff.append(dateAndTime);
            hBuff.append(" >> ");
            hBuff.append(historyFilename.toString());
            hBuff.append("\necho ");
            hBuff.append(ohPath);
            hBuff.append(" >> ");
            hBuff.append(historyFilename.toString());
            hBuff.append("\necho ");
            hBuff.append(commandLine);
            hBuff.append(" >> ");
            hBuff.append(historyFilename.toString());
            hBuff.append("\n\n");


            if (isWindow) {
                buff = new StringBuffer("@echo off\n");
                buff.append("REM ");
                buff.append(OLogger.getString("OUI-67213", new Object[]{StringResource.COPY_RIGHT_YEAR}));
                buff.append("\n\n");

                buff.append("echo This script is going to restore the Oracle Home to the previous state.\necho It does not perform any of the following:\necho - Running init/pre/post scripts\necho - Customized steps performed manually by user\necho Please use this script with supervision from Oracle Technical Support.\n\n");
                buff.append("\n\n");
                buff.append("REM # Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\nset OH=%ORACLE_HOME%\n\nREM # Error out if OH is not set\nif NOT \"%OH%\" == \"\"  goto MODIFY_FILES\n    echo Oracle Home is not set.\n    echo Please set env. variable ORACLE_HOME and try again.\n    echo Script failed to proceed.\n    set %ERROR_LEVEL% = 1\n    exit %ERROR_LEVEL%\n\n:MODIFY_FILES\n\necho About to modify Oracle Home( %OH% )\necho Do you want to proceed? [Y/N]\nif \"%1\" == \"-silent\" goto PROCEED\nset /p response= ^>\n\nif \"%response%\" == \"Y\" goto PROCEED\nif \"%response%\" == \"y\" goto PROCEED\necho User responded with : %response%\nexit 0;\n\n:PROCEED\necho User responded with : Y\n\n");
                buff.append("\n\n");
                buff.append(hBuff);
                // The rollback area is removed before the backup is copied back, and again at the
                // end. The first removal clears leftovers of an earlier run; the second cleans up
                // after the copy.
                buff.append("rmdir /S /Q ");
                buff.append(rollbackArea.toString());
                buff.append("\n\n");

                // Handles removing patches
                if (patchesToBeRemoved != null) {
                    buff.append("\n");
                    for (String patchToRemoved : patchesToBeRemoved) {
                        buff.append("rmdir /S /Q ");
                        buff.append(IPMUtil.getOneoffsLocation(oracleHomePath));
                        buff.append(File.separator);
                        buff.append(patchToRemoved);
                        buff.append("\n\n");
                    }
                }

                // xcopy copies the backup tree onto the home. /E includes subdirectories, /Y
                // overwrites without asking and /C continues on errors.
                buff.append("xcopy ");
                buff.append(restoreArea.toString());
                buff.append(File.separator);
                buff.append("*.*");

                buff.append(" ");
                buff.append(varOH);
                buff.append(" /E /Y /C\n");
                buff.append("\n\n");

                buff.append("rmdir /S /Q ");
                buff.append(rollbackArea.toString());
                buff.append("\n");

            } else {
                buff = new StringBuffer("#!/bin/sh\n");
                buff.append("# ");
                buff.append(OLogger.getString("OUI-67213", new Object[]{StringResource.COPY_RIGHT_YEAR}));
                buff.append("\n\n");

                buff.append("echo This script is going to restore the Oracle Home to the previous state.\necho It does not perform any of the following:\necho - Running init/pre/post scripts\necho - Oracle binary re-link\necho - Customized steps performed manually by user\necho Please use this script with supervision from Oracle Technical Support.\n\n");
                buff.append("\n\n");
                buff.append("# Get ORACLE_HOME from environment variable \"ORACLE_HOME\"\nOH=${ORACLE_HOME}\n\n# Error out if OH is not set\nif [ \"$OH\" = \"\" ]; then\n    echo Oracle Home is not set.\n    echo Please set env. variable ORACLE_HOME and try again.\n    echo Script failed to proceed.\n    exit 1\nfi\n\necho \"About to modify Oracle Home( $OH )\"\necho \"Do you want to proceed? [Y/N]\"\nif [ \"$1\" = \"-silent\" ]; then\n   response=\"Y\"\nelse\n    read response;\nfi\n\nif [ $response = \"y\" ] || [ $response = \"Y\" ]; then\n    echo \"User responded with : Y\"\nelse\n    echo \"User responded with : $response\"\n    exit 0\nfi\n\n");
                buff.append("\n\n");
                buff.append(hBuff);
                buff.append("\\rm -rf ");
                buff.append(rollbackArea.toString());
                buff.append("\n\n");

                // Handles removing patches
                if (patchesToBeRemoved != null) {
                    // The shell variant changes into the one-offs directory once, then removes
                    // each patch by its relative name.
                    buff.append("cd ");
                    buff.append(IPMUtil.getOneoffsLocation(oracleHomePath));
                    buff.append("\n");
                    for (String patchToRemoved : patchesToBeRemoved) {
                        buff.append("\\rm -rf ");
                        buff.append(patchToRemoved);
                        buff.append("\n\n");
                    }
                }

                buff.append("cd ");
                buff.append(restoreArea.toString());
                buff.append("\n");
                // Every entry of the backup area, hidden ones included through -A, is copied
                // recursively over the home.
                buff.append("for dname in \"`\\ls -1A`\" ; do");
                buff.append("\n");
                buff.append("    \\cp -fR $dname ");
                buff.append(varOH);
                buff.append(" ;");
                buff.append("\n");
                buff.append("done");
                buff.append("\n\n");

                buff.append("\\rm -rf ");
                buff.append(rollbackArea.toString());
                buff.append("\n");
            }

            fw.write(buff.toString());

            fw.write("\necho Restore script completed.\n");
            fw.flush();
            fw.close();
            // Mode 0710 lets the owner read, write and run the script, and the group only run it.
            OUIReplacer.changePermission(rtFilePath, 0710);
        } catch (IOException e) {
            throw e;
        }
    }

    protected static boolean isExitWithUserReq() {
        return exitWithUserReq;
    }

    public static boolean isDelayCleanUp() {
        return delayCleanUp;
    }

    public static void setDelayCleanUp(boolean in) {
        delayCleanUp = in;
    }

    /**
     * Reads the isNextGen system property; anything other than "true", ignoring case, is false.
     */
    public static boolean isNextGen() {
        return Boolean.valueOf(System.getProperty("isNextGen", "false")).booleanValue();
    }

    protected static String getTempPatchLocation() {
        return tempPatchLocation;
    }

    protected static void setTempPatchLocation(String in) {
        tempPatchLocation = in;
    }

    public static boolean isRLibSuccess() {
        return isRLibSuccess;
    }

    protected static void setRLibSuccess(boolean isRLibSuccess) {
        OPatchEnv.isRLibSuccess = isRLibSuccess;
    }

    protected static PatchObject[] getArbPatchObjectsForRLib() {
        return arbPatchObjectsForRLib;
    }

    protected static void setArbPatchObjectsForRLib(PatchObject[] arbPatchObjectArrForRLib) {
        arbPatchObjectsForRLib = arbPatchObjectArrForRLib;
    }

    public static void setRLibBackupDir(String rLibBackupDir){
        OPatchEnv.rLibBackupDir = rLibBackupDir;
    }

    public static String getRLibBackupDir(){
        return rLibBackupDir;
    }

    public static void setRegenerationNeeded(){
        isRegenerationNeeded = true;
    }

    public static boolean isRegenerationNeeded(){
        return isRegenerationNeeded;
    }

    public static void setSwLibraryDir(String swLibraryDir){
        OPatchEnv.swLibraryDir = swLibraryDir;
    }
    public static String getSwLibraryDir(){
        return swLibraryDir;
    }

    public static void setCustomLogDir(String in) {
        customLogDir = in;
    }

    public static String getCustomLogDir() {
        return customLogDir;
    }


    /**
     * Reads the first "OPATCH_VERSION:<ver>" line of the bundled version.txt and returns its
     * trimmed value. Any read failure only logs at debug level and yields "n/a".
     */
    private static String retrieveOPatchVersion() {
        String fileName = "version.txt";
        String ver = "n/a";
        try {
            InputStream is = (new OPatchEnv()).getClass().getResourceAsStream("version.txt");
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            String entry = null;

            while ((entry = br.readLine()) != null) {
                if (!entry.startsWith("OPATCH_VERSION")) continue;

                StringTokenizer st = new StringTokenizer(entry, ":");
                if (!st.hasMoreTokens()) continue;

                st.nextToken();
                if (!st.hasMoreTokens()) continue;

                ver = st.nextToken();
                ver = ver.trim();
                break;
            }

            br.close();

        } catch (Throwable t) {
            StringBuffer buff = new StringBuffer("OPatchEnv::getOPatchVersion() cannot read embed version file " +
                    fileName);
            OLogger.debug(buff);
        }

        return ver;
    }

    public static boolean needSearchTripletID(){
        return needSearchTripletID;
    }

    public static void needSearchTripletID(boolean needSearch){
        needSearchTripletID = needSearch;
    }
    private static String getOsName() {
        return System.getProperty("os.name", "");
    }
    public static boolean isAIXPlatform()
    {
        String osname = getOsName();
        if(osname.equalsIgnoreCase("AIX"))
            return true;

        return false;
    }
    public static boolean isHPUXPlatform()
    {
        String osname = getOsName();
        if(osname.equalsIgnoreCase("HP-UX"))
            return true;

        return false;
    }
}
