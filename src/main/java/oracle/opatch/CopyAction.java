/*
 * Describes one patch step that copies a file from the patch area, or from an unzip parent
 * location, into a path under the Oracle home, and that undoes the copy. applicable() checks that
 * the source is readable and the destination writable. backupForRollback() then saves the current
 * target under the rollback directory, either as a plain copy or a .zip, or records it as
 * unchanged when its hash matches the patch file; apply() uses file versions and hashes to decide
 * whether performCopyOperation copies the file. rollback() reads the persisted unchanged-file list
 * and restores the saved file, unzips the zip backup, or deletes the file that apply created.
 * Static maps hold per-session version data, action-to-patch IDs and the unchanged-file cache,
 * which is tied to the patch ID in initilizedCID and is written out by cleanSameFileCache. A
 * separate restorable/backupForRestore/restore path keeps session backups under the backup
 * directory.
 */
package oracle.opatch;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.opatch.napplyhelper.NApplyDataSerializer;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchactions.OrderedPatchAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.opatch.opatchutil.DeltaFileProcessor;
import oracle.opatch.opatchutil.OUSession;
import oracle.opatch.patchlevel.FileVersion;

/**
 * Instances are identified by fileName, path and copyName only (see equals and hashCode), so two
 * actions for the same target match as map keys. The static maps below are shared by every
 * instance in the JVM until they are cleared.
 */
