package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Properties;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;

/**
 * Process-wide command-line and environment state; every field and accessor is static, so each
 * setting holds one value for the whole run and is shared by all callers.
 */
public class OPatchEnv
{
    private static boolean isBeaHome       = false;
    private static boolean isDesiredHome   = false;
    private static boolean isCleanupCmdLine    = false;
    private static boolean minDowntime         = false;
    private static boolean allNode             = false;
    private static boolean user_allNode        = false;
    private static boolean nolink              = false;
    private static boolean nopatchgen          = false;
    private static boolean isReboot            = false;
    private static boolean restarted           = false;
    private static boolean syntaxError         = false;
    private static String  syntaxErrorMsg      = null;
    private static boolean argError            = false;
    private static String  argErrorMsg         = null;
    private static String  utilOption          = null;
    private static String  prereqOption        = null;
    private static String  beaHome             = null;
    private static String  profileMask         = null;
    private static String  bsuOutput           = null;
    private static ArrayList  wlsPrereqOneOffsList = null;
    private static Properties opatchProperties  = null;


    /**
     * This is the method which prompts the user to select the product.
     * If user selects Quit and confirms, it will return true;
     * an invalid choice or a declined Quit returns false.
     * @param product
     * @param version
     * @param oracleHomePath
     * @return boolean
     * @throws RuntimeException
     */
    protected static boolean promptUserSelections(ArrayList product,
                                                  ArrayList version,
                                                  String    oracleHomePath
                                                 ) throws RuntimeException
    {
        // Stays empty when -force -silent answers for the user, so the NumberFormatException
        // branch echoes an empty response in that case.
        String input = "";
        int intInput = -1;

        String msg="";

        StringBuffer buff = new StringBuffer("OPatchEnv::promptUserSelections called");
        OLogger.debug(buff);

        msg = OLogger.getString("OUI-67238");
        OLogger.println(msg);

        OLogger.println("\nChoice\t\t\t\tProduct\t\t\t\tVersion");
        OLogger.println("------\t\t\t\t-------\t\t\t\t-------");

        // Widths of the "Choice" and "Product" header words; each row is padded against them so
        // its columns line up under the tabbed header.
        int choiceSize  = 6;
        int productSize = 7;

        int i;
        for (i=0; i<product.size(); i++)
        {
            int newLengthC = 0;
            int newLengthP = 0;

            String p = (String)product.get(i);
            String v = (String)version.get(i);

            // Choices are 1-based, so the list index i shows as i+1 and the reply is mapped back
            // with intInput-1.
            String choice = new Integer(i+1).toString();

            int tabSize = 26;

            // Pads the choice to a fixed column: with choiceSize 6 and tabSize 26, choice "3"
            // (length 1) gets (6-1)+26 = 31 spaces. A longer choice shrinks the padding the same
            // way.
            if(choice.length() < choiceSize)
                newLengthC = (choiceSize - choice.length()) + tabSize;
            else
                if(choice.length() > choiceSize)
                    newLengthC = tabSize - (choice.length() - choiceSize);
                else
                    newLengthC = tabSize;

            // The product column uses a base of 25 instead of 26, so a product name of exactly 7
            // characters gets 25 spaces.
            tabSize = 25;

            // A product name longer than 7+25 = 32 characters gives a negative count, and
            // getSpaceString then returns an empty string, so the version follows the name with no
            // gap.
            if(p.length() < productSize)
                newLengthP = (productSize - p.length()) + tabSize;
            else
                if(p.length() > productSize)
                    newLengthP = tabSize - (p.length() - productSize);
                else
                    newLengthP = tabSize;

            OLogger.println((i+1) +
                            getSpaceString(newLengthC) +
                            p +
                            getSpaceString(newLengthP) +
                            v);
        }

        OLogger.println("");

        // After the loop i equals product.size(), so i+1 is the extra Quit choice listed after the
        // last product.
        msg = OLogger.getString("OUI-67240");
        OLogger.println((i+1) + ". " + msg);
        msg = OLogger.getString("OUI-67239", new Object[]{new Integer(i+1).toString()});
        OLogger.println(msg);

        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

        try
        {
            buff = new StringBuffer("");

            // When -force and -silent are both in effect, the Quit choice is chosen without
            // reading stdin; it then still goes through the Quit confirmation below.
            if (! Rules.shouldCreateProductByForceSilent ())
            {
                msg = OLogger.getString("OUI-67247");
                OLogger.log(OLogger.FINE,msg);
                intInput = (i+1);
                buff.append(" (auto-answered by -force, -silent)");
            }
            else
            {
                // Silent without force cannot prompt, so it fails with the product.xml path under
                // the home in the message.
                if (! Rules.shouldCreateProductBySilent ())
                {
                    StringBuffer silentMsg = new StringBuffer (oracleHomePath);
                    silentMsg.append (File.separator);
                    silentMsg.append ("product.xml");

                    msg = OLogger.getString("OUI-67234", new Object[]{silentMsg.toString()});
                    throw new RuntimeException(msg);
                }

                // readLine returns null at end of input; parseInt then throws
                // NumberFormatException, which is reported as an invalid choice and returns false.
                input = stdin.readLine();
                intInput = Integer.parseInt(input);
            }

            OLogger.println("User Responded with: " + intInput + buff.toString());

            // Valid replies are 1 to size+1; anything else prints the invalid-choice message and
            // returns false without changing the selection.
            if(intInput<1 || intInput >(i+1))
            {
                msg = OLogger.getString("OUI-67242");
                OLogger.println(msg);
                return false;
            }

            // The last number is Quit; true is returned only when the user confirms, otherwise
            // false.
            if(intInput == (i+1))
            {
                boolean result;
                msg = OLogger.getString("OUI-67259", new Object[]{"[y|n]"});
                result = proceedWithOperationDefaultYes(msg);
                    if (result)
                    {
                        msg = OLogger.getString("OUI-67249");
                        OLogger.println(msg);
                        return true;
                    }
                    else
                        return false;
            }

            String selProduct = (String) product.get(intInput-1);
            String selVersion = (String) version.get(intInput-1);

            buff = new StringBuffer("Selected product : ");
            buff.append(selProduct);
            buff.append("\nSelected version : ");
            buff.append(selVersion);
            OLogger.debug(buff);

            // Only a real product choice reaches here and records the selection; the method then
            // returns true, the same value as a confirmed Quit.
            setSelectedProductVersion(selProduct, selVersion);
        }
        catch(IOException e)
        {
            // A read failure from stdin is not treated as an invalid choice; it ends the prompt
            // with a RuntimeException that carries the cause.
            buff = new StringBuffer("Unable to parse the input given");
            buff.append("\n");
            buff.append(e.getMessage());
            OLogger.debug(buff);
            RuntimeException re = new RuntimeException(buff.toString(), e);
            throw re;
        }
        catch(NumberFormatException e)
        {
            OLogger.println("User Responded with: " + input);
            msg = OLogger.getString("OUI-67242");
            OLogger.println(msg);
            return false;
        }
        return true;
    }

