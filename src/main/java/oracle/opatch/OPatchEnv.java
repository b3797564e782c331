/*
 * Keeps the process-wide state of one patching run in static fields. That state covers the home
 * directory (from the command line, the environment, a response file or the OPatch.ORACLE_HOME
 * property), the inventory pointer file, parsed option flags, patch IDs, database and node lists,
 * and session results such as the exit code. getOracleHome caches the first home it resolves, so
 * the home setters must run before its first call, and getPatchloc unzips a zipped patch into
 * .patch_storage the first time it is read. Path helpers build storage, backup, rollback, script
 * and inventory paths from a home and a cooked patch ID, and the setup methods create those
 * directories and seed property files. Yes/no prompts share one stdin reader, answer from defaults
 * in silent mode and latch exitWithUserReq on a no. printOPatchHeader validates the inventory
 * pointer and prints the header, and createRestoreFile writes a shell or batch script that copies
 * the backup area back over the home.
 */
package oracle.opatch;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import oracle.glcm.opatch.common.api.install.HomeOperations;
import oracle.glcm.opatch.common.api.install.HomeOperationsFactory;
import oracle.glcm.opatch.common.api.install.HomeOperationsProviderNotFoundException;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiip.oiipg.OiipgPropertyLoader;

public class OPatchEnv
{
	/**
	 * Running total in milliseconds, summed from System.currentTimeMillis differences taken around
	 * each stdin read; nothing in this class resets it, so it covers the whole process.
	 */
	private static long totalTimeSpentOnUserInput = 0;
	/**
	 * The home sources start as empty strings rather than null because getOracleHome compares them
	 * with equals(""); their setters trim them and strip trailing separators before storing.
	 */
	private static String  envOracleHome="";
	private static String cmdOracleHome="";
	/**
	 * Resolved home. It is set directly by setOracleHome or setCasRepoPath, or filled by the first
	 * getOracleHome call that finds a command-line or environment value; once non-empty it wins
	 * over every other source.
	 */
	private static String  oracleHome="";
	/**
	 * Empty until getOPatchHome computes it from the code location; later calls return the cached
	 * value.
	 */
	private static String opatchHome="";
	private static String hProductLoc="";

	/**
	 * Set true by setupPatchStorage(String, String) only when that call itself creates the
	 * .patch_storage directory, so a directory that already existed leaves it false.
	 */
	private static boolean isPatchStorageCreatedBySession=false;

	private static Properties envVariables;
	/**
	 * Becomes true only through setOCMResponseFileLoc with a non-null location; no method here
	 * sets it back to false.
	 */
	private static boolean ocmResponseFile;
	private static String  ocmResponseFileLoc;
	private static boolean isOcmRespFileDelete;
	private static Rac.RacType racType;
	private static boolean isEmOcmSkip;
	private static String originalCommand;
	private static boolean needProductXMLCreation;
	private static boolean isPlatformValidationByPlatformXML;

	private static boolean isAutoRollback;
	private static String  autoRollbackCookedPatchID;
	private static OneOffEntry[] autoRollbackList;

	private static boolean isNApply;
	private static boolean isNRollback;

	// for composite rollback or not
	private static boolean isCompositeRollback;

	// portal database connection details
	private static String ptlSchema;
	private static String ptlPassword;
	private static String ptlConnect;
	/**
	 * The set handed to setSidInformation is stored by reference and returned by reference from
	 * getSidInformation, so changes made through either side are shared.
	 */
	private static HashSet sidInfo;
	private static String portalPatchID;

	private static boolean isSqlPatch;
	private static boolean isFMWRollingPatch;
	private static boolean isFMWFeatureBearingPatch;
	private static boolean isRollingPatch;
	private static boolean isPortalPatch;
	private static boolean isOnlinePatch;
	private static boolean isOnline;
	private static boolean isComponent;
	private static boolean isBaseBug;
	private static boolean isAutoPatch;
	private static boolean isTranslatablePatch;
	private static boolean isPatchModel;
	private static boolean isPatchLanguage;
	private static boolean isGetProductFamily;
	private static boolean isOs;
	private static boolean isDate;
	private static boolean isSqlAction;
	private static boolean isQueryAll;
	private static boolean isGetPatchType;
	private static boolean isEngSystemPatch;
	private static boolean isPatchsetUpdate;
	private static boolean isUpdateComponent;
	private static int fileLogLevel;
	private static boolean isOPatchSDKApplyRollback;
	private static boolean isRunTimeExecMessageNeeded;
	private static boolean symbolResolveEnabled;
	private static boolean isAuto;
	private static boolean interactive;
	private static boolean norestart;
	private static boolean nonrolling;
	private static boolean generatesteps;
	private static boolean gipatchingAll;
	/**
	 * setSelectedDatabases stores the caller's set itself, not a copy, and also turns
	 * isCmdDatabase on; the flag stays on even if the set passed was null or empty.
	 */
	private static HashSet selectedDBs;
	private static boolean isCmdDatabase;

	private static HashSet targetList;

	private static String compositeName;
	private static String compositeRev;
	private static String cmdTargetType;
	private static String domaindir;
	private static String domainname;
	private static String wlsHome;
	private static String cmdMiddlewareHome;
	private static String envMiddlewareHome;
	private static boolean baseConfigPlan;

	/**
	 * Null until setOneOffToRoll runs; destroyObject later resets it to an empty array, so callers
	 * can meet either null or an empty array when there is nothing to roll.
	 */
	private static OneOffEntry[] patchesToRoll = null;

	private static OneOffEntry[] conflictPatches = null;
	private static boolean LoadPoh = false;

	private static String userInputVersion;

	protected static int getFileLogLevel()
	{
		return fileLogLevel;
	}

	protected static void setFileLogLevel(int logLevel) {
		fileLogLevel = logLevel;
	}

	/**
	 * The RAC mode-file path builders further down spell out the same name themselves instead of
	 * calling this method, so a rename has to touch both places.
	 */
	public static String getModeFileName()
	{
		return "mode.txt";
	}

	private static String saSelectedProduct;
	private static String saSelectedVersion;

	private static boolean patchChecksum;

	private static boolean trans_patch;
	private static boolean isSortByBugsFixed;

	private static String updateComponent;

	private static String updateVersion;

	private static String localNode;

	private static boolean isCFS;

	public static String getOriginalCommand()
	{
		return originalCommand;
	}

	public static void setOriginalCommand(String in)
	{
		originalCommand = in;
	}

	protected static void setAutoMode()
	{
		isAuto = true;
	}

	protected static void resetAutoMode()
	{
		isAuto = false;
	}

	protected static void setSelectedDatabases(HashSet targetList)
	{
		isCmdDatabase = true;
		selectedDBs = targetList;
	}

	protected static void setGIPatchingAll(boolean b)
	{
		gipatchingAll = b;
	}

	public static boolean isGIPatchingAll()
	{
		return gipatchingAll;
	}

	protected static void setNoRestart()
	{
		norestart = true;
	}

	protected static void setNonrolling()
	{
		nonrolling = true;
	}

	protected static void setInteractive()
	{
		interactive = true;
	}

	protected static void setGenerateSteps(boolean b)
	{
		generatesteps = b;
	}

	public static void setRacType(Rac.RacType racType)
	{
		OPatchEnv.racType = racType;
	}

	public static Rac.RacType getRacType()
	{
		return OPatchEnv.racType;
	}

	protected static void setFMWTargetList(HashSet targets)
	{
		targetList = targets;
	}

	protected static void setFMWCmdTargetType(String cmdTargetType)
	{
		OPatchEnv.cmdTargetType = cmdTargetType;
	}

	protected static void setFMWCompositeName(String compositeName)
	{
		OPatchEnv.compositeName = compositeName;
	}

	protected static void setFMWCompositeRevision(String compositeRev)
	{
		OPatchEnv.compositeRev = compositeRev;
	}

	public static void setFMWDomainName(String domainname)
	{
		OPatchEnv.domainname = domainname;
	}

	protected static void setFMWDomainDir(String domaindir)
	{
		OPatchEnv.domaindir = domaindir;
	}

	public static void setOneOffToRoll(OneOffEntry[] oEntry)
	{
		patchesToRoll = oEntry;
	}

	public static OneOffEntry[] getOneOffToRoll()
	{
		return patchesToRoll;
	}

	public static OneOffEntry[] getConflictPatches() {
		return conflictPatches;
	}

	public static void setConflictPatches(OneOffEntry[] oEntry) {
		conflictPatches = oEntry;
	}

	public static boolean isLoadPoh()
	{
		return LoadPoh;
	}

	public static void setLoadPoh(boolean loadPoh)
	{
		LoadPoh = loadPoh;
	}

	protected static void setUserInputVersion (String version)
	{
		userInputVersion = version;
	}

	public static String getUserInputVersion ()
	{
		return userInputVersion;
	}

	/**
	 * Trims, then drops every trailing File.separator: "/a/wls//" becomes "/a/wls", and a lone "/"
	 * on a Unix-like system becomes the empty string. A null argument throws NullPointerException
	 * at trim.
	 */
	protected static void setWlsHome(String webLogicHome)
	{
		String tmpS = webLogicHome;
		tmpS = tmpS.trim();

		while(tmpS.endsWith(File.separator))
			tmpS = tmpS.substring(0, tmpS.length()-1);

		wlsHome = tmpS;
	}

	protected static void setBaseConfigPlan(boolean isBaseConfig)
	{
		baseConfigPlan = isBaseConfig;
	}

	/**
	 * Same normalization as setWlsHome; getMiddlewareHome gives this value first priority.
	 */
	protected static void setCmdMiddlewareHome(String cmdMiddlewareHome)
	{
		String tmpS = cmdMiddlewareHome;
		tmpS = tmpS.trim();

		while(tmpS.endsWith(File.separator))
			 tmpS = tmpS.substring(0, tmpS.length()-1);

		OPatchEnv.cmdMiddlewareHome = tmpS;
	}

	protected static void setEnvMiddlewareHome(String envMiddlewareHome)
	{
		String tmpS = envMiddlewareHome;
		tmpS = tmpS.trim();

		while(tmpS.endsWith(File.separator))
			tmpS = tmpS.substring(0, tmpS.length()-1);

		OPatchEnv.envMiddlewareHome = tmpS;
	}

	public static HashSet getFMWTargetList()
	{
		return targetList;
	}

	static String getFMWCmdTargetType()
	{
		return cmdTargetType;
	}

	static String getFMWCompositeName()
	{
		return compositeName;
	}

	static String getFMWCompositeRevision()
	{
		return compositeRev;
	}

	protected static String getCmdMiddlewareHome()
	{
		return cmdMiddlewareHome;
	}

	protected static String getEnvMiddlewareHome()
	{
		return envMiddlewareHome;
	}

	/**
	 * Precedence is command line, then environment, then the OPatch.MW_HOME system property, then
	 * the empty string, and whitespace-only values count as unset. Both fields start null, so
	 * setCmdMiddlewareHome must have run before the first call, and setEnvMiddlewareHome too
	 * whenever the command value is blank, or trim throws NullPointerException. Example: command
	 * value "" and environment value "/mw" give "/mw".
	 */
	public static String getMiddlewareHome()
	{
		if(!cmdMiddlewareHome.trim().equals(""))
			return cmdMiddlewareHome;
		else if(!envMiddlewareHome.trim().equals(""))
			return envMiddlewareHome;
		else
		{
			String sysPropMwHome = System.getProperty("OPatch.MW_HOME");
			if (sysPropMwHome == null) sysPropMwHome = "";
			return sysPropMwHome;
		}
	}

	public static String getFMWDomainDir()
	{
		return domaindir;
	}

	public static String getFMWDomainName()
	{
		return domainname;
	}

	public static String getWlsHome()
	{
		return wlsHome;
	}

	public static boolean getisAuto()
	{
		return isAuto;
	}

	public static boolean isNoRestart()
	{
		return norestart;
	}

	public static boolean isNonrolling()
	{
		return nonrolling;
	}

	public static boolean isInteractive()
	{
		return interactive;
	}

	public static boolean isGenerateSteps()
	{
		return generatesteps;
	}

	public static HashSet getSelectedDatabases()
	{
		return selectedDBs;
	}

	public static boolean isSetCmdDatabase()
	{
		return isCmdDatabase;
	}

	/**
	 * Fixed per platform; java.io.tmpdir and environment variables are not consulted.
	 */
	public static String getTmpDir()
	{
		String tmpDir = "/tmp";
		if ( isWindows() )
			tmpDir = "C:\\temp";
		return tmpDir;
	}

	protected static boolean isTransPatch()
	{
		return trans_patch;
	}

	protected static void setTransPatch(final boolean in)
	{
		trans_patch=in;
	}

	protected static void queryAll(final boolean in)
	{
		isQueryAll=in;
	}

	protected static boolean isQueryAll()
	{
		return isQueryAll;
	}

	protected static boolean isComponent()
	{
		return isComponent;
	}

	protected static void showComponent(final boolean in)
	{
		isComponent=in;
	}

	protected static boolean isBaseBug()
	{
		return isBaseBug;
	}

	protected static void showBaseBug(final boolean in)
	{
		isBaseBug=in;
	}

	protected static boolean isAutoPatch()
	{
		return isAutoPatch;
	}

	protected static void setAutoPatch(final boolean in)
	{
		isAutoPatch=in;
	}

	protected static boolean isTranslatablePatch()
	{
		return isTranslatablePatch;
	}

	protected static void setTranslatablePatch(final boolean in)
	{
		isTranslatablePatch=in;
	}

	protected static boolean isPatchModel()
	{
		return isPatchModel;
	}

	protected static void setPatchModel(final boolean in)
	{
		isPatchModel=in;
	}

	protected static boolean isPatchLanguage()
	{
		return isPatchLanguage;
	}

	protected static void setPatchLanguage(final boolean in)
	{
		isPatchLanguage=in;
	}

	protected static boolean isDate()
	{
		return isDate;
	}

	protected static void showDate(final boolean in)
	{
		isDate=in;
	}

	protected static boolean isOS()
	{
		return isOs;
	}

	protected static void showOS(final boolean in)
	{
		isOs=in;
	}

	protected static boolean isSqlPatch()
	{
		return isSqlPatch;
	}

	protected static void showSqlPatch(final boolean in)
	{
		isSqlPatch=in;
	}

	protected static boolean isFMWRollingPatch()
	{
		return isFMWRollingPatch;
	}

	protected static void showFMWRollingPatch(final boolean in)
	{
		isFMWRollingPatch=in;
	}

	protected static boolean isFMWFeatureBearingPatch()
	{
		return isFMWFeatureBearingPatch;
	}

	protected static void showFMWFeatureBearingPatch(final boolean in)
	{
		isFMWFeatureBearingPatch=in;
	}

	protected static boolean isRollingPatch()
	{
		return isRollingPatch;
	}

	protected static void showRollingPatch(final boolean in)
	{
		isRollingPatch=in;
	}

	protected static boolean isPatchType()
	{
		return isGetPatchType;
	}

	protected static void showPatchType(final boolean in)
	{
		isGetPatchType=in;
	}

	protected static boolean isEngSystemPatch()
	{
		return isEngSystemPatch;
	}

	protected static void showEngSystemPatch(final boolean in)
	{
		isEngSystemPatch=in;
	}

	protected static boolean isProductFamily()
	{
		return isGetProductFamily;
	}

	protected static void showProductFamily(final boolean in)
	{
		isGetProductFamily=in;
	}

	protected static boolean isOnlinePatch()
	{
		return isOnlinePatch;
	}

	protected static void showOnlinePatch(final boolean in)
	{
		isOnlinePatch=in;
	}

	protected static boolean isOnline()
	{
		return isOnline;
	}

	public static void setOnline(boolean in)
	{
		isOnline=in;
	}

	protected static boolean isPortalPatch()
	{
		return isPortalPatch;
	}

	protected static void showPortalPatch(final boolean in)
	{
		isPortalPatch=in;
	}

	protected static boolean isSqlAction()
	{
		return isSqlAction;
	}

	protected static void showSqlPresence(final boolean in)
	{
		isSqlAction=in;
	}

	protected static boolean isPatchsetUpdate()
	{
		return isPatchsetUpdate;
	}

	protected static void setPatchsetUpdate(final boolean in)
	{
		isPatchsetUpdate=in;
	}

	protected static boolean isUpdateComponent()
	{
		return isUpdateComponent;
	}

	protected static void setUpdateComponent(final boolean in)
	{
		isUpdateComponent = in;
	}

	protected static boolean isSortByBugsFixed()
	{
		return isSortByBugsFixed;
	}

	protected static void setSortByBugsFixed(final boolean in)
	{
		isSortByBugsFixed = in;
	}

	public static void setOPatchSDKMode(final boolean in)
	{
		isOPatchSDKApplyRollback = in;
	}

	public static boolean isOPatchSDKMode()
	{
		return isOPatchSDKApplyRollback;
	}

	public static String getUpdateComponent()
	{
		return updateComponent;
	}

	static void setUpdateComponent(final String in)
	{
		updateComponent = in;
	}

	public static String getUpdateVersion()
	{
		return updateVersion;
	}

	static void setUpdateVersion(final String in)
	{
		updateVersion = in;
	}

	public static boolean isRunTimeExecMessageNeeded()
	{
		return isRunTimeExecMessageNeeded;
	}

	public static void setRunTimeExecMessageNeeded(final boolean in)
	{
		isRunTimeExecMessageNeeded=in;
	}

	public static boolean isSymbolResolveEnabled()
	{
		return symbolResolveEnabled;
	}

	public static void setSymbolResolveEnabled(boolean enabled)
	{
		symbolResolveEnabled=enabled;
	}

	/**
	 * Resolves to <home>/.patch_storage/OnlinePatch.properties, the same path
	 * setupOnlinePropertyFile creates.
	 */
	public static String getOnlinePropertyFilePath(String oracleHomePath)
	{
		String patchStorage = getPatchStorageDirectoryPath(oracleHomePath);

		StringBuffer buff = new StringBuffer(patchStorage);
		buff.append(File.separator);
		buff.append("OnlinePatch.properties");
		return buff.toString();
	}

