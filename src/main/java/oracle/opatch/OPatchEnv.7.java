package oracle.opatch;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.common.api.install.HomeOperations;
import oracle.glcm.opatch.common.api.install.HomeOperationsFactory;
import oracle.glcm.opatch.common.api.install.HomeOperationsProviderNotFoundException;
import oracle.opatch.ipm.IPM;
import oracle.opatch.ipm.IPMUtil;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;

/**
 * Process-wide static state for one patching session. Every field is static, so values persist
 * across operations in the same JVM until they are reset through destroyObject or the individual
 * setters.
 */
public class OPatchEnv {
    /** Fallback timestamp for the application version. */
    private static Date msidDate=new Date();

    /** Is this invocation from NApply SDK? */
    private static boolean isNApplySDKSession = false;

    private static String applyMake;

    /** NApply Data. */
    private static NApplyData napplyData;

    private static boolean autoRollbackSubsets;

    private static ArrayList wlsPrereqOneOffsList;
    private static ArrayList ToBeRolledBackPatchIDs;

    private static OneOffEntry[] autoRollbackList;
    private static OneOffEntry[] patchesToRoll;

    private static OneOffEntry[] conflictPatches;
    private static OneOffEntry[] pi;

    private static boolean hmatch;
    private static String prereqResult;

    private static boolean twoPhase; // should the apply be done in two phases?

    private static boolean casflow;

    private static boolean CASPhase1;
    private static boolean CASPhase2;

    private static boolean needCASCleanup;

    private static int CASInitCounter;

    private static boolean scriptsforCAS;

    private static boolean prePostMakePresent;

    /*
     * whether scripts are run in the CAS flow.
     */
    private static boolean runWithScripts;

    private static String branchKey;

    private static boolean rollbackInactivePsu;

    public static StringPool stringPool;

    public static Map<String , String> applicationWorkingDirectory;
    
    // Customized action results for MSID
    private static Map<String, ICustomizedActionResults> msidAIRst;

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

    private static Map<String, Boolean> isDBHomeCache;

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
     * Chooses the olr.loc path by OS name: /etc/oracle for Linux and AIX, and /var/opt/oracle for
     * HP-UX and SunOS. Windows and every other OS get "n/a".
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
     * Reads the PID from the runtime name, which usually has the form "pid@host", for example
     * "4321@node1" gives 4321. Any other format, or any failure, yields 0.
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
     * True only when applyMake equals "true", ignoring case. A null value or any other text gives
     * false.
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

    public static String getPrereqResult()
    {
        // Null is normalized to "", so callers never receive null.
        if(prereqResult == null ||prereqResult.equals(""))
        {
            return "";
        }
        return prereqResult;
    }