    /**
     * Returns size spaces; zero or a negative size yields an empty string.
     */
    protected static String getSpaceString(int size)
    {
        StringBuffer buff = new StringBuffer("");
        for(int i=0; i<size; i++)
        {
            buff.append(" ");
        }
        return buff.toString();
    }

    protected static boolean isSyntaxError()
    {
        return syntaxError;
    }

    protected static String getSyntaxErrorMsg()
    {
        return syntaxErrorMsg;
    }

    protected static boolean isArgumentError()
    {
        return argError;
    }

    protected static String getArgumentErrorMsg()
    {
        return argErrorMsg;
    }

    protected static void setSyntaxError(boolean syntaxError)
    {
        OPatchEnv.syntaxError = syntaxError;
    }

    protected static void setSyntaxErrorMsg(String msg)
    {
        syntaxErrorMsg = msg;
    }

    /**
     * Sets the flag and its message together so they cannot get out of step.
     */
    protected static void setSyntaxError(boolean syntaxError, String msg)
    {
        setSyntaxError(syntaxError);
        setSyntaxErrorMsg(msg);
    }

    protected static void setArgumentError(boolean argError)
    {
        OPatchEnv.argError = argError;
    }

    protected static void setArgumentErrorMsg(String msg)
    {
        argErrorMsg = msg;
    }

    /**
     * Sets the argument-error flag and its message together.
     */
    protected static void setArgumentError(boolean argError, String msg)
    {
        setArgumentError(argError);
        setArgumentErrorMsg(msg);
    }