	/**
	 * Resolves to <home>/.patch_storage/<cookedPatchID>/sqlproperties, the file
	 * setupSqlPropertyFile creates; the backup variant below names the copy that method makes when
	 * the file already exists.
	 */
	public static String getSqlPropertyFilePath(String oracleHomePath, String cookedPatchID)
	{
		String cookedDirPath = getPatchStorageDirectoryPath(oracleHomePath,cookedPatchID);
		StringBuffer sqlPropertyFilePath = new StringBuffer(cookedDirPath);
		sqlPropertyFilePath.append(File.separator);
		sqlPropertyFilePath.append("sqlproperties");
		return sqlPropertyFilePath.toString();
	}

	public static String getBackupSqlPropertyFilePath(String oracleHomePath, String cookedPatchID)
	{
		String cookedDirPath = getPatchStorageDirectoryPath(oracleHomePath,cookedPatchID);
		StringBuffer backupSqlPropertyFilePath = new StringBuffer(cookedDirPath);
		backupSqlPropertyFilePath.append(File.separator);
		backupSqlPropertyFilePath.append("backup_sqlproperties");
		return backupSqlPropertyFilePath.toString();
	}

	protected static void setPortalPatchID(String patchID)
	{
		portalPatchID = patchID;
	}

	public static String getPortalPatchID()
	{
		return portalPatchID;
	}

	public static void setSidInformation(HashSet in)
	{
		sidInfo = in;
	}

	public static HashSet getSidInformation()
	{
		return sidInfo;
	}

	/**
	 * waitForUserInput adds the time spent waiting for each answer to this total.
	 */
	protected static long getTotalTimeSpentOnUserInput()
	{
		return totalTimeSpentOnUserInput;
	}

	/**
	 * Re-reads and normalizes the OPatch.ORACLE_HOME system property on every call, but returns
	 * the cached oracleHome as soon as it is non-empty, so setCmdOracleHome or setEnvOracleHome
	 * calls made after the first resolution have no effect.
	 */
	public static String getOracleHome()
		throws NoSuchElementException
	{
		String oraHome = System.getProperty("OPatch.ORACLE_HOME");
		if(oraHome == null) oraHome = "";
		else
		{
			String tmpS = oraHome;
			tmpS = tmpS.trim();

			while(tmpS.endsWith(File.separator))
				tmpS = tmpS.substring(0, tmpS.length()-1);

			oraHome = tmpS;

		}

		if(!oracleHome.equals(""))
			return oracleHome;
		else
		{
			// With nothing from the command line, the environment or the system property, no home
			// can be chosen, and the caller gets NoSuchElementException instead of an empty path.
			if(cmdOracleHome.equals("") && envOracleHome.equals("") && oraHome.equals(""))
				throw new NoSuchElementException("Cannot get any Oracle Home from cmd-line or environment");

			// Command line beats environment, and the chosen value is cached in oracleHome.
			// Example: cmd "" and env "/db" (already stripped by setEnvOracleHome) cache and
			// return "/db".
			if(!cmdOracleHome.equals(""))
				oracleHome = cmdOracleHome;

			if(oracleHome.equals("") && !envOracleHome.equals(""))
				oracleHome = envOracleHome;

			// When only the system property is set, its value is returned but not cached, so a
			// later setter call can still change the result.
			return (oracleHome.equals("") ? oraHome : oracleHome);
		}
	}
	/**
	 * Takes the code-source location of the OPatch class, goes up two directories and
	 * canonicalizes: for a location /a/b/c.jar the result is /a. A location with fewer than two
	 * parents makes getParentFile return null, and the call fails with NullPointerException.
	 * getCanonicalPath can throw the declared IOException. The result is cached in opatchHome.
	 */
	public static String getOPatchHome()
	    throws IOException{

	    if ( opatchHome == null || opatchHome.isEmpty() ) {
			String path =OPatch.class.getProtectionDomain().getCodeSource().getLocation().getPath();
			File file = new File(path);
			// OPatch home is two levels above the location of the OPatch code
			opatchHome =file.getParentFile().getParentFile().getCanonicalPath();
		}
		return opatchHome;
	}

	protected static String getProductLoc(){
		return hProductLoc;
	}
	protected static void setProductLoc(String productLoc){
		hProductLoc = productLoc;
	}


	protected static String getSelectedProduct()
	{
		return saSelectedProduct;
	}

	protected static String getSelectedVersion()
	{
		return saSelectedVersion;
	}

	protected static void setSelectedProductVersion(String product, String version)
	{
		saSelectedProduct = product;
		saSelectedVersion = version;
	}


	public static boolean isAutoRollbackBackup()
	{
		return isAutoRollback;
	}

	public static void setAutoRollbackBackup(boolean in)
	{
		isAutoRollback = in;
	}

	public static String getAutoRollbackCookedPatchID()
	{
		return autoRollbackCookedPatchID;
	}

	public static void setAutoRollbackList(OneOffEntry[] oneOffEntries)
	{
		autoRollbackList = oneOffEntries;
	}

	public static OneOffEntry[] getAutoRollbackList()
	{
		return autoRollbackList;
	}

	public static void setAutoRollbackPatchID(String in)
	{
		autoRollbackCookedPatchID = in;
	}

	public static void setNApply(boolean in)
	{
		isNApply = in;
	}

	public static boolean isNApply()
	{
		return isNApply;
	}

	public static void setNRollback(boolean in)
	{
		isNRollback = in;
	}

	public static boolean isNRollback()
	{
		return isNRollback;
	}

	public static void setCompositeRollback(boolean in)
	{
		isCompositeRollback = in;
	}

	public static boolean isCompositeRollback()
	{
		return isCompositeRollback;
	}

	protected static boolean isProductXMLCreationNeeded()
	{
		return needProductXMLCreation;
	}

	protected static void setProductXMLCreationNeeded(boolean input)
	{
		needProductXMLCreation=input;
	}

	public static String getPtlSchema()
	{
		return ptlSchema;
	}

	public static String getPtlPassword()
	{
		return ptlPassword;
	}

	public static String getPtlConnect()
	{
		return ptlConnect;
	}

	public static void setPtlSchema(String in)
	{
		ptlSchema = in;
	}

	public static void setPtlPassword(String in)
	{
		ptlPassword = in;
	}

	public static void setPtlConnect(String in)
	{
		ptlConnect = in;
	}

	protected static void setEnvInfo(Properties p)
	{
		envVariables = p;
	}

	protected static Properties getEnvInfo()
	{
		return envVariables;
	}

	protected static boolean getPatchStoragePresentValid()
	{
		return isPatchStorageCreatedBySession;
	}

	public static boolean isPlatformValidationFromPlatformXML()
	{
		return isPlatformValidationByPlatformXML;
	}

	public static void setPlatformValidationFromPlatformXML(boolean input)
	{
		isPlatformValidationByPlatformXML=input;
	}

	public static String getPlatformXMLLocation(String oracleHomePath)
	{
		StringBuffer platformXMLLocation = new StringBuffer(oracleHomePath);
		platformXMLLocation.append(File.separator);
		platformXMLLocation.append("platform.xml");
		return platformXMLLocation.toString();
	}

	/**
	 * A null location is ignored, leaving any earlier location and the flag as they were.
	 */
	protected static void setOCMResponseFileLoc(String loc)
	{
		if(loc!=null)
		{
		    ocmResponseFileLoc = loc; ocmResponseFile = true;
		}
	}

	public static String getOCMResponseFileLoc()
	{
		return ocmResponseFileLoc;
	}

	public static boolean isOCMResponseFile()
	{
		return ocmResponseFile;
	}


	protected static void setEmOcmFlag(boolean in)
	{
		isEmOcmSkip=in;
	}

	protected static boolean isEmOcmSkip()
	{
		return isEmOcmSkip;
	}

	protected static void setOcmResponseFileDelete(boolean in)
	{
		isOcmRespFileDelete=in;
	}

	public static boolean isOcmRespFileDelete()
	{
		return isOcmRespFileDelete;
	}


	protected static void setPatchStoragePresentValid(boolean val)
	{
		isPatchStorageCreatedBySession=val;
	}

	protected static boolean isPatchChecksum()
	{
		return patchChecksum;
	}

	protected static void setPatchChecksum(boolean val)
	{
		patchChecksum=val;
	}

	public static boolean isUserSuppliedCFS()
	{
		return isCFS;
	}

	protected static void setUserSuppliedCFS(boolean b)
	{
		isCFS = b;
	}

	/**
	 * Null and the empty string both mean that no local node was supplied.
	 */
	public static boolean isUserSuppliedLocalNode()
	{
		if(localNode!=null && !localNode.equals(""))
			return true;
		return false;
	}

	public static String getUserSuppliedLocalNode()
	{
		return localNode;
	}

	protected static void setUserSuppliedLocalNode(String node)
	{
		localNode = node;
	}

   /** NApply Data. */
   private static NApplyData napplyData;
   private static boolean    jreOptionSpecified;
   private static String  jdkLoc;
   private static int      delay;
   private static int      maxLockingWait;
   private static boolean  local;
   private static String[] user_specified_nodes;
   private static String[] remoteNodes;
   private static String[] patchIDs;
   private static ArrayList ToBeRolledBackPatchIDs;
   private static boolean  isPlatformSkipValueValid;

   private static String   detectedLocalNode; 
  private static String   cmdlineSessionLogFileLocation;
   private static String   specifiedOLoggerPatchLoc;
   private static String   specifiedOLoggerPatchID;
   
   private static Properties opatchProperties;
   private static boolean  inventoryExists;
  private static int      retry;
   private static String[] databaseUserNames;
   private static String[] databasePasswds;
   private static String[] databaseSIDs;
   private static Boolean[] SIDStatus; // status of each SID
   private static boolean runSql; // user explicitly wants to run sql scripts
  private static boolean isSqlScript;
  private static String   sqlScriptFile;
   private static String[] databaseNodes;
  private static boolean sqlMigrate;
 
   /**
    * Only the first element is checked: an array whose first entry is non-null counts as supplied
    * even if later entries are null.
    */
   public static boolean isUserSuppliedRemoteNodes()
   {
     if( (remoteNodes == null) || (remoteNodes.length == 0) || (remoteNodes[0] == null) )
       return false;
     return true;
   }
   /**
    * Returns lower-cased copies; the stored array keeps the original case. Callers check
    * isUserSuppliedRemoteNodes first, since a null array or a null element throws
    * NullPointerException here.
    */
   public static String[] getUserSuppliedRemoteNodes()
   {
      String[] retVal = new String[remoteNodes.length];
      for(int i = 0; i < remoteNodes.length; i++)
      {
         retVal[i] = remoteNodes[i].toLowerCase();
      }
      return retVal;
    }

   /**
    * Copies the element references into a new array, so replacing entries in the caller's array
    * later does not change the stored list.
    */
   protected static void setUserSuppliedRemoteNodes(String[] nodes)
   {
       if(nodes == null)
        remoteNodes = null;
       else
       {
         remoteNodes = new String[nodes.length];
         for(int i = 0; i < nodes.length; i++)
         {
            remoteNodes[i] = nodes[i];
         }
      }
   }

   protected static void setUserSuppliedNodes(String[] nodes)
   {
     if(nodes == null)
        user_specified_nodes = null;
      else
      {
         user_specified_nodes = new String[nodes.length];
         for(int i = 0; i < nodes.length; i++)
         {
            user_specified_nodes[i] = nodes[i];
         }

     }
   }
   public static String[] getUserSuppliedNodes()
   {
      return user_specified_nodes;
    }
   /**
    * Stricter than the remote-node check: an empty first entry also counts as not supplied.
    */
   public static boolean isUserSuppliedNodes()
   {
     if( (user_specified_nodes == null) || 
         (user_specified_nodes.length == 0) || 
         (user_specified_nodes[0] == null) ||
         (user_specified_nodes[0].equals("")) )
       return false;
     return true;
   }
   /**
    * Strips one trailing "_en" from each ID and writes the stripped value back into patchIDs, so
    * the first call changes the stored array and later calls see the shortened IDs. Examples:
    * "123_en" gives "123", "1_en_en" gives "1_en", and "123_en_x" is unchanged. A null patchIDs
    * throws NullPointerException, so check isUserSuppliedPatchIDs first.
    */
   public static String[] getUserSuppliedPatchIDs() {
     String [] retVal = new String[patchIDs.length];
         for (int i=0; i < patchIDs.length; i++) {
       String subStr = "_en";
       if (patchIDs[i].endsWith(subStr)) {
         int lastIndex = patchIDs[i].lastIndexOf(subStr);
                 if (lastIndex != -1) {
                         patchIDs[i] = patchIDs[i].substring(0, lastIndex);
                 }
       }
       retVal[i] = patchIDs[i];
     }
     return retVal;
   }

  /**
   * Keeps the caller's array itself, so the in-place suffix stripping done by
   * getUserSuppliedPatchIDs and getRollbackPatchid also shows up in the caller's array.
   */
  public static void setUserSuppliedPatchIDs(String [] ids) {
          patchIDs = ids;
   }

  public static boolean isUserSuppliedPatchIDs() {
          if( (patchIDs == null) || (patchIDs.length == 0) )
            return false;
      return true;
   }

  public static void setToBeRolledBackPatchIDs(ArrayList ids) {
          ToBeRolledBackPatchIDs = ids;
   }

  public static ArrayList getToBeRolledBackPatchIDs() {
          return ToBeRolledBackPatchIDs;
   }

   protected static String getUserDefinedPlatformID() {
         String id = System.getProperties().getProperty("OPatch.PLATFORM_ID");
         if ( (id == null) || (id.equals("")) ) {
            return "";
         }
         return id;
   }

   /**
    * Reads OPatch.SKIP_VERIFY_PLATFORM from the properties given to setOPatchProperties and
    * records in isPlatformSkipValueValid whether it parsed. Any exception during the lookup,
    * including a null properties object, gives -1 and invalid. So do a missing or empty value and
    * anything Integer.parseInt rejects, such as " 7" with its space. A stored "-1" parses to -1
    * and counts as valid, so callers tell the cases apart with isPlatformSkip, not with the return
    * value.
    */
   protected static int getSkipPlatformId() {
         String platformString = null;
         try{
           platformString = opatchProperties.getProperty("OPatch.SKIP_VERIFY_PLATFORM");
         } catch (Exception e) {
            isPlatformSkipValueValid = false;
            return -1;
         }
         if( (platformString == null) || (platformString.equals("")) ) {
            isPlatformSkipValueValid = false;
            return -1;
         }

         int platformSkipId;
         try {
            StringBuffer buff = new StringBuffer( "OPatchEnv::getSkipPlatformId() parse the string ");
            buff.append(platformString);
            OLogger.debug(buff);
          platformSkipId = Integer.parseInt(platformString);
     } catch (NumberFormatException e) {
             isPlatformSkipValueValid = false;
             return -1;
      }
         isPlatformSkipValueValid = true;
         return platformSkipId;
   }

  /**
   * Reflects only the most recent getSkipPlatformId call; before any call it is false.
   */
  protected static boolean isPlatformSkip() {
           return isPlatformSkipValueValid;
   }

  protected static void setLocalNode(String localNode) {
            detectedLocalNode = localNode;
   }

  public static String getLocalNode() {
            return detectedLocalNode;
   }

  /* method to provide an option to override existing fuser check */
  protected static boolean isOPATCH_NO_FUSER() {
          String setStr  = System.getProperties().getProperty("OPatch.NO_FUSER");
          if(setStr == null)
                  return false;
          return setStr.compareToIgnoreCase("true") == 0;
  }

  /**
   * Needs setOPatchProperties to have run, since a null properties object throws
   * NullPointerException here; the value follows the same "true" rule as isOPATCH_NO_FUSER.
   */
  protected static boolean isOPATCH_SKIP_VERIFY() {
          String setStr  = opatchProperties.getProperty("OPatch.SKIP_VERIFY");
          if(setStr == null)
                  return false;
          return setStr.compareToIgnoreCase("true") == 0;
  }

    protected static boolean isOPATCH_SKIP_VERIFY_SPACE() {
          String setStr  = opatchProperties.getProperty("OPatch.SKIP_VERIFY_SPACE");
          if(setStr == null)
                  return false;
          return setStr.compareToIgnoreCase("true") == 0;
    }

   /**
    * Any parse failure is swallowed and gives 0, the same result as a missing key: "1024" gives
    * 1024 and "1k" gives 0. The Long from valueOf is unboxed into the primitive.
    */
   public static long getSpaceNeeded(){
        long spaceNeeded = 0;
        String setStr = opatchProperties.getProperty("OPatch.SPACE_NEEDED");
       if (setStr != null) {
           try{spaceNeeded = Long.valueOf(setStr);}catch(Throwable t){}
       }
        return spaceNeeded;
   }  
   public static int getRetry() {
     return retry;
   }
   public static int getMaxLockingWait() {
     return maxLockingWait;
   }
   protected static void setMaxLockingWait(int i) {
     maxLockingWait = i;
   }
   public static int getDelay() {
     return delay;
   }
  /**
   * Returns a fresh copy, so callers can't alter the stored SIDs. setDBSids must have run first,
   * because a null array throws NullPointerException. The same copy-in, copy-out pattern holds for
   * the status, user, password and node arrays below.
   */
  public static String[] getDBSIDs(){
    String[] retVal = new String[databaseSIDs.length];
    for(int i = 0; i < databaseSIDs.length; i ++){
      retVal[i] = databaseSIDs[i];
    }
    return retVal;
  }
  /**
   * Stores SIDs
   */
  protected static void setDBSids(String[] sids){
    databaseSIDs = new String[sids.length];
    for(int i=0;i<sids.length;i++){
      databaseSIDs[i] = sids[i];
    }
  }

  /**
   * Returns a copy of each SID's status
   */
  public static Boolean[] getSIDStatus(){
    Boolean[] retVal = new Boolean[SIDStatus.length];
    for(int i = 0; i < SIDStatus.length; i ++){
      retVal[i] = SIDStatus[i];
    }
    return retVal;
  }

  /**
   * Stores each SIDs status
   */
  public static void setSIDStatus(Boolean[] status){
    // The elements are Boolean objects and may be null; they are copied as references, not
    // unboxed.
    SIDStatus = new Boolean[status.length];
    for(int i=0;i<status.length;i++){
      SIDStatus[i] = status[i];
    }
  }

  public static String[] getDBUsers(){
    String[] retVal = new String[databaseUserNames.length];
    for(int i = 0; i < databaseUserNames.length; i ++){
      retVal[i] = databaseUserNames[i];
    }
    return retVal;
  }

