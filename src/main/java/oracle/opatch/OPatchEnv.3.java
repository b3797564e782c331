package oracle.opatch;

import java.io.File;
import java.io.IOException;

// Static state and accessors for OPatch: Oracle home paths, inventory location, option flags,
// patch IDs, lsinv and lsp settings, and helper methods that build patch storage paths.
public class OPatchEnv 
{
    private static String envOracleHome="";
    private static String cmdOracleHome="";
    private static String rspOracleHome="";
    /**
     * Holds the home actually in use, kept separately from the environment, command-line and
     * response-file values.
     */
    private static String oracleHome="";    // in effect Oracle Home
    /**
     * Read once at class load; later changes to the os.name property are not seen.
     */
    private static String osName=System.getProperties().getProperty("os.name");
    

    private static String oraInstLoc = null;

    private static boolean help;
    private static boolean fmwHelp;
    private static String jreLoc;
    private static boolean jreOptionSpecified;
    private static boolean verbose;
    private static boolean silent;
    private static String oopStartMode;
    private static boolean oopStatus;
    private static int delay;
    private static int retry;
    private static boolean force;
    private static boolean force_conflict;
    private static boolean optimize;
    private static boolean ohInstanceUp;
    private static boolean continueOnPrereqFailure;
    private static boolean invPtrLocSpecified;
    private static boolean local;
    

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

    private static String[] patchIDs;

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
     * Trims whitespace and strips every trailing separator, so "/u01/oh//" becomes "/u01/oh"; this
     * keeps later separator joins from doubling slashes. A root of "/" becomes "".
     */
    protected static void setOracleHome(String oracleHome) 
    {
        // A null argument throws NullPointerException at trim.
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

    /**
     * Same normalization as setOracleHome: trim, then drop all trailing separators.
     */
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

    /**
     * Same normalization as setOracleHome: trim, then drop all trailing separators.
     */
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


    /**
     * Same normalization as setOracleHome: trim, then drop all trailing separators.
     */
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
    
    public static String getInvPtrLoc()
    {
        // Lazily falls back to the default pointer file the first time; once oraInstLoc is set,
        // even to "", the default is never consulted again.
        if (oraInstLoc == null)
            setInvPtrLoc(getDefault_OraInst());
        return oraInstLoc;
    }


    /**
     * Returns "" when the location is "" or canonicalization fails, so callers cannot tell an
     * unresolvable path from no path.
     */
    public static String getAbsoluteInvPtrLoc()
    {
        File f = new File(getInvPtrLoc());
        // new File never returns null, so this branch cannot run.
        if (f == null)
            return "";
        String absOraInstLoc="";

        try
        {
            // Canonical form resolves relative segments and symbolic links, so two spellings of
            // the same file compare equal.
            absOraInstLoc = f.getCanonicalPath();
        }
        catch (IOException e)
        {
            absOraInstLoc = "";
        }

        return absOraInstLoc;
    }
    
    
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
        
        	// Only an existing, readable file is kept; otherwise the location becomes "", so
        	// callers must treat "" as "no usable pointer file" rather than a path.
        	if (f.exists() && f.canRead())
            {
            	oraInstLoc = invPtrLoc;;
            }
            else
            {
            	oraInstLoc = "";
            }
        }
        // The system property is always written, including "", so a later read of
        // oracle.installer.invPtrLoc reflects the most recent call even when it failed.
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

    public static void setOptimize(boolean optimize) 
    {
    	// Optimize implies both force and force-conflict; turning optimize off leaves those two
    	// flags as they were.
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
            // The endsWith check guarantees lastIndexOf finds the suffix, so only a trailing "_en"
            // is removed; an "_en" in the middle is left alone.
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
     * A null or empty id yields an empty array, which makes getRollbackPatchid return "" instead
     * of failing.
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
     * The location is wrapped in a one-element array so handleOnlinePatch can replace it; the
     * stored value is whatever the handler leaves in slot 0.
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
    /**
     * A null or empty array is ignored, keeping the previous value; a non-empty array is stored by
     * reference, not copied.
     */
    protected static void setVersionOhs(String[] ohs)
    {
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
        
        // Exact case-insensitive match on the os.name property; throws NullPointerException if
        // that property was absent.
        return osName.equalsIgnoreCase("linux");
    }
   
    
    /**
     * This function determines if this is a Windows platform
     * 
     * @return true if Windows, false if other platforms
     */
    public static boolean isWindows()
    {
        // The pattern treats '|' as a literal inside the character class and "s*" as optional, so
        // it matches any name starting with "Window" or "window", e.g. "Windows 10".
        return osName.matches("[W|w]indows*.*");
    }
   
    /**
     * Get patch storage name
     *      
     * @return patch storage name
     */
    public static String getPatchStorageName()
    {
        // Every patch storage path helper builds on this directory name, so changing it moves all
        // of them together.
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
     * <b>Get var.properties File Path</b><br>
     * Get string substitution variables file path for given Oracle home
     *
     * @param oracleHomePath - Oracle home
     * @return path for var.properties file
     */
    public static String getStringSubsVarPropertiesFilePath(String oracleHomePath)
    {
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
        // Actions not matching any listed type fall into "generic"; the instanceof order decides
        // the result when an action matches more than one type, so subclasses must be tested
        // before their parents.
        String actionType = "generic";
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
        // Literal copy of the storage directory name, kept equal to getPatchStorageName.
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
        StringBuffer buff=new StringBuffer(oracleHomePath);
        buff.append(File.separator);
        // Literal copy of the storage directory name, kept equal to getPatchStorageName.
        buff.append(".patch_storage");
        buff.append(File.separator);
        buff.append(cookedPatchID);
        buff.append(File.separator);
        buff.append(getRacSubdirName());
        return buff.toString();
    }  
}