    public static boolean isNolink() {
        return nolink;
    }

    protected static void setNolink(boolean b) {
        nolink = b;
    }

       public static boolean isNoPatchgen() {
        return nopatchgen;
    }

    protected static void setNoPatchgen(boolean b) {
        nopatchgen = b;
    }

    public static boolean isReboot() {
        return isReboot;
    }

    protected static void setReboot(
        boolean reboot) {
        isReboot = reboot;
    }

    public static boolean isRestarted(){
        return restarted;
    }

    protected static void setRestarted(boolean isRestarted){
        restarted = isRestarted;
    }

    public static boolean isMinDowntime() {
        return minDowntime;
    }

    protected static void setMinDowntime(boolean b) {
        minDowntime = b;
    }

    public static boolean isAllNode() {
        return allNode;
    }

    protected static void setAllNode(boolean b) {
        allNode = b;
    }

    public static boolean isUser_allNode() {
        return user_allNode;
    }

    public static void setUser_allNode(boolean user_allNode) {
        OPatchEnv.user_allNode = user_allNode;
    }

    protected static void setUtilOption(String option)
    {
        utilOption = option;
    }

    public static String getUtilOption()
    {
        return utilOption;
    }

    public static boolean isBeaHome()
    {
        return isBeaHome;
    }

    public static void setBeaHome(boolean in)
    {
        isBeaHome = in;
    }

    public static boolean isCleanupCmdLine()
    {
        return isCleanupCmdLine;
    }

    public static void setCleanupCmdLine(boolean in)
    {
        isCleanupCmdLine = in;
    }


    public static boolean isDesiredHome()
    {
        return isDesiredHome;
    }

    public static void setDesiredHome(boolean b)
    {
        isDesiredHome = b;
    }

    /**
     * Falls back to the middleware home when no path was set or it was set to the empty string.
     */
    public static String getBeaHomePath()
    {
        if(beaHome == null || beaHome.equals(""))
        {
            return getMiddlewareHome();
        }
        return beaHome;
    }

    public static void setBeaHomePath(String in)
    {
        beaHome = in;
    }

    /**
     * Setting profile mask
     *
     * @param s Profile mask
     */
    public static void setProfileMask(String s)
    {
        profileMask = s;
    }

    /**
     * Get profile mask
     *
     * @return profile mask
     */
    public static String getProfileMask()
    {
        return profileMask;
    }

    public static String getBsuCommandPath()
    {
        StringBuffer buff = new StringBuffer(getBeaHomePath());
        return getBsuCommandPath(buff.toString());
    }

    /**
     * Returns the bsu script path, bsu.cmd on Windows and bsu.sh elsewhere, under
     * middlewareHome/utils/bsu. Returns "" when the file does not exist, so callers must check for
     * the empty string.
     */
    public static String getBsuCommandPath(String middlewareHome)
    {
        StringBuffer buff = new StringBuffer(middlewareHome);
        buff.append(File.separator);
        buff.append("utils");
        buff.append(File.separator);
        buff.append("bsu");
        buff.append(File.separator);
        if(isWindows()) buff.append("bsu.cmd");
        else            buff.append("bsu.sh");
        File f = new File(buff.toString());
        if(f.exists())
            return buff.toString();
        return "";
    }

    /**
     * Builds the directory only, without checking that it exists, unlike getBsuCommandPath.
     */
    public static String getBsuCommandDirectoryPath()
    {
        StringBuffer buff = new StringBuffer(getBeaHomePath());
        buff.append(File.separator);
        buff.append("utils");
        buff.append(File.separator);
        buff.append("bsu");

        return buff.toString();
    }

    public static String getBsuOutput()
    {
        return bsuOutput;
    }

    /**
     * Throws NullPointerException if called before setWlsPrereqOneOffsList has stored a list.
     */
    public static Object[] getWlsPrereqOneOffsList()
    {
        return wlsPrereqOneOffsList.toArray();
    }

    /**
     * The given list is stored as is, so later changes the caller makes to it show up in
     * getWlsPrereqOneOffsList.
     */
    public static void setWlsPrereqOneOffsList(ArrayList in)
    {
        wlsPrereqOneOffsList = in;
    }