  /**
   * Returns true if runSql is set
   */
  public static boolean isRunSql()
  {
    return runSql;
  }

  public static boolean isSqlScript()
  {
    return isSqlScript;
  }

  /**
   * Returns the sql script file path
   */
  public static String getSqlScriptFilePath()
  {
    return sqlScriptFile;
  }

  protected static void setRunSql(boolean value)
  {
    runSql = value;  
  }

  protected static void setSqlScriptPresence(boolean in)
  {
    isSqlScript = in;   
  }     

  protected static void setSqlScriptFilePath(String in)
  {
    sqlScriptFile = in; 
  }
  
  public static boolean isSqlMigrate()
  {
    return sqlMigrate;
  }
  
  /**
   * Only a true argument is stored, so once set the flag can't be cleared through this method.
   */
  protected static void setSqlMigrate(boolean value)
  {
    if(value == true) {
      sqlMigrate = value;
    }
  }

  protected static void setDBUsers(String[] dbUnames){
    databaseUserNames = new String[dbUnames.length];
    for(int i = 0; i < dbUnames.length; i++){
       databaseUserNames[i] = dbUnames[i];
    }
  }

  public static String[] getDBPasswds(){
    String [] retVal = new String[databasePasswds.length];
    for(int i = 0; i < databasePasswds.length; i ++){
      retVal[i] = databasePasswds[i];
    }
    return retVal;
  }

  protected static void setDBPasswds(String[] dbPasswds){
    databasePasswds = new String[dbPasswds.length];
    for(int i = 0; i < dbPasswds.length; i++){
      databasePasswds[i] = dbPasswds[i];
    }
  }

  public static String[] getDBNodes(){
    String [] retVal = new String[databaseNodes.length];
    for(int i = 0; i < databaseNodes.length; i++){
      retVal[i] = databaseNodes[i];
    }
    return retVal;
  }

  protected static void setDBNodes(String[] dbNodes){
    databaseNodes = new String[dbNodes.length];
    for(int i = 0; i < dbNodes.length; i++){
      databaseNodes[i] = dbNodes[i];
    }
  }

  /**
   * Deletes any existing marker and creates a fresh empty file at the path from
   * getOnlineRollbackDeleteFile, making missing parent directories first. It returns the
   * createNewFile result, and any Throwable, such as a parent that can't be made, gives false.
   */
  public static boolean createNewOnlineRollbackFile(String oracleHomePath, String pchFile, String sid){
    String deleteFilePath = getOnlineRollbackDeleteFile(oracleHomePath, pchFile, sid);
    File file = new File(deleteFilePath);
    try{
      if(file.exists()){
        file.delete();
      }
      file.getParentFile().getCanonicalFile().mkdirs();
      return file.createNewFile();
    }catch(Throwable t){
      return false;
    }
  }

  /**
   * No separator is placed between pchFile and sid: home "/oh", pchFile "p1_" and sid "DB1" give
   * "/oh/hpatch/p1_DB1.remove" on a Unix-like system.
   */
  public static String getOnlineRollbackDeleteFile(String oracleHomePath, String pchFile, String sid){
    StringBuffer buff = new StringBuffer(oracleHomePath);
    buff.append(File.separator);
    buff.append("hpatch");
    buff.append(File.separator);
    buff.append(pchFile);
    buff.append(sid);
    buff.append(".");
    buff.append("remove");
    return  buff.toString();
  }
  /**
   * retry is a primitive int that starts at 0, so this returns true unless setRetry stored a
   * negative value.
   */
  public static boolean isRetry() {
     if(OPatchEnv.getRetry() >= 0){
       return true;
    }
     return false;
   }
   protected static boolean isReadOnlySession() {
   return true;
   }

   public static boolean isLocal(){
     return local;
   }

   public static String getCallerName(){
  return "OPatch";
   }
   public static String getCallerVersion(){
  return OPatchSession.getVersion();
   }
   /**
    * Owner of <home>/oraInst.loc as reported by OUIReplacer; on Windows no lookup happens and the
    * result is the empty string.
    */
   public static String getOHOwner( String oracleHomePath){
  String invPtrFile = oracleHomePath + File.separator + "oraInst.loc";
  String ohOwner = "";
  if (!isWindows()) {
      ohOwner = OUIReplacer.getFileOwnerInfo(invPtrFile);
   }
  return ohOwner;
   }

   /**
    * Picks <home>/<CENTRAL_LOG_DIR>, or <customLogDir>/opatch when a custom log directory is set,
    * and creates it if missing. For a root caller the directory is made by running mkdir -p
    * through SystemCall.process as the home's owner; otherwise mkdirs runs in this process.
    * changePermission with 0750 is applied only to a newly created directory. A failing root check
    * becomes a RuntimeException that wraps the cause.
    */
   protected static String getLogFileLocation(String oracleHomePath){
    StringBuffer logFileLoc = new StringBuffer(oracleHomePath);
    logFileLoc.append(File.separator);
    logFileLoc.append(StringResource.CENTRAL_LOG_DIR);

    //check if we have specified the location of the centralized log dir
    String customLogDir = getCustomLogDir();
    if(customLogDir != null && !customLogDir.equals("")){
      logFileLoc.setLength(0);
      logFileLoc.append(customLogDir);
      logFileLoc.append(File.separator);
      logFileLoc.append("opatch");
    }

    File f = new File( logFileLoc.toString());
    if(!f.exists()){
       boolean isRoot = false;
      try{
        isRoot = OUIReplacer.isRootAccess(oracleHomePath);
      } catch(Exception e1){
        OLogger.printStackTrace(e1);
        throw new RuntimeException("Failed to check if user is root user.", e1);
      }
      if(isRoot){
        // create the directory as the Oracle Home owner
        String ohOwner= getOHOwner(oracleHomePath);
        String mkdirCmd ="mkdir -p " + logFileLoc.toString();
        SystemCall.process(mkdirCmd, ohOwner );
      } else {
      f.mkdirs();
      }
     OUIReplacer.changePermission(logFileLoc.toString(), 0750);
    }


    return logFileLoc.toString();
   }

   /**
    * Chooses the directory exactly as getLogFileLocation does, but creates it with mkdirs in every
    * case with no root check, then appends opatch_history.txt.
    */
   protected static String getHistoryFile(String oracleHomePath) {
  StringBuffer logDir = new StringBuffer(oracleHomePath);
  logDir.append(File.separator);
  logDir.append(StringResource.CENTRAL_LOG_DIR);

     //check if we have specified the location of the centralized log dir
    String customLogDir = getCustomLogDir();
    if(customLogDir != null && !customLogDir.equals("")){
      logDir.setLength(0);
      logDir.append(customLogDir);
      logDir.append(File.separator);
      logDir.append("opatch");
    }

  File f = new File( logDir.toString() );
  if(!f.exists()){
    f.mkdirs();
    OUIReplacer.changePermission(logDir.toString(), 0750);
  }
  logDir.append(File.separator);
  logDir.append("opatch_history.txt");
  return logDir.toString();
   }

   /**
    * Goes through getLogFileLocation, so asking for this path can create the log directory.
    */
   protected static String getLsInvOutputFileLocation(String baseDir){
     StringBuffer fileLoc  = new StringBuffer(getLogFileLocation(baseDir));
    fileLoc.append(File.separator);
    fileLoc.append("lsinv");
    return fileLoc.toString();
   }

   /**
    * A location given with setSpecifiedLogFileLocation is returned untouched, and then nothing is
    * created or recorded. Otherwise the name comes from OLogger's getLogFileName, reached through
    * OPatchACL.invokeOLogger. The full path is remembered in cmdlineSessionLogFileLocation, and
    * for a root caller a missing file is made with touch run as the home's owner.
    */
   protected static String getLogFileNameAndLocation(String baseDir){
       if( logFileLocationSpecified ){
   return specifiedLogFileLocation;
       }
       String logFileLoc = getLogFileLocation(baseDir);
   String fileName = "";
   try
   {
       fileName = OPatchACL.invokeOLogger( new OPatchEnv(), "getLogFileName", null).toString();
   }catch(IllegalAccessException e1){
     // Only the message of the IllegalAccessException is kept; the cause is not chained.
     throw new RuntimeException(e1.getMessage());
   }

       StringBuffer fileNamePath = new StringBuffer(logFileLoc);
       boolean isRoot = false;
      try{
        isRoot = OUIReplacer.isRootAccess(baseDir);
      } catch(Exception e1){
        OLogger.printStackTrace(e1);
        throw new RuntimeException("Failed to check if user is root user.", e1);
      }
      fileNamePath.append(File.separator);
      fileNamePath.append(fileName);

      cmdlineSessionLogFileLocation = fileNamePath.toString();

      File newFile = new File(fileNamePath.toString());
      if(!newFile.exists() && isRoot){
        // create the log file as the Oracle Home owner
        String ohOwner= getOHOwner(baseDir);
        String newFileCmd = "touch " + fileNamePath.toString();
        SystemCall.process(newFileCmd, ohOwner );
      }

      return fileNamePath.toString();
   }

   /**
    * Returns the same path as getLogFileNameAndLocation, with the same side effects.
    */
   protected static String getLogFileForJavaLog(String baseDir){
       String logFile = getLogFileNameAndLocation(baseDir);
       StringBuffer javaLog = new StringBuffer(logFile);
       return javaLog.toString();
   }

   /**
    * Returns "n/a" until setOUILocation has stored the property.
    */
   public static String getOUILocation(){
   String ouiLoc = System.getProperty("oracle.installer.oui_loc");
   if( ouiLoc == null){
      return "n/a";
  }
   return ouiLoc;
   }

   /**
    * Points both installer properties at <home>/oui.
    */
   protected static void setOUILocation(String oracleHomePath, String invPtrLoc){
       StringBuffer ouiLocation = new StringBuffer(oracleHomePath);
       ouiLocation.append(File.separator);       
       ouiLocation.append("oui"); 

       StringBuffer buff = new StringBuffer("OPatchEnv.setOUILocation() to ");
       buff.append(ouiLocation.toString());
       OLogger.debug(buff);

       System.setProperty("oracle.installer.oui_loc", ouiLocation.toString());
       System.setProperty("oracle.installer.startup_location", ouiLocation.toString());
   }

    /**
     * jdkLoc starts null, so setJdkLoc must have run first; unlike getJarCommandLoc, this check
     * has no null guard.
     */
    protected static boolean isJdkOptionSpecified()
    {
      return !jdkLoc.equals("");
    }

   
   protected static boolean isInvExists()
   {
      return inventoryExists;
   }

   public static void setInvExists(boolean value)
   {
      inventoryExists = value;
   }

   protected static String getJdkLoc() {
           return jdkLoc;
   }

   protected static void setJdkLoc(String jdkloc) {
           jdkLoc = jdkloc;
   }

    /**
     * Method to check if the jreOption is specified to execute the opatch session
     * @return true if the jre option was specified
     */
    public static boolean isJreOptionSpecified() {
        return jreOptionSpecified;
    }


    /**
     * The method gets the location of "jar" command. It returns a non-empty string
     * only when a JDK location is set and the jar command exists there, else
     * returns empty string.
     * @return location of jar command
     */
    protected static String getJarCommandLoc()
    {
        if((jdkLoc == null) || (jdkLoc.equals("")))
        {
           return "";
        }
        else
        {
            // The StringResource suffix is appended with no separator added here, so the candidate
            // is jdkLoc followed directly by that constant; only an existing file is returned, as
            // an absolute path.
            StringBuffer cmd = new StringBuffer(jdkLoc);

            if (OPatchEnv.isWindows()) {
                cmd.append(StringResource.JDK_BIN_JAR_CMD_WINDOWS);
            } else {
                cmd.append(StringResource.JDK_BIN_JAR_CMD_UNIX);
            }

            File f = new File(cmd.toString());

            if (f.exists())
            {
               return f.getAbsolutePath();
            }
            else
            {
               return "";
            }
        }
    }

    /**
     * Checks if the "jar" command is available under the given directory.
     * @return true if exists otherwise false.
     */
    protected static boolean isJarCommandAvailable(String baseDir)
    {
      
      if( baseDir == null){
        return false;
      }
      StringBuffer jar  = new StringBuffer(baseDir);

      if (OPatchEnv.isWindows())
        jar.append(StringResource.JDK_BIN_JAR_CMD_WINDOWS);
      else
        jar.append(StringResource.JDK_BIN_JAR_CMD_UNIX);

      File f = new File(jar.toString());

      return f.exists();
    }

    /**
     * Asks OPatchProperty for the jar command of the resolved home. Any exception, including
     * NoSuchElementException from getOracleHome when no home is known, is logged at debug level
     * and gives false, as does a null or empty command.
     */
    protected static boolean isJarCommandAvailable(){
      String jar = null;
      OPatchProperty opp = new OPatchProperty();
      try{
        jar = opp.getJarCommand( OPatchEnv.getOracleHome());
      }catch(Exception e){
        StringBuffer buff = new StringBuffer("OPatchProperty::getJarCommand() raised exception");
        buff.append(" so returning false");
        OLogger.debug(buff);
        return false;
      }

      if (jar == null || jar.equals("")){
        return false;
      } else {
        return true;
      }
    }

    /** 
     * Returns the jar command with the extract option, or an empty string
     * if no jar command is available.
     * @return jar command with extract option
     */
    protected static String getJarCommand_ExtractOption()
    {
      // getJarCommand runs twice, once inside isJarCommandAvailable and once here. The result
      // keeps a trailing space so the caller can append the archive name: jar "/jdk/bin/jar"
      // yields "/jdk/bin/jar -xf ".
      if ( isJarCommandAvailable() ){
        OPatchProperty opp = new OPatchProperty();
        String jar = null;
        try{
          jar = opp.getJarCommand( OPatchEnv.getOracleHome());
        }catch(Exception e){
          StringBuffer buff = new StringBuffer("OPatchProperty::getJarCommand() raised exception");
          buff.append(" so returning empty string");
          OLogger.debug(buff);
          return "";
        }
        StringBuffer  jarCmd_XF = new StringBuffer( jar);
        jarCmd_XF.append(" -xf ");

        StringBuffer buff = new StringBuffer( "getJarCommand_ExtractOption(): \"" );
        buff.append( jarCmd_XF.toString() );
        buff.append( "\"" );
        OLogger.debug(buff);

        return jarCmd_XF.toString();
      }

      return "";
    }

    /** 
     * Returns the jar command with the update option, or an empty string
     * if no jar command is available.
     * @return jar command with update option
     */
    protected static String getJarCommand_UpdateOption()
    {
      // Same two-step lookup as the extract variant, producing for example "/jdk/bin/jar -uf ".
      if( isJarCommandAvailable() ){
        OPatchProperty opp = new OPatchProperty();
        String jar = null;
        try{
          jar = opp.getJarCommand( OPatchEnv.getOracleHome());
        }catch(Exception e){
          StringBuffer buff = new StringBuffer("OPatchProperty::getJarCommand() raised exception");
          buff.append(" so returning empty string");
          OLogger.debug(buff);
          return "";
        }
        StringBuffer jarCmd_UF = new StringBuffer(jar);
        jarCmd_UF.append(" -uf ");

        StringBuffer buff = new StringBuffer( "getJarCommand_UpdateOption(): \"" );
        buff.append( jarCmd_UF.toString() );
        buff.append( "\"" );
        OLogger.debug(buff);
      return jarCmd_UF.toString();
      }

    return "";
    }
   
    public static String getSpecifiedOLoggerPatchLoc() {
       return specifiedOLoggerPatchLoc;
    }

    public static void setSpecifiedOLoggerPatchLoc(String specifiedOLoggerPatchLoc) {
         OPatchEnv.specifiedOLoggerPatchLoc = specifiedOLoggerPatchLoc;
    }
    public static String getSpecifiedOLoggerPatchID() {
       return specifiedOLoggerPatchID;
    }

    public static void setSpecifiedOLoggerPatchID(String specifiedOLoggerPatchID) {
         OPatchEnv.specifiedOLoggerPatchID = specifiedOLoggerPatchID;
    }
   
    public static String getSessionName() {
        
        return sessionName;
    }

    public static void setSessionName(String sessionName) {
        OPatchEnv.sessionName = sessionName;        
    }
       
    /**
     * Compares ignoring case, so "NApply" counts. setSessionName must have run first, since a null
     * session name throws NullPointerException.
     */
    public static boolean isApplyOrNApplySession()
    {
        return (getSessionName().equalsIgnoreCase("apply") || 
            getSessionName().equalsIgnoreCase("napply")) ? 
            true : false;
    }
   
    public static boolean isLogFileLocationSpecified() {
        return logFileLocationSpecified;
    }

    public static void setLogFileLocationSpecified(boolean in) {
        logFileLocationSpecified = in;
    }

    public static String getSpecifiedLogFileLocation() {
       return specifiedLogFileLocation;
    }

    public static void setSpecifiedLogFileLocation(String specifiedLogFileLocation) {
        OPatchEnv.specifiedLogFileLocation = specifiedLogFileLocation;        
    }

  public static String getCmdlineSessionLogFileLocation(){
      return cmdlineSessionLogFileLocation;
    }

    public static void setCmdlineSessionLogFileLocation(String cmdlineSessionLogFileLocation) {
        OPatchEnv.cmdlineSessionLogFileLocation = cmdlineSessionLogFileLocation;        
    }
    public static NApplyData getNapplyData() {
        return napplyData;
    }

    public static void setNapplyData(NApplyData napplyData) {
        OPatchEnv.napplyData = napplyData;        
    }

   public static String getSessionType() {
       return sessionType;
   }

   public static void setSessionType(String sessionType) {
       OPatchEnv.sessionType = sessionType;        
   }

   /**
    * These fields are declared after the methods that use them; a Java static field is visible
    * throughout its class regardless of where it is declared.
    */
   private static String   sessionName;
    private static boolean  logFileLocationSpecified;
   private static String   specifiedLogFileLocation;
   private static String   sessionType;

// Static state and accessors for OPatch: Oracle home paths, inventory location, option flags,
// patch IDs, lsinv and lsp settings, and helper methods that build patch storage paths.
    private static String rspOracleHome="";
    /**
     * Captured once when the class loads. isWindows and getOSName use this snapshot, while
     * getOsName further down reads the property again on each call, with "" as the default.
     */
    private static String osName=System.getProperties().getProperty("os.name");
    