    /**
     * Returns <home>/inventory/oneoffs and creates the directory when it is missing. A failed
     * mkdirs is not reported, so the returned path may still not exist.
     */
    public static String getPrereqResultFileLoc(String oracleHomePath){
        StringBuffer buff= new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        buff.append("inventory");
        buff.append(File.separator);
        buff.append("oneoffs");
        String loc = buff.toString();
        File f= new File(loc);
        boolean ok=true;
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
     * Phase 1 and phase 2 are mutually exclusive. Setting one phase clears the other flag, and
     * leaves its own flag as the "unset" call of the opposite phase left it.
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

    /**
     * Unsetting phase 1 marks phase 2 as active, which is the inverse of setCASPhase1.
     */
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
    /**
     * This counter is not bounded, so an unmatched decrement can push it below zero.
     */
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
    /**
     * This clears the key to "" rather than null, so getBranchKey returns null only if the key was
     * never set.
     */
    public static void unsetBranchKey()
    {
        branchKey="";
    }
    /**
     * A database home always reports scripts as enabled, whatever was passed to
     * setScriptsEnabledforCAS. The answer comes from the cached isDBHome lookup.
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
     * Setting the CAS repo path also repoints the Oracle home at it, so every home-relative path
     * below (unzip locations and others) moves into the repo.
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
     * Reads the system property on every call. Any value other than "true" (ignoring case) means
     * off.
     */
    public static boolean isParallelPatching()
    {
      // property defaults to false
      return Boolean.valueOf(System.getProperty("OPatch.PARALLEL_ON_FMW_OH","false"));
    }

    /**
     * Returns the file in oracleHomePath/appDir whose name starts with startStr and carries the
     * largest numeric suffix. Only the part before the first '.' counts, so "prefix123.4" compares
     * as 123. Returns null if the directory is missing or no name matches.
     */
    public static File getLatestFileWtihStartString(String oracleHomePath, String appDir, String startStr) {

        File appPath = new File(oracleHomePath+File.separator+appDir);
        OLogger.printlnOnLog("OPatch searches latest/prior pointer file in the path: "+appPath.getAbsolutePath());

        File latestFile = null;
        if (appPath.isDirectory()) {
            File[] flist = appPath.listFiles();
            long timestamp = 0;
            // A matching name whose suffix is not all digits makes Long.parseLong throw
            // NumberFormatException, which escapes the method.
            for (File f : flist) {
                String fileName = f.getName();
                if (fileName.startsWith(startStr)) {
                    String appVer = fileName.substring(startStr.length());
                    String timeStampString = appVer;

                    if (appVer.contains(".")) {
                        timeStampString = appVer.split("\\.")[0];
                    }
                    // The comparison is strict and starts from 0, so a suffix of 0 or a negative
                    // one is never chosen, and the first file among equal stamps wins.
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
     * An absent property parses as false.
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
     * msidAIRst must have been assigned first.
     */
    public static void addMSIDCustomResults(Map<String, ICustomizedActionResults> map){
        msidAIRst.putAll(map);
      }
      
      
      public static Map<String, ICustomizedActionResults> getMSIDCustomResults(){
        return msidAIRst;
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
     * Resolves to <home>/.opatch_unzip/unzip_action/<zipName>, beneath getUnzipActionLocation. The
     * three unzip paths depend on the current Oracle home at the time of the call.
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
      * Builds "<yyyyMMddHHmmss>.<patchId>" from the invocation timestamp. For example, an invoke
      * stamp of "2021-03-04_05-06-07PM" parses to "20210304050607" (the 'a' marker is parsed but
      * HH already fixes the hour), giving "20210304050607.12345" for patch 12345. If the stamp is
      * null or unparsable, msidDate is used instead, which is the time this class was loaded.
      */
     public static void setApplicationVersion(String patchId) {
        // Convert the invocation timestamp (log file format) to yyyyMMddHHmmss
         String timeStr = "";
         SimpleDateFormat dateFormatter = null;
         try {
            // The formatter is created first, so the catch below can still use it when parsing the
            // log-format stamp fails.
            dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            SimpleDateFormat dateFormatterLogFile = new SimpleDateFormat("yyyy-MM-dd'_'HH-mm-ssa", Locale.ENGLISH);
             String invokedTS = getInvokeTimeStamp();
             Date dateForLogFile = dateFormatterLogFile.parse(invokedTS);
             timeStr = dateFormatter.format(dateForLogFile);
         }
         catch (Throwable t) {
             // Reached on any Throwable from parsing, including a null invoke timestamp.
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
        if (isDBHomeCache.containsKey(oracleHomePath))
        {
            return isDBHomeCache.get(oracleHomePath);
        }
        Boolean db = IPMUtil.isDBHome(oracleHomePath);
        isDBHomeCache.put(oracleHomePath, db);
        return db;
    }


	/**
	 * True only when the home's patching model code is 2. A null home, or any exception from the
	 * lookup, gives false.
	 */
	public static boolean isSnowBall() {
		try {
			if (getOracleHome() == null) {
                return false;
            }

			int modelCode = PatchingModel.returnModelCode(getOracleHome());
            if (modelCode != 2) {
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
     * Resets the per-session collections and arrays to empty and replaces the string pool. The two
     * lists must already be assigned, or clear throws NullPointerException. The CAS, flag and
     * cache fields are left as they are.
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
        boolean result = false;
        result = alreadyCopiedFileSet.contains(file);
        return result;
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
     * Loads HomeOperations only when none is registered yet or the registered one belongs to
     * another home, comparing the home directory without regard to case. This sets the CUP and
     * CUP2 flags from the result.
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
                // A missing provider just means CUP is unsupported. Any other failure is rethrown
                // with the original stack trace so it points at the real cause.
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
                // The new object is registered globally, so later calls for the same home skip
                // reloading it.
                IPM.INSTANCE.getReadServices().setHomeOperations(homeOp);

                Class homeOPerationClass = homeOp.getClass();

                Class[] parameterTypes = new Class[] {String.class, Set.class};
                try
                {
                    // Only methods declared on the concrete class are checked. A
                    // getApplyInventoryComponents(String, Set) that is merely inherited would be
                    // reported as CUP1.0.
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