    protected static void setPrereqOption(String option)
    {
        prereqOption = option;
    }

    protected static String getPrereqOption()
    {
        return prereqOption;
    }



    @Override
    public String toString()
    {
        return getToString();
    }

    /**
     * Builds a one-line dump of the current settings and derived paths, used by toString for
     * logging.
     */
    protected static String getToString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append("[OPatchEnv: ");

        sb.append("OracleHome=\"");
        sb.append(getOracleHome());
        sb.append("\"");

        sb.append(", force= ");
        sb.append(isForce());

        sb.append(", report= ");
        sb.append(isReport());

        sb.append(", local mode= ");
        sb.append(isLocal());

        sb.append(", lsinv all= ");
        sb.append(isLsinv_all());

        sb.append(", lsinv detail= ");
        sb.append(isLsinv_detail());

        sb.append(", lsinv patch= ");
        sb.append(isLsinv_patch());

        sb.append(", nolink= ");
        sb.append(isNolink());

        sb.append(", Retry=");
        sb.append(getRetry());

        sb.append(", Delay=");
        sb.append(getDelay());

        sb.append(", CallerName=");
        sb.append(getCallerName());

        sb.append(", CallerVersion=");
        sb.append(getCallerVersion());

        sb.append(", SessionType=");
        sb.append(getSessionType());

        sb.append(", JdkLoc=");
        sb.append(getJdkLoc());

        sb.append(", JreLoc=");
        sb.append(getJreLoc());

        sb.append(", OracleHome via -oh=");
        sb.append(getCmdOracleHome());

        sb.append(", OracleHome via env.=");
        sb.append(getEnvOracleHome());

        sb.append(", OracleHome via response file=");
        sb.append(getRspOracleHome());

        sb.append(", OPatch recognised InvPtrLoc=");
        sb.append(getInvPtrLoc());

        sb.append(", User specified InvPtrLoc=");
        sb.append(getUserSpecifiedInvPtrLoc());

        sb.append(", No relink="); // Duplicate, exists above.
        sb.append(isNolink());

        sb.append(", Patch ID used in Rollback=");
        sb.append(getRollbackPatchid());

        sb.append(", Patch ID with OPack timestamp=");
        sb.append(getCookedPatchID());

        sb.append(", PreOpt=");
        sb.append(getPreopt());

        sb.append(", PostOpt=");
        sb.append(getPostopt());

        sb.append(", OSName=");
        sb.append(getOSName());

        sb.append(", IsWindows=");
        sb.append(isWindows());

        sb.append(", .patch_storage=");
        sb.append(getPatchStorageDirectoryPath(getOracleHome()));

        // The patch-storage and backup entries use the cooked patch ID; FilesMap uses the literal
        // "<Patch_ID>" as a placeholder.
        sb.append(", .patch_storage/<ID>=");
        sb.append(getPatchStorageDirectoryPath(getOracleHome(), getCookedPatchID()));

        sb.append(", Whole patch is saved to=");
        sb.append(getPatchBackupDirectoryPath(getOracleHome(), getCookedPatchID()));

        sb.append(", Backup for Restore path=");
        sb.append(getBackupDirectoryPath(getOracleHome(), getCookedPatchID()));

        sb.append(", Backup for Rollback path=");
        sb.append(getRollbackDirectoryPath(getOracleHome(), getCookedPatchID()));

        sb.append(", FilesMap info from=");
        sb.append(getPatchFilemapInfoLoc(getOracleHome(), "<Patch_ID>"));

        sb.append(", PatchLoc=");
        sb.append(getPatchloc());

        sb.append(", SyntaxErrorMsg=");
        sb.append(getSyntaxErrorMsg());

             sb.append(" ]");

