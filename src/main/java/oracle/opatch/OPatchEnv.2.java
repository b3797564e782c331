package oracle.opatch;
import java.io.File;
import java.util.ArrayList;
import java.util.Properties;
import oracle.opatch.napplyhelper.NApplyData;
import oracle.opatch.opatchlogger.OLogger;

public class OPatchEnv {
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
 
   public static boolean isUserSuppliedRemoteNodes()
   {
     // A first element of null is treated as no nodes at all, even if later entries are set.
     if( (remoteNodes == null) || (remoteNodes.length == 0) || (remoteNodes[0] == null) )
       return false;
     return true;
   }
   public static String[] getUserSuppliedRemoteNodes()
   {
      // Throws NullPointerException when no remote nodes were set; call isUserSuppliedRemoteNodes
      // first. Names are returned lower-cased, while the stored values keep their case.
      String[] retVal = new String[remoteNodes.length];
      for(int i = 0; i < remoteNodes.length; i++)
      {
         retVal[i] = remoteNodes[i].toLowerCase();
      }
      return retVal;
    }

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
      // Returns the stored array itself, so callers can change it; the setter copies its input.
      return user_specified_nodes;
    }
   public static boolean isUserSuppliedNodes()
   {
     // Unlike the remote-node check, an empty first name also counts as no nodes.
     if( (user_specified_nodes == null) || 
         (user_specified_nodes.length == 0) || 
         (user_specified_nodes[0] == null) ||
         (user_specified_nodes[0].equals("")) )
       return false;
     return true;
   }
   public static String[] getUserSuppliedPatchIDs() {
     // A copy is returned, but the entries are the already-trimmed values written back into
     // patchIDs above.
     String [] retVal = new String[patchIDs.length];
         for (int i=0; i < patchIDs.length; i++) {
       String subStr = "_en";
       if (patchIDs[i].endsWith(subStr)) {
         int lastIndex = patchIDs[i].lastIndexOf(subStr);
                 if (lastIndex != -1) {
                         // Strips a trailing "_en" in place, so the stored patchIDs array is
                         // changed as well as the returned copy; "12345_en" becomes "12345" and a
                         // second call finds nothing more to strip. Throws NullPointerException if
                         // no IDs were set.
                         patchIDs[i] = patchIDs[i].substring(0, lastIndex);
                 }
       }
       retVal[i] = patchIDs[i];
     }
     return retVal;
   }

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
         // An unset property and an empty one both give an empty string, so callers never receive
         // null.
         if ( (id == null) || (id.equals("")) ) {
            return "";
         }
         return id;
   }

   /**
    * Returns -1 and marks the skip value invalid when the property is missing, empty or not an
    * integer; isPlatformSkip reports the outcome of the latest call, so this must run first.
    */
   protected static int getSkipPlatformId() {
         String platformString = null;
         try{
           // The catch also covers opatchProperties not yet being loaded, which fails the lookup
           // instead of propagating.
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
          String setStr  = (String)System.getProperties().getProperty("OPatch.NO_FUSER");
          if(setStr == null)
                  return false;
          // Only "true" in any case counts; any other value, including an empty one, means false.
          return setStr.compareToIgnoreCase("true") == 0;
  }

  protected static boolean isOPATCH_SKIP_VERIFY() {
          // The value is read from opatchProperties, not from system properties, so those must be
          // loaded before this is called.
          String setStr  = (String)opatchProperties.getProperty("OPatch.SKIP_VERIFY");
          if(setStr == null)
                  return false;
          return setStr.compareToIgnoreCase("true") == 0;
  }

    protected static boolean isOPATCH_SKIP_VERIFY_SPACE() {
          String setStr  = (String)opatchProperties.getProperty("OPatch.SKIP_VERIFY_SPACE");
          if(setStr == null)
                  return false;
          return setStr.compareToIgnoreCase("true") == 0;
    }

   public static long getSpaceNeeded(){
        long spaceNeeded = 0;
        String setStr = (String)opatchProperties.getProperty("OPatch.SPACE_NEEDED");
       if (setStr != null) {
           // Any parse failure leaves the result at 0, the same as when the property is absent.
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
   * Each DB array getter returns a fresh copy of the array and throws NullPointerException if its
   * setter was never called.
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
    // The setter copies its input so later changes to the caller's array do not reach the stored
    // values; a null argument throws NullPointerException.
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
   * Only a true value is stored, so once sqlMigrate is set it cannot be turned off again by
   * passing false.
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

  public static boolean createNewOnlineRollbackFile(String oracleHomePath, String pchFile, String sid){
    // The marker path is the home's hpatch directory plus pchFile and sid joined without a
    // separator, then ".remove"; for pchFile "a" and sid "orcl" the name is "aorcl.remove".
    String deleteFilePath = getOnlineRollbackDeleteFile(oracleHomePath, pchFile, sid);
    File file = new File(deleteFilePath);
    try{
      // Any existing marker is removed first so createNewFile can report true for a fresh file.
      if(file.exists()){
        file.delete();
      }
      // The parent directories are made before the file; any failure, including a missing parent
      // path, returns false rather than throwing.
      file.getParentFile().getCanonicalFile().mkdirs();
      boolean ok = file.createNewFile();
      return ok;
    }catch(Throwable t){
      return false;
    }
  }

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
  public static boolean isRetry() {
     // Zero counts as a retry setting; only a negative value means no retry.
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
   public static String getOHOwner( String oracleHomePath){
  String invPtrFile = oracleHomePath + File.separator + "oraInst.loc";
  String ohOwner = "";
  // On Windows the owner is always an empty string.
  if (!isWindows()) {
      ohOwner = OUIReplacer.getFileOwnerInfo(invPtrFile);
   }
  return ohOwner;
   }

   protected static String getLogFileLocation(String oracleHomePath){
    StringBuffer logFileLoc = new StringBuffer(oracleHomePath);
    logFileLoc.append(File.separator);
    logFileLoc.append(StringResource.CENTRAL_LOG_DIR);

    //check if we have specified the location of the centralized log dir
    String customLogDir = getCustomLogDir();
    // A non-empty custom log directory replaces the default path entirely, with "opatch" appended;
    // for "/logs" the result is "/logs" + separator + "opatch".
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
      // Under root the directory is made by a command run as the Oracle Home owner, so ownership
      // matches the home rather than root.
      if(isRoot){
        // create the directory as the Oracle Home owner
        String ohOwner= getOHOwner(oracleHomePath);
        String mkdirCmd ="mkdir -p " + logFileLoc.toString();
        SystemCall.process(mkdirCmd, ohOwner );
      } else {
      f.mkdirs();
      }
     // Permissions are set to 0750 only when the directory was just created; an existing directory
     // keeps its mode.
     OUIReplacer.changePermission(logFileLoc.toString(), 0750);
    }


    return logFileLoc.toString();
   }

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
  // Unlike getLogFileLocation, no root check is made here, so the directory is created as the
  // current user.
  if(!f.exists()){
    f.mkdirs();
    OUIReplacer.changePermission(logDir.toString(), 0750);
  }
  logDir.append(File.separator);
  logDir.append("opatch_history.txt");
  return logDir.toString();
   }

   protected static String getLsInvOutputFileLocation(String baseDir){
     StringBuffer fileLoc  = new StringBuffer(getLogFileLocation(baseDir));
    fileLoc.append(File.separator);
    fileLoc.append("lsinv");
    return fileLoc.toString();
   }

   protected static String getLogFileNameAndLocation(String baseDir){
       // A log file location given explicitly wins; none of the directory or file creation below
       // happens in that case, and cmdlineSessionLogFileLocation is left untouched.
       if( logFileLocationSpecified ){
   return specifiedLogFileLocation;
       }
       String logFileLoc = getLogFileLocation(baseDir);
   String fileName = "";
   try
   {
       // The file name comes from the logger through an access-checked call; an
       // IllegalAccessException ends the session setup with a RuntimeException carrying only the
       // message.
       fileName = OPatchACL.invokeOLogger( new OPatchEnv(), "getLogFileName", null).toString();
   }catch(IllegalAccessException e1){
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

      // Recorded before the file exists, so the session log path is known even when creation below
      // is skipped or fails.
      cmdlineSessionLogFileLocation = fileNamePath.toString();

      File newFile = new File(fileNamePath.toString());
      // Only root creates the file up front, through a command run as the Oracle Home owner, so
      // the log is not left owned by root; other users leave creation to the logger.
      if(!newFile.exists() && isRoot){
        // create the log file as the Oracle Home owner
        String ohOwner= getOHOwner(baseDir);
        String newFileCmd = "touch " + fileNamePath.toString();
        SystemCall.process(newFileCmd, ohOwner );
      }

      return fileNamePath.toString();
   }

   protected static String getLogFileForJavaLog(String baseDir){
       String logFile = getLogFileNameAndLocation(baseDir);
       StringBuffer javaLog = new StringBuffer(logFile);
       return javaLog.toString();
   }

   public static String getOUILocation(){
   String ouiLoc = System.getProperty("oracle.installer.oui_loc");
   if( ouiLoc == null){
      // "n/a" is returned when the property has not been set.
      return "n/a";
  }
   return ouiLoc;
   }

   protected static void setOUILocation(String oracleHomePath, String invPtrLoc){
       StringBuffer ouiLocation = new StringBuffer(oracleHomePath);
       ouiLocation.append(File.separator);       
       ouiLocation.append("oui"); 

       StringBuffer buff = new StringBuffer("OPatchEnv.setOUILocation() to ");
       buff.append(ouiLocation.toString());
       OLogger.debug(buff);

       // Both installer properties point at the "oui" directory under the given home; invPtrLoc is
       // not used.
       System.setProperty("oracle.installer.oui_loc", ouiLocation.toString());
       System.setProperty("oracle.installer.startup_location", ouiLocation.toString());
   }

    protected static boolean isJdkOptionSpecified()
    {
      // Throws NullPointerException if setJdkLoc was never called; getJarCommandLoc checks for
      // null itself.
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
            StringBuffer cmd = new StringBuffer(jdkLoc);

            if (OPatchEnv.isWindows()) {
                cmd.append(StringResource.JDK_BIN_JAR_CMD_WINDOWS);
            } else {
                cmd.append(StringResource.JDK_BIN_JAR_CMD_UNIX);
            }

            File f = new File(cmd.toString());

            if (f.exists())
            {
               // The absolute path is returned only when the jar command exists under jdkLoc;
               // otherwise an empty string is returned.
               String retStr = f.getAbsolutePath();
               return retStr;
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
      
      // A null directory is reported as having no jar command instead of raising an exception.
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

      // An empty jar command path counts as unavailable, the same as null.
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
      // The jar command is looked up twice, once for the availability check and once here, so a
      // failure on the second lookup still gives an empty string.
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
        // The trailing space after "-xf" lets callers append the archive name directly.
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
        // The trailing space after "-uf" lets callers append the archive name directly.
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
       
    public static boolean isApplyOrNApplySession()
    {
        // Matching ignores case; throws NullPointerException if no session name has been set.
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

   private static String   sessionName;
    private static boolean  logFileLocationSpecified;
   private static String   specifiedLogFileLocation;
   private static String   sessionType;
}