    /**
     * Null means not resolved yet, and getInvPtrLoc fills it lazily. After any setInvPtrLoc call
     * it is a string, possibly empty, so the default lookup is not retried.
     */
    private static String oraInstLoc = null;

    private static boolean help;
    private static boolean fmwHelp;
    private static String jreLoc;
    private static boolean verbose;
    private static boolean silent;
    private static String oopStartMode;
    private static boolean oopStatus;
    private static boolean force;
    private static boolean force_conflict;
    private static boolean optimize;
    private static boolean ohInstanceUp;
    private static boolean continueOnPrereqFailure;
    private static boolean invPtrLocSpecified;
    

    private static boolean noPreScriptOpt;
    private static boolean noPostScriptOpt;
    private static String preopt;
    private static String initopt;
    private static String postopt;
    private static String patchloc;
    private static String lsInvRegExpression;
    private static String cookedPatchID;


    private static boolean version_all;
    private static String version_v2c;
    private static String[] version_ohs;
    private static boolean lsinv_all;
    private static boolean lsinv_detail;
    private static boolean lsinv_xml;

    private static boolean xmlCompare;
    private static String lsinv_xml_loc;
    private static String xmlCompare_loc1;
    private static String xmlCompare_loc2;

    private static boolean lsinv_patch;
    private static String lsinv_patch_order;
    private static boolean lsinv_patch_id;
    private static String lsinv_patch_id_order;
    private static boolean lsinv_last_update;
    private static boolean lsinv_inactive;
    private static String lsinv_bug_order;
    private static boolean lsinv_match;
    private static boolean report;
    private static boolean util_all;
    private static boolean isSrvmUtil;


    private static String lsp_queryfile;
    private static boolean lsp_Required;
    private static boolean lsp_Verified;
    private static boolean lsp_bugs;


    private static boolean all_Subpatches;
    private static String activeCompositeID;
    private static int patchFormat;
    private static String compositeXMLPath;

    private static boolean noBugSuperSet;
	private static boolean skipSubset;
	private static boolean skipDuplicate;
    private static boolean ignoreConflict;
    private static boolean ignoreMissingComponent;
    private static boolean groupByDate;


    private static String nApplyBaseDir;
    
	private static String userSpecifiedInvPtrLoc;

    private static OneOffEntry[] pi;
    

    public static void setJreOptionSpecified(boolean jreOption) 
    {
      jreOptionSpecified = jreOption;
    }

    protected static String getJreLoc() 
    {
        return jreLoc;
    }


    protected static void setJreLoc(String jreLoc) 
    {
        OPatchEnv.jreLoc=jreLoc;
    }

    /**
     * Sets the cached home that getOracleHome returns first, after trimming and stripping trailing
     * separators; a null argument throws NullPointerException at trim.
     */
    protected static void setOracleHome(String oracleHome) 
    {
        String tmpS=oracleHome;
        tmpS=tmpS.trim();
        while (tmpS.endsWith(File.separator))
        {
            tmpS=tmpS.substring(0, tmpS.length() - 1);
        }
        OPatchEnv.oracleHome = tmpS;
    }


    protected static String getCmdOracleHome() 
    {
        return cmdOracleHome;
    }

    protected static void setCmdOracleHome(String cmdOracleHome) 
    {
        String tmpS=cmdOracleHome;
        tmpS=tmpS.trim();
        while (tmpS.endsWith(File.separator))
        {
            tmpS=tmpS.substring(0, tmpS.length() - 1);
        }
        OPatchEnv.cmdOracleHome = tmpS;
    }

    protected static String getEnvOracleHome() 
    {
        return envOracleHome;
    }

    protected static void setEnvOracleHome(String envOracleHome) 
    {
        String tmpS=envOracleHome;
        tmpS=tmpS.trim();
        while (tmpS.endsWith(File.separator))
        {
            tmpS=tmpS.substring(0, tmpS.length() - 1);
        }
        OPatchEnv.envOracleHome = tmpS;
    }

    protected static String getRspOracleHome() 
    {
        return rspOracleHome;
    }


    protected static void setRspOracleHome(String rspOracleHome) 
    {
        String tmpS=rspOracleHome;
        tmpS=tmpS.trim();
        while (tmpS.endsWith(File.separator))
        {
            tmpS=tmpS.substring(0, tmpS.length() - 1);
        }
        OPatchEnv.rspOracleHome = tmpS;
    }
    
    protected static boolean isInvPtrLocSpecified()
    {
        return invPtrLocSpecified;
    }

    /**
     * One-way switch: nothing here turns the flag off. printOPatchHeader pairs it with an empty
     * pointer location to detect a user value that setInvPtrLoc rejected.
     */
    protected static void setInvPtrLocSpecified()
    {
        invPtrLocSpecified=true;
    }
    
    public static String getUserSpecifiedInvPtrLoc()
    {
        return userSpecifiedInvPtrLoc;
    }

    public static void setUserSpecifiedInvPtrLoc(String input)
    {
        userSpecifiedInvPtrLoc = input;
    }
    
    /**
     * The first call falls back to getDefault_OraInst, passed through setInvPtrLoc. That also
     * publishes the result to the oracle.installer.invPtrLoc system property and records it as the
     * user-specified location.
     */
    public static String getInvPtrLoc()
    {
        if (oraInstLoc == null)
            setInvPtrLoc(getDefault_OraInst());
        return oraInstLoc;
    }


    /**
     * Canonical form of getInvPtrLoc; an IOException during canonicalization gives the empty
     * string.
     */
    public static String getAbsoluteInvPtrLoc()
    {
        File f = new File(getInvPtrLoc());
        if (f == null)
            return "";
        String absOraInstLoc="";

        try
        {
            absOraInstLoc = f.getCanonicalPath();
        }
        catch (IOException e)
        {
            absOraInstLoc = "";
        }

        return absOraInstLoc;
    }
    
    
    /**
     * Null or empty clears the location. Otherwise the raw value is always recorded as
     * user-specified, but it is kept as the active location only when it names an existing,
     * readable file; a rejected value leaves "". The system property is updated in every case.
     * This method does not set invPtrLocSpecified; setInvPtrLocSpecified is a separate call.
     */
    protected static void setInvPtrLoc(String invPtrLoc)
    {
        if (invPtrLoc == null || (invPtrLoc != null && invPtrLoc.equals("")))
        {
        	oraInstLoc = "";
        }
        else
        {
        	setUserSpecifiedInvPtrLoc(invPtrLoc);
        	File f = new File(invPtrLoc);
        
        	if (f.exists() && f.canRead())
            {
            	oraInstLoc = invPtrLoc;
            }
            else
            {
            	oraInstLoc = "";
            }
        }
        System.setProperty("oracle.installer.invPtrLoc", oraInstLoc);
        
    }


    protected static boolean isVerbose() 
    {
        return verbose;
    }

    protected static void setVerbose(boolean verbose) 
    {
        OPatchEnv.verbose = verbose;
    }  
    
    public static String getOOPStartMode() {
    	return OPatchEnv.oopStartMode; 
    }
    
    public static void setOOPStartMode(String oopStartMode) {
    	OPatchEnv.oopStartMode = oopStartMode; 
    }  
    
    public static boolean getOOPStatus() {
    	return OPatchEnv.oopStatus; 
    }
    
    public static void setOOPStatus(boolean oopStatus) {
    	OPatchEnv.oopStatus = oopStatus; 
    }  


    public static boolean isSilent() 
    {
        return silent;
    }

    protected static void setSilent(boolean silent) 
    {
        OPatchEnv.silent = silent;
    }  

    public static boolean isForce() 
    {
        return force;
    }

    protected static void setForce(boolean force) 
    {
        OPatchEnv.force = force;
    }  

    public static boolean isForceConflict() 
    {
        return force_conflict;
    }

    public static void setForceConflict(boolean force_conflict) 
    {
        OPatchEnv.force_conflict = force_conflict;
    }  
    
    public static boolean isOptimize() 
    {
        return optimize;
    }

    /**
     * Turning optimize on also switches force and force_conflict on; turning it off leaves both as
     * they were.
     */
    public static void setOptimize(boolean optimize) 
    {
    	if(optimize){
    		setForceConflict(true);
    		setForce(true);
    	}
        OPatchEnv.optimize = optimize;
    }  
    
    public static boolean isOhInstanceUp()
    {
        return ohInstanceUp;
    }
    
     /**
     * Sets the ohInstanceUp flag.
     * @param ohInstanceUp
     * This is to specify if the instance represented by
     * ORACLE_HOME is up or not.
     */
    public static void setOhInstanceUp(boolean ohInstanceUp)
    {
    	OPatchEnv.ohInstanceUp=ohInstanceUp;
    }

    public static boolean isContinueOnPrereqFailure() 
    {
        return continueOnPrereqFailure;
    }

    public static void setContinueOnPrereqFailure(boolean continueOnPrereqFailure) 
    {
        OPatchEnv.continueOnPrereqFailure = continueOnPrereqFailure;
    }  

    public static void setLocal(boolean local)
    {
        OPatchEnv.local = local;
    }
    
    /**
     * Shares getRollbackPatchid's logic, including its in-place stripping.
     */
    public static String getPatchIdForApplySql()
    {
        return getRollbackPatchid();
    }
    
    /*
     * Strips the session info after the "_en" in the patch id.
     */
    public static String getRollbackPatchid()
    {
        if (patchIDs.length > 0)
        {
            String subStr = "_en";
            if( patchIDs[0].endsWith(subStr))
            {
                int lastIndex = patchIDs[0].lastIndexOf(subStr);
                if (lastIndex != -1)
                {
                    patchIDs[0] = patchIDs[0].substring(0,lastIndex);
                }
            }
            return patchIDs[0];
        }
        else
            return "";
    }
    
    /**
     * Replaces the whole ID array: a non-empty ID gives a one-element array, and null or "" gives
     * an empty array, so getRollbackPatchid then returns "".
     */
    protected static void setRollbackPatchid(String givenID) 
    {
    	if(givenID!=null && !givenID.equals(""))
    	{
    		
    		patchIDs=new String[1];
    		patchIDs[0]=givenID;
    	}
        else
        	patchIDs=new String[0];
    }     

    /**
     * The one-element array lets OnlinePatchProcessor.handleOnlinePatch swap in a different
     * location, and whatever is in slot 0 afterwards is stored. Zip extraction is deferred to
     * getPatchloc.
     */
    protected static void setPatchloc(String patchloc) 
    {
    	String patchlocArray[] = new String[1];
    	patchlocArray[0] = patchloc;
    	OnlinePatchProcessor.handleOnlinePatch(patchlocArray);
        OPatchEnv.patchloc=patchlocArray[0];

    }   
 

    public static String getCookedPatchID() 
    {
        return cookedPatchID;
    }


    protected static void initCookedPatchID(String cookedPatchID) 
    {
        OPatchEnv.cookedPatchID=cookedPatchID;
    }

    protected static String getPostopt() 
    {
        return postopt;
    }
    
    public static boolean isNoPreScript() 
    {
        return noPreScriptOpt;
    }
    
    protected static void setNoPreScriptOpt(boolean noPreScriptOpt) 
    {
        OPatchEnv.noPreScriptOpt = noPreScriptOpt;
    }  
    
    public static boolean isNoPostScript() 
    {
        return noPostScriptOpt;
    }
    
    protected static void setNoPostScriptOpt(boolean noPostScriptOpt) 
    {
        OPatchEnv.noPostScriptOpt = noPostScriptOpt;
    }  

    protected static void setPostopt(String postopt) 
    {
        OPatchEnv.postopt = postopt;
    }  

    public static String getPreopt() 
    {
        return preopt;
    }

    protected static void setPreopt(String preopt) 
    {
        OPatchEnv.preopt = preopt;
    }  

    protected static String getInitopt() 
    {
        return initopt;
    }
    protected static void setInitopt(String initopt) 
    {
        OPatchEnv.initopt = initopt;
    }  

    protected static void setVersionAll(boolean versionAll)
    {
        version_all=versionAll;
    }
    protected static boolean isVersionAll() 
    {
        return version_all;
    }  

    protected static void setVersionV2c(String v2c)
    {
        version_v2c=v2c;
    }  
    protected static void setVersionOhs(String[] ohs)
    {
        // A null or empty argument is ignored and the earlier value stays; otherwise the caller's
        // array is stored by reference, replacing the empty array created just before.
        if ((ohs != null) && (ohs.length != 0))
        {
            version_ohs = new String[0];
            version_ohs = ohs;
        }
    }
    protected static String getVersionV2c()
    {
        return version_v2c;
    }  
    protected static String[] getVersionOhs()
    {
        return version_ohs;
    }  


    public static OneOffEntry[] getPi() 
    {
        return pi;
    }

    public static void setPi(OneOffEntry[] val) 
    {
        pi = val;
    }




    protected static boolean isLsinv_all()
    {
        return lsinv_all;
    }
    
    protected static boolean isLsinv_detail()
    {
        return lsinv_detail;
    }    
    
    protected static boolean isLsinv_last_update_checked()
    {
        return lsinv_last_update;
    }

    protected static void setLsinv_last_update_checked(boolean lsinv_last_update)
    {
        OPatchEnv.lsinv_last_update=lsinv_last_update;
    }
    
    protected static boolean isLsinv_inactive()
    {
        return lsinv_inactive;
    }
    
    protected static void setLsinv_inactive(boolean lsinv_inactive)
    {
        OPatchEnv.lsinv_inactive=lsinv_inactive;
    }
    
    protected static boolean isLsinv_patch()
    {
        return lsinv_patch;
    }
    
    protected static boolean isLsinv_patch_id()
    {
        return lsinv_patch_id;
    }
    
    protected static boolean isLsinv_xml()
    {
        return lsinv_xml;
    }
    
    static void setLsinv_xml(boolean b)
    {
        lsinv_xml=b;
    }
    
    static String getLsinv_xml_loc()
    {
        return lsinv_xml_loc;
    }
    
    static void setLsinv_xml_loc(String s)
    {
        lsinv_xml_loc=s;
    }
    
    protected static boolean isXMLCompare()
    {
        return xmlCompare;
    }
    static void setXMLCompare(boolean b)
    {
        xmlCompare=b;
    }
    
    static String getXMLCompare_loc1()
    {
        return xmlCompare_loc1;
    }
    static void setXMLCompare_loc1(String s)
    {
        xmlCompare_loc1=s;
    }
    
    static String getXMLCompare_loc2()
    {
        return xmlCompare_loc2;
    }
    static void setXMLCompare_loc2(String s)
    {
        xmlCompare_loc2=s;
    }
    
    static void setNoBugSuperset(boolean b)
    {
        noBugSuperSet=b;
    }
    public static boolean isNoBugSuperset()
    {
        return noBugSuperSet;
    }

    public static void setIgnoreConflict(boolean b)
    {
        ignoreConflict=b;
    }
    public static boolean isIgnoreConflict()
    {
        return ignoreConflict;
    }
    
    static void setIgnoreMissingComponent(boolean b)
    {
        ignoreMissingComponent=b;
    }
    public static boolean isIgnoreMissingComponent()
    {
        return ignoreMissingComponent;
    }
    
    
    static void setGroupByDate(boolean b)
    {
        groupByDate=b;
    }
    public static boolean isGroupByDate()
    {
        return groupByDate;
    }
	
	public static boolean isSkipSubset()
    {
        return skipSubset;
    }
	
	public static void setSkipSubset(boolean b)
    {
		skipSubset=b;
    }
	
	public static boolean isSkipDuplicate()
    {
        return skipDuplicate;
    }
	
	public static void setSkipDuplicate(boolean b)
    {
		skipDuplicate=b;
    }
    

    public static String getNApplyBaseDir()
    {
        return nApplyBaseDir;
    }
    
    protected static void setNApplyBaseDir(String completePath)
    {
        nApplyBaseDir = completePath;
    }
    
    protected static boolean isLsinv_match()
    {
        return lsinv_match;
    }

    static void setLsInv_match(boolean b)
    {
        lsinv_match = b;
    }        
    
    protected static String getLsInvRegExpression()
    {
        return lsInvRegExpression;
    }    
    
    protected static void setLsInvRegExpression(String exp)
    {
        lsInvRegExpression = exp;
    }

    protected static void setLsinv_all(boolean lsinv_all)
    {
        OPatchEnv.lsinv_all=lsinv_all;
    }
    
    protected static void setUtil_all(boolean util_all)
    {
        OPatchEnv.util_all=util_all;
    }
    
    protected static boolean isutil_all()
    {
        return util_all;
    }

    protected static void setIsSrvmUtil(boolean in)
    {
        OPatchEnv.isSrvmUtil=in;
    }

    public static boolean isSrvmUtil()
    {
        return isSrvmUtil;
    }
    
    protected static void setLsinv_detail(boolean lsinv_detail)
    {
        OPatchEnv.lsinv_detail=lsinv_detail;
    }

    protected static void setLsinv_patch(boolean lsinv_patch)
    {
        OPatchEnv.lsinv_patch=lsinv_patch;
    }

    protected static void setLsinv_patch_order(String order)
    {
        OPatchEnv.lsinv_patch_order=order;
    }
    
    protected static String getLsinv_patch_order()
    {
        return OPatchEnv.lsinv_patch_order;
    }

    protected static void setLsinv_patch_id(boolean lsinv_patch_id)
    {
        OPatchEnv.lsinv_patch_id=lsinv_patch_id;
    }

    protected static void setLsinv_patch_id_order(String order)
    {
        OPatchEnv.lsinv_patch_id_order=order;
    }
    
    protected static String getLsinv_patch_id_order()
    {
        return OPatchEnv.lsinv_patch_id_order;
    }

    protected static void setLsinv_bug_order(String order)
    {
        OPatchEnv.lsinv_bug_order=order;
    }
    
    protected static String getLsinv_bug_order()
    {
        return OPatchEnv.lsinv_bug_order;
    }
    
    public static String getLsp_queryfile() 
    {
        return lsp_queryfile;
    }

    protected static void setLsp_queryfile(String lspQueryfile) 
    {
        lsp_queryfile = lspQueryfile;
    }  
    protected static boolean isLsp_Required() 
    {
        return lsp_Required;
    }

    protected static void setLsp_Required(boolean lspRequired) 
    {
        lsp_Required = lspRequired;
    }  
    protected static boolean isLsp_Verified() 
    {
        return lsp_Verified;
    }