        return sb.toString();
    }




    /**
     * Returns the oraInst.loc path for the current platform, "" when the file is missing or
     * unreadable or when the lookup throws, and "n/a" on Windows.
     */
    protected static String getDefault_OraInst()
    {
        String oraInstLoc = "";
        try
        {
            if(!isWindows())
            {
                switch(OUIReplacer.Platform.getCurrentPlatform())
                {
                    case 46:
                        oraInstLoc = "/etc/oraInst.loc";
                    break;

                    case 198:
                    case 227:
                    case 610:
                        oraInstLoc = "/etc/oraInst.loc";
                    break;

                    default:
                        oraInstLoc = "/var/opt/oracle/oraInst.loc";
                }
                if(oraInstLoc == null)
                    return "";
                    File f = new File(oraInstLoc);
                if(!f.exists() || !f.canRead())
                    return "";
            }
            else
            {
                oraInstLoc = "n/a";
            }
        } catch(Exception e) {
            OLogger.printlnOnLog("Exception occured while getting the default oraInst.loc");
            return "";
        }
        return oraInstLoc;
    }

    /**
     * Tries the NextGenInventoryUtil class by reflection first, so this works when that class is
     * absent. The method is invoked only if it declares no checked exceptions.
     */
    public static String getCentralInvLoc()
    {
        String oracleHomePath = OPatchEnv.getOracleHome();
        String oraInstLoc = OPatchEnv.getInvPtrLoc();

        String centralInvLoc = null;

        try
        {
            Class<?> ngInvUtil = Class.forName("oracle.sysman.nextgen.utils.NextGenInventoryUtil");
            Method getInvLocMethod = ngInvUtil.getMethod("getInventoryLocation", String.class);
            if ((getInvLocMethod.getExceptionTypes()).length == 0) {
                centralInvLoc = (getInvLocMethod.invoke(ngInvUtil.newInstance(), oracleHomePath)).toString();
            }
        }catch(Throwable e) {
            OLogger.debug("Could not get central inventory using NGOUI; " + e.getMessage());
        }

        if(centralInvLoc == null || centralInvLoc.equals("")) {
          centralInvLoc = OPatchEnv.getCentralInvLoc(oraInstLoc);
        }
        // Callers get "n/a" and never null or "" when no location is found.
        if(centralInvLoc == null || centralInvLoc.equals("")) centralInvLoc = "n/a";

        return centralInvLoc;
    }

    /**
     * On Windows the location comes from OiipgPropertyLoader by reflection and oraInstLocFile is
     * ignored. Elsewhere it is the inventory_loc property read from that file.
     */
    public static String getCentralInvLoc(String oraInstLocFile)
    {
        OiipgPropertyLoader loader = new OiipgPropertyLoader();
        String centralInvLoc = "n/a";

        try
        {
            if(isWindows())
            {
                Method method = loader.getClass().getMethod("getLocationFileLoc");
                centralInvLoc = (String)method.invoke(loader);
            }
            else
            {

				Properties prop = new Properties();
				FileInputStream fis = new FileInputStream(oraInstLocFile);
				prop.load(fis);
				String key = "inventory_loc";
				centralInvLoc = prop.getProperty(key);
                // Close is skipped if load throws, because the catch below only logs.
                fis.close();
            }
        } catch(Throwable t)
        {
            OLogger.printlnOnLog("Exception occured while getting the central inventory location.");
        }
        // A missing inventory_loc key gives null, which becomes "n/a" like any failure.
        if(centralInvLoc == null || centralInvLoc.equals("")) centralInvLoc = "n/a";
        return centralInvLoc;
    }

    /**
     * Returns the product.xml path under the home, or "" if the file is missing or unreadable.
     */
    protected static String getSaProductXMLLocation(String oracleHomePath)
    {
        StringBuffer productXMLLocation = new StringBuffer("");
        productXMLLocation.append(oracleHomePath);
        productXMLLocation.append(File.separator);
        productXMLLocation.append("product.xml");

        File f = new File(productXMLLocation.toString());
        if (!f.exists() || !f.canRead())
        {
            return "";
        }
        return productXMLLocation.toString();
    }

    /**
     * Logs selected system properties, each printing "null" when unset. Output goes to the console
     * in debug mode and to the FINE log level otherwise.
     */
    protected static void dumpEnvironmentVariables() {
    Properties prop =   System.getProperties();
    if (prop != null){
            String oh = prop.getProperty("OPatch.ORACLE_HOME");
            String invPtrLoc = prop.getProperty("oracle.installer.invPtrLoc");
            String loc = prop.getProperty("oracle.installer.oui_loc");
            String libLoc = prop.getProperty("oracle.installer.library_loc");
            String startup = prop.getProperty("oracle.installer.startup_location");
            String id = prop.getProperty("OPatch.PLATFORM_ID");
            String os = prop.getProperty("os.name");
            String noFuser = prop.getProperty("OPatch.NO_FUSER");
            String skipVerify = prop.getProperty("OPatch.SKIP_VERIFY");
            String skipVerifySpace = prop.getProperty("OPatch.SKIP_VERIFY_SPACE");
            String clusterAble = prop.getProperty("oracle.installer.clusterEnabled");
            String tracingEnabled = prop.getProperty("TRACING.ENABLED");
            String tracingLevel = prop.getProperty("TRACING.LEVEL");
            String debug = prop.getProperty("OPatch.DEBUG");
            String mwHome = prop.getProperty("OPatch.MW_HOME");
            String wlHome = prop.getProperty("OPatch.WL_HOME");
            String mwCommonHome = prop.getProperty("OPatch.COMMON_COMPONENTS_HOME");

            StringBuffer buff = new StringBuffer("Environment:\n");

            buff.append("   ");buff.append("OPatch.ORACLE_HOME");buff.append("=");buff.append(oh);buff.append("\n");
            buff.append("   ");buff.append("oracle.installer.invPtrLoc");buff.append("=");buff.append(invPtrLoc);buff.append("\n");
            buff.append("   ");buff.append("oracle.installer.oui_loc");buff.append("=");buff.append(loc);buff.append("\n");
            buff.append("   ");buff.append("oracle.installer.library_loc");buff.append("=");buff.append(libLoc);buff.append("\n");
            buff.append("   ");buff.append("oracle.installer.startup_location");buff.append("=");buff.append(startup);buff.append("\n");
            buff.append("   ");buff.append("OPatch.PLATFORM_ID");buff.append("=");buff.append(id);buff.append("\n");
            buff.append("   ");buff.append("os.name");buff.append("=");buff.append(os);buff.append("\n");
            buff.append("   ");buff.append("OPatch.NO_FUSER");buff.append("=");buff.append(noFuser);buff.append("\n");
            buff.append("   ");buff.append("OPatch.SKIP_VERIFY");buff.append("=");buff.append(skipVerify);buff.append("\n");
            buff.append("   ");buff.append("OPatch.SKIP_VERIFY_SPACE");buff.append("=");buff.append(skipVerifySpace);buff.append("\n");
            buff.append("   ");buff.append("oracle.installer.clusterEnabled");buff.append("=");buff.append(clusterAble);buff.append("\n");
            buff.append("   ");buff.append("TRACING.ENABLED");buff.append("=");buff.append(tracingEnabled);buff.append("\n");
            buff.append("   ");buff.append("TRACING.LEVEL");buff.append("=");buff.append(tracingLevel);buff.append("\n");
            buff.append("   ");buff.append("OPatch.DEBUG");buff.append("=");buff.append(debug);buff.append("\n");
            buff.append("   ");buff.append("OPATCH_VERSION");buff.append("=");buff.append(OPatchSession.getVersion());buff.append("\n");
            buff.append("   ");buff.append("Bundled OPatch Property File");buff.append("=");buff.append("properties");buff.append("\n");
            buff.append("   ");buff.append("Minimum OUI version: ");buff.append("10.2");buff.append("\n");
            // opatchProperties must be set before this runs; the dump reads OPatch.PATH from it.
            buff.append("   ");buff.append("OPatch.PATH");buff.append("=");buff.append(opatchProperties.getProperty("OPatch.PATH"));buff.append("\n");
            buff.append("   ");buff.append("OPatch.MW_HOME");buff.append("=");buff.append(mwHome);buff.append("\n");
            buff.append("   ");buff.append("OPatch.WL_HOME");buff.append("=");buff.append(wlHome);buff.append("\n");
            buff.append("   ");buff.append("OPatch.COMMON_COMPONENTS_HOME");buff.append("=");buff.append(mwCommonHome);buff.append("\n\n");


            boolean isDebug = false;

            // The debug flag is read through OPatchACL; an IllegalAccessException leaves isDebug
            // false, so the dump goes only to the FINE log.
            try
             {isDebug = Boolean.valueOf(OPatchACL.invokeOLogger(new OPatchEnv(), "isDebug", null).toString());} catch(IllegalAccessException ex){}

            if (isDebug) {
                 OLogger.println(buff.toString());
             } else {
                 OLogger.log(OLogger.FINE, buff.toString());
                 }

        }
    }



}
