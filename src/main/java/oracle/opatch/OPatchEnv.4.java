package oracle.opatch;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Properties;
import oracle.opatch.opatchlogger.OLogger;

public class OPatchEnv
{
    private static long totalTimeSpentOnUserInput = 0L;
    private static String patchloc;
    private static boolean createRacFile;
    private static final String autoAns           = " (auto-answered by -force, -silent)";
    private static boolean patchUnzipped;
    private static boolean dbError;
    private static String subsetSIDInfo;
    private static boolean exitWithUserReq;

    /**
     * Builds <home>/.patch_storage/<id>/<rac subdir>/mode.txt directly; the other getters build
     * the per-patch directory through getPatchStorageDirectoryPath.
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


    public static String getBackupDirectoryPath(String oracleHomePath, String cookedPatchID)
    {
        String backupDir = OPatchEnv.getPatchStorageDirectoryPath(
                                oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(backupDir);
        buff.append(File.separator);
        buff.append("backup");
        return buff.toString();
    }

    public static String getUnchangedFilePath(String oracleHomePath, String cookedPatchID)
    {
      String cookedPhDir = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
      StringBuffer buff  = new StringBuffer(cookedPhDir);
      buff.append(File.separator);
      buff.append("unchanged_files.txt");
      return buff.toString();
    }

    public static String getBackupProductXMLPath(String oracleHomePath, String cookedPatchID)
    {
        String productXMLBackup = OPatchEnv.getBackupDirectoryPath(
                                        oracleHomePath, cookedPatchID);
        StringBuffer buff = new StringBuffer(productXMLBackup);
        buff.append(File.separator);
        buff.append("product.xml");
        return buff.toString();
    }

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
     * Unlike the other path getters, this one also creates the scratch directory. A mkdirs failure
     * is ignored and the path is still returned.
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
     * Script storage depends on patch storage being set up first; if that fails, dbScripts is not
     * attempted.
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

    public static String getPatchPropertiesFilePath(String patchLocation)
    {
        StringBuilder buff = new StringBuilder(patchLocation);
        buff.append(File.separator).append("files").append(File.separator);
        buff.append("stringsubs").append(File.separator).append("var.properties");
        return buff.toString();
    }

    /**
     * Picks restore.bat on Windows and restore.sh elsewhere, inside the per-patch storage
     * directory.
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
     * The auto-rollback make file name embeds the ID of the patch being rolled back, e.g.
     * make_autorb_123.txt.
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
     * Creates the online property file with a PATCH_ID=unknown entry only when it is absent; an
     * existing file is left as it is.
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

          try
          {
              // If store throws, the stream is not closed here, and the empty file created above
              // stays on disk.
              FileOutputStream fout = new FileOutputStream(f);
              prop.store(fout,null);
              fout.close();
          }
          catch(Exception e)
          {
              OLogger.printStackTrace(e);
              return false;
          }
          return true;
    }

    /**
     * Ensures patch storage exists, then makes sure a sqlproperties file is present. A newly
     * created file gets RUNSQL and SID both set to "unknown". Any failure returns false.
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

            try
            {
                FileOutputStream fout = new FileOutputStream(f);
                prop.store(fout,null);
                fout.close();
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
     * Creates the top-level storage directory with mkdir, not mkdirs, so it fails if the home's
     * parent path is missing. The valid flag is set only when this call created the directory; an
     * existing one leaves it untouched.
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

        // Only the backup subdirectory is created here; mkdirs also creates the per-patch
        // directory above it.
        if (!f.exists())
            ok = f.mkdirs();
        return ok;
      }

    /**
     * Returns a pair of {directory path, patch ID}. When firstPattern is false, or the exact
     * directory exists, or the parent cannot be read, the pair is the plain inventory/oneoffs path
     * and the ID as given.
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
        for(int i=0; i < entities.length; i++)
        {
            String fullPath = parentPath  + File.separator + entities[i];
            File fp = new File(fullPath);
            // The first directory entry whose name starts with the patch ID wins, so with several
            // matches the result depends on the order File.list returns, which is unspecified.
            if(fp.isDirectory() && entities[i].startsWith(patchID))
            {
                // This assignment only changes the local copy of the argument; the caller sees the
                // matched name through the second element of the returned array.
                patchID = entities[i];
                return new String[]{fullPath, entities[i]};
            }
        }
        return new String[]{patchDir, patchID};
    }

    /**
     * A null home becomes an empty prefix, so the result starts with the separator, e.g.
     * "/inventory/oneoffs/123" on Unix.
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
     * A null home falls back to getOracleHome instead of an empty prefix as the inventory getters
     * use.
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
     * A null home gives a separator-rooted path, as in getPatchFilemapInfoLoc.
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
     * Returns the patch location, extracting a zip archive on first use. Throws RuntimeException
     * when the location is neither a directory nor a usable zip.
     */
    public static String getPatchloc()
    {


        // Unzips at most once per run: after a successful extraction patchUnzipped is set and
        // patchloc points at the extracted directory, so later calls return it directly. An empty
        // location is returned unchanged; a null location throws here.
        if (!patchUnzipped && !patchloc.equals("")) // if need to unzip
        {
            File f = new File(patchloc);
            if (!f.isDirectory())
            {
                // Only a name ending in ".zip" (case-sensitive) is extracted; any other
                // non-directory path fails with "Invalid patch location."
                if (patchloc.endsWith(".zip"))
                {
                    String extractLoc = OPatchEnv.getPatchUnzipLocation();
                    String topLevelDir = "";
                    try
                    {
                        topLevelDir = ZipUtilities.unzip(patchloc, extractLoc);
                    }
                    catch(RuntimeException re)
                    {
                        StringBuffer buff = new StringBuffer("Unable to extract the zip file : ");
                        buff.append(patchloc);
                        OLogger.println(buff.toString());
                        // The original extraction exception is rethrown after logging so callers
                        // see its cause, not a replacement.
                        throw re;
                    }

                    // The patch is expected to unpack into a single top-level directory under the
                    // unzip location; if the returned name does not resolve to a directory the zip
                    // is rejected.
                    String fullPath = extractLoc + File.separator + topLevelDir;
                    f = new File(fullPath);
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
     * In silent mode the caller-supplied default is used without reading stdin. This variant
     * always asks yes/no, even in interactive mode, unlike the String variant.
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

        // Latches the exit request: once any question has been answered no, later yes answers do
        // not clear it.
        if (!OPatchEnv.exitWithUserReq)
        {
            OPatchEnv.exitWithUserReq = !result;
        }

        return result;
    }

    /**
     * Unlike the StringBuffer variant, the question is printed as given, and in interactive mode
     * the answer is yes/quit rather than yes/no.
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
            // In interactive mode a false result can only come from "quit", so it is logged as Q.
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

        // Same latch as the StringBuffer variant: a single "no" or "quit" keeps exitWithUserReq
        // true for the rest of the run.
        if (!OPatchEnv.exitWithUserReq)
        {
            OPatchEnv.exitWithUserReq = !result;
        }

        return result;
    }

    /**
     * Returns an empty string in silent mode without touching stdin. Time spent blocked on
     * readLine is added to totalTimeSpentOnUserInput; on IOException the error is logged and an
     * empty string is returned.
     */
    protected static String waitForUserInput()
    {
          String result = "";

          if (isSilent())
          {
              return result;
          }

          BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));

          try
          {
              long then = 0;
              long now  = 0;
              long elapsedTime = 0;
              StringBuffer ts = new StringBuffer("Start to wait for user-input at ");
              OLogger.logTime(ts); //for time stamp taking purpose

              then = System.currentTimeMillis();
              // readLine returns null at end of input, so callers that upper-case the result will
              // throw if stdin is closed.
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
     * Loops until a recognised answer arrives; comparison is case-insensitive and ignores
     * surrounding whitespace, so " yes " counts as yes. There is no retry limit.
     */
    protected static boolean waitForUserYesNo()
  {
      while (true)
      {
          String result = waitForUserInput();

          // If the user_input string is y - return true
          result = result.toUpperCase().trim();
          if ((result.equals("Y")) || (result.equals("YES")))
              return true;
          else if ((result.equals("N")) || (result.equals("NO")))
              return false;

          // If the user_input string is not 'Y/y/N/n', ask again.
          OLogger.println("Could not recognize input. Please re-enter.");
      }
  }


  /**
   * Same loop as the yes/no prompt, but the only negative answers are Q and QUIT; N is rejected
   * and asked again.
   */
  protected static boolean waitForUserYesQuit()
{
    while (true)
    {
        String result = waitForUserInput();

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
     * Always returns true; the entered text is discarded, so this only pauses until a line is
     * read.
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
   * An empty string resets the accumulated value; anything else is appended after two spaces.
   * Starting from null, "A" then "B" yields "null  A  B", since StringBuffer.append writes null as
   * "null". A null argument throws.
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
}