    protected static void setLsp_Verified(boolean lspVerified) 
    {
        lsp_Verified = lspVerified;
    }      
    protected static boolean isLsp_bugs() 
    {
        return lsp_bugs;
    }

    protected static void setLsp_bugs(boolean lspBugs) 
    {
        lsp_bugs = lspBugs;
    }    

    protected static int getPatchFormat()
    {
        return patchFormat;        
    }

    protected static void setPatchFormat(int inPatchFormat)
    {
        patchFormat = inPatchFormat;
    }

    protected static String getCompositeXMLPath()
    {
        return compositeXMLPath;
    }
    
    protected static void setCompositeXMLPath(String compositeXMLFilePath)
    {
        compositeXMLPath = compositeXMLFilePath;
    }


    public static String getCompositeActiveID() 
    {
        return activeCompositeID;
    }
    
    public static void setCompositeActiveID(String compositeID)
    {
        activeCompositeID = compositeID;
    }

    public static boolean isAll_Subpatches() 
    {
        return all_Subpatches;
    }
    
    public static void setAll_Subpatches(boolean  allSubpatches) 
    {
         all_Subpatches = allSubpatches; 
    }
    
    protected static boolean isHelp() 
    {
        return help;
    }

    protected static void setHelp(boolean help) 
    {
        OPatchEnv.help = help;
    }  

    protected static void setFmwHelp(boolean help) 
    {
        OPatchEnv.fmwHelp = help;
    }

    protected static boolean isFmwHelp() 
    {
        return fmwHelp;
    }

    public static void setRetry(int retry) 
    {
        OPatchEnv.retry = retry;
    }
    protected static void setDelay(int delay) 
    {
        OPatchEnv.delay = delay;
    }

    public static boolean isReport() 
    {
       return report;
    }
    
    public static void setReport(boolean b)
    {
       report = b;
    }
   
    /**
     * Returns the operating system name.
     * @return The name of the operating system.
     */
    protected static String getOSName() 
    {
        return osName;
    }

    /**
     * This method checks whether the system is running Linux
     * @return true if the system is running on linux, false otherwise.
     */
    protected static boolean isLinux()
    {
        String osName = getOSName();
        
        // Only the exact name, in any letter case, counts.
        return osName.equalsIgnoreCase("linux");
    }
   
    
    /**
     * This function determines if this is a Windows platform
     * 
     * @return true if Windows, false if other platforms
     */
    public static boolean isWindows()
    {
        // The character class [W|w] accepts 'W', 'w' or '|', followed by "indow", zero or more 's'
        // and then anything, so "Windows 10" and "windows" both match. The os.name snapshot taken
        // at class load is used.
        return osName.matches("[W|w]indows*.*");
    }
   
    /**
     * Get patch storage name
     *      
     * @return patch storage name
     */
    public static String getPatchStorageName()
    {
        // getPatchStorageDirectoryPath(String, String) and several builders below spell out
        // ".patch_storage" themselves instead of calling this, so both must change together.
        StringBuffer buff=new StringBuffer(".patch_storage");
        return buff.toString();
    }  
    