public class CopyAction extends OrderedPatchAction implements Restorable,
    RemoteShellPropagate, ConflictDetectable, Verifiable
{
  /**
   * Name of the file as placed in the Oracle home; getParentFilePath joins the home, path and this
   * name.
   */
  private String copyName;
  /**
   * Directory of the target relative to the home, already passed through
   * PatchObjectUtil.filterString.
   */
  private String path;
  /**
   * Relative name with platform separators, used for the source under "files" and for backup and
   * rollback copies.
   */
  private String fileName;
  /**
   * When set, restore, rollbackable, backupForRollback, rollback and apply resolve the target
   * against OPatchEnv.getOracleHome() instead of the home passed in.
   */
  private boolean opatchBinary;
  /**
   * When true, apply skips the hash comparison, rollback re-copies even unchanged files, verify
   * skips content comparison, and archives get their entry timestamps rewritten.
   */
  private boolean updateTimeStamp;
  /**
   * Version string of the patch file, compared with the entries in the version maps for snowball
   * copies.
   */
  private String fileVersion;
  /**
   * Set from outside; apply only checks whether it and its getPl() are non-null to decide whether
   * copyFlagBasedOnFileVersion decides the copy.
   */
  private FileVersion fileVersionObj;
  /**
   * Defaults to true; for versioned non-snowball copies with a pl value, it becomes apply's copy
   * decision.
   */
  private boolean copyFlagBasedOnFileVersion;
  private String diagStr;
  /**
   * retainPermission and permission control whether a read-only file can be forced writable: the
   * permission string goes to OUIReplacer.setPermission on non-Windows hosts, and "" means none is
   * set.
   */
  private boolean retainPermission;
  private String permission;
  /**
   * True when the target already equals the patch file, so that no backup is made and no copy is
   * done.
   */
  private boolean isSame;
  /**
   * Version map swapped in by setHashMap; verify reads it by action, while apply reads it by file
   * name.
   */
  private static HashMap copyActVer = new HashMap();
  /**
   * Second lookup by file name in apply when copyActVer has no entry; a hit selects the "intra"
   * skip message.
   */
  private static HashMap iCopyActVer = new HashMap();
  /**
   * Versions already in the home. In normal mode, apply reads and writes it with this action as
   * the key; in FA two-phase mode, keys are file names.
   */
  private static HashMap envCopyActVer = new HashMap();
  /**
   * Filled by addCopyActToPatchID, one patch ID per action.
   */
  private static HashMap copyActionPatchIds = new HashMap();
  /**
   * These three texts are filled by the failing check or backup and returned by the matching
   * get...Desc methods.
   */
  private String nonApplicableDesc;
  private String nonRollbackableDesc;
  private String backupForRollbackFailureDesc;
  private boolean snowBallCopyAction;
  private boolean hasFileVersion;
  /**
   * Selects rollbackable's older storage layout, which uses files suffixed with _pre_<id> and
   * _opatch_new_<id>.
   */
  private boolean builtFrom101;
  /**
   * parentLoc replaces the patch location as the source root when isUnzip is set; unzipSrcLoc and
   * unzipDstDir are passed to ZipUtilities.depressFiles when that source is still missing.
   */
  private String parentLoc;
  private String unzipDstDir;
  private String unzipSrcLoc;
  private boolean isUnzip;
  /**
   * When set, backups are written as <rollback copy>.zip, and rollback unzips them into the
   * target's directory.
   */
  private boolean backupZip;
  /**
   * File names whose target matched the patch file at backup time; persisted by cleanSameFileCache
   * and reloaded by getSrcFileInUnchangedFileList.
   */
  private static Map<String, Boolean> sameFileMap = new HashMap();
  /**
   * Patch ID whose unchanged-file list is currently loaded into sameFileMap; "" after
   * cleanSameFilesMap, so the next rollbackable or rollback call for a real ID reloads it.
   */
  private static String initilizedCID = "";

  /**
   * Full constructor for normal copies: delegates null checks and interning to the base
   * constructor, then overrides its defaults.
   */
  protected CopyAction(PatchComponent pc, String copyName, String path, String fileName, int lineNumber, boolean updateTimeStamp, String fileVersion, String diagStr, boolean retainPermission, String permission, boolean hasFileVersion) throws NullPointerException, Exception
  {
    this(pc, copyName, path, fileName, lineNumber);
    this.updateTimeStamp = updateTimeStamp;
    this.fileVersion = fileVersion;
    this.diagStr = diagStr;
    this.hasFileVersion = hasFileVersion;
    this.retainPermission = retainPermission;
    this.permission = permission;
  }
  /**
   * Constructor for copies taken from an unzipped location; permission and diagStr keep the base
   * defaults of "".
   */
  protected CopyAction(PatchComponent pc, String copyName, String path, String fileName, int lineNumber, String fileVersion, boolean retainPermission, boolean hasFileVersion, boolean updateTimeStamp, String parentLoc, String unzipSrcLoc, String  unzipDstDir, boolean isUnzip) throws NullPointerException, Exception {
    this(pc, copyName, path, fileName, lineNumber);
    this.fileVersion=fileVersion;
    this.hasFileVersion=hasFileVersion;
    this.retainPermission=retainPermission;
    this.updateTimeStamp=updateTimeStamp;
    this.parentLoc=parentLoc;
    this.unzipSrcLoc=unzipSrcLoc;
    this.unzipDstDir=unzipDstDir;
    this.isUnzip=isUnzip;
  }

  /**
   * Base constructor: every field gets its default before the null check, so the overloads above
   * only overwrite what they pass.
   */
  public CopyAction(PatchComponent pc, String copyName, String path, String fileName, int lineNumber) throws NullPointerException, Exception
  {
    super(pc, lineNumber);

    this.opatchBinary = false;
    this.updateTimeStamp = false;
    this.fileVersion = "";
    this.fileVersionObj = null;
    this.copyFlagBasedOnFileVersion = true;
    this.diagStr = "";
    this.retainPermission = true;
    this.permission = "";
    this.isSame = false;

    this.snowBallCopyAction = false;
    this.hasFileVersion = false;
    this.builtFrom101 = false;

    this.parentLoc="";
    this.unzipDstDir="";
    this.unzipSrcLoc="";
    this.isUnzip=false;

    this.backupZip = false;

    // Each null argument adds its own text to the message; for example, with path and fileName
    // null the message is "The copy action is nullThe file path is nullThe file name is null".
    if ((copyName == null) || (path == null) || (fileName == null)) {
      String errMsg = "The copy action is null";
      if (copyName == null) {
        errMsg = errMsg + "The copy name is null";
      }
      if (path == null) {
        errMsg = errMsg + "The file path is null";
      }
      if (fileName == null) {
        errMsg = errMsg + "The file name is null";
      }

      throw new NullPointerException(errMsg);
    }

    try
    {
      // All three strings go through OPatchEnv.stringPool, with path filtered and fileName
      // converted to platform separators first.
      this.copyName = OPatchEnv.stringPool.getValue(copyName);
      String tmp = PatchObjectUtil.filterString(path);
      this.path = OPatchEnv.stringPool.getValue(tmp);
      tmp = PatchObjectUtil.getPlatformDependentPath(fileName);
      this.fileName = OPatchEnv.stringPool.getValue(tmp);
    } catch (Exception e) {
      throw e;
    }
  }

  public boolean isUpdateTimeStamp()
  {
    return this.updateTimeStamp;
  }

  public boolean isRetainPermission() {
    return this.retainPermission;
  }

  public String getPermission() {
    return this.permission;
  }

  public boolean getIsSame() {
    return this.isSame;
  }

  public boolean getIsUnzip(){
    return this.isUnzip;
  }

  public String getParentLoc(){
    return this.parentLoc;
  }

  /**
   * Replaces the shared map with the list read from disk for this patch ID; the reader also
   * records that ID in initilizedCID.
   */
  public static void getSameFileCache(String oracleHomePath, String cookedPatchID) {
    sameFileMap = getSrcFileInUnchangedFileList(oracleHomePath, cookedPatchID);
  }

  /**
   * Before apply, a file is new when its target does not yet exist in the home. After apply, it is
   * new when no copy of it sits in the rollback directory, because backupForRollback stores
   * nothing there for an absent target.
   */
  @Override
  public boolean isNewFile(String oracleHomePath, String cookedPatchID, boolean beforeApply) {
    StringBuffer buff = null;
    if (beforeApply) {
      File copyFile = new File(getParentFilePath(oracleHomePath));
      if (copyFile.exists()) {
        buff = new StringBuffer("File \"");
        buff.append(copyFile.toString());
        buff.append("\" is not a new file.\n");
        OLogger.debug(buff);
        return false;
      }

      buff = new StringBuffer("File \"");
      buff.append(copyFile.toString());
      buff.append("\" is a new file.\n");
      OLogger.debug(buff);
      return true;
    }

    StringBuffer tmpFile = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
    tmpFile.append(File.separator);
    tmpFile.append(this.fileName);

    File copyFile = new File(tmpFile.toString());
    if (!(copyFile.exists())) {
      buff = new StringBuffer("File \"");
      buff.append(copyFile.toString());
      buff.append("\" is not present, so its a new file.\n");
      OLogger.debug(buff);
      return true;
    }

    buff = new StringBuffer("File \"");
    buff.append(copyFile.toString());
    buff.append("\" is present, so its not a new file.\n");
    OLogger.debug(buff);

    return false;
  }

  public String getCopyName()
  {
    return this.copyName; }

  public String getPath() {
    return this.path; }

  public String getFilename() {
    return this.fileName; }

  public boolean isOpatchBinary() {
    return this.opatchBinary;
  }
  public void setOpatchBinary(boolean value) {
    this.opatchBinary = value;
  }
  public boolean isBackupZip() {
    return this.backupZip;
  }
  public void setBackupZip(boolean backupZip) {
    this.backupZip = backupZip;
  }

  public String getFileVersion() {
    return this.fileVersion; }

  public FileVersion getFileVersionObject() {
    return this.fileVersionObj; }

  public boolean getCopyFlagBasedOnFileVersion() {
    return this.copyFlagBasedOnFileVersion; }

  public void setCopyFlagBasedOnFileVersion(boolean flag) {
    this.copyFlagBasedOnFileVersion = flag; }

  public void setFileVersionObject(FileVersion obj) {
    this.fileVersionObj = obj; }

  public String getFileDiagStr() {
    return this.diagStr; }

  public boolean isHasFileVersion() {
    return this.hasFileVersion; }

  public void setSnowBallCopyAction(boolean b) {
    this.snowBallCopyAction = b; }

  public boolean isSnowBallCopyAction() {
    return this.snowBallCopyAction; }

  /**
   * Returns the same path that backupForRollback writes and rollback reads.
   */
  public String getBackupRollbackPath(String oracleHomePath, String cookedPatchID) {
    StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));

    path.append(File.separator);
    path.append(this.fileName);

    return path.toString();
  }

  /**
   * setHashMap and setIHashMap keep the caller's map by reference, while setHashMapEnv clones it,
   * so puts made by apply do not reach the caller's map.
   */
  public static void setHashMap(HashMap m) {
    copyActVer = m; }

  public static void setIHashMap(HashMap m) {
    iCopyActVer = m; }

  public static void setHashMapEnv(HashMap m)
  {
    envCopyActVer = (HashMap)m.clone();
  }

  public static HashMap getEnvCopyActVer() {
    return envCopyActVer;
  }
  protected boolean isBuiltFrom101Home() {
    return this.builtFrom101; }

  public void setBuiltFrom101Home(boolean value)
  {
    this.builtFrom101 = value;
  }
  /**
   * Normal copies read from <patchLocation>/files/<fileName>; for example, "/p/123" with
   * "lib/a.so" gives "/p/123/files/lib/a.so". Unzip copies read from <parentLoc>/<fileName>. A
   * null root becomes the separator.
   */
  public String getSourceFile(String patchLocation){
    if(!this.isUnzip){
      if (patchLocation == null) {
        patchLocation = File.separator;
      }

      StringBuffer buff = new StringBuffer(patchLocation);
      buff.append(File.separator);
      buff.append("files");
      buff.append(File.separator);
      buff.append(this.fileName);

      return buff.toString();
    }else{
      String parent=this.parentLoc;
      if(parent == null){
        parent = File.separator;
      }
      StringBuffer buff = new StringBuffer(parent);
      buff.append(File.separator);
      buff.append(this.fileName);
      return buff.toString();
    }

  }

  /**
   * Space is the size of the source file; a missing source, such as one not yet unzipped, counts
   * as 0.
   */
  public long getSpaceNeeded(String patchLocation)
  {
    File f = new File(getSourceFile(patchLocation));
    if (f.exists()) {
      return f.length();
    }

    return 0L;
  }

  /**
   * The no-argument form returns only copyName, which descriptions and getFilesTouched report.
   */
  public String getSourceFile()
  {
    return this.copyName;
  }

  /**
   * For example, home "/u01/oh", path "bin" and copyName "x" give "/u01/oh/bin/x".
   */
  public String getParentFilePath(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer(getParentDirPath(oracleHomePath));
    buff.append(File.separator);
    buff.append(this.copyName);

    return buff.toString();
  }

  /**
   * A null home is replaced by the separator, so the result is still a rooted path.
   */
  public String getParentDirPath(String oracleHomePath) {
    if (oracleHomePath == null) {
      oracleHomePath = File.separator;
    }

    StringBuffer buff = new StringBuffer(oracleHomePath);

    // Inserts the relative directory between the home and the file name.
    if (!(this.path == "")) {
      buff.append(File.separator);
      buff.append(this.path);
    }

    return buff.toString();
  }

  /**
   * Returns a single pair: the copy name, then the full target path.
   */
  public ArrayList getFilesTouched(String oracleHomePath)
  {
    String[] pair = new String[2];
    pair[0] = getSourceFile();
    pair[1] = getParentFilePath(oracleHomePath);

    ArrayList touched = new ArrayList();
    touched.add(pair);

    return touched;
  }

  /**
   * Uses the placeholders %ORACLE_HOME% and %patch_path% in place of real locations, so the output
   * shows how the paths are built.
   */
  public String toString()
  {
    StringBuffer buff = new StringBuffer();
    buff.append("[CopyAction: copyName=\"");
    buff.append(this.copyName);
    buff.append("\", path=\"");
    buff.append(this.path);
    buff.append("\", fileName=\"");
    buff.append(this.fileName);
    buff.append("\", updateTimeStamp=\"");
    buff.append(this.updateTimeStamp);
    buff.append("\", fileVersion=\"");
    buff.append(this.fileVersion);
    buff.append("\", fileDiagnosticStr=\"");
    buff.append(this.diagStr);
    buff.append("\", retainPermission=\"");
    buff.append(this.retainPermission);
    buff.append("\", permission=\"");
    buff.append(this.permission);
    buff.append("\", lineNumber=\"");
    buff.append(String.valueOf(this.lineNumber));
    buff.append("\", parentPath=\"");
    buff.append(getParentFilePath("%ORACLE_HOME%"));
    buff.append("\", sourcePath=\"");
    buff.append(getSourceFile("%patch_path%"));
    buff.append("\" opatchBinary=\"");
    buff.append(this.opatchBinary);
    buff.append("\" rawCopyAction=\"");
    buff.append(getRawActionEntry());
    buff.append("\"]");

    return buff.toString();
  }

  /**
   * Session-restore check: an existing target must be readable, but a missing one is still
   * restorable. The backup directory is created if needed and must end up writable.
   */
  public boolean restorable(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff = new StringBuffer("CopyAction::restorable()");
    OLogger.debug(buff);

    String source = getParentFilePath(oracleHomePath);
    String backupDir = OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID);
    StringBuffer path = new StringBuffer(backupDir);
    path.append(File.separator);
    path.append(this.fileName);
    String dst = path.toString();
    buff = new StringBuffer("  Action details: src = \"");
    buff.append(source);
    buff.append("\", dst = \"");
    buff.append(dst);
    buff.append("\"");
    OLogger.debug(buff);

    File srcFile = new File(source);
    File dstFile = new File(dst);

    if ((srcFile.exists()) && (!(srcFile.canRead())))
    {
      return false;
    }

    // The result of mkdirs is not checked here; the exists and canWrite test below decides.
    File parentFile = dstFile.getParentFile();
    if (!(parentFile.exists())) {
      parentFile.mkdirs();
    }

    if ((parentFile.exists()) && (parentFile.canWrite())) {
      return true;
    }

    return false;
  }

  /**
   * Saves the current target into the backup directory for a later restore(). A missing or
   * unreadable target leaves nothing to save. When checkCreateSimlink approves, a link to the
   * rollback copy is made instead of a second copy.
   */
  public void backupForRestore(String oracleHomePath, String cookedPatchID)
    throws RuntimeException
  {
    StringBuffer buff = new StringBuffer("CopyAction::backupForRestore()");
    OLogger.debug(buff);

    String source = getParentFilePath(oracleHomePath);

    buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHomePath, cookedPatchID));
    buff.append(File.separator);
    buff.append(this.fileName);
    String dst = buff.toString();

    File srcFile = new File(source);
    if ((!(srcFile.exists())) || (!(srcFile.canRead())))
    {
      buff = new StringBuffer("CopyAction::backupForRestore(): source file \"");

      buff.append(source);
      buff.append("\" not exist, do not back up");
      OLogger.debug(buff); return;
    }

    File dstFile = new File(dst);
    try
    {
      if (PatchObjectUtil.checkCreateSimlink(this, OPatchEnv.getAutoRollbackList())) {
        StringBuffer temp = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
        temp.append(File.separator);
        temp.append(fileName);
        String target = temp.toString();
        String simlinkLoc = dst;
        buff = new StringBuffer("CopyAction::backForRestore(): create simlink \"");
        buff.append(simlinkLoc);
        buff.append("\" to \"");
        buff.append(target);
        buff.append("\"");
        OLogger.debug(buff);
        OLogger.printlnOnLog("Creating simlink at \"" + simlinkLoc + "\"" + " to " + "\"" + target + "\"");
        OUIReplacer.createSimlink(target, simlinkLoc);
        return;
      }
    }catch (Throwable t) {
      OLogger.printlnOnLog("Exception occured while trying to create simlink, so reverting back to previous way of copying the file");
      OLogger.printlnOnLog("Details are : " + t.getMessage());
    }

    try
    {
      buff = new StringBuffer("CopyAction::backupForRestore(): back up \"");
      buff.append(source);
      buff.append("\" to \"");
      buff.append(dst);
      buff.append("\"");
      OLogger.debug(buff);
      // Directories are never backed up; only plain files are copied.
      if (!(srcFile.isDirectory()))
      {
        // An existing read-only backup is made writable first, so backupFile can overwrite it.
        if(!OPatchEnv.isWindows() && dstFile.exists() && !dstFile.canWrite() && !"".equals(this.permission)) {
          OUIReplacer.setPermission(dst, this.permission);
        }
        SystemCall.backupFile(srcFile, dstFile);
      }
    }
    catch (Throwable t)
    {
      // Wraps any Throwable in a RuntimeException that keeps the original stack trace, to match
      // the declared exception.
      RuntimeException e = new RuntimeException(t.getMessage());
      e.setStackTrace(t.getStackTrace());
      throw e;
    }
  }

  /**
   * Copies the backup saved under sessionID's backup directory back over the target, the reverse
   * of backupForRestore.
   */
  public void restore(String oracleHomePath, String sessionID, boolean apply, boolean rollback, String cookedPatchID)
    throws RuntimeException
  {
    StringBuffer buff = new StringBuffer("CopyAction::restore()");
    OLogger.debug(buff);

    buff = new StringBuffer(OPatchEnv.getBackupDirectoryPath(oracleHomePath, sessionID));
    buff.append(File.separator);
    buff.append(this.fileName);
    String src = buff.toString();
    String dst = null;
    if(isOpatchBinary())
      dst = getParentFilePath(OPatchEnv.getOracleHome());
    else
      dst = getParentFilePath(oracleHomePath);

    File srcFile = new File(src);
    File dstFile = new File(dst);
    try
    {
      buff = new StringBuffer("CopyAction::restore(): restore file from \"");
      buff.append(src);
      buff.append("\" to \"");
      buff.append(dst);
      buff.append("\"");
      OLogger.debug(buff);
      // On non-Windows hosts, a read-only target is given the configured permission first so the
      // copy can replace it.
      if(!(OPatchEnv.isWindows()) && !(dstFile.canWrite()) && !(permission.equals("")))
      {
        OUIReplacer.setPermission(dst, permission);
      }
      SystemCall.copyFile(srcFile, dstFile);
    } catch (RuntimeException e) {
      throw e;
    }
  }

  /**
   * The description is just the full target path.
   */
  public String getBackupForRestoreDesc(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff = new StringBuffer();
    buff.append(getParentFilePath(oracleHomePath));
    return buff.toString();
  }

  /**
   * Checks that rollback can put this file back, and on failure stores the reason in
   * nonRollbackableDesc.
   */
  public boolean rollbackable(String oracleHomePath, String cookedPatchID)
  {
    StringBuffer buff = new StringBuffer("CopyAction::rollbackable()");
    OLogger.debug(buff);

    // Old layout: for example, ID "123" and fileName "lib/a" give
    // "<home>/.patch_storage/123/lib/a_pre_123". That file must be readable and not a directory,
    // or, if it is absent, "lib/a_opatch_new_123" must exist.
    if(isBuiltFrom101Home()) {
      StringBuffer path = new StringBuffer(oracleHomePath);
      path.append(File.separator);
      path.append(".patch_storage");
      path.append(File.separator);
      path.append(cookedPatchID);
      path.append(File.separator);
      path.append(this.fileName);
      String preFileName = path.toString()+"_pre_"+cookedPatchID;
      File preF = new File(preFileName);
      if(preF.exists()) {
        if(!(preF.canRead())) {
          buff = new StringBuffer("Copy Action: Source file \"");
          buff.append(preF.getAbsolutePath());
          buff.append("\" is not readable.");
          this.nonRollbackableDesc= buff.toString();
          return false;
        }

        if(preF.isDirectory()) {
          buff = new StringBuffer("Copy Action: Source file \"");
          buff.append(preF.getAbsolutePath());
          buff.append("\" is a directory.");
          this.nonRollbackableDesc= buff.toString();
          return false;
        }
      } else {
        String newFileName = path.toString()+"_opatch_new_"+cookedPatchID;
        File newF = new File(newFileName);
        if(!newF.exists()) {
          buff = new StringBuffer("Copy Action: Source file \"");
          buff.append(preF.getAbsolutePath());
          buff.append("\" does not exists.");
          this.nonRollbackableDesc= buff.toString();
          return false;
        }
      }
      return true;
    }

    // The unchanged-file list is reloaded whenever the loaded one belongs to a different patch ID,
    // so sameFileMap always matches cookedPatchID below.
    if ((null != initilizedCID) && !(initilizedCID.equals(cookedPatchID)))
    {
      getSameFileCache(oracleHomePath, cookedPatchID);
    }

    StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));

    path.append(File.separator);
    path.append(this.fileName);
    String src = path.toString();
    String dst = null;
    if (isOpatchBinary())
      dst = getParentFilePath(OPatchEnv.getOracleHome());
    else {
      dst = getParentFilePath(oracleHomePath);
    }

    buff = new StringBuffer("CopyAction::rollbackable() : ");
    buff.append(", src = \"");
    buff.append(src);
    buff.append("\", dst = \"");
    buff.append(dst);
    buff.append("\"");
    OLogger.debug(buff);

    File srcFile = new File(src);
    File dstFile = new File(dst);

    // A backup that exists but cannot be read cannot be copied back.
    if ((srcFile.exists()) && (!(srcFile.canRead())))
    {
      buff = new StringBuffer("Copy Action: Source file \"");
      buff.append(srcFile.getAbsolutePath());
      buff.append("\" is not readable.");
      this.nonRollbackableDesc= buff.toString();
      return false;
    }

    // The patch storage directory for this ID has to pass checkPatchStorageExist, or no file of
    // the patch can be rolled back.
    String psCookedPatchIDPath = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath, cookedPatchID);
    boolean isPSExist = checkPatchStorageExist(psCookedPatchIDPath);
    if (!(isPSExist)) {
      buff = new StringBuffer("Copy Action: Directory \"");
      buff.append(new File(psCookedPatchIDPath).getAbsolutePath());
      buff.append("\" does not exists or is not readable. ");

      this.nonRollbackableDesc= buff.toString();
      return false;
    }

    // A missing target directory with no backup means apply created this file there, so there is
    // nothing to restore and the check passes without creating directories.
    File parentFile = dstFile.getParentFile();
    if (!(parentFile.exists())) {
      if (!(srcFile.exists())) {
        buff = new StringBuffer("Dir :");
        buff.append(parentFile.getPath());
        buff.append(" does not exist, and file is a new file, so returning true");
        OLogger.printlnOnLog(buff.toString());
        return true;
      }
      parentFile.mkdirs();
    }
    if (!(parentFile.exists())) {
      buff = new StringBuffer("Copy Action: ");

      buff.append("Cannot mkdirs on \"");
      try {
        buff.append(parentFile.getCanonicalPath());
      }
      catch (Exception e) {
      }
      buff.append("\".");
      this.nonRollbackableDesc= buff.toString();
      return false;
    }

    // Write access to the target directory is only demanded when there is no backup and the file
    // is not listed as unchanged, which is the case where rollback must delete the file.
    if (!(srcFile.exists())) {
      if (!(sameFileMap.containsKey(getFilename()))) {
        if (!(parentFile.canWrite())) {
          buff = new StringBuffer("Copy Action: Destination directory \"");
          buff.append(parentFile.getAbsolutePath());
          buff.append("\" is not writable.");
          this.nonRollbackableDesc= buff.toString();
          return false;
        }
      }
    }

    buff = new StringBuffer("CopyAction::rollbackable() return true");
    OLogger.debug(buff);

    return true;
  }

  /**
   * Uses the patch location from OPatchEnv.getPatchloc().
   */
  public void backupForRollback(String oracleHomePath, String cookedPatchID) throws RuntimeException
  {
    String patchLocation = OPatchEnv.getPatchloc();
    backupForRollback(oracleHomePath, cookedPatchID, patchLocation);
  }

  /**
   * Runs before apply: it saves the current target under the rollback directory so rollback can
   * copy it back. Depending on the state of the target, it saves nothing, a .zip, or a plain copy.
   */
  public void backupForRollback(String oracleHomePath, String cookedPatchID, String patchLocation)
    throws RuntimeException
  {
    // A patch marked not rollbackable needs no backups.
    if (getPatchObject().isNotRollBackable())
    {
      StringBuffer buff = new StringBuffer("CopyAction::backupForRollback() not done because the patch is not rollbackable");
      OLogger.debug(buff);
      return;
    }

    StringBuffer buff = new StringBuffer("CopyAction::backupForRollback()");
    OLogger.debug(buff);

    // phSrc is the patch's own copy of the file, used only for the hash comparison with the
    // current target.
    String phSrc = getSourceFile(patchLocation);
    String src = null;
    if(isOpatchBinary())
      src = getParentFilePath(OPatchEnv.getOracleHome());
    else
      src = getParentFilePath(oracleHomePath);

    StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));

    path.append(File.separator);
    path.append(this.fileName);
    String dst = path.toString();

    File srcFile = new File(src);
    File phFile = new File(phSrc);
    DeltaFileProcessor deltaFileProcessor = OUSession.getDeltaFileProcessor();
    Boolean sameHash = false;

    buff = new StringBuffer("CopyAction::backupForRollback() : ");
    buff.append(", src = \"");
    buff.append(src);
    buff.append("\", dst = \"");
    buff.append(dst);
    buff.append("\"");
    OLogger.debug(buff);

    StringBuffer dstFileName;
    File dstFile;
    // When the target does not exist yet, any rollback copy left from an earlier run is deleted,
    // so rollback treats the file as new and removes it.
    if (!(srcFile.exists()))
    {
      buff = new StringBuffer("CopyAction::backupForRollback() : source ");
      buff.append(", src = \"");
      buff.append(src);
      buff.append("\" does not exist, will not back it up.");
      buff.append(dst);
      buff.append("\"");
      OLogger.debug(buff);
      buff = new StringBuffer("CopyAction::backupForRollback(): source file \"");
      buff.append(src);
      buff.append("\" not exist, so not creating ");
      buff.append(src);
      buff.append(" in the backup area. ");
      OLogger.debug(buff);

      dstFileName = new StringBuffer(this.fileName);
      dstFileName.append("_opatch_");
      dstFileName.append(cookedPatchID);
      path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
      path.append(File.separator);
      path.append(dstFileName);
      dst = path.toString();
      path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
      path.append(File.separator);
      path.append(this.fileName);
      dstFile = new File(path.toString());

      if(dstFile.exists())
      {
        dstFile.delete();
      }

      return;
    }
    else if (srcFile.isDirectory()){
      buff = new StringBuffer("CopyAction:: backupForRollback()");
      buff.append(" will not backup directory \"");
      buff.append(src);
      buff.append("\" to .patch_storage.");
      OLogger.debug(buff.toString());
      return;
    }
    // Zip backup writes <dst>.zip and skips the hash check; a failed zip stops apply, as a failed
    // copy does.
    if(backupZip) // Skip the hash check and compressing file to zip file in backup folder
    {
    	try{
    	File dstDir = (new File(dst)).getParentFile();
        if (!dstDir.exists() && !dstDir.mkdirs()) {
          buff = new StringBuffer("DeleteAction::backupForRollback(): cannot mkdirs on ");
          buff.append(dstDir.getPath());
          OLogger.debug(buff);
          throw new RuntimeException(buff.toString());
        }

        // The zip is named after the rollback copy plus ".zip", which is the name rollback looks
        // for; for example, ".../lib/a.so" becomes ".../lib/a.so.zip".
        ZipUtilities.compressZip(dst+".zip", src);
    	}
    	catch(Exception e) {
    		// The failure text, built from message key OUI-67003 with src, the zip path and the
    		// error, is kept for getBackupForRollbackDesc, and the error is rethrown with its
    		// cause.
    		this.backupForRollbackFailureDesc = OLogger.getString("OUI-67003", new Object[] { src, dst + ".zip", e.getMessage() });
    		OLogger.println(this.backupForRollbackFailureDesc);
    		throw new RuntimeException(this.backupForRollbackFailureDesc, e);
    	}
    }
    else
    {	
	    // When the patch file matches the current target, no copy is saved; isSame is set and the
	    // file goes into the unchanged-file list, so rollback skips it.
	    if(!phFile.isDirectory())
	    {
	      // A directory in the patch leaves sameHash false, so the target is backed up normally.
	      sameHash = deltaFileProcessor.compareHash(phFile,srcFile,this);
	    }
	
	    if (sameHash) {
	      this.isSame = true;
	      // The file name is recorded in the shared map, which cleanSameFileCache later persists
	      // for rollback.
	      sameFileMap.put(getFilename(), Boolean.TRUE);
	    }
	    else {
	      dstFile = new File(dst);
	      File parentFile = dstFile.getParentFile();
	      // A rollback directory that cannot be created stops the backup with an exception instead
	      // of losing the saved copy.
	      if (!(parentFile.exists())) {
	        boolean ok = parentFile.mkdirs();
	        if (!(ok)) {
	          buff = new StringBuffer("CopyAction::backupForRollback(): cannot mkdirs on ");
	          buff.append(parentFile.getPath());
	          OLogger.debug(buff);
	          throw new RuntimeException(buff.toString());
	        }
	      }
	      try {
	        buff = new StringBuffer("CopyAction::backupForRollback(): back up ");
	        buff.append(src);
	        buff.append(" to ");
	        buff.append(dst);
	        OLogger.debug(buff);
	
	        // An existing read-only rollback copy is made writable first, so backupFile can
	        // overwrite it.
	        if(!(OPatchEnv.isWindows()) && dstFile.exists() && !(dstFile.canWrite()) && !("".equals(this.permission))) {
	          OUIReplacer.setPermission(dst, this.permission);
	        }
	
	        SystemCall.backupFile(srcFile, dstFile);
	      } catch (RuntimeException e) {
	        // The failure text is kept for getBackupForRollbackDesc before the original exception
	        // is rethrown.
	        this.backupForRollbackFailureDesc = OLogger.getString("OUI-67003", new Object[] { src, dst, e.getMessage() });
	
	        OLogger.println(this.backupForRollbackFailureDesc);
	        throw e;
	      }
	    }
    }
  }

  /**
   * Builds one line of a rollback script. If the rollback copy exists, the line copies it over the
   * target. If only the <copy>_opatch_<id> file exists, the line removes the target. Otherwise the
   * line holds only the target path.
   */
  public String getRollbackScriptEntry(String oracleHomePath, String cookedPatchID)
    throws NullPointerException
  {
    StringBuffer buff = new StringBuffer("CopyAction::getRollbackScriptEntry()");
    OLogger.debug(buff);

    String source = getParentFilePath(oracleHomePath);

    StringBuffer path = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
    path.append(File.separator);
    path.append(this.fileName);
    String dst = path.toString();
    boolean isWindow = OPatchEnv.isWindows();
    StringBuffer rollbackStr = new StringBuffer("\n");

    File dstFile = new File(dst);
    if (!(dstFile.exists()))
    {
      buff = new StringBuffer(dst);
      buff.append("_opatch_");
      buff.append(cookedPatchID);
      File dstNewFile = new File(buff.toString());

      if (dstNewFile.exists()) {
        if (isWindow)
          rollbackStr.append("del ");
        else {
          // The leading backslash makes a POSIX shell skip any alias for rm, and for cp below.
          rollbackStr.append("\\rm -f ");
        }
        rollbackStr.append(source);
        return rollbackStr.toString();
      }

      rollbackStr.append(source);
      return rollbackStr.toString();
    }
    if (isWindow)
      rollbackStr.append("copy /Y ");
    else {
      rollbackStr.append("\\cp -f ");
    }
    rollbackStr.append(dst);
    rollbackStr.append(" ");
    rollbackStr.append(source);
    return rollbackStr.toString();
  }

  /**
   * Reads the unchanged-file list for the patch and records the patch ID as loaded. A list that
   * cannot be read is an error, since an empty map would let rollback delete the unchanged files.
   */
  public static Map<String, Boolean> getSrcFileInUnchangedFileList(String oracleHomePath, String cookedPatchID)
  {
    String fileLoc = OPatchEnv.getUnchangedFilePath(oracleHomePath, cookedPatchID);

    Map<String, Boolean> fileMap = new HashMap();
    NApplyDataSerializer serializer = new NApplyDataSerializer();
    try {
      fileMap = serializer.deserializeUnchangedFile(fileLoc);
    }
    catch (IOException e) {
      e.printStackTrace();

      OLogger.printlnOnLogAndVerbose("Unable to parse cached OH files.");
      throw new RuntimeException("Unable to parse cached OH files.", e);
    }

    // initilizedCID changes only after a successful read, so a failed read is tried again on the
    // next call.
    initilizedCID = cookedPatchID;

    return fileMap;
  }

  /**
   * Puts the home back as it was before apply, using the backup made by backupForRollback and the
   * persisted unchanged-file list.
   */
  public void rollback(String oracleHomePath, String cookedPatchID)
    throws RuntimeException
  {
    StringBuffer buff = new StringBuffer("CopyAction::rollback()");
    OLogger.debug(buff);

    StringBuilder tmpB = new StringBuilder(buff.toString());
    tmpB.append(" rollbacks Copy line ");
    tmpB.append(getLineNumber());
    OLogger.debug(tmpB.toString());

    // Reloads the list for this patch ID, because rollback may run in a later session than the one
    // that wrote it.
    if ((null != initilizedCID) && !(initilizedCID.equals(cookedPatchID)))
    {
      sameFileMap = getSrcFileInUnchangedFileList(oracleHomePath, cookedPatchID);
    }
    String fileNameKey = getFilename();
    // isSame is rebuilt from the persisted map instead of being taken from apply-time state.
    if (sameFileMap.containsKey(fileNameKey)) {
      this.isSame = true;
    }
    else
    {
      this.isSame = false;
    }

    File dstFile;
    buff = new StringBuffer(OPatchEnv.getRollbackDirectoryPath(oracleHomePath, cookedPatchID));
    buff.append(File.separator);
    buff.append(this.fileName);
    String src = buff.toString();
    String dst = null;
    if(isOpatchBinary())
      dst = getParentFilePath(OPatchEnv.getOracleHome());
    else
      dst = getParentFilePath(oracleHomePath);

    File srcFile = new File(src);
    dstFile = new File(dst);
    // When this is false, no copy, unzip or delete is done, but the delta bookkeeping below still
    // runs.
    boolean cont = Rules.SystemWrite_continue();

    buff = new StringBuffer(" CopyAction: src=\"");
    buff.append(src);
    buff.append("\", dst=\"");
    buff.append(dst);
    buff.append("\"");
    OLogger.verbose(this, buff);
    try
    {
      buff = new StringBuffer("CopyAction::rollback(): restore file from \"");
      buff.append(src);
      buff.append("\" to \"");
      buff.append(dst);
      buff.append("\"");
      OLogger.debug(buff);

      DeltaFileProcessor deltaFileProcessor = OUSession.getDeltaFileProcessor();
      boolean sameHash = false;

      // With updateTimeStamp set, even unchanged files are re-copied and recorded as delta files.
      if(!this.updateTimeStamp)
        sameHash = this.isSame;
      if((!sameHash) && (!srcFile.isDirectory())) {
        deltaFileProcessor.addNRollbackDeltaFiles(dst, this);
      }
      // A readable backup is copied back only when the file was not unchanged and the backup is a
      // plain file.
      if((srcFile.exists()) && (srcFile.canRead()))
      {
        buff = new StringBuffer();
        buff.append(dst);
        OLogger.onlyLogInfo("OUI-67047",new Object[]{buff.toString()});
        if ((cont) && (!sameHash) && (!(srcFile.isDirectory()))) {
          // The permission is cleared during the copy so performCopyOperation does not apply it,
          // then put back afterwards, also when the copy fails.
          String tempPerm = "";
          if(!"".equals(this.permission)) {
            tempPerm = this.permission;
            this.permission = "";
          }
          try {
            performCopyOperation(oracleHomePath, srcFile, dstFile);
          } finally {
            if(!"".equals(tempPerm)) {
              this.permission = tempPerm;
            }
          }
        }
      }
      else if ((!(srcFile.exists())) && (!(this.isSame)))
      {
        File srcFileZip = new File(src+".zip");
        if(backupZip && srcFileZip.exists())
        {
          if(cont)
          {
            ZipUtilities.unzip(srcFileZip.toString(), dstFile.getParent());
          }
        } else {
          OLogger.justlog(OLogger.INFO, "Deleting file \"" + dst + "\"");
          if ((cont) && (!(dstFile.delete())))
          {
            buff = new StringBuffer("Unable to delete the file, so doing nothing.");
            OLogger.printlnOnLog(buff.toString());
          }
        }
      } else if ((srcFile.exists()) || (!(this.isSame)))
      {
        throw new RuntimeException(src + "exists but it is not readable.");
      }
      else
      {
        OLogger.justlog(OLogger.INFO, "Skip rollback file \"" + dst + "\"");
      }
    }
    catch (RuntimeException e)
    {
      OLogger.printStackTrace(e);
      String warnMsg = OLogger.getString("OUI-67204", new Object[] { src, dst, "" });

      buff = new StringBuffer("CopyAction::rollback() failed: \"");
      buff.append(e.getMessage());
      buff.append("\"");

      OLogger.debug(buff);
      RuntimeException re = new RuntimeException(warnMsg);
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
    buff = new StringBuffer(" CopyAction done");
    OLogger.verbose(this, buff);
  }

  /**
   * Checks that apply can succeed, and on failure stores the reason in nonApplicableDesc.
   */
  public boolean applicable(String oracleHomePath, String patchLocation)
  {
    StringBuffer buff = new StringBuffer("CopyAction::applicable()");
    OLogger.debug(buff);

    String src = getSourceFile(patchLocation);
    String dst = null;
    if(isOpatchBinary())
      dst = getParentFilePath(OPatchEnv.getOracleHome());
    else
      dst = getParentFilePath(oracleHomePath);


    buff = new StringBuffer("  Action details: src = \"");
    buff.append(src);
    buff.append("\", dst = \"");
    buff.append(dst);
    buff.append("\"");
    OLogger.debug(buff);

    File srcFile = new File(src);
    File dstFile = new File(dst);

    // Directory sources always pass, since apply only creates their parent directories.
    if (srcFile.isDirectory()) {
      return true;
    }

    // An unzip copy whose source is still missing is extracted now, before the existence check
    // below.
    if(!srcFile.exists() && this.isUnzip){
      ZipUtilities.depressFiles(this.unzipSrcLoc,this.unzipDstDir );
    }

    if ((!(srcFile.exists())) || (!(srcFile.canRead()))) {
      buff = new StringBuffer("Copy Action: Source File \"");
      buff.append(src);
      buff.append("\" does not exists or is not readable");
      this.nonApplicableDesc= buff.toString();
      return false;
    }
    File parentFile = dstFile.getParentFile();
    if ((parentFile.exists()) && (!(parentFile.canRead()))) {
      buff = new StringBuffer("Copy Action: Directory is not readable: \"");
      buff.append(parentFile.getPath());
      buff.append("\"");
      this.nonApplicableDesc= buff.toString();
      return false;
    }

    // An existing read-only target fails unless its permission can be forced, which needs a
    // non-Windows host, retainPermission false and a non-empty permission; for example,
    // retainPermission false with permission "755" on Linux passes this test.
    if ((dstFile.exists()) && (!(OPatchSessionHelper.CanWrite(oracleHomePath, dstFile))) && ((this.retainPermission) || (OPatchEnv.isWindows()) || ("".equals(this.permission)))) {
      buff = new StringBuffer("Copy Action: Destination File \"");
      buff.append(dst);
      buff.append("\" is not writeable.");
      this.nonApplicableDesc= buff.toString();
      return false;
    }

    // On Windows, any existing read-only target directory fails; elsewhere it fails only when the
    // file has to be created in it.
    boolean dirCheck = false;
    if (OPatchEnv.isWindows())
      dirCheck = ((parentFile.exists()) && (!(parentFile.canWrite())));
    else {
      dirCheck = ((!(dstFile.exists())) && (parentFile.exists()) && (!(parentFile.canWrite())));
    }
    if (dirCheck) {
      buff = new StringBuffer("Copy Action: Directory is not writeable: \"");
      buff.append(parentFile.getPath());
      buff.append("\"");
      this.nonApplicableDesc= buff.toString();
      return false;
    }

    // On other hosts, when the target directory does not exist yet, the walk below finds the
    // nearest existing ancestors that mkdirs will create under.
    if ((!(OPatchEnv.isWindows())) && (!(parentFile.exists())))
    {
      try
      {
        File oh = new File(oracleHomePath);
        String ohPath = oh.getCanonicalPath();

        // Walk up towards the Oracle home, every existing ancestor must be writable
        while (true) {
          // Each pass moves up one level. The first existing ancestor that is not writable fails,
          // and reaching the canonical home passes. If neither happens before the top of the tree,
          // getParentFile returns null and the resulting exception is reported below as not
          // applicable.
          parentFile = dstFile.getParentFile();
          if (parentFile.exists()) {
            String curPath = parentFile.getCanonicalPath();
            if (!(parentFile.canWrite())) {
              buff = new StringBuffer("Copy Action: Directory is not writeable: \"");
              buff.append(parentFile.getPath());
              buff.append("\"");
              this.nonApplicableDesc= buff.toString();
              return false;
            }

            if (curPath.equals(ohPath)) {
              return true;
            }
          }
          dstFile = parentFile;
        }
      }
      catch (Throwable t)
      {
        buff = new StringBuffer("Copy Action: OPatch failed due to serious exception: ");

        buff.append(t.getMessage());
        this.nonApplicableDesc= buff.toString();
        return false;
      }

    }

    return true;
  }

  /**
   * Checks after apply that the target matches the patch file. Only non-directory files whose
   * timestamps were not rewritten are compared byte for byte.
   */
  public boolean verify(String oracleHomePath, String patchLocation)
    throws IOException
  {
    StringBuffer buff = new StringBuffer("CopyAction::verify()");
    OLogger.debug(buff);
    // A snowball copy with a version may not have been copied on purpose. In FA two-phase mode it
    // is skipped when its version differs from the one recorded for its file name; otherwise it is
    // skipped when isGreaterDecimal(applied version, this version) is not negative.
    if ((isSnowBallCopyAction()) && (isHasFileVersion()))
    {
      String appVersion = (String)copyActVer.get(this);

      String copyActVersion = getFileVersion();
      boolean skip = false;

      if (OPatchEnv.isFATwoPhase()) {
        if (!getFileVersion().equals(envCopyActVer.get(getFilename())))
        {
          skip = true;
        }
      }
      else if ((appVersion != null) && !(appVersion.equals("")))
      {
        int retVal = OPatchSessionHelper.isGreaterDecimal(appVersion, copyActVersion);

        if (retVal >= 0) {
          skip = true;
        }

      }

      if (skip) {
        OLogger.printlnOnLogAndVerbose("Skipping verification for this copy action \"" + getParentFilePath(oracleHomePath) + "\"");

        OLogger.printlnOnLogAndVerbose("This is a snowball copy but not updated in OH due to less or equal file versions.");

        return true;
      }
    }

    String src = getSourceFile(patchLocation);
    String dst = getParentFilePath(oracleHomePath);

    buff = new StringBuffer("\n(C): Comparing file \"");
    buff.append(src);
    buff.append("\" and \"");
    buff.append(dst);
    buff.append("\"");
    OLogger.log(OLogger.FINE, buff.toString());

    File srcFile = new File(src);
    File dstFile = new File(dst);

    if (!(srcFile.exists())) {
      buff = new StringBuffer("Source file \"");
      buff.append(src);
      buff.append("\" does not exist.  Can't verify.");
      OLogger.log(OLogger.WARNING, buff.toString());

      return false;
    }
    if (!(dstFile.exists())) {
      buff = new StringBuffer("Destination file \"");
      buff.append(dst);
      buff.append("\" does not exist.  Can't verify.");
      OLogger.log(OLogger.WARNING, buff.toString());

      return false;
    }

    // Directories pass without comparison.
    if (!(srcFile.isDirectory())) {
      InputStream srcStream = new FileInputStream(src);
      InputStream dstStream = new FileInputStream(dst);

      // Timestamp-updated archives are not compared, because performCopyOperation rewrites their
      // entries and the bytes will differ from the patch file.
      boolean identical = this.updateTimeStamp ? true : fileCompare(srcStream, dstStream);

      if (this.updateTimeStamp) {
        OLogger.printlnOnLogAndVerbose("Skip verification for the copy action \"" + getParentFilePath(oracleHomePath) + "\" as timestamps are updated for this action");
      }

      srcStream.close();
      dstStream.close();

      buff = new StringBuffer("  2 files are identical? ");
      buff.append(String.valueOf(identical).toUpperCase());
      OLogger.log(OLogger.FINE, buff.toString());
      if (!(identical)) {
        // On a mismatch, the sizes of both files are logged to help with diagnosis; a failure
        // while logging is ignored.
        printVerificationFailure(this, src, dst);
        OLogger.printlnOnLog(OLogger.INFO, "Failed file pair information (copy)::");
        try
        {
          StringBuffer srcBuffer = new StringBuffer("Source file name is : " + src);

          srcBuffer.append(",  size is : ");
          srcBuffer.append(new Long(srcFile.length()).toString());
          OLogger.printlnOnLog(OLogger.INFO, srcBuffer.toString());

          StringBuffer destBuffer = new StringBuffer("Destination file name is : " + dst);

          destBuffer.append(",  size is : ");
          destBuffer.append(new Long(dstFile.length()).toString());
          OLogger.printlnOnLog(OLogger.INFO, destBuffer.toString());
        }
        catch (Exception e)
        {
          OLogger.printlnOnLog(OLogger.INFO, "Some error in recording this file size pair");
        }
      }

      return identical;
    }

    return true;
  }

  /**
   * Timestamp-updated archives are first rewritten into the patch scratch directory with the
   * current time, that copy is installed, and the scratch copy is removed. All other files are
   * copied directly. The scratch path uses OPatchEnv.getCookedPatchID().
   */
  public void performCopyOperation(String oracleHomePath, File srcFile, File dstFile)
  {
    if ((this.updateTimeStamp) && (UpdateTimeStamp.isArchive(this.copyName)))
    {
      long time = System.currentTimeMillis();
      String mySrc = OPatchEnv.getPatchScratchDirectoryPath(oracleHomePath, OPatchEnv.getCookedPatchID()) + File.separator + this.copyName;

      OLogger.justlog(OLogger.INFO, "Updating TimeStamp of all entries recursively for --> \"" + mySrc + "\" at --> ");

      UpdateTimeStamp.updateTime(srcFile.getPath(), mySrc, time);
      OLogger.justlog(OLogger.INFO, "TimeStamp of all entries updated for --> \"" + mySrc + "\" at --> ");

      SystemCall.copyFile(new File(mySrc), dstFile, this);
      OPatchSessionHelper.deleteRecurse(mySrc);
    } else {
      SystemCall.copyFile(srcFile, dstFile, this);
    }
  }

  /**
   * Installs the file when its version and hash rules allow it. Failures can be retried once with
   * the user's consent.
   */
  public void apply(String oracleHomePath, String patchLocation) throws RuntimeException {
    StringBuffer buff = new StringBuffer("CopyAction::apply()");
    OLogger.debug(buff);
    buff = new StringBuffer("   Process CopyAction ");
    buff.append(toString());
    OLogger.debug(buff);

    String src = getSourceFile(patchLocation);
    String dst = null;
    if(isOpatchBinary())
      dst = getParentFilePath(OPatchEnv.getOracleHome());
    else
      dst = getParentFilePath(oracleHomePath);

    buff = new StringBuffer(" CopyAction: src=\"");
    buff.append(src);
    buff.append("\", dst=\"");
    buff.append(dst);
    buff.append("\"");
    OLogger.verbose(this, buff);

    File srcFile = new File(src);
    File dstFile = new File(dst);

    File parentFile = dstFile.getParentFile();

    boolean cont = Rules.SystemWrite_continue();

    // Parent directories are created only when writes are allowed; if they still do not exist,
    // apply stops.
    if (cont) {
      if (!(parentFile.exists())) {
        parentFile.mkdirs();
      }
      if (!(parentFile.exists())) {
        buff = new StringBuffer("CopyAction::apply(): cannot mkdirs on parent directory ");
        try
        {
          buff.append(parentFile.getCanonicalPath());
        }
        catch (Exception e) {
        }
        OLogger.debug(buff);
        throw new RuntimeException(buff.toString());
      }
    }

    // A missing source at this point is an error, because applicable() should already have
    // rejected it.
    if (!(srcFile.exists())) {
      buff = new StringBuffer("CopyAction::apply()");
      buff.append(": the src file is not there.  This should not happen because ");

      buff.append("caller has certified that this CopyAction is applicable. src = ");
      buff.append(src);
      OLogger.debug(buff);
      throw new RuntimeException(buff.toString());
    }
    try
    {
      String srcVer = "";
      String destVer = "";
      boolean doCopy = true;
      boolean intra = false;

      // Copy decision: no version means copy. A non-snowball copy with a pl value follows
      // copyFlagBasedOnFileVersion, and reports its own version on both sides when it skips. A
      // snowball copy is compared against the versions already recorded.
      if (!(isHasFileVersion())) {
        doCopy = true;
      }
      else if (!(isSnowBallCopyAction())) {
        if ((this.fileVersionObj == null) || (this.fileVersionObj.getPl() == null))
        {
          OLogger.debug(
            "This copy action is not part of snowball patch, and don't have file version, then set to copy");

          doCopy = true;
        }
        else {
          OLogger.debug(
            "This copy action is not part of snowball patch, and have file version, but copy or not depended on file version.");

          doCopy = this.copyFlagBasedOnFileVersion;

          if (!(this.copyFlagBasedOnFileVersion)) {
            srcVer = this.fileVersion;
            destVer = this.fileVersion;
          }
        }
      }
      else {
        OLogger.debug("This copy has file version & is a snowball copy");

        // In FA two-phase mode, a version other than the one recorded for this file name skips the
        // copy and marks apply failed. The version shown comes from copyActVer, or from
        // iCopyActVer when copyActVer has none.
        if (OPatchEnv.isFATwoPhase()) {
          if (!getFileVersion().equals(envCopyActVer.get(getFilename())))
          {
            srcVer = getFileVersion();

            destVer = (String)copyActVer.get(getFilename());

            if (destVer == null) {
              intra = true;
              destVer = (String)iCopyActVer.get(getFilename());
            }

            doCopy = false;

            setApplyFailed();
          }
        }
        else if ((envCopyActVer.containsKey(this)) &&
          !(DeleteAction.getDoneDeleteActVer().containsKey(getFilename())))
        {
          srcVer = getFileVersion();
          destVer = (String)envCopyActVer.get(this);

          OLogger.printlnOnLogAndVerbose("To be Applied Version : " + srcVer);
          OLogger.printlnOnLogAndVerbose("Present Highest Version in OH : " + destVer);

          int retVal = OPatchSessionHelper.isGreaterDecimal(srcVer, destVer);
          if (retVal == 1) {
            doCopy = true;
          }
          else {
            doCopy = false;

            setApplyFailed();
          }
        }
        else {
          doCopy = true;
        }

      }

      DeltaFileProcessor deltaFileProcessor = OUSession.getDeltaFileProcessor();
      boolean sameHash = false;

      // Directories and timestamp-updated files are never hash-compared, so isSame stays false for
      // them.
      if ((!(this.updateTimeStamp)) && (!(srcFile.isDirectory())))
      {
        sameHash = deltaFileProcessor.compareHash(srcFile,dstFile,this);
        if (sameHash)
          this.isSame = true;
        else {
          this.isSame = false;
        }
      }
      else
        this.isSame = false;

      // greatVersion keeps the version decision from before the directory and hash overrides, so
      // the right skip message is chosen below.
      boolean greatVersion = doCopy;

      if(srcFile.isDirectory())
      {
        doCopy = false;
      }
      if(sameHash)
      {
        doCopy = false;
      }
      else if(sameFileMap.containsKey(getFilename()))
      {
        sameFileMap.remove(getFilename());
        backupForRollback(oracleHomePath, getPatchObject().getCookedPatchID());
      }

      // Delta files are recorded for every real copy, even when file writes are turned off.
      if(doCopy)
      {
        deltaFileProcessor.addNApplyDeltaFiles(dst, this);
      }

      if (cont) {
        if (doCopy) {
          if ((isHasFileVersion()) && (isSnowBallCopyAction())) {
            OLogger.info("OUI-67629", new Object[] { getParentFilePath(oracleHomePath), getFileVersion() });

            // Outside FA two-phase mode, the installed version is recorded with this action as the
            // key; equals and hashCode make later actions for the same file find it.
            if (!(OPatchEnv.isFATwoPhase())) {
              envCopyActVer.put(this, getFileVersion());
            }
          }
          else
          {
            OLogger.justlog(OLogger.INFO, OLogger.getString("OUI-67047", new Object[] { getParentFilePath(oracleHomePath) }));
          }

          performCopyOperation(oracleHomePath, srcFile, dstFile);

          // In FA two-phase mode, this file name's entry is removed after the copy. Keys must be
          // Strings here, because each one is cast.
          if (OPatchEnv.isFATwoPhase()) {
            Set keys = envCopyActVer.keySet();

            Iterator itr = keys.iterator();

            while (itr.hasNext()) {
              String fileName = (String)itr.next();

              if (!(getFilename().equals(fileName)))
                continue;
              itr.remove();
            }
          }
        }
        else if(!greatVersion) {
          if (intra)
            OLogger.println(OLogger.getString("OUI-67659", 
              new Object[] { getParentFilePath(oracleHomePath), srcVer, destVer }));
          else
            OLogger.println(OLogger.getString("OUI-67630", 
              new Object[] { getParentFilePath(oracleHomePath), srcVer, destVer }));
        }
        else if (sameHash)
        {
          OLogger.printlnOnLogAndVerbose(OLogger.getString("OUI-67661", 
            new Object[] { getParentFilePath(oracleHomePath) , src}));
        }
        else if (srcFile.isDirectory()) {
          buff = new StringBuffer("CopyAction::apply() skips copying directory ");

          buff.append(srcFile);
          buff.append(" to ");
          buff.append(dstFile);
          buff.append(" , because it will be created by mkdirs().");
          OLogger.debug(buff);
        }
      } else {
        buff = new StringBuffer("CopyAction::apply() skips copying the file from ");

        buff.append(srcFile);
        buff.append(" to ");
        buff.append(dstFile);
        OLogger.debug(buff);
      }
    } catch (RuntimeException e) {
      OLogger.printStackTrace(e);
      String warnMsg = OLogger.getString("OUI-67204", new Object[] { src, dst, "" });
      String retry = OLogger.getString("OUI-67621", new Object[] { oracleHomePath });
      String retryMessage = "\n" + warnMsg + " " + retry;
      OLogger.println(retryMessage);

      String question = OLogger.getString("OUI-67622");
      OLogger.debug("CopyAction::apply() failed: \"" + e.getMessage() + "\"");
      if (!(OPatchEnv.proceedWithOperationDefaultNo(question))) {
        RuntimeException re = new RuntimeException(warnMsg);
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
      try {
        retry = OLogger.getString("OUI-67623", new Object[] { dst });
        OLogger.println(retry);
        SystemCall.copyFile(srcFile, dstFile, this);
      } catch (RuntimeException re) {
        OLogger.justlog(OLogger.INFO, warnMsg);
        RuntimeException re2 = new RuntimeException(warnMsg);
        re2.setStackTrace(re.getStackTrace());
        throw re2;
      }
    }
    buff = new StringBuffer(" CopyAction done");
    OLogger.verbose(this, buff);
  }

  /**
   * Puts the reason saved by applicable() in front of the OUI-67152 line naming the component, the
   * source and the target.
   */
  public String getApplicableDesc(String oracleHomePath, String owningComp)
  {
    String src = getSourceFile();
    String dst = getParentFilePath(oracleHomePath);
    return this.nonApplicableDesc + "\n" + OLogger.getString("OUI-67152", new Object[] { owningComp, src, dst });
  }

  /**
   * Like getApplicableDesc, but uses the reason saved by rollbackable().
   */
  public String getRollbackableDesc(String oracleHomePath, String owningComp)
  {
    String src = getSourceFile();
    String dst = getParentFilePath(oracleHomePath);
    return this.nonRollbackableDesc + "\n" + OLogger.getString("OUI-67152", new Object[] { owningComp, src, dst });
  }

  /**
   * Returns the text saved by the last failed backupForRollback.
   */
  public String getBackupForRollbackDesc(String oracleHomePath)
  {
    return this.backupForRollbackFailureDesc;
  }

  public String getFilePathToPropagate(String oracleHomePath)
    throws RuntimeException
  {
    return getParentFilePath(oracleHomePath);
  }

  /**
   * True whenever the computed target path is non-empty.
   */
  public boolean conflictDetectable(String oracleHomePath)
  {
    StringBuffer buff = new StringBuffer("CopyAction::conflictDetectable()  ");

    String dst = getParentFilePath(oracleHomePath);
    boolean tmpB = (dst == null) || (dst.equals("")) ? false : true;
    buff.append(tmpB);
    OLogger.debug(buff);

    return tmpB;
  }

  /**
   * Reports only the target path, unlike getFilesTouched, which also reports the copy name.
   */
  public String[] filesTouched(String oracleHomePath)
    throws RuntimeException
  {
    String[] filesList = new String[1];

    String dst = getParentFilePath(oracleHomePath);
    filesList[0] = dst;

    return filesList;
  }

  public String checkConflict(String oracleHomePath, OneOffEntry[] oneoffs)
    throws RuntimeException
  {
    return ConflictHandler.checkCommonConflict(oracleHomePath, oneoffs, this);
  }

  /**
   * Two actions are equal when their fileName, path and copyName strings are equal; no other field
   * takes part.
   */
  public boolean equals(Object o) {
    if (o instanceof CopyAction) {
      String myFileName = getFilename();
      String myPath = getPath();
      String myCopyName = getCopyName();

      CopyAction it = (CopyAction)o;
      String itFileName = it.getFilename();
      String itPath = it.getPath();
      String itCopyName = it.getCopyName();

      if ((myFileName.equals(itFileName)) && (myPath.equals(itPath)) && (myCopyName.equals(itCopyName)))
      {
        return true;
      }

    }

    return false;
  }

  /**
   * Combines only the lengths of the three identity strings, so equal actions always get equal
   * codes. For example, fileName "a.so", copyName "a.so" and path "lib" give ((17*37+4)*37+4)*37+3
   * = 866728.
   */
  public int hashCode() {
    int result = 17;
    result = 37 * result + this.fileName.length();
    result = 37 * result + this.copyName.length();
    result = 37 * result + this.path.length();
    return result;
  }

  public String getActionName()
  {
    return "CopyAction";
  }

  public String getActionDesc()
  {
    return "Copy a file from source to destination.";
  }

  public String getApplyDescription(String oracleHomePath) {
    return "Copy the file to ORACLE_HOME from the patch.";
  }

  public String getChildPath()
  {
    return "";
  }

  public String getRollbackDescription(String oracleHomePath)
  {
    return "Copy the file from backup to ORACLE_HOME.";
  }

  /**
   * Each copy saves exactly one file for rollback.
   */
  public int getBackupForRollbackFileNumber(String oracleHomePath, String cookedPatchID)
    throws RuntimeException
  {
    return 1;
  }

  public void addCopyActToPatchID(String patchID) {
    copyActionPatchIds.put(this, patchID);
  }

  public static HashMap getCopyActionPatchIds() {
    return copyActionPatchIds;
  }
  /**
   * Outside report mode, writes the unchanged-file map to the patch's unchanged-file path for
   * later rollbacks; a write error is only printed. The cache is cleared either way.
   */
  public static void cleanSameFileCache(String oracleHomePath, String cookedPatchID) {
    if ((!(OPatchEnv.isReport())) && (null != sameFileMap))
      try {
        NApplyDataSerializer serializer = new NApplyDataSerializer();
        serializer.serializeUnchangedFile(OPatchEnv.getUnchangedFilePath(oracleHomePath, cookedPatchID), sameFileMap);
      }
      catch (IOException e)
      {
        OLogger.println("Can not write unchanged_files.txt...");
      }

    cleanSameFilesMap();
  }

  /**
   * Resetting initilizedCID to "" forces the next rollbackable or rollback call to reload from
   * disk.
   */
  public static void cleanSameFilesMap() {
    if ((null != sameFileMap) && (sameFileMap.size() > 0)) {
      sameFileMap.clear();
    }
    initilizedCID = "";
  }

  /**
   * Clears the three version maps and the patch-ID map; the unchanged-file cache is left to
   * cleanSameFilesMap.
   */
  public static void destroyObject() {
    copyActVer.clear();
    iCopyActVer.clear();
    envCopyActVer.clear();
    copyActionPatchIds.clear();
  }
}
