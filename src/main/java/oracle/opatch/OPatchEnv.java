package oracle.opatch;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.Properties;

/**
 * Process-wide holder of session settings; every field is static, so values set by one caller are
 * seen by all and persist until overwritten.
 */
public class OPatchEnv
{
	private static long totalTimeSpentOnUserInput = 0;
	/**
	 * These home fields start as "" rather than null, and getOracleHome treats "" as unset.
	 */
	private static String  envOracleHome="";
	private static String cmdOracleHome="";
	private static String  oracleHome="";
	private static String opatchHome="";
	private static String hProductLoc="";

	private static boolean isPatchStorageCreatedBySession=false;

	private static Properties envVariables;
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
	private static HashSet selectedDBs;
	private static boolean isCmdDatabase;

	private static HashSet targetList;

	private static String compositeName;
	private static String compositeRev;
	private static String cmdTargetType;
	private static String domaindir;
	private static String domainname;
	private static String wlsHome;
	/**
	 * Unlike the Oracle home fields, these start as null, so getMiddlewareHome requires both
	 * setters to have run before it is called.
	 */
	private static String cmdMiddlewareHome;
	private static String envMiddlewareHome;
	private static boolean baseConfigPlan;

	/**
	 * Stays null until setOneOffToRoll is called; callers of the getter must handle null.
	 */
	private static OneOffEntry[] patchesToRoll = null;

	/**
	 * Stays null until setConflictPatches is called.
	 */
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

	/**
	 * Records the list and also marks that databases were given on the command line, which
	 * isSetCmdDatabase reports. The set is stored by reference.
	 */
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

	/**
	 * These flags can only be turned on; this class offers no way to clear them.
	 */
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

	/**
	 * Stores the caller's array by reference; the getter returns that same array.
	 */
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
	 * Trims the value and removes every trailing separator, e.g. "/wls//" becomes "/wls". A null
	 * argument throws NullPointerException; a value made only of separators becomes "".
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
	 * Same normalization as setWlsHome, so getMiddlewareHome compares and returns paths without
	 * trailing separators.
	 */
	protected static void setCmdMiddlewareHome(String cmdMiddlewareHome)
	{
		String tmpS = cmdMiddlewareHome;
		tmpS = tmpS.trim();

		while(tmpS.endsWith(File.separator))
			 tmpS = tmpS.substring(0, tmpS.length()-1);

		OPatchEnv.cmdMiddlewareHome = tmpS;
	}

	/**
	 * Same normalization as setCmdMiddlewareHome; a null argument throws NullPointerException.
	 */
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
	 * Precedence is command-line home, then environment home, then the OPatch.MW_HOME system
	 * property, with "" when none is set. Both setters must have run first, because a null field
	 * here throws NullPointerException on trim.
	 */
	public static String getMiddlewareHome()
	{
		if(!cmdMiddlewareHome.trim().equals(""))
			return cmdMiddlewareHome;
		else if(!envMiddlewareHome.trim().equals(""))
			return envMiddlewareHome;
		else
		{
			// The system property is returned as given, without the trimming and separator
			// stripping applied to the other two sources.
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
	 * Fixed per platform; no environment variable or system property is consulted.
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

	/**
	 * Returns the session version, not the value stored by setUpdateVersion.
	 */
	public static String getUpdateVersion()
	{
		return OPatchSession.getVersion();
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
	 * Yields the patch storage directory of the given home followed by a separator and
	 * "OnlinePatch.properties".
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
	 * Lives inside the per-patch storage directory, so it depends on both the home and the cooked
	 * patch ID.
	 */
	public static String getSqlPropertyFilePath(String oracleHomePath, String cookedPatchID)
	{
		String cookedDirPath = getPatchStorageDirectoryPath(oracleHomePath,cookedPatchID);
		StringBuffer sqlPropertyFilePath = new StringBuffer(cookedDirPath);
		sqlPropertyFilePath.append(File.separator);
		sqlPropertyFilePath.append("sqlproperties");
		return sqlPropertyFilePath.toString();
	}

	/**
	 * Sits next to the sqlproperties file in the same per-patch directory, under the name
	 * "backup_sqlproperties".
	 */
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
	 * Nothing in this class adds to this total, so it reads 0 unless updated elsewhere in the
	 * package.
	 */
	protected static long getTotalTimeSpentOnUserInput()
	{
		return totalTimeSpentOnUserInput;
	}

	public static String getOracleHome()
		throws NoSuchElementException
	{
		// The system property is trimmed and stripped of trailing separators on every call, e.g. "
		// /u01/oh// " becomes "/u01/oh"; a missing property counts as "".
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

		// The first non-empty result is cached in oracleHome, so later changes to cmdOracleHome,
		// envOracleHome or the system property are ignored once a command-line or environment home
		// has been chosen.
		if(!oracleHome.equals(""))
			return oracleHome;
		else
		{
			// Throws only when all three sources are empty; with any one present a non-empty value
			// is returned.
			if(cmdOracleHome.equals("") && envOracleHome.equals("") && oraHome.equals(""))
				throw new NoSuchElementException("Cannot get any Oracle Home from cmd-line or environment");

			// Precedence is command line, then environment, then the system property; the property
			// value is returned but never cached.
			if(!cmdOracleHome.equals(""))
				oracleHome = cmdOracleHome;

			if(oracleHome.equals("") && !envOracleHome.equals(""))
				oracleHome = envOracleHome;

			return (oracleHome.equals("") ? oraHome : oracleHome);
		}
	}
	public static String getOPatchHome()
	    throws IOException{

	    // Resolved lazily and then cached; a non-empty value set earlier is never recomputed.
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

	/**
	 * Product and version are always set together, so the two values stay a matched pair.
	 */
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

	/**
	 * The list and the cooked patch ID are set separately; nothing here keeps them consistent.
	 */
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

	/**
	 * Joins the home path and "platform.xml" with one separator; a trailing separator on the home
	 * path is kept, giving a doubled separator.
	 */
	public static String getPlatformXMLLocation(String oracleHomePath)
	{
		StringBuffer platformXMLLocation = new StringBuffer(oracleHomePath);
		platformXMLLocation.append(File.separator);
		platformXMLLocation.append("platform.xml");
		return platformXMLLocation.toString();
	}

	/**
	 * A null location is ignored, leaving both the location and the response-file flag as they
	 * were. Once the flag is set, nothing in this class clears it.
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
	 * Null and "" both count as not supplied; whitespace-only counts as supplied.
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
}