    /**
     * get patch_storage script directory
     *
     * @param oracleHomePath - Oracle home
     * @param cookedPatchID - cooked patch id  
     * @return patch storage script path
     */
    public static String getPatchStorageScriptPath(String oracleHomePath, String cookedPatchID)
    {
        // Gives <home>/.patch_storage/<cookedPatchID>/dbScripts, the directory setupScriptStorage
        // creates.
        StringBuffer buff=new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);
        buff.append(cookedPatchID);
        buff.append(File.separator);
        buff.append("dbScripts");
        return buff.toString();
    }


    /**
     * <b>Get Patch Storage Directory</b><br>
     * Get permanent patch storage directory for given Oracle home
     *
     * @param oracleHomePath - Oracle home
     * @return path patch storage directory
     */
    public static String getPatchStorageDirectoryPath(String oracleHomePath)
    {
        StringBuffer buff=new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(getPatchStorageName());
        return buff.toString();
    }  

    /**
     * <b>Get Interim Inventory File</b><br>
     * Text file in the patch storage of the given Oracle home that lists what a napply session
     * applies and rolls back
     *
     * @param oracleHomePath - Oracle home
     * @return path of interim_inventory.txt
     */
    public static String getInterimInventoryFileLoc(String oracleHomePath)
    {
        return getPatchStorageDirectoryPath(oracleHomePath) + File.separator + "interim_inventory.txt";
    }

    /**
     * <b>Get Record Inventory File</b><br>
     * Text file in the patch storage of the given Oracle home that holds the inventory entries
     * recorded before a napply session changes them
     *
     * @param oracleHomePath - Oracle home
     * @return path of record_inventory.txt
     */
    public static String getRecordInventoryFileLoc(String oracleHomePath)
    {
        return getPatchStorageDirectoryPath(oracleHomePath) + File.separator + "record_inventory.txt";
    }

    
    /**
     * <b>Get var.properties File Path</b><br>
     * Get string substitution variables file path for given Oracle home
     *
     * @param oracleHomePath - Oracle home
     * @return path for var.properties file
     */
    public static String getStringSubsVarPropertiesFilePath(String oracleHomePath)
    {
        // Goes through getPrereqResultFileLoc, which creates <home>/inventory/oneoffs if it is
        // missing, so building this path has that side effect. The result is
        // <home>/inventory/oneoffs/var.properties.
        StringBuffer buff= new StringBuffer();
        buff.append(getPrereqResultFileLoc(oracleHomePath));
        buff.append(File.separator);
        buff.append("var.properties");
        return buff.toString();
    }

    /**
     * <b>Get Patch Storage Verify Directory For Jar</b><br>
     * Get permanent patch storage verification directory for given Oracle home
     *
     * @param oracleHomePath - Oracle home
     * @return path patch storage directory
     */
    public static String getPatchStorageVeirifyDirectoryPathForJar(String oracleHomePath)
    {
        // Same path that getPatchStorageVerifyDirectoryPath returns for a JarAction, built without
        // needing an action object.
        StringBuffer buff=new StringBuffer(oracleHomePath);
        String actionType = "jar";
        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);

        buff.append("verify");
        buff.append(File.separator);
        buff.append(actionType);
        
        return buff.toString();
    }  

    /**
     * <b>Get Patch Storage Verify Directory For archive</b><br>
     * Get permanent patch storage verification directory for given Oracle home
     *
     * @param oracleHomePath - Oracle home
     * @return path patch storage directory
     */
    public static String getPatchStorageVeirifyDirectoryPathForArchive(String oracleHomePath)
    {
        // Same path that getPatchStorageVerifyDirectoryPath returns for an ArchiveAction.
        StringBuffer buff=new StringBuffer(oracleHomePath);
        String actionType = "archive";
        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);

        buff.append("verify");
        buff.append(File.separator);
        buff.append(actionType);
        
        return buff.toString();
    }  

    /**
     * <b>Get Patch Storage Verify Directory</b><br>
     * Get permanent patch storage verification directory for given Oracle home
     *
     * @param oracleHomePath - Oracle home
     * @param pa - patch action whose type selects the subdirectory
     * @return path patch storage directory
     */
    public static String getPatchStorageVerifyDirectoryPath(String oracleHomePath, PatchAction pa)
    {
        StringBuffer buff=new StringBuffer(oracleHomePath);
        String actionType = "generic";
        // The checks run in this order and the first matching type wins; a null action or any
        // other type falls through to "generic". Example: a CopyAction under home "/oh" gives
        // "/oh/.patch_storage/verify/copy".
        if ( pa instanceof CopyAction )
            actionType = "copy";
        else if ( pa instanceof JarAction )
            actionType = "jar";
        else if ( pa instanceof ArchiveAction )
            actionType = "archive";
        else if ( pa instanceof MakeAction )
            actionType = "make";
        else if ( pa instanceof PreScriptAction )
            actionType = "pre";
        else if ( pa instanceof PostScriptAction )
            actionType = "post";
        buff.append(File.separator);
        buff.append(getPatchStorageName());
        buff.append(File.separator);

        buff.append("verify");
        buff.append(File.separator);
        buff.append(actionType);
        
        return buff.toString();
    }  
    
    /**
     * <b>Get Patch Storage Directory</b><br>
     * Get patch storage directory for given Oracle home and cooked patch ID
     *
     * @param oracleHomePath - Oracle home
     * @param cookedPatchID - ID of cooked patch 
     * @return path for patch storage directory
     */
    public static String getPatchStorageDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        StringBuffer buff=new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(".patch_storage");
        buff.append(File.separator);
        buff.append(cookedPatchID);
        return buff.toString();
    }  
    

    /**
     * RAC subdirectory Name, if any, under patch_storage dir
     */
       public static String getRacSubdirName() {
          return "rac";
     }
 

     /**
     * NApply Session name,  under patch_storage dir
     */
    public static String getNApplySessionName() {
        return "NApply";
    }

    /**
     * NRollback Session name,  under patch_storage dir
     */
    public static String getNRollbackSessionName() {
        return "NRollback";
    }
    

    /**
     * <b>Get Patch Storage RAC Directory</b><br>
     * Get RAC patch storage directory for given Oracle home and cooked patch ID
     *
     * @param oracleHomePath - Oracle home
     * @param cookedPatchID - ID of cooked patch 
     * @return path for patch storage RAC directory
     */
    public static String getPatchStorageRacDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        // Example: home "/oh" and cooked ID "123" give "/oh/.patch_storage/123/rac" on a Unix-like
        // system.
        StringBuffer buff=new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(".patch_storage");
        buff.append(File.separator);
        buff.append(cookedPatchID);
        buff.append(File.separator);
        buff.append(getRacSubdirName());
        return buff.toString();
    }  

    private static boolean createRacFile;
    /**
     * The two proceedWithOperation methods declare locals named autoAns that shadow this field.
     */
    private static final String autoAns           = " (auto-answered by -force, -silent)";
    private static boolean patchUnzipped;
    private static boolean dbError;
    private static String subsetSIDInfo;
    private static boolean exitWithUserReq;

    /**
     * Spells out the path itself, <home>/.patch_storage/<cookedPatchID>/rac/mode.txt, which equals
     * the overload below applied to getPatchStorageRacDirectoryPath.
     */
    protected static String getPatchStorageRacModeFile(String oracleHomePath, String cookedPatchID)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(".patch_storage");
        buff.append(File.separator);
        buff.append(cookedPatchID);
        buff.append(File.separator);
        buff.append(OPatchEnv.getRacSubdirName());
        buff.append(File.separator);
        buff.append("mode.txt");
        return buff.toString();
    }

    public static String getPatchStorageRacModeFile(String patchStorageRacDir)
    {
        StringBuffer buff = new StringBuffer(patchStorageRacDir);
        buff.append(File.separator);
        buff.append("mode.txt");
        return buff.toString();
    }

    public static boolean isCreateRacFile()
    {
        return OPatchEnv.createRacFile;
    }

    protected static void setCreateRacFile(boolean b)
    {
        OPatchEnv.createRacFile = b;
    }


    /**
     * Backup area used as the restore source, <home>/.patch_storage/<cookedPatchID>/backup.
     * setupPatchRestore and setupPatchStorage(String, String) create it, and the script from
     * createRestoreFile copies it back over the home.
     */
    public static String getBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = OPatchEnv.getPatchStorageDirectoryPath(
                                oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append("backup");
        return buff.toString();
    }

    /**
     * Example: home "/oh" and cooked ID "7" give "/oh/.patch_storage/7/unchanged_files.txt".
     */
    public static String getUnchangedFilePath(String oracleHomePath, String cookedPatchID)
    {
      String cookedPhDir = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
      StringBuffer buff  = new StringBuffer(cookedPhDir);
      buff.append(File.separator);
      buff.append("unchanged_files.txt");
      return buff.toString();
    }

    /**
     * Lies inside the backup area, so the restore script's copy of that area back over the home
     * also brings back product.xml.
     */
    public static String getBackupProductXMLPath(String oracleHomePath, String cookedPatchID)
    {
        String productXMLBackup = OPatchEnv.getBackupDirectoryPath(
                                        oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(productXMLBackup);
        buff.append(File.separator);
        buff.append("product.xml");
        return buff.toString();
    }

    /**
     * Where the whole patch is saved, <home>/.patch_storage/<cookedPatchID>/original_patch;
     * setupPatchBackup creates it.
     */
    public static String getPatchBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = OPatchEnv.getPatchStorageDirectoryPath(
            oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append("original_patch");
        return buff.toString();
    }

    /**
     * Unlike its sibling builders, this one creates the scratch directory when missing. The mkdirs
     * result is not checked, so the path comes back whether or not creation succeeded.
     */
    public static String getPatchScratchDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = OPatchEnv.getPatchStorageDirectoryPath(
            oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append("scratch");

        File fileScratch = new File(buff.toString());
        if (!fileScratch.exists()){
            fileScratch.mkdirs();
        }

        return buff.toString();
    }

    /**
     * Returns true when the path already exists, otherwise the mkdirs result; an existing plain
     * file at that path also counts as existing.
     */
    protected static boolean setupPatchBackup(String oracleHomePath, String cookedPatchID)
    {
          String patchStorage = OPatchEnv.getPatchBackupDirectoryPath(
              oracleHomePath, cookedPatchID);
          File f = new File(patchStorage);
          boolean ok = true;

          if (!f.exists())
              ok = f.mkdirs();

          return ok;
    }

    /**
     * setupPatchStorage(String, String) runs first so .patch_storage and its backup directory
     * exist; if it fails, dbScripts is not attempted.
     */
    public static boolean setupScriptStorage(String oracleHomePath, String cookedPatchID)
    {
          boolean ok = true;
          ok = OPatchEnv.setupPatchStorage(oracleHomePath, cookedPatchID);
          if (!ok)
              return false;
          String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(
              oracleHomePath, cookedPatchID);
          StringBuffer scriptStorage = new StringBuffer(patchStorage);
          scriptStorage.append(File.separator);
          scriptStorage.append("dbScripts");
          File f = new File(scriptStorage.toString());
          ok = true;
          if (!f.exists())
              ok = f.mkdirs();

          return ok;
    }

    /**
     * Creates only the backup directory chain; existence is checked on the final directory alone.
     */
    protected static boolean setupPatchRestore(String oracleHomePath, String cookedPatchID)
    {
          String patchStorage =
              OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
          File f = new File(patchStorage);
          boolean ok = true;

          if (!f.exists())
              ok = f.mkdirs();

          return ok;
      }


    /**
     * This files directory is the rollback area that the scripts from createRestoreFile delete
     * before and after copying the backup back.
     */
    public static String getRollbackDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = OPatchEnv.getPatchStorageDirectoryPath(
            oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append("files");
        return buff.toString();
    }

    public static String getPatchFilesDirectoryPath(String patchLocation)
    {
        StringBuffer buff = new StringBuffer(patchLocation);
        buff.append(File.separator);
        buff.append("files");
        return buff.toString();
    }

    /**
     * Example: patch location "/p" gives "/p/files/stringsubs/var.properties" on a Unix-like
     * system.
     */
    public static String getPatchPropertiesFilePath(String patchLocation)
    {
        StringBuilder buff = new StringBuilder(patchLocation);
        buff.append(File.separator).append("files").append(File.separator);
        buff.append("stringsubs").append(File.separator).append("var.properties");
        return buff.toString();
    }

    /**
     * The script name follows the platform, restore.bat on Windows and restore.sh elsewhere;
     * createRestoreFile writes to this path.
     */
    protected static String getRestoreFileLPath(String oracleHomePath, String cookedPatchID)
    {
        boolean isWindow = OPatchEnv.isWindows();

        String rbFileLoc = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer rtFilePath = new StringBuffer(rbFileLoc);
        rtFilePath.append(File.separator);
        if (isWindow)
        {
            rtFilePath.append("restore.bat");
        }
        else
        {
            rtFilePath.append("restore.sh");
        }
        return rtFilePath.toString();
    }

    /**
     * Only builds the text "<home>/opatch util restoreOH"; nothing is run.
     */
    public static String getRestoreOHCommand(String oracleHomePath)
    {
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append("opatch util restoreOH");
        return buff.toString();
    }

    public static String getManualMakeFile(String oracleHomePath, String cookedPatchID)
    {
        String patchStorage =
        OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath,
            cookedPatchID);
        StringBuffer makeFile = new StringBuffer(patchStorage);
        makeFile.append(File.separator);
        makeFile.append("make.txt");
        return makeFile.toString();
    }

    /**
     * Example: autorbPatchID "9" under cooked ID "8" gives
     * <home>/.patch_storage/8/make_autorb_9.txt.
     */
    protected static String getManualAutoRollbackMakeFile(String oracleHomePath, String autorbPatchID, String cookedPatchID)
    {
        String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
        StringBuffer makeFile = new StringBuffer(patchStorage);
        makeFile.append(File.separator);
        makeFile.append("make_autorb_");
        makeFile.append(autorbPatchID);
        makeFile.append(".txt");
        return makeFile.toString();
    }


    /**
     * Creates the whole chain with mkdirs; unlike the two-argument version, it does not mark
     * isPatchStorageCreatedBySession.
     */
    public static boolean setupPatchStorage(String oracleHomePath)
    {
          String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
          File f = new File(patchStorage);
          boolean ok = true;

          if (!f.exists())
              ok = f.mkdirs();

          return ok;
    }

    /**
     * An existing file is left as it is and counts as success. Only a newly created file gets
     * PATCH_ID=unknown, written through Properties.store, which also writes a timestamp comment
     * line.
     */
    public static boolean setupOnlinePropertyFile(String oracleHomePath)
    {
          boolean ok = OPatchEnv.setupPatchStorage(oracleHomePath);
          if (!ok)
              return false;

          String onlinePropertyFilePath = OPatchEnv.getOnlinePropertyFilePath(oracleHomePath);
          File f = new File(onlinePropertyFilePath);

          if (f.exists())
              return true;
          // if not exists, create new one.
          try {
                ok = f.createNewFile();
                if (!ok)
                    return false;
          }
          catch(Exception e)
          {
              OLogger.printStackTrace(e);
              return false;
          }

          Properties prop = new Properties();
          prop.setProperty("PATCH_ID","unknown");

          try (FileOutputStream fout = new FileOutputStream(f))
          {
              // If store throws, the empty file created above stays on disk.
              prop.store(fout,null);
          }
          catch(Exception e)
          {
              OLogger.printStackTrace(e);
              return false;
          }
          return true;
    }

    /**
     * When sqlproperties already exists, SystemCall.backupFile copies it to backup_sqlproperties
     * and the method returns true without rewriting the original; only a RuntimeException from
     * that copy is caught. A new file is seeded with RUNSQL=unknown and SID=unknown. If the
     * storage directories can't be prepared, the result is false before any file work.
     */
    public static boolean setupSqlPropertyFile(String oracleHomePath, String cookedPatchID)
    {
          String cookedDirPath = "";
          boolean ok = OPatchEnv.setupPatchStorage(oracleHomePath, cookedPatchID);
          if (ok)
          {
            cookedDirPath = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
            StringBuffer sqlPropertyFilePath = new StringBuffer(cookedDirPath);
            sqlPropertyFilePath.append(File.separator);
            sqlPropertyFilePath.append("sqlproperties");
            File f = new File(sqlPropertyFilePath.toString());

            // if already exist, backup old sqlproperties.
            if ( f.exists() ) {
              StringBuffer backupFile = new StringBuffer(cookedDirPath);
              backupFile.append(File.separator);
              backupFile.append("backup_sqlproperties");

              File bf = new File(backupFile.toString());

              try {
                SystemCall.backupFile(f, bf);
              }
              catch(RuntimeException e) {
                OLogger.printStackTrace(e);
                return false;
              }
              return true;
            }

            // if not exists, create new one.
            try {
                ok = f.createNewFile();
                if (!ok)
                    return false;
            }
            catch(Exception e)
            {
                OLogger.printStackTrace(e);
                return false;
            }

            Properties prop = new Properties();
            prop.setProperty("RUNSQL","unknown");
            prop.setProperty("SID","unknown");

            try (FileOutputStream fout = new FileOutputStream(f))
            {
                prop.store(fout,null);
            }
            catch(Exception e)
            {
                OLogger.printStackTrace(e);
                return false;
            }
            return true;
          }
          else
            return false;
    }


    /**
     * Uses mkdir, not mkdirs, for .patch_storage, so the home itself must already exist, and only
     * a directory made here sets isPatchStorageCreatedBySession. The mkdirs for the backup path
     * then also creates the <cookedPatchID> directory. The result is that of the last step that
     * ran.
     */
    protected static boolean setupPatchStorage(String oracleHomePath, String cookedPatchID)
    {
        String patchStorage = OPatchEnv.getPatchStorageDirectoryPath(
            oracleHomePath);
        File f = new File(patchStorage);
        boolean ok = true;

        if (!f.exists()) {
            ok = f.mkdir();
            if(!ok) {
              return ok;
            }
            OPatchEnv.setPatchStoragePresentValid(true);
        }

        String backup =
            OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
        f = new File(backup);

        if (!f.exists())
            ok = f.mkdirs();
        return ok;
      }

    /**
     * With firstPattern false, or when the exact directory exists, or when the parent is missing
     * or can't be canonicalized, the exact path and ID come back. Otherwise the parent is scanned
     * for a directory whose name starts with patchID, and the first hit is returned with its full
     * name. File.list order is not sorted. Prefix matching means "12" can pick "123" as well as
     * "12_b".
     */
    public static String[] getPatchFilemapInfoLoc(String oracleHomePath, String patchID, boolean firstPattern)
    {
        String patchDir = OPatchEnv.getPatchFilemapInfoLoc(oracleHomePath, patchID);
        if(!firstPattern)
        {
            return new String[]{patchDir, patchID};
        }
        //c:\\OrionDir\\inventory\\oneoffs\\7628847
        File f = new File(patchDir);
        if(f.exists())
            return new String[]{patchDir, patchID};

        //c:\\OrionDir\\inventory\\oneoffs
        File fParent = f.getParentFile();
        if(fParent == null || !fParent.exists())
            return new String[]{patchDir, patchID};

        String parentPath = "";
        try
        {
            parentPath = fParent.getCanonicalPath();
        }
        catch(IOException e)
        {
            return new String[]{patchDir, patchID};
        }
        // look for a directory whose name starts with the patch ID
        String[] entities = fParent.list(null);
        for(int i=0; entities != null && i < entities.length; i++)
        {
            String fullPath = parentPath  + File.separator + entities[i];
            File fp = new File(fullPath);
            if(fp.isDirectory() && entities[i].startsWith(patchID))
            {
                patchID = entities[i];
                return new String[]{fullPath, entities[i]};
            }
        }
        return new String[]{patchDir, patchID};
    }

    /**
     * A null home is treated as "", so the result starts with the separator, for example
     * "/inventory/oneoffs/123" on a Unix-like system.
     */
    public static String getPatchFilemapInfoLoc(String oracleHomePath, String patchID)
    {
        String oh = null;
        if (oracleHomePath == null)
                oh = "";
        else
                oh = oracleHomePath;
        StringBuffer buff = new StringBuffer(oh);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("oneoffs");
        buff.append(File.separator);
        buff.append(patchID);
        return buff.toString();
   }

    /**
     * A null home falls back to getOracleHome, which throws NoSuchElementException when no home is
     * known.
     */
    public static String getMaintenanceAliasInfoFileLoc(String oracleHomePath)
    {
        if(oracleHomePath==null)
        {
            oracleHomePath=OPatchEnv.getOracleHome();
        }
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(StringResource.MAINTENANCE_ALIAS_INFO_XML_PATH);
        return buff.toString();
    }

    public static String getMaintenanceAliasPatchFileLoc(String oracleHomePath)
    {
        if(oracleHomePath==null)
        {
            oracleHomePath=OPatchEnv.getOracleHome();
        }
        StringBuffer buff = new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append(StringResource.MAINTENANCE_ALIAS_PATCH_XML_PATH);
        return buff.toString();
    }

    /**
     * Example: home "/oh" and patchID "123" give "/oh/inventory/patches/123.xml"; a null home is
     * treated as "".
     */
    public static String getNGPatchXmlLoc(String oracleHomePath, String patchID)
    {
        String oh = null;
        if (oracleHomePath == null)
                oh = "";
        else
                oh = oracleHomePath;
        StringBuffer buff = new StringBuffer(oh);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("patches");
        buff.append(File.separator);
        buff.append(patchID);
        buff.append(".xml");

        return buff.toString();

    }

    /**
     * Resolves the patch location lazily. patchloc is null until setPatchloc runs, and before that
     * equals throws NullPointerException. A directory is returned as it is. A zip file is
     * extracted under getPatchUnzipLocation and replaced by <extractLoc>/<top-level dir>, and
     * patchUnzipped then stops further extraction. Anything else, including a missing path that
     * doesn't end in ".zip", raises RuntimeException.
     */
    public static String getPatchloc()
    {


        if (!patchUnzipped && !patchloc.equals("")) // if need to unzip
        {
            File f = new File(patchloc);
            if (!f.isDirectory())
            {
                // The suffix test is case-sensitive, so "p.ZIP" falls to the invalid-location
                // branch.
                if (patchloc.endsWith(".zip"))
                {
                    String extractLoc = OPatchEnv.getPatchUnzipLocation();
                    String topLevelDir = "";
                    try
                    {
                        // ZipUtilities.unzip returns the name of the top-level directory it
                        // produced; a failure is reported and rethrown unchanged.
                        topLevelDir = ZipUtilities.unzip(patchloc, extractLoc);
                    }
                    catch(RuntimeException re)
                    {
                        StringBuffer buff = new StringBuffer("Unable to extract the zip file : ");
                        buff.append(patchloc);
                        OLogger.println(buff.toString());
                        throw re;
                    }

                    String fullPath = extractLoc + File.separator + topLevelDir;
                    f = new File(fullPath);
                    // An archive whose top level is not a directory is rejected, because the rest
                    // of the session works from a patch directory.
                    if (!f.exists() || !f.isDirectory())
                    {
                        StringBuffer tBuff = new StringBuffer("The location \"");
                        tBuff.append(patchloc);
                        tBuff.append("\" is not a valid patch zip file. Its extraction ");
                        tBuff.append("did not create a directory.");

                        OLogger.println(tBuff.toString());
                        RuntimeException re = new RuntimeException(tBuff.toString());
                        throw re;
                    }
                    else
                    {
                        // From here on getPatchloc returns the extracted directory, not the zip
                        // file.
                        patchloc = fullPath;
                        patchUnzipped = true;
                    }
                }
                else
                {
                    StringBuffer tBuff = new StringBuffer("The location \"");
                    tBuff.append(patchloc);
                    tBuff.append("\" is not a directory or a valid patch zip file. ");

                    OLogger.println(tBuff.toString());
                    RuntimeException re = new RuntimeException("Invalid patch location.");
                    throw re;
                }
            }
        }
        return patchloc;
    }

    /**
     * The DefaultYes and DefaultNo wrappers only decide the answer assumed under -silent; the
     * prompting is otherwise the same.
     */
    public static boolean proceedWithOperationDefaultNo(StringBuffer buff)
    {
        return proceedWithOperation(buff, false);
    }

    public static boolean proceedWithOperationDefaultYes(StringBuffer buff)
    {
        return proceedWithOperation(buff, true);
    }

    public static boolean proceedWithOperationDefaultNo(String question)
    {
        return proceedWithOperation(question, false);
    }

    public static boolean proceedWithOperationDefaultYes(String question)
    {
        return proceedWithOperation(question, true);
    }

    /**
     * Formats the question together with "[y|n]" through a resource message, answers with
     * silentResult in silent mode, and otherwise reads Y or N from stdin even when interactive
     * mode is on, which is where it differs from the String overload. The answer is logged, and a
     * no latches exitWithUserReq.
     */
    private static boolean proceedWithOperation(StringBuffer buff, boolean silentResult)
    {
        boolean result = false;

        // construct the message, combining the question with the "[y|n]"
        String str = OLogger.getString("OUI-67057", new Object[]{buff.toString(), "[y|n]"});

        OLogger.println(str);

        if (OPatchEnv.isSilent()) // if in silent mode, no need to wait for user input
        {
            result = silentResult;
            String autoAns = result?"Y (auto-answered by -silent)":"N (auto-answered by -silent)";
            OLogger.println(autoAns);
        }
        else
        {
            result = OPatchEnv.waitForUserYesNo();
        }

        // logging
        if (result)
        {
            buff = new StringBuffer("User Responded with: Y");
            OLogger.log(OLogger.INFO, buff.toString());
        }
        else // response is "no"
        {
            buff = new StringBuffer("User Responded with: N");
            OLogger.log(OLogger.INFO, buff.toString());
        }

        // exitWithUserReq works as a latch: the first no sets it and nothing here clears it.
        // Example: yes then no leaves it true, and no then yes also leaves it true.
        if (!OPatchEnv.exitWithUserReq)
        {
            OPatchEnv.exitWithUserReq = !result;
        }

        return result;
    }

    /**
     * Prints the question as given, so the caller supplies the choice text. In interactive mode
     * the answer is Y or Q through waitForUserYesQuit, otherwise Y or N, and a quit is logged as
     * Q.
     */
    private static boolean proceedWithOperation(String question, boolean silentResult)
    {
        boolean result = false;

        OLogger.println(question);

        if (OPatchEnv.isSilent()) // if in silent mode, no need to wait for user input
        {
            result = silentResult;
            String autoAns = result?"Y (auto-answered by -silent)":"N (auto-answered by -silent)";
            OLogger.println(autoAns);
        }
        else if (OPatchEnv.isInteractive())
        {
            result = OPatchEnv.waitForUserYesQuit();
        }
        else
        {
            result = OPatchEnv.waitForUserYesNo();
        }

        // logging
        if (result)
        {
            StringBuffer buff = new StringBuffer("User Responded with: Y");
            OLogger.log(OLogger.INFO, buff.toString());

        }
        else // response is "no" or "quit"
        {
            if (OPatchEnv.isInteractive())
            {
               StringBuffer buff = new StringBuffer("User Responded with: Q");
               OLogger.log(OLogger.INFO, buff.toString());
            }
            else
            {
               StringBuffer buff = new StringBuffer("User Responded with: N");
               OLogger.log(OLogger.INFO, buff.toString());


            }
        }

        if (!OPatchEnv.exitWithUserReq)
        {
            OPatchEnv.exitWithUserReq = !result;
        }

        return result;
    }

    /** One reader of stdin for all prompts: a reader reads ahead, so a new one would lose piped answers. */
    private static BufferedReader stdinReader;
    /**
     * Remembers which System.in the reader was built on; it starts null, so the first
     * getStdinReader call always builds a reader.
     */
    private static InputStream stdinSource;

    /**
     * System.in is compared by reference, so the reader is rebuilt only after System.setIn swaps
     * the stream; otherwise every prompt, promptUserSelections included, shares one buffered
     * reader.
     */
    private static BufferedReader getStdinReader()
    {
        if (stdinSource != System.in)
        {
            stdinSource = System.in;
            stdinReader = new BufferedReader(new InputStreamReader(System.in));
        }
        return stdinReader;
    }

    /**
     * In silent mode it returns "" at once, without reading stdin or timing anything. Otherwise it
     * logs start and finish timestamps and adds the wait to totalTimeSpentOnUserInput. On
     * IOException the error is logged and "" is returned, because result keeps its initial value.
     */
    protected static String waitForUserInput()
    {
          String result = "";

          if (isSilent())
          {
              return result;
          }

          BufferedReader stdin = getStdinReader();

          try
          {
              long then = 0;
              long now  = 0;
              long elapsedTime = 0;
              StringBuffer ts = new StringBuffer("Start to wait for user-input at ");
              OLogger.logTime(ts); //for time stamp taking purpose

              then = System.currentTimeMillis();
              // readLine returns null at end of input; the prompts take that as a no.
              result = stdin.readLine();
              now = System.currentTimeMillis();
              ts = new StringBuffer("Finish waiting for user-input at ");
              OLogger.logTime(ts);

              elapsedTime = now - then;
              totalTimeSpentOnUserInput += elapsedTime;
          }
          catch (IOException e)
          {
              OLogger.error("OUI-67016");
          }
          return result;
  }

    /**
     * Loops until a recognised answer arrives, or the input ends (a no); comparison is
     * case-insensitive and ignores surrounding whitespace, so " yes " counts as yes. There is no
     * retry limit.
     */
    protected static boolean waitForUserYesNo()
  {
      while (true)
      {
          String result = waitForUserInput();
          if (result == null)
              return false;

          // If the user_input string is y - return true
          result = result.toUpperCase().trim();
          // Input is upper-cased then trimmed, so " y " becomes "Y" and is accepted, while "yes
          // please" is not recognized and leads to another prompt.
          if ((result.equals("Y")) || (result.equals("YES")))
              return true;
          else if ((result.equals("N")) || (result.equals("NO")))
              return false;

          // If the user_input string is not 'Y/y/N/n', ask again.
          OLogger.println("Could not recognize input. Please re-enter.");
      }
  }


  /**
   * Same loop and matching as waitForUserYesNo, but the negative answers are Q and QUIT; "n" is
   * not recognized here, so the user is asked again. End of input still returns false.
   */
  protected static boolean waitForUserYesQuit()
{
    while (true)
    {
        String result = waitForUserInput();
        if (result == null)
            return false;

        // If the user_input string is y - return true
        result = result.toUpperCase().trim();
        if ((result.equals("Y")) || (result.equals("YES")))
            return true;
        else if ((result.equals("Q")) || (result.equals("QUIT")))
            return false;

        // If the user_input string is not 'Y/y/Q/q', ask again.
        OLogger.println("Could not recognize input. Please re-enter.");
    }
}


    /**
     * Whatever is typed is discarded, and the result is always true, including at end of input and
     * in silent mode.
     */
    protected static boolean waitForUserEnter()
  {
        waitForUserInput();
        return true;
  }

  public static boolean isSqlDBError()
  {
      return OPatchEnv.dbError;
  }

  public static void setSqlDBError(boolean in)
  {
      OPatchEnv.dbError = in;
  }

  public static String getSIDSubsetValue()
  {
      return subsetSIDInfo;
  }

  /**
   * An empty string resets the value; anything else is appended after two spaces. Starting from a
   * reset, "A" gives "  A" and then "B" gives "  A  B", so the result begins with the separator.
   */
  public static void setSIDSubsetValue(String in)
  {
      StringBuffer buff = new StringBuffer();

      if (in.equals(""))
          subsetSIDInfo = in;
      else
      {
          buff.append(subsetSIDInfo);
          buff.append("  ");
          buff.append(in);
          subsetSIDInfo = buff.toString();
      }
  }

    /**
     * flag indicating whether current oracle home is a BEA home
     */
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
        String input = "";
        int intInput = -1;

        String msg="";

        StringBuffer buff = new StringBuffer("OPatchEnv::promptUserSelections called");
        OLogger.debug(buff);

        msg = OLogger.getString("OUI-67238");
        OLogger.println(msg);

        OLogger.println("\nChoice\t\t\t\tProduct\t\t\t\tVersion");
        OLogger.println("------\t\t\t\t-------\t\t\t\t-------");

        // Padding is counted in characters. A choice of length n gets (6 - n) + 26 spaces when n <
        // 6, and a product of length m gets (7 - m) + 25 when m < 7. Example: choice "1" gets 31
        // spaces and product "abc" gets 29. Longer values shrink the padding: a 40-character
        // product gives 25 - 33 = -8, which getSpaceString turns into no spaces.
        int choiceSize  = 6;
        int productSize = 7;

        int i;
        for (i=0; i<product.size(); i++)
        {
            int newLengthC = 0;
            int newLengthP = 0;

            String p = (String)product.get(i);
            // version.get(i) expects the version list to be at least as long as the product list,
            // since the two are read in parallel.
            String v = (String)version.get(i);

            String choice = new Integer(i+1).toString();

            int tabSize = 26;

            if(choice.length() < choiceSize)
                newLengthC = (choiceSize - choice.length()) + tabSize;
            else
                if(choice.length() > choiceSize)
                    newLengthC = tabSize - (choice.length() - choiceSize);
                else
                    newLengthC = tabSize;

            tabSize = 25;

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

        // The entry after the last product, numbered size + 1, is the Quit choice; with 3 products
        // the valid inputs are 1 to 4, and 4 means Quit.
        msg = OLogger.getString("OUI-67240");
        OLogger.println((i+1) + ". " + msg);
        msg = OLogger.getString("OUI-67239", new Object[]{new Integer(i+1).toString()});
        OLogger.println(msg);

        BufferedReader stdin = getStdinReader();

        try
        {
            buff = new StringBuffer("");

            // When Rules.shouldCreateProductByForceSilent returns false, stdin is not read: the
            // Quit choice is taken automatically and its confirmation goes through
            // proceedWithOperationDefaultYes. When that check passes but
            // shouldCreateProductBySilent returns false, the method throws, naming
            // <home>/product.xml in the message.
            if (! Rules.shouldCreateProductByForceSilent ())
            {
                msg = OLogger.getString("OUI-67247");
                OLogger.log(OLogger.FINE,msg);
                intInput = (i+1);
                buff.append(" (auto-answered by -force, -silent)");
            }
            else
            {
                if (! Rules.shouldCreateProductBySilent ())
                {
                    StringBuffer silentMsg = new StringBuffer (oracleHomePath);
                    silentMsg.append (File.separator);
                    silentMsg.append ("product.xml");

                    msg = OLogger.getString("OUI-67234", new Object[]{silentMsg.toString()});
                    throw new RuntimeException(msg);
                }

                // readLine gives null at end of input, and Integer.parseInt(null) throws
                // NumberFormatException. That case and untrimmed input such as " 2" both end in
                // the invalid-choice branch, which returns false.
                input = stdin.readLine();
                intInput = Integer.parseInt(input);
            }

            OLogger.println("User Responded with: " + intInput + buff.toString());

            if(intInput<1 || intInput >(i+1))
            {
                msg = OLogger.getString("OUI-67242");
                OLogger.println(msg);
                return false;
            }

            // Quit needs a second confirmation: yes returns true, the quit result described in the
            // javadoc, and no returns false, as an invalid choice does.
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

            // Stores the pair that getSelectedProduct and getSelectedVersion later return; only a
            // valid product choice reaches this.
            setSelectedProductVersion(selProduct, selVersion);
        }
        catch(IOException e)
        {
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
     * A zero or negative size yields the empty string because the loop never runs.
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
     * An unset or empty value falls back to getMiddlewareHome, with its command-line, environment
     * and system-property precedence; getBsuCommandPath() and getBsuCommandDirectoryPath start
     * from this path.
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
     * Returns <mw>/utils/bsu/bsu.cmd on Windows or bsu.sh elsewhere, but only if that file exists;
     * otherwise "".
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
     * No existence check here, unlike getBsuCommandPath.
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
     * toArray gives a new array on each call; setWlsPrereqOneOffsList must have run first or this
     * throws NullPointerException.
     */
    public static Object[] getWlsPrereqOneOffsList()
    {
        return wlsPrereqOneOffsList.toArray();
    }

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



    /**
     * The instance toString just delegates to the static summary, so any instance prints the same
     * class-wide state.
     */
    @Override
    public String toString()
    {
        return getToString();
    }

    /**
     * Building the summary has side effects. getOracleHome can throw NoSuchElementException or
     * cache the home, getInvPtrLoc can resolve the default pointer file, and getRollbackPatchid
     * strips "_en" in place. getPatchloc may extract a zipped patch, or throw if no location was
     * set.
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
     * Non-Windows systems get /etc/oraInst.loc on the listed Linux platforms and
     * /var/opt/oracle/oraInst.loc on every other platform, but only if that file exists and is
     * readable; otherwise, or on any exception, the result is "". Windows returns "n/a", which
     * getInvPtrLoc passes to setInvPtrLoc. That keeps it only if a readable file with that
     * relative name exists, and otherwise the location becomes "".
     */
    protected static String getDefault_OraInst()
    {
        // This local shadows the field of the same name; the field is not touched here.
        String oraInstLoc = "";
        try
        {
            if(!isWindows())
            {
                switch(OUIReplacer.Platform.getCurrentPlatform())
                {
                    case OUIReplacer.Platform.LINUX_X86:
                        oraInstLoc = "/etc/oraInst.loc";
                    break;

                    case OUIReplacer.Platform.LINUX_PPC64:
                    case OUIReplacer.Platform.LINUX_X86_64:
                    case OUIReplacer.Platform.LINUX_AARCH64:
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
     * First tries the inventory helper class by name through reflection. Its getInventoryLocation
     * method is invoked only when it declares no checked exceptions, on a freshly created
     * instance. Any Throwable, such as the class being absent, is logged at debug level, and the
     * pointer file is read instead. "n/a" means neither source gave a value.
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
        if(centralInvLoc == null || centralInvLoc.equals("")) centralInvLoc = "n/a";

        return centralInvLoc;
    }

    /**
     * On Windows the location comes reflectively from OiipgPropertyLoader.getLocationFileLoc and
     * the file argument is ignored. Elsewhere the pointer file is read as a properties file and
     * inventory_loc is taken, so a line inventory_loc=/inv gives "/inv". Any failure, a missing
     * key included, ends as "n/a".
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
                fis.close();
            }
        } catch(Throwable t)
        {
            OLogger.printlnOnLog("Exception occured while getting the central inventory location.");
        }
        if(centralInvLoc == null || centralInvLoc.equals("")) centralInvLoc = "n/a";
        return centralInvLoc;
    }

    /**
     * Returns the path only when <home>/product.xml exists and is readable; otherwise "".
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
     * Collects the listed JVM system properties, plus the version, a fixed
     * minimum-installer-version text and OPatch.PATH from the OPatch properties, which must have
     * been set. The block goes to the console when OLogger reports debug mode through OPatchACL,
     * and otherwise to the log at FINE; an IllegalAccessException from that check counts as not
     * debug. The SKIP_VERIFY values shown are system properties, while isOPATCH_SKIP_VERIFY reads
     * the OPatch properties.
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
            buff.append("   ");buff.append("OPatch.PATH");buff.append("=");buff.append(opatchProperties.getProperty("OPatch.PATH"));buff.append("\n");
            buff.append("   ");buff.append("OPatch.MW_HOME");buff.append("=");buff.append(mwHome);buff.append("\n");
            buff.append("   ");buff.append("OPatch.WL_HOME");buff.append("=");buff.append(wlHome);buff.append("\n");
            buff.append("   ");buff.append("OPatch.COMMON_COMPONENTS_HOME");buff.append("=");buff.append(mwCommonHome);buff.append("\n\n");


            boolean isDebug = false;

            try
             {isDebug = Boolean.valueOf(OPatchACL.invokeOLogger(new OPatchEnv(), "isDebug", null).toString());} catch(IllegalAccessException ex){}

            if (isDebug) {
                 OLogger.println(buff.toString());
             } else {
                 OLogger.log(OLogger.FINE, buff.toString());
                 }

        }
    }




    /**
     * Oracle home
     */
    protected static String hOracleHome = "";

    /**
     * The h-prefixed fields are filled by printOPatchHeader with the values it prints; hCentralInv
     * holds the displayed central inventory text, which is "n/a" when none was found.
     */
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
     * Null until setCustomLogDir. A non-empty value moves the log directory to
     * <customLogDir>/opatch in the log-path methods and makes canOhWriteLog skip its write check.
     */
    private static String customLogDir = null;

    /**
     * The patch configuration file.
     */
    private static String configFile;

    /**
     * The property file.
     */
    private static String propertyFile;


    /**
     * Returned by getOpatchExitCode unless javaLog is on and a state-manager state is active.
     */
    private static int opatchExitCode = 0;

    private static boolean saHome = false;

    // When it is true, the exit code is taken from the current state of the state manager.
    private static boolean javaLog = false;

    private static boolean delayCleanUp = false;

    private static String tempPatchLocation;

    private static boolean isRLibSuccess = false;
    private static String rLibBackupDir;
    private static boolean isRegenerationNeeded = false;
    private static PatchObject[] arbPatchObjectsForRLib = null;
    private static String swLibraryDir;
    private static boolean needSearchTripletID;

    /**
     * Only a prereq session whose option is checkapplicableproduct, matched ignoring case, skips
     * validation; printOPatchHeader then logs inventory problems instead of throwing.
     * getPrereqOption must be set for a prereq session, since it is lower-cased here.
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
        // With a custom log directory, both the history path and the log file are recomputed from
        // it. getLogFileLocation builds <customLogDir>/opatch whatever path it receives and uses
        // that argument only for the root and owner checks.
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

        // The central inventory is always looked up on Windows, and elsewhere only with a
        // non-empty pointer location; an "n/a" answer marks the pointer as bad.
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

            // Without a pointer location the log file is shown as "n/a", except when validation is
            // skipped.
            if (needValidation)
                logFile = "n/a";
        }
        hCentralInv = centralInvDisplay.toString();

        String mwHome = "n/a";
        // The middleware home is shown only for homes flagged by setBeaHome, canonicalized when
        // possible; a failure keeps the raw path.
        if (isBeaHome() == true) {
            mwHome = getMiddlewareHome();
            // normalize the path of the Middleware Home
            File mwHomeDir = new File(mwHome);
            try {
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
     * With javaLog off, or when the current state's order is 0, the stored code is returned;
     * otherwise it is the live error code of the current state.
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
     * While a state with a non-zero order is current, the argument is ignored and that state's
     * error code is stored instead: setOpatchExitCode(1) during a state whose code is 5 stores 5.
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

    /**
     * Extraction target used by getPatchloc, <home>/.patch_storage/patch_unzip.
     */
    public static String getPatchUnzipLocation() {
        StringBuffer buff =
                new StringBuffer(getPatchStorageDirectoryPath(getOracleHome()));
        buff.append(File.separator);
        buff.append("patch_unzip");
        return buff.toString();
    }

    /**
     * Example: home "/oh" gives "/oh/.patch_storage/LatestOPatchSession.properties".
     */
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

    /**
     * Checks only the default log directory and ignores any custom one; a missing directory
     * reports false.
     */
    public static boolean getLogWritePermission() {
        StringBuffer logFileLoc = new StringBuffer(getOracleHome());
        logFileLoc.append(File.separator);
        logFileLoc.append(StringResource.CENTRAL_LOG_DIR);

        File logLocFile = new File(logFileLoc.toString());
        return logLocFile.canWrite();
    }

    /**
     * A missing .patch_storage falls back to the home's writability, since creating it needs a
     * writable home; an existing one must be both readable and writable.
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
     * With a custom log directory set, this returns true without checking that directory.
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

        // The script prints a banner, takes the home from the ORACLE_HOME environment variable and
        // stops if that is empty, and asks for confirmation unless its first argument is -silent.
        // It then appends to the history file, removes the rollback area, removes any listed
        // patches, copies the backup area over the home and removes the rollback area again.
        File rbFile = new File(rtFilePath);
        isWindow = isWindows();

        try (FileWriter fw = new FileWriter(rbFile)) {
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
                // Only one trailing slash or backslash is removed, so "/oh//" keeps one.
                oracleHomePath =
                        oracleHomePath.substring(0, oracleHomePath.length() - 1);
            }

            // The first occurrence of the home path is always replaced with $OH or %OH%; later
            // ones are replaced only when preceded by a space or newline. Example: home "/oh"
            // turns "/oh/.patch_storage/1/backup" into "$OH/.patch_storage/1/backup", so the
            // script acts on whichever home ORACLE_HOME names when it runs.
            int index = restoreArea.indexOf(oracleHomePath);
            if (index != -1) {
                restoreArea.replace(index, index + oracleHomePath.length(),
                        varOH);
                // The next search starts at the inserted variable, which does not contain the home
                // path, so the scan moves past it.
                index = restoreArea.indexOf(oracleHomePath, index);
            }

            while ((index != -1)
                    && ((restoreArea.charAt(index - 1) == ' ')
                    || (restoreArea.charAt(index - 1) == '\n'))) {
                restoreArea.replace(index, index + oracleHomePath.length(),
                        varOH);
                index =
                        restoreArea.indexOf(oracleHomePath, index);
            }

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

            // ohLiteral repeats varOH and is used for the history-file path and the echoed home
            // line.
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

            // The history path written into the script always uses the default log directory under
            // $OH, even when a custom log directory is set.
            StringBuffer historyFilename = new StringBuffer();
            historyFilename.append(ohLiteral);
            historyFilename.append(File.separator);
            historyFilename.append(StringResource.CENTRAL_LOG_DIR);
            historyFilename.append(File.separator);
            historyFilename.append("opatch_history.txt");

            // Each echo line appends one entry to that history file when the script runs, so the
            // date recorded is the run time.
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
                // This first removal clears the rollback area before the backup is copied back.
                buff.append("rmdir /S /Q ");
                buff.append(rollbackArea.toString());
                buff.append("\n\n");

                // Handles removing patches
                if (patchesToBeRemoved != null) {
                    buff.append("\n");
                    for (String patchToRemoved : patchesToBeRemoved) {
                        buff.append("rmdir /S /Q ");
                        // Each listed patch directory is removed by its full path under the
                        // oneoffs location from IPMUtil; that path is not rewritten to %OH%.
                        buff.append(IPMUtil.getOneoffsLocation(oracleHomePath));
                        buff.append(File.separator);
                        buff.append(patchToRemoved);
                        buff.append("\n\n");
                    }
                }

                // xcopy with /E /Y /C copies subdirectories, overwrites without asking and
                // continues after errors.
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
                    // The Unix script changes into the oneoffs location, written as an absolute
                    // path, and removes each listed patch there by name.
                    buff.append("cd ");
                    buff.append(IPMUtil.getOneoffsLocation(oracleHomePath));
                    buff.append("\n");
                    for (String patchToRemoved : patchesToBeRemoved) {
                        buff.append("\\rm -rf ");
                        buff.append(patchToRemoved);
                        buff.append("\n\n");
                    }
                }

                // Copies what ls -1A lists in the backup area, dot files included, into $OH with
                // cp -fR; the final removal then clears the rollback area again.
                buff.append("cd ");
                buff.append(restoreArea.toString());
                buff.append("\n");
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
            // After the script is written, mode 0710 is passed to OUIReplacer.changePermission for
            // it.
            OUIReplacer.changePermission(rtFilePath, 0710);
        } catch (IOException e) {
            throw e;
        }
    }

    /**
     * Latched by the proceedWithOperation methods on the first no answer.
     */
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
     * Reads the isNextGen system property on each call; anything other than a case-insensitive
     * "true" is false.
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
     * Reads version.txt from this class's own package on the classpath. On the first line starting
     * with OPATCH_VERSION it takes the text after the first ':', trimmed: "OPATCH_VERSION: x"
     * gives "x", and "OPATCH_VERSION:a:b" gives "a" because only the second token is used. A line
     * without a second token is skipped. A missing resource or any read error leaves "n/a".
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
    /**
     * Unlike the osName field, this reads the property on each call, defaulting to "".
     */
    private static String getOsName() {
        return System.getProperty("os.name", "");
    }
    /**
     * Exact names ignoring case: only "AIX" here and only "HP-UX" in the method below.
     */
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

    /** Fallback timestamp for the application version. */
    private static Date msidDate=new Date();

    /** Is this invocation from NApply SDK? */
    private static boolean isNApplySDKSession = false;

    private static String applyMake;

    private static boolean autoRollbackSubsets;




    private static boolean hmatch;
    private static String prereqResult;

    private static boolean twoPhase; // should the apply be done in two phases?

    private static boolean casflow;

    private static boolean CASPhase1;
    private static boolean CASPhase2;

    private static boolean needCASCleanup;

    /**
     * Plain counter moved by incrementCASInitCounter and decrementCASInitCounter with no bounds,
     * so it can go negative.
     */
    private static int CASInitCounter;

    private static boolean scriptsforCAS;

    private static boolean prePostMakePresent;

    /*
     * whether scripts are run in the CAS flow.
     */
    private static boolean runWithScripts;

    /**
     * unsetBranchKey sets this to "", not null, so a cleared key and a never-set key read
     * differently.
     */
    private static String branchKey;

    private static boolean rollbackInactivePsu;

    /**
     * Public and mutable; destroyObject replaces it with a new pool, and code still holding the
     * old reference keeps using the old one.
     */
    public static StringPool stringPool = new StringPool();

    public static Map<String , String> applicationWorkingDirectory;
    
    // Customized action results for MSID
    private static Map<String, ICustomizedActionResults> msidCustomResults = new HashMap<String, ICustomizedActionResults>();

    /** Sparse copy is enabled or not. */
    private static boolean isSparseCopy;

    /** To copy files only once when sparse copy is enabled. */
    private static Set<String> alreadyCopiedFileSet;

    private static String applicationVersion;

    /** Is this platform supporting cup or not */
    private static boolean isCupSupported;

    /** Is this platform supporting cup2 or not */
    private static boolean isCup2Supported;
    
    private static Map<String, Boolean> firstAppDirMap;

    /**
     * Keyed by the path string exactly as passed to isDBHome, so "/oh" and "/oh/" are cached
     * separately.
     */
    private static Map<String, Boolean> isDBHomeCache;

    /**
     * A boxed Boolean that stays null until setIsInventoryConverted runs, so callers that unbox it
     * must check for null; platformID and patchingModel below behave the same way.
     */
    private static Boolean isInventoryConverted;

    private static Integer platformID;
    private static Integer patchingModel;

    private static boolean isFullDBCasRepo;


    /** CAS specific settings. */
    private static String casViewId;

    private static String casTagId;

    private static String casViewPath;

    private static boolean pruneSpace;

    private static String maxMem;
    /*
     * oracle home inside CAS repo
     */
    private static String casRepoPath;

    private static String invokeTs;

    /**
     * Chosen by os.name: Linux and AIX give /etc/oracle/olr.loc, HP-UX and SunOS give
     * /var/opt/oracle/olr.loc, and Windows or any other name gives "n/a".
     */
    public static String getOLRLocation(){
        String olrLoc = "";
        if(isWindows()){
            olrLoc = "n/a";
        } else {
            String osname = getOsName();
            if(osname.equalsIgnoreCase("Linux") || osname.equalsIgnoreCase("AIX")){
                olrLoc = "/etc/oracle/olr.loc";
            } else if(osname.equalsIgnoreCase("HP-UX") || osname.equalsIgnoreCase("SunOS")){
                olrLoc = "/var/opt/oracle/olr.loc";
            } else {
                olrLoc = "n/a";
            }
        }
        return olrLoc;
    }

    /**
     * Takes the text before '@' in the runtime MXBean name as the process id, so "4242@host" gives
     * 4242. A name of any other form fails to parse and gives 0.
     */
    public static long getProcessID() {
        long pid = 0;
        try {
            RuntimeMXBean runtimeBean = ManagementFactory.getRuntimeMXBean();
            String jvmName = runtimeBean.getName();
            pid = Long.valueOf(jvmName.split("@")[0]);
        }
        catch (Exception e) {
            pid = 0;
        }
        return pid;
    }

    /**
     * Null, and any value other than a case-insensitive "true", give false.
     */
    public static boolean isApplyMake() {
        if (applyMake == null) {
            return false;
        }

        if (applyMake.equalsIgnoreCase("true")) {
            return true;
        }
        else {
            return false;
        }
    }

    public static boolean hashMatches()
    {
        return hmatch;
    }

    public static void setHashMatch()
    {
        hmatch = true;
    }

    public static void unsetHashMatch()
    {
        hmatch = false;
    }

    /**
     * Null and "" both come back as "", so callers never see null.
     */
    public static String getPrereqResult()
    {
        if(prereqResult == null ||prereqResult.equals(""))
        {
            return "";
        }
        return prereqResult;
    }

    /**
     * Creates <home>/inventory/oneoffs when it is missing, ignoring the mkdirs result, so asking
     * for the path has that side effect.
     */
    public static String getPrereqResultFileLoc(String oracleHomePath){
        StringBuffer buff= new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("oneoffs");
        String loc = buff.toString();
        File f= new File(loc);
        if(!f.exists()){
            f.mkdirs();
        }
        return loc;
    }

    public static void setPrereqResult(String in)
    {
        prereqResult=in;
    }

    public static boolean isFATwoPhase()
    {
        return twoPhase;
    }
    public static void setFATwoPhase()
    {
        twoPhase = true;
    }
    public static void unsetFATwoPhase()
    {
        twoPhase = false;
    }
    /**
     * Both phase flags start false and are not raised by their own setters: setCASPhase1 only
     * clears phase 2, and phase 1 turns true only through unsetCASPhase2. Example from the start:
     * unsetCASPhase2 then setCASPhase1 leaves isCASPhase1 true and isCASPhase2 false.
     */
    public static void setCASPhase1()
    {
        /*
         * a flow can be phase1 or phase2; clear the phase2 flag.
         */
        CASPhase2 = false;
    }
    public static void setCASPhase2()
    {
        /*
         * a flow can be phase1 or phase2; clear the phase1 flag.
         */

        CASPhase1 = false;
    }

    public static void unsetCASPhase1()
    {
        /*
         * initialize the phase2 object to true
         */
        CASPhase2 = true;
    }
    public static void unsetCASPhase2()
    {
        /*
         * initialize the phase1 object to true
         */
        CASPhase1 = true;
    }
    public static boolean isCASPhase1()
    {
        return CASPhase1;
    }
    public static boolean isCASPhase2()
    {
        return CASPhase2;
    }
    public static boolean isCASFlow()
    {
        return casflow;
    }

    public static void setCASFlow(boolean b)
    {
        casflow = b;
    }
    public static boolean isCASCleanupNeeded()
    {
        return needCASCleanup;
    }
    public static void setNeedCASCleanup(boolean b)
    {
        needCASCleanup = b;
    }
    public static void incrementCASInitCounter()
    {
        CASInitCounter++;
    }
    public static void decrementCASInitCounter()
    {
        CASInitCounter--;
    }
    public static int getCASInitCounter()
    {
        return CASInitCounter;
    }
    public static void setBranchKey(String bKey)
    {
        branchKey=bKey;
    }
    public static String getBranchKey()
    {
        return branchKey;
    }
    public static void unsetBranchKey()
    {
        branchKey="";
    }
    /**
     * A database home always reports true whatever scriptsforCAS holds. The check resolves the
     * home with getOracleHome, which throws NoSuchElementException if none is known, and goes
     * through the isDBHome cache.
     */
    public static boolean isScriptsEnabledforCAS()
    {
        /* if the isDBHome then return true */
        return isDBHome(getOracleHome()) ? true: scriptsforCAS;
    }
    public static void setScriptsEnabledforCAS(boolean b)
    {
        scriptsforCAS = b;
    }
    public static boolean isRunWithScriptsforCAS()
    {
        return runWithScripts;
    }
    public static void setRunWithScriptsforCAS(boolean b)
    {
        runWithScripts = b;
    }
    public static void setInactivePSUTrainRollback(boolean rollback)
    {
        rollbackInactivePsu = rollback;
    }
    public static boolean needRollbackInactivePSUTrain()
    {
        return rollbackInactivePsu;
    }


    public static String getCasRepoPath() 
    {
        return casRepoPath;
    }

    /**
     * Also makes the repository path the cached home, so getOracleHome returns it from then on; a
     * null path throws NullPointerException in setOracleHome.
     */
    public static void setCasRepoPath(String casRepoPath) 
    {
        OPatchEnv.casRepoPath = casRepoPath;
        setOracleHome(OPatchEnv.casRepoPath);
    }
    public static String getCasViewId()
    {
        return casViewId;
    }

    public static void setCasViewId(String casViewId)
    {
        OPatchEnv.casViewId = casViewId;
    }

    public static String getCasTagId()
    {
        return casTagId;
    }

    public static void setCasTagId(String casTagId)
    {
        OPatchEnv.casTagId = casTagId;
    }

    public static String getCasViewPath()
    {
        return casViewPath;
    }

    public static void setCasViewPath(String casViewPath)
    {
        OPatchEnv.casViewPath = casViewPath;
    }

    public static boolean isPruneSpace()
    {
        return pruneSpace;
    }

    public static void setPruneSpace(boolean pruneSpace)
    {
        OPatchEnv.pruneSpace = pruneSpace;
    }

    public static String getMaxMem()
    {
        return maxMem;
    }

    public static void setMaxMem(String maxMem)
    {
        OPatchEnv.maxMem = maxMem;
    }

    public static void setInvokeTimeStamp(String ts)
    {
        invokeTs = ts;
    }
    public static String getInvokeTimeStamp()
    {
        return invokeTs;
    }
    /**
     * Reads OPatch.PARALLEL_ON_FMW_OH on each call; only a case-insensitive "true" enables it.
     */
    public static boolean isParallelPatching()
    {
      // property defaults to false
      return Boolean.valueOf(System.getProperty("OPatch.PARALLEL_ON_FMW_OH","false"));
    }

    /**
     * Among entries in <home>/<appDir> whose names start with startStr, picks the one with the
     * largest number after the prefix, cut at the first dot. Example with prefix "v_": "v_100.5"
     * and "v_250" give 100 and 250, so "v_250" wins. Ties keep the first seen, and a suffix of 0
     * never wins since the running maximum starts at 0. A non-numeric suffix throws
     * NumberFormatException, and a missing directory gives null.
     */
    public static File getLatestFileWtihStartString(String oracleHomePath, String appDir, String startStr) {

        File appPath = new File(oracleHomePath+File.separator+appDir);
        OLogger.printlnOnLog("OPatch searches latest/prior pointer file in the path: "+appPath.getAbsolutePath());

        File latestFile = null;
        if (appPath.isDirectory()) {
            File[] flist = appPath.listFiles();
            long timestamp = 0;
            for (File f : flist) {
                String fileName = f.getName();
                if (fileName.startsWith(startStr)) {
                    String appVer = fileName.substring(startStr.length());
                    String timeStampString = appVer;

                    if (appVer.contains(".")) {
                        timeStampString = appVer.split("\\.")[0];
                    }
                    if (Long.parseLong(timeStampString) > timestamp) {
                        timestamp = Long.parseLong(timeStampString);
                        latestFile = f;
                    }
                }
            }
        }
        else {
            OLogger.printlnOnLog("Application path doesn't exist or not readable.");
        }

        return latestFile;
    }

    /**
     * Boolean.parseBoolean of a missing property gives false.
     */
    public static boolean isObrepo()
    {
        return Boolean.parseBoolean(System.getProperties().getProperty("OPatch.OBREPO"));
    }

    public static Map<String, String> getApplicationWorkingDirectory() {
        return applicationWorkingDirectory;
    }

    public static void setApplicationWorkingDirectory(Map<String, String> applicationWorkingDirectory) {
        OPatchEnv.applicationWorkingDirectory = applicationWorkingDirectory;
    }

    /**
     * Merges into the shared map, so entries with an existing key overwrite earlier results.
     */
    public static void addMSIDCustomResults(Map<String, ICustomizedActionResults> map){
        msidCustomResults.putAll(map);
      }
      
      
      public static Map<String, ICustomizedActionResults> getMSIDCustomResults(){
        return msidCustomResults;
      }


    public static boolean isSparseCopy()
    {
        return isSparseCopy;
    }

    public static void setSparseCopy(boolean isSparseCopy)
    {
        OPatchEnv.isSparseCopy = isSparseCopy;
    }

    public static boolean isAutoRollbackSubsets()
    {
        return autoRollbackSubsets;
    }

    public static void setAutoRollbackSubsets(boolean autoRollbackSubsets)
    {
        OPatchEnv.autoRollbackSubsets = autoRollbackSubsets;
    }
    /**
     * Example: zip name "a.zip" gives <home>/.opatch_unzip/unzip_action/a.zip; the two methods
     * below return its parent directories.
     */
    public static String getTmpUnzipLocation(String zipName) {
   	 StringBuffer buff= new StringBuffer(getOracleHome());
        buff.append(File.separator);
        buff.append(".opatch_unzip");
        buff.append(File.separator);
        buff.append("unzip_action");
        buff.append(File.separator);
        buff.append(zipName);
        return buff.toString();
   }
     public static String getUnzipActionLocation(){
   	 StringBuffer buff= new StringBuffer(getOracleHome());
        buff.append(File.separator);
        buff.append(".opatch_unzip");
        buff.append(File.separator);
        buff.append("unzip_action");
        return buff.toString();
   }
   public static String getOPatchUnzipLocationForStringSubs(){
	 StringBuffer buff= new StringBuffer(getOracleHome());
     buff.append(File.separator);
     buff.append(".opatch_unzip");
     return buff.toString();
   }


     /**
      * Reparses the invocation timestamp, stored in the log-file pattern yyyy-MM-dd'_'HH-mm-ssa,
      * rewrites it as yyyyMMddHHmmss and appends "." and the patch ID, so the result is fourteen
      * digits, a dot and the ID. A null or unparsable timestamp falls back to msidDate, the time
      * the class was loaded, so every fallback in one process yields the same prefix.
      */
     public static void setApplicationVersion(String patchId) {
        // Convert the invocation timestamp (log file format) to yyyyMMddHHmmss
         String timeStr = "";
         SimpleDateFormat dateFormatter = null;
         try {
            dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            SimpleDateFormat dateFormatterLogFile = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa", Locale.ENGLISH);
             String invokedTS = getInvokeTimeStamp();
             Date dateForLogFile = dateFormatterLogFile.parse(invokedTS);
             timeStr = dateFormatter.format(dateForLogFile);
         }
         catch (Throwable t) {
             timeStr = dateFormatter.format(msidDate);
         }

         //Just in case, make sure that the timestamp is non null
         if (timeStr == null || "".equals(timeStr.trim()))
         {
           timeStr = dateFormatter.format(msidDate);
         }

         applicationVersion = timeStr + "." + patchId;
     }

     public static String getApplicationVersion() {
        return applicationVersion;
     }

     public static boolean isNApplySDKSession()
    {
        return isNApplySDKSession;
    }

    public static void setNApplySDKSession(boolean isNApplySDKSession)
    {
        OPatchEnv.isNApplySDKSession = isNApplySDKSession;
    }

    /**
     * Call IPMUtil isDBHome and cache the value.
     * @param oracleHomePath oracle home path
     * @return is the oracleHomePath a database home or not
     */
    public static boolean isDBHome(String oracleHomePath)
    {
        // The first lookup for a path calls IPMUtil.isDBHome and stores the answer; later calls
        // for the same string return the stored value without asking again, even if the home
        // changes on disk.
        if (isDBHomeCache.containsKey(oracleHomePath))
        {
            return isDBHomeCache.get(oracleHomePath);
        }
        Boolean db = IPMUtil.isDBHome(oracleHomePath);
        isDBHomeCache.put(oracleHomePath, db);
        return db;
    }


	/**
	 * Any exception, including NoSuchElementException from getOracleHome when no home is known,
	 * gives false; only a model code equal to PatchingModel.SNOWBALL gives true.
	 */
	public static boolean isSnowBall() {
		try {
			if (getOracleHome() == null) {
                return false;
            }

			int modelCode = PatchingModel.returnModelCode(getOracleHome());
            if (modelCode != PatchingModel.SNOWBALL) {
                return false;
            }

            return true;
		} catch (Exception ex) {
		}

		return false;
	}

    public static boolean isNextGenUpgradePatchingSupported()
	{
		return IPMUtil.isNextGenUpgradePatchingSupported();
	}

    public static boolean isCUPSupported()
    {
        return isCupSupported;
    }

    public static void setIsCupSupported(boolean flag)
    {
        isCupSupported = flag;
    }

    public static boolean isCUP2Supported()
    {
        return isCup2Supported;
    }

    public static void setIsCup2Supported(boolean flag)
    {
        isCup2Supported = flag;
    }

    public static Boolean getIsInventoryConverted() {
        return isInventoryConverted;
    }

    public static void setIsInventoryConverted(Boolean isInventoryConverted) {
        OPatchEnv.isInventoryConverted = isInventoryConverted;
    }

    public static Integer getPlatformID() {
        return platformID;
    }

    public static void setPlatformID(Integer platformID) {
        OPatchEnv.platformID = platformID;
    }

    public static Integer getPatchingModel() {
        return patchingModel;
    }

    public static void setPatchingModel(Integer patchingModel) {
        OPatchEnv.patchingModel = patchingModel;
    }

    /**
     * Lists are cleared in place, so anyone holding the same list sees it emptied, while the
     * arrays are replaced with new empty arrays and pi and napplyData become null. Both lists must
     * have been set before this call, or clear throws NullPointerException.
     */
    public static void destroyObject()
    {
        napplyData  = null;
        wlsPrereqOneOffsList.clear();
        ToBeRolledBackPatchIDs.clear();
        autoRollbackList = new OneOffEntry[0];
        patchesToRoll =  new OneOffEntry[0];
        conflictPatches= new OneOffEntry[0];
        pi=null;
        stringPool = new StringPool();
    }

    /**
     * Is file already copied, used in sparse copy enabled case only.
     * @param file absolute file path string
     * @return is already copied or not
     */
    public static boolean isFileAlreadyCopied(String file)
    {
        // Matches the exact path string, so each copied file must always be recorded and queried
        // under one spelling.
        return alreadyCopiedFileSet.contains(file);
    }

    /**
     * Add file already copied list, used in sparse copy enabled case only.
     * @param file absolute file path of the copied file
     */
    public static void addFileAlreadyCopied(String file)
    {
        alreadyCopiedFileSet.add(file);
    }

    /**
     * Loads a HomeOperations object only when none is cached in IPM's read services or the cached
     * one belongs to another home, compared ignoring case; otherwise the CUP flags are left
     * untouched. A missing provider marks CUP unsupported and returns quietly. Any other failure
     * is rethrown as RuntimeException carrying the original stack trace.
     */
    public static void checkAndSetCupFlag(String oracleHomePath)
    {
        if ( null == IPM.INSTANCE.getReadServices().getHomeOperations() ||
               !(IPM.INSTANCE.getReadServices().getHomeOperations().getHomeDir().equalsIgnoreCase(oracleHomePath) ) )
        {
            OLogger.printlnOnLog("CUP_LOG: Trying to load HomeOperations object");

            HomeOperations homeOp = null;
            try
            {
                 homeOp = HomeOperationsFactory.getInstance().getHomeOperations(oracleHomePath);
            }
            catch (Throwable t)
            {
                if (t instanceof HomeOperationsProviderNotFoundException)
                {
                    setIsCupSupported(false);
                    OLogger.printlnOnLog("CUP_LOG: HomeOperations provider not available");
                }
                else
                {
                    OLogger.printlnOnLog("CUP_LOG: HomeOperations provider available, but failed to create HomeOperation object. Error! " + t.getMessage());
                    RuntimeException re = new RuntimeException("Exception when creating HomeOperations.", t);
                    re.setStackTrace(t.getStackTrace());
                    throw re;
                }
            }

            if ( null != homeOp )
            {
                setIsCupSupported(true);
                IPM.INSTANCE.getReadServices().setHomeOperations(homeOp);

                Class homeOPerationClass = homeOp.getClass();

                Class[] parameterTypes = new Class[] {String.class, Set.class};
                try
                {
                    // getDeclaredMethod looks only at the concrete class, not its superclasses, so
                    // CUP 2 is detected only when that class itself declares
                    // getApplyInventoryComponents(String, Set).
                    homeOPerationClass.getDeclaredMethod("getApplyInventoryComponents", parameterTypes);
                    //getApplyInventoryComponents method is available. which means CUP2.0 is enabled
                    setIsCup2Supported(true);
                    OLogger.printlnOnLog("CUP_LOG: HomeOperations object created. CUP2.0 is enabled");
                }
                catch (NoSuchMethodException ex)
                {
                    //getApplyInventoryComponents method is not available. which means CUP1.0 is enabled
                    setIsCup2Supported(false);
                    OLogger.printlnOnLog("CUP_LOG: HomeOperations object created. CUP1.0 is enabled");
                }
            }
            else
            {
                setIsCupSupported(false);
                OLogger.printlnOnLog("CUP_LOG: This is unusual state. HomeOperations object is null, but it should not be null if HomeOperations create went thru. CUP is not available");
            }
        }

    }

    public static Map<String, Boolean> getFirstAppDirMap() {
        return firstAppDirMap;
    }

    public static void setFirstAppDirMap(Map<String, Boolean> firstAppDirMap) {
        OPatchEnv.firstAppDirMap = firstAppDirMap;
    }

    public static boolean isFullDBCasRepo() {
        return isFullDBCasRepo;
    }

    public static void setFullDBCasRepo(boolean isFullDBCasRepo) {
        OPatchEnv.isFullDBCasRepo = isFullDBCasRepo;
    }

    public static void setPrePostMakePresent(boolean prePostMake) {
        prePostMakePresent=prePostMake;
    }

    public static boolean isPrePostMakePresent() {
        return prePostMakePresent;
    }


}
