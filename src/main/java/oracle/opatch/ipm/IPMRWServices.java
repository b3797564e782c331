/*
 * Records patches in, and removes them from, the Oracle home inventory while holding a write lock.
 * The path is chosen by OPatchEnv.isCUPSupported(): the CUP path goes through HomeOperations, the
 * other through OUI one-off entries in the raw inventory. Callers first call lock, then add or
 * remove to create or find the patch's entry, then savePatch or deletePatch to write metadata and
 * inventory. On the CUP path for non-NextGen homes, add and remove give up the RW lock and open a
 * write session. savePatch and deletePatch close that session in their finally blocks and take the
 * lock again when needsLockBack is set.
 */
package oracle.opatch.ipm;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.SessionMode;
import oracle.glcm.opatch.common.api.install.ComponentInfo;
import oracle.glcm.opatch.common.api.install.FileState;
import oracle.glcm.opatch.common.api.install.HomeOperations;
import oracle.glcm.opatch.common.api.install.HomeOperationsException;
import oracle.glcm.opatch.common.api.install.HomeOperationsFactory;
import oracle.glcm.opatch.common.api.install.PatchInfo;
import oracle.opatch.ICustomizedActionResults;
import oracle.opatch.JarAction;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchException;
import oracle.opatch.OPatchStateManagerFactory;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.Rules;
import oracle.opatch.cup.CUPAdapter;
import oracle.opatch.cup.CUPFileHandler;
import oracle.opatch.opatchactions.DeleteAction;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchprereq.ConflictHandler;
import oracle.sysman.oii.oiii.OiiiCompIdOhPair;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOneoffException;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiix.OiixLanguage;

/**
 * Lazily created singleton. The lock, rawInventory and cookedInventory fields used throughout are
 * inherited, not declared here, so every service method acts on whatever home the last lock call
 * set up.
 */
class IPMRWServices extends IPMReadServices implements IIPMRWServices
{

  /**
   * Created on first getInstance call and cleared by destroyObject, after which the next
   * getInstance builds a fresh instance.
   */
  private  static IPMRWServices instance = null;
  /**
   * Set by add, which creates the entry, or by remove, which looks it up, on the raw inventory
   * path. Outside CUP mode, savePatch and deletePatch throw if it is still null, so one of those
   * two calls must come first.
   */
  OiiiInstallOneoffInvEntry entry = null;
  /**
   * Set to true by addPatchCUP or removePatchCUP only when they released a held RW lock. The
   * finally blocks of savePatch and deletePatch then call lock again.
   */
  boolean needsLockBack = false;

  // no one can instantiate this
  private IPMRWServices() {
  }

  /**
   * Synchronized so that two threads making the first call together cannot each create an
   * instance.
   */
  protected static synchronized IPMRWServices getInstance()
  {
    if (instance == null){
      instance = new IPMRWServices();
    }

    return instance;
  }

  /**
   * Upgrades to a writer lock. If one is already held, it only logs. Otherwise it drops any
   * read-only lock, checks the patch storage directory, locks the home and, when an install
   * inventory exists, rebinds the raw and cooked inventories to the new lock's session. Every
   * failure reaches the caller as a RuntimeException.
   */
  public void lock( String oracleHomePath)
    throws RuntimeException
  {
    // A writer lock already held makes the call a no-op, so calling lock twice leaves the existing
    // lock and inventories unchanged.
    if ((lock != null) && lock.isWriterLock())
    {
      OLogger.debug(
        new StringBuffer("IPMReadServices::init() IIPMRWServices has been already initialized"));
    }
    else
    {
      if (lock != null)
      {
        OLogger.debug(new StringBuffer("IPMReadServices::init() releasing RO lock to create RW lock "));
        // The read-only lock in the shared field is released before the field is replaced by the
        // write lock below.
        lock.release();
      }

      try
      {
        // step 1: make sure the patch storage directory exists and is readable and writable
        try
        {
          // Runs before the home is locked, so a storage directory that cannot be created or
          // accessed fails the call without taking any lock.
          verifyPatchStorageDirectory(oracleHomePath);
        }
        catch (Throwable t)
        {
          // Prints the localized message with the home path for the user, then rethrows so the
          // outer catch wraps the failure.
          String msg = OLogger.getString("OUI-68060", new Object[] { oracleHomePath });
          OLogger.println(msg);
          throw t;
        }

        // lock the oracle home
        lock = OHILock.lock(oracleHomePath, false);

        // set the raw/cooked inventories that make up IIPM
        if (RawInventory.isInstallInventoryExist())
        {
          rawInventory = RawInventory.getInstance(lock.getOracleHomePath(),
                         lock.getCurrentOUISession(),true);
          // The cooked inventory is only reloaded if one already exists. This keeps it consistent
          // with the raw inventory bound to the new session, without building one here.
          if(cookedInventory != null) {
            cookedInventory.reload(rawInventory);
          }
        }
      }
      catch (Throwable e)
      {
        OLogger.debug(
          new StringBuffer("Unable to acquire OHI RW Lock: "));
        // Both the cause and the original stack trace are kept, so the reported trace points at
        // the failure site rather than at this wrapper.
        RuntimeException re = new RuntimeException(e.getMessage(),e);
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }
  }

  public void verify(List<OneOffEntry> list) throws OPatchException
  {
  }

  /**
   * CUP form of add. It builds an apply-direction PatchInfo, and for non-NextGen homes it releases
   * the RW lock and opens a WRITE session. That session stays open until savePatch closes it in
   * its finally block. NextGen homes add directly without a session change.
   */
  private void addPatchCUP(PatchObject patchObject)  throws HomeOperationsException
  {
    StringBuffer buff = new StringBuffer("IPMRWServices::addPatchCUP(PatchObject patchObject)");
    // The applied date is stamped on the patch's one-off entry object before the PatchInfo is
    // built from that patch.
    patchObject.getOneOffEntryObj().setAppliedDate(new Date());
    PatchInfo patchInfoObj = createPatchInfoObj(patchObject, false);
    HomeOperations homeOp = getHomeOperations();
    OLogger.debug(buff.toString() + " : adding installed patch " + patchObject.getPatchID() + " to inventory...");
    if(!homeOp.getVersionInfo().isNextGen()) {
      IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
      if(rwServices.isLocked()) {
        // Records that the lock was dropped, so savePatch knows to reacquire it after closing the
        // session.
        needsLockBack = true;
        rwServices.release();
      }
      homeOp.initialize(SessionMode.WRITE);
    }
    homeOp.addPatchToInventory(patchInfoObj);
    OLogger.debug(buff.toString() + " : Done adding installed patch " + patchObject.getPatchID() + " to inventory...");
  }

  /**
   * Registers a patch. In CUP mode it goes through addPatchCUP. Otherwise it validates its inputs,
   * finds installed strict-subset patches, creates a one-off entry in the shared entry field,
   * attaches each matching installed component with the home index, and adds the entry under the
   * home name. The inventory itself is written out later by saveInstallInventory.
   */
  public void add(PatchObject patchObject)
    throws HomeOperationsException, RuntimeException, NullPointerException, Exception
  {
    // Dont allow compability xml to interfere with inventory if CUP is not supported
    if(OPatchEnv.isCUPSupported()) {
      addPatchCUP(patchObject);
    } else {

    StringBuffer buff = new StringBuffer("IPMRWServices::add()");

    // Do the checks on parameters and raw data

    if (patchObject == null)
    {
      buff = new StringBuffer("IPMRWServices::add() gets ");
      buff.append(" null PatchObject");
      OLogger.debug(buff);
      throw new NullPointerException(buff.toString());
    }

    // Install inventory absence is reported as a NullPointerException, like the other
    // missing-input cases here.
    if (!RawInventory.isInstallInventoryExist())
    {
      buff = new StringBuffer("IPMRWServices::add()");
      buff.append(" gets null installInventory");
      OLogger.debug(buff);
      throw new NullPointerException(buff.toString());
    }

    InstalledComponent[] installedComponents = getInstalledComponents();
    if (installedComponents == null)
    {
      buff = new StringBuffer("IPMRWServices::add()");
      buff.append(" gets null InstallComponent[]");
      OLogger.debug(buff);
      throw new NullPointerException(buff.toString());
    }

    // Retrieve oracleHomeName and oracleHomeIndex in the object

    String oracleHomeName = null;
    // The index starts at -1, and name lookup failures below are swallowed, so a failed lookup
    // shows up in the combined null check further down as a NullPointerException.
    int oracleHomeIndex = -1;
    try
    {
      oracleHomeName = getOracleHomeName();
      oracleHomeIndex = getIndex();    
    }
    catch(Throwable t)
    {
    
    }

    // Retriving patch information from PatchObject

    String patchID = patchObject.getOriginalPatchID();
    Vector bugsToFix = patchObject.getBugsToFixVector();
    boolean isRollBackable = patchObject.isRollBackable();
    // The PSE number serves as the unique patch ID passed to createOneoffInvEntry.
    String uniquePatchID = patchObject.getPatchInventory().getPSENumber();
    String patchDescription = patchObject.getPatchInventory().getPatchDescription();
    Vector langs = new Vector();
    Vector subsetPatches = new Vector();
    String language = patchObject.getPatchInventory().getPatchLanguage();
    // Languages are only filled for "snowball" patches. For any other type an empty vector is
    // passed.
    if(patchObject.getPatchType().equals("snowball")){
    langs = OiixLanguage.strToVect(language);
    }

    // Finding out about subset patches which are installed

    getRawInventory();
    Vector installedOneOffList = RawInventory.getAllOneoffInvEntries();

    Iterator itr = installedOneOffList.iterator();
    while(itr.hasNext()) {
      Object obj = itr.next();
      if(obj instanceof OiiiInstallOneoffInvEntry) {
        OiiiInstallOneoffInvEntry invEntry = (OiiiInstallOneoffInvEntry) obj;
        Vector bugsFixed = invEntry.getBugs();
        // Counts an installed entry as superseded when all its bugs are in this patch, neither
        // list is empty, and the sizes differ. Example: patch fixes {1,2,3}; an entry fixing {1,2}
        // is added, while one fixing {1,2,3} (equal size) or {} is not.
        if(bugsToFix.containsAll(bugsFixed) && bugsToFix.size() != 0 && bugsFixed.size() != 0 && bugsToFix.size() != bugsFixed.size() ) {
          subsetPatches.add(invEntry);
        }
      }
    }

    buff = new StringBuffer("IPMRWServices::add() with patch ID ");
    buff.append(patchID);
    OLogger.debug(buff);

    if ( (oracleHomeName == null) ||
    (oracleHomeIndex == -1) ||
    (patchID == null) ||
    (bugsToFix == null) )
    {
      buff = new StringBuffer("IPMRWServices::add() gets ");
      buff.append("a null object: oracleHomeName = ");
      buff.append(oracleHomeName);
      buff.append(", index = ");
      buff.append(oracleHomeIndex);
      buff.append(", bugsToFix = ");
      buff.append(bugsToFix);
      OLogger.debug(buff);

      throw new NullPointerException(buff.toString());
    }

    // Create a new oneoff entry object and populate with the above information
      try {
      	buff = new StringBuffer("IPMRWServices::add() calling OUI createOneoffInvEntry()");
      	OLogger.debug(buff);

              // The result goes into the shared field, so savePatch can later check that
              // registration happened.
              entry = 
              		getRawInventory().createOneoffInvEntry(patchID, bugsToFix,
              		   isRollBackable, oracleHomeName, uniquePatchID,patchDescription,langs,oracleHomeIndex,subsetPatches);
      }
      catch (OiiiOneoffException ex)
      
      {
      	
       // The stack trace is printed to the log before the error is wrapped in a RuntimeException
       // that keeps the original trace.
       OLogger.printStackTrace(ex);
       buff = new StringBuffer("IPMRWServices::add() fails to createOneoffEnvEntry (or) createMiniPatchsetInvEntry: \"");
       buff.append(ex.getMessage());
       buff.append("\"");
       OLogger.debug(buff);
       RuntimeException re = new RuntimeException(buff.toString(), ex);
       re.setStackTrace(ex.getStackTrace());
       throw re;
      }

    if (entry == null)
    {
      buff = new StringBuffer("IPMRWServices::add(), createOneOff returns null");
      OLogger.debug(buff);
      throw new NullPointerException(buff.toString());
    }

    // Add component/ohindex info for only non-metadata components

    PatchComponent[] patchComponents = patchObject.getIncludedPatchComponents();
    for (int i=0; i< patchComponents.length && entry != null; i++)
    {
      PatchComponent eachPatchComp = patchComponents[i];
      // Null components and the "oracle.nextgen.metadata" component get no base-component link.
      if (eachPatchComp != null && !eachPatchComp.getName().equals("oracle.nextgen.metadata"))
      {
        // get compinstallID

        ConflictHandler conflictHandler = new ConflictHandler();
        // Finds the installed component matching this patch component. When none matches, the
        // component is skipped without error.
        OiiiCompInstallID compInstallID = conflictHandler.getComponentInstallID(installedComponents,
                                            eachPatchComp);
        if (compInstallID != null)
        {

          // create comp/Oh pair object

          OiiiCompIdOhPair oPair = new OiiiCompIdOhPair(compInstallID, oracleHomeIndex);

          // attach the component and oracle home index to the entry
          if (entry != null)
            entry.addBaseComp(oPair);

          patchObject.getPatchActionsForComponent(eachPatchComp);

        }
      }
    } // for loop

    // call OUI's addOneoff

    try
    {
      buff = new StringBuffer("IPMRWServices::add() calling OUI addOneoffInvEntry");
      OLogger.debug(buff);
      // Registers the entry under the home name. Persisting it is left to the saveInstallInventory
      // call that savePatch makes.
      getRawInventory().addOneoffInvEntry(entry, oracleHomeName);
    }
    catch (OiiiOneoffException e)
    {
      // Error code 103 is set for both failure kinds. OiiiOneoffException is wrapped in a
      // RuntimeException, while any other exception is rethrown unchanged.
      OPatchStateManagerFactory.getInstance().setErrorCode(103);
      OLogger.printStackTrace(e);
      buff = new StringBuffer("IPMRWServices::add(), addOneoff.. throws OiiiOneoffExp");
      buff.append(e.getMessage());
      OLogger.debug(buff);
      RuntimeException re = new RuntimeException(e.getMessage(),e);
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
    catch (Exception e)
    {
      OPatchStateManagerFactory.getInstance().setErrorCode(103);
      OLogger.printStackTrace(e);
      buff = new StringBuffer("IPMRWServices::add(), addOneoff.. throws Exception");
      OLogger.debug(buff);
      throw e;
    }

    OLogger.debug(new StringBuffer("IPMRWServices::add() returns"));

    }
  }

  /**
   * Saves the patch metadata first, then, if Rules allow, processes the patch and saves the inventory
   * and the CUP file; in the end any CUP write session is closed.
   */
  public void savePatch(PatchObject patchObject)
    throws Throwable
  {
    boolean cont = true;
    StringBuffer buff = new StringBuffer("IPMRWServices::savePatch()");
    OLogger.debug(buff);

    // Outside CUP mode, add must have filled entry first. Otherwise error code 116 is set and a
    // NullPointerException is thrown.
    if(!OPatchEnv.isCUPSupported()) {
      if (entry == null)
      {
        OPatchStateManagerFactory.getInstance().setErrorCode(116);
        OLogger.debug(
          new StringBuffer("IPMRWServices::savePatch() gets a null OiiiInstallOneoffInvEntry (or) entry object"));
        throw new NullPointerException(
          "IPMRWServices::savePatch() gets a null OiiiInstallOneoffInvEntry entry, probably because caller has not called to register the patch yet");
      }
    }

    patchObject.getPatchLocation();
    
    // The triplet patch ID names the per-patch filemap location under the home.
    String patchID = patchObject.getTripletPatchID();

    try
    {
      // 1. save patch metadata
      String oh = null;
      // In CUP mode the home comes from HomeOperations. Otherwise it comes from the write lock, so
      // lock must have been called before this.
      if(OPatchEnv.isCUPSupported())
      {
          oh = IPM.INSTANCE.getReadServices().getHomeOperations().getHomeDir();
      }
      else
      {
          oh = lock.getOracleHomePath();
      }
      
      String ohPatchLocToSave = OPatchEnv.getPatchFilemapInfoLoc(oh, patchID);
      
      buff = 
          new StringBuffer("IPMRWServices::savePatch() will save patch actions & inventory to ");
      buff.append(ohPatchLocToSave);
      OLogger.debug(buff);
      // Metadata is saved before the Rules check, so it is written even when the inventory write
      // below is skipped.
      HomeInventoryHelper.savePatchMetaFileToInventory(getOracleHomePath(), patchObject);

      // 2. save oraInventory

      // check for reasons to skip save inventory
      OLogger.debug(
        new StringBuffer("IPMRWServices::savePatch() calling OUI saveInstallInventory()"));

      // Decides whether this run writes the inventory at all. When it returns false, only the
      // metadata saved above persists.
      cont = Rules.OUIWrite_continue();

      if (cont)
      {

         // Order matters here: processPatch (a no-op outside CUP mode) hands the patch to
         // HomeOperations and clears its cached apply results. The inventory is then saved, and
         // the CUP file is written last.
         processPatch(patchObject, false);

         saveInstallInventory();
         CUPFileHandler cupFileHandler = new CUPFileHandler();
         cupFileHandler.save(OPatchEnv.getOracleHome(), patchObject);

      }
      else
      {
        // log that inventory saved is not performed
        buff = new StringBuffer("REPORT: IPMRWServices::savePatch(): skip calling");
        buff.append(" OUI saveInstallInventory()");
        // The skip is only logged at FINEST level and is not treated as an error.
        OLogger.log(OLogger.FINEST, buff.toString());
      }
    }
    catch (RuntimeException e)
    {
      throw e;
    }
    finally
    {
         if(OPatchEnv.isCUPSupported()) {
           HomeOperations homeOp = IPM.INSTANCE.getRWServices().getHomeOperations();
           // Closes the write session opened by addPatchCUP, also when saving failed. The RW lock
           // is taken again only if that method released one.
           if(!homeOp.getVersionInfo().isNextGen()) {
             homeOp.close();
           if(needsLockBack) {
             IPM.INSTANCE.getRWServices().lock(OPatchEnv.getOracleHome());
             }
           }
         }
    }

    OLogger.debug(new StringBuffer("IPMRWServices::savePatch() returns"));
  }

  /**
   * CUP form of remove, mirroring addPatchCUP but with a rollback-direction PatchInfo. For
   * non-NextGen homes it releases the RW lock, recording needsLockBack, and opens a WRITE session
   * that deletePatch later closes.
   */
  private void removePatchCUP(PatchObject patchObject) throws HomeOperationsException {
		StringBuffer buff = new StringBuffer(
				"IPMRWServices::removePatchCUP(PatchObject patchObject)");
		PatchInfo patchInfoObj = createPatchInfoObj(patchObject, true);
		HomeOperations homeOp = getHomeOperations();
		OLogger.debug(buff.toString() + " : removing installed patch "
				+ patchObject.getPatchID() + " from inventory...");
		if(!homeOp.getVersionInfo().isNextGen()) {
		IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
	    if(rwServices.isLocked()) {
	      needsLockBack = true;
	      rwServices.release();
	    }
	    homeOp.initialize(SessionMode.WRITE);
		}
		homeOp.removePatchFromInventory(patchInfoObj);
		OLogger.debug(buff.toString() + " : Done removing installed patch "
				+ patchObject.getPatchID() + " from inventory...");
	}

  /**
   * Unregisters a patch. In CUP mode it goes through removePatchCUP. Otherwise it validates its
   * inputs, looks up the installed one-off entry by patch ID, languages, PSE number, home index
   * and path, stores it in entry for deletePatch, and removes it from the raw inventory.
   */
  public void remove(PatchObject patchObject)
    throws NullPointerException, IllegalAccessException, Exception
  {
     if(OPatchEnv.isCUPSupported()) {
       removePatchCUP(patchObject);
     } else {
    OLogger.debug(new StringBuffer("IPMRWServices::remove()"));

    // Do the checks on parameters and raw data

    if (patchObject == null)
    {
      throw new NullPointerException(
        "IPMRWServices::remove() gets null patchObject");
    }

    if (!RawInventory.isInstallInventoryExist())
    {
      throw new NullPointerException(
        "IPMRWServices::remove() gets null installInventory");
    }

    InstalledComponent[] installedComponents = getInstalledComponents();
    if (installedComponents == null)
    {
      throw new NullPointerException(
        "IPMRWServices::remove() gets null InstallComponents[]");
    }

    // Retrieve oracleHomeName and oracleHomeIndex in the object

    String oracleHomeName = null;
    int oracleHomeIndex = -1;
    // Defaults to an empty string when the lookup fails. Unlike the name and index, the path is
    // not part of the null check below.
    String oracleHomePath = "";
    try
    {
      oracleHomeName = getOracleHomeName();
      oracleHomeIndex = getIndex();
      oracleHomePath = getOracleHomePath();     
    }
    catch(Throwable t)
    {
    
    }

    // Retriving patch information from PatchObject

    String patchID = patchObject.getOriginalPatchID();
    String uid = patchObject.getPatchInventory().getPSENumber();
    Vector bugsToFix = patchObject.getBugsToFixVector();
    patchObject.isRollBackable();

    Vector langs = new Vector();
    String language = patchObject.getPatchInventory().getPatchLanguage();
    // As in add, only "snowball" patches pass languages. The lookup below uses them together with
    // the PSE number to find the entry.
    if(patchObject.getPatchType().equals("snowball"))
    {
      langs = OiixLanguage.strToVect(language);
    }

    StringBuffer buff;
    buff = new StringBuffer("IPMRWServices::remove() with patch ID ");
    buff.append(patchID);
    OLogger.debug(buff);

    if ( (oracleHomeName == null) ||
    (oracleHomeIndex == -1) ||
    (patchID == null) ||
    (bugsToFix == null) )
    {
      buff = new StringBuffer("IPMRWServices::remove() gets ");
      buff.append("a null object: oracleHomeName = ");
      buff.append(oracleHomeName);
      buff.append(", index = ");
      buff.append(oracleHomeIndex);
      buff.append(", bugsToFix = ");
      buff.append(bugsToFix);
      OLogger.debug(buff);
      throw new NullPointerException("IPMRWServices::remove() gets null Oracle Home path, null patchID, or null bugsToFix vector");
    }

    // Look up the installed oneoff entry for this patch

    try
    {
      buff = new StringBuffer("IPMRWServices::remove() calling OUI createOneoffInvEntry()");
      OLogger.debug(buff);

      // Finds the already installed entry rather than creating one. The result is kept in the
      // shared field, and deletePatch checks it.
      entry = getRawInventory().getOneoffInvEntry(patchID, langs, uid, oracleHomeIndex,oracleHomePath);
    }
    catch (OiiiOneoffException ex)
    {
      buff = new StringBuffer("IPMRWServices::remove() fails to getOneoffEnvEntry: \"");
      buff.append(ex.getMessage());
      buff.append("\"");
      OLogger.debug(buff);
      RuntimeException re = new RuntimeException(buff.toString(), ex);
      re.setStackTrace(ex.getStackTrace());
      throw re;
    }

    if (entry == null)
    {
      buff = new StringBuffer("IPMRWServices::remove(), getOneOff returns null");
      OLogger.debug(buff);      
      throw new NullPointerException("IPMRWServices::remove(): new entry was created as null by OUI");
    }

    // Call OUI's remove oneOff

    try
    {
      buff = new StringBuffer("IPMRWServices::remove() calling OUI removeOneoffInvEntry");
      OLogger.debug(buff);

      // A failure here leaves entry set to the looked-up entry even though removal did not
      // complete.
      getRawInventory().removeOneoffInvEntry(entry);
    }
    catch (OiiiOneoffException e)
    {
      buff = new StringBuffer("IPMRWServices::remove(), removeOneoff.. throws OiiiOneoffExp");
      buff.append(e.getMessage());
      OLogger.debug(buff);
      // OiiiOneoffException is wrapped with its stack trace kept. Other exceptions are rethrown as
      // they are.
      RuntimeException re = new RuntimeException(e.getMessage(),e);
      re.setStackTrace(e.getStackTrace());
      throw re;
    }
    catch (Exception e)
    {
      buff = new StringBuffer("IPMRWServices::remove(), removeOneoff.. throws Exception");
      OLogger.debug(buff);      
      throw e;
    }

    OLogger.debug(new StringBuffer("IPMRWServices::remove() returns"));
  }
  }
  // delete a patch registered with OUI and/or its patch directory under the oracle_home_directory
  public void deletePatch(String node, PatchObject patchObject)
    throws Throwable
  {    
    // The same buffer is logged twice: first with the method name alone, then with the node
    // appended.
    StringBuffer buff = new StringBuffer("IPMRWServices::deletePatch()");
    OLogger.debug(buff);

    buff.append(" is called with node ");
    buff.append(node);
    OLogger.debug(buff);


    // Do the checks on parameters and raw data
    if(!OPatchEnv.isCUPSupported()) {
      // Outside CUP mode this requires remove to have run first and set entry.
      if (entry == null)
      {
        OLogger.debug(new StringBuffer("IPMRWServices::deletePatch() gets a null OiiiInstallOneoffInvEntry object"));
        throw new NullPointerException(
          "IPMRWServices::deletePatch() gets a null OiiiInstallOneoffInvEntry entry (or) OiiiInstallMiniPatchsetInvEntry, probably because caller has not called to remove the patch yet");
      }
    }

    // Get patchID and patchLoc

    patchObject.getPatchLocation();
    
    // The triplet patch ID names the per-patch metadata directory removed below.
    String patchID = patchObject.getTripletPatchID();

    try
    {
      // 1. remove the patch metadata directory
      String oh = null;
      if(OPatchEnv.isCUPSupported())
      {
          oh = IPM.INSTANCE.getReadServices().getHomeOperations().getHomeDir();
      }
      else
      {
          oh = lock.getOracleHomePath();
      }
      
      String ohPatchLocToSave = OPatchEnv.getPatchFilemapInfoLoc(oh, patchID);
      
      buff = 
          new StringBuffer("IPMRWServices::deletePatch() will delete patch actions & inventory under ");
      buff.append(ohPatchLocToSave);
      OLogger.debug(buff);
      try
      {
      	// Deletion failures are only logged at debug level, so the inventory update below still
      	// runs.
      	HomeInventoryHelper.removePatchDirectoryStructure(ohPatchLocToSave);
      }
      catch(Exception e)
      {
      	buff = new StringBuffer("IPMRWServices::deletePatch() failed to delete files from ");
      	buff.append(ohPatchLocToSave);
      	OLogger.debug(buff);
      	// proceed even if the files could not be deleted
      }
      // 2. save oraInventory
      OLogger.debug(new StringBuffer("IPMRWServices::deletePatch() calling OUI saveInstallInventory()"));

      // Hands the rollback to HomeOperations in CUP mode and clears the rollback caches, then
      // writes the inventory. Unlike savePatch, there is no Rules check here.
      processPatch(patchObject, true);
      saveInstallInventory();
    }
    catch (Throwable t)
    {
      throw t;
    }
    finally
    {
      if(OPatchEnv.isCUPSupported()) {
        HomeOperations homeOp = IPM.INSTANCE.getRWServices().getHomeOperations();
        // Releases the CUP write session and restores the RW lock if removePatchCUP released it,
        // also when the removal failed.
        if(!homeOp.getVersionInfo().isNextGen()) {
          homeOp.close();
          if(needsLockBack) {
            IPM.INSTANCE.getRWServices().lock(OPatchEnv.getOracleHome());
          }
        }       
      }
    }

    OLogger.debug(new StringBuffer("IPMRWServices::deletePatch() returns"));
  }

  // tells whether the IIPM is currently locked for write access
  public boolean isLockedAsRW()
  {
    return lock!=null && lock.isWriterLock();
  }

  /**
   * Sets the installed version of a component in the raw inventory. It returns without writing
   * when Rules forbid writes, when the component is not installed, or when the OUI library lacks
   * updateCompVersion. It throws on an empty version string or when the update reports failure.
   */
  public void upgradeVersion(String intComponent, String version)                                       
  {
    StringBuffer buff = new StringBuffer("IPMRWServices::upgradeVersion() called");
    OLogger.debug(buff);

    // if there is reason to skip from writing to inventory, skip it.
    if (!Rules.OUIWrite_continue())
    {
      return;
  }

  OiiiVersion oVer;

  oVer = new OiiiVersion(version);
  if (oVer == null)
  {
    throw new RuntimeException("\nIllegal version given for update. Please provide a valid version.");
  }
  else
  {
    // Rejects a version whose parsed string is null or empty.
    String chkVersion = oVer.getVerString();
    if ( (chkVersion == null) ||
    (chkVersion.equals("")) )
    {
      throw new RuntimeException("\nIllegal version given for update. Please provide a valid version.");
    }
  }

  int homeIndex = getIndex();
  OLogger.log(OLogger.FINE, "Home Index is : " + homeIndex);
  OLogger.log(OLogger.FINE, "Version is : " + version);
  OLogger.log(OLogger.FINE, "Component is : " + intComponent);

  // Check that the component is installed in OH
  boolean isUpdateCompPresent = checkIfUpdateComponentPresent(intComponent);
  // A missing component is reported to the user with OUI-67666 and ends the call without an
  // exception.
  if(isUpdateCompPresent == false) {
    OLogger.println(OLogger.getString("OUI-67666",  new Object[] { intComponent, "updateopatchversion" }));
    return;
  }
  
  boolean success = true;
  OLogger.println(OLogger.getString("OUI-67607",  new Object[] { version, intComponent, getRawInventory().getOracleHomePath() }));

  try
  {
    Class chkClass;
    // Probes the OUI inventory class at run time. If no updateCompVersion method exists, the call
    // warns and returns instead of attempting the update.
    chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiInstallInventory");

    Method[] methods = chkClass.getMethods();
    boolean foundFlag = false;
    for (int i = 0; i < methods.length; i++)
    {
      // The name match ignores case, and the first match stops the scan.
      if (methods[i].getName().equalsIgnoreCase("updateCompVersion"))
      {
        foundFlag = true;
        break;
      }
    }
    if (foundFlag == false)
    {
      // OUI version doesnot support updateOPatch utility
      OLogger.warn("OUI-67124", new Object[] {"OPatch cannot execute this utility because of no OUI support."});
      // return if OUI version not supports updateOPatch utility.
      return;
    }

    success = getRawInventory().updateCompVersion(intComponent, oVer, homeIndex);
    // The inventory is saved whatever the update returned, so a false result leads to a save and
    // then the exception below.
    getRawInventory().saveInstallInventory();
  }
  catch (Exception e)
  {
    RuntimeException re = new RuntimeException(e.getMessage(),e);
    re.setStackTrace(e.getStackTrace());
    throw re;
  }
  if (!success)
  {
    throw new RuntimeException("\nUpgrade of OPatch version was not successful.");
  }
  }

  /**
   * Reports whether any installed component's ID equals the given one exactly. NextGen homes use
   * the NextGen component list, falling back to the regular list when that is null. A null list
   * gives false.
   */
  private boolean checkIfUpdateComponentPresent(String component)
  {
    InstalledComponent[] comps;
    if(OPatchEnv.isNextGen()) {
      comps = getNextGenInstalledComponents();
      if(comps == null) {
        comps = getInstalledComponents();
      }
    } else {
      comps = getInstalledComponents();
    }
    boolean isUpdateCompPresent = false;
    if(comps == null) {
      return isUpdateCompPresent;
    }
    for(InstalledComponent comp : comps) {
      if(component.equals(comp.getID())) {
        isUpdateCompPresent = true;
      }
    }
    return isUpdateCompPresent;
  }
  /**
   * Writes the inventory. In CUP mode it uses HomeOperations, and its exceptions propagate
   * unchanged. Otherwise it uses the raw inventory, and any Throwable is wrapped in a
   * RuntimeException that keeps the original trace.
   */
  public void saveInstallInventory() throws Exception {
    if(OPatchEnv.isCUPSupported()) {
      HomeOperations homeOp = getHomeOperations();
      homeOp.saveInventory();
    } else {
      try
      {
        getRawInventory().saveInstallInventory();
      }
      catch(Throwable e)
      {
        RuntimeException re = new RuntimeException(e.getMessage(), e);
        re.setStackTrace(e.getStackTrace());
        throw re;
      }
    }
  }

  // create the patch storage directory if it doesn't exist and make sure it
  // can be read and written.
  private void verifyPatchStorageDirectory(String oracleHomePath)
    throws Throwable
  {
    StringBuffer buff = new StringBuffer("IPMRWServices::verifyPatchStorageDirectory()");
    OLogger.debug(buff);

    String patchStorageDirPath = "";
    String customLogDir = OPatchEnv.getCustomLogDir();

    // A non-empty custom log directory takes precedence over the home path as the base for patch
    // storage.
    if(customLogDir != null && !customLogDir.equals("")) {
      patchStorageDirPath = OPatchEnv.getPatchStorageDirectoryPath(customLogDir);
    } else {
      patchStorageDirPath = OPatchEnv.getPatchStorageDirectoryPath(oracleHomePath);
    }

    File patchStorage = new File(patchStorageDirPath);
    boolean dirExist = patchStorage.exists();

    if (!dirExist)
    {
      buff = new StringBuffer("IPMRWServices::verifyPatchStorageDirectory() mkdir ");
      buff.append(patchStorageDirPath);

      OLogger.debug(buff);

      // File.mkdir creates only the last path level, so a missing parent leaves dirExist false and
      // leads to the exception below.
      dirExist = patchStorage.mkdir();
    }

    // Missing, unreadable or unwritable storage is reported as a SecurityException.
    if (!dirExist || !patchStorage.canRead() || !patchStorage.canWrite())
    {
      throw new SecurityException(
        "IPMRWServices::verifyPatchStorageDirectory() cannot read or write to " + patchStorageDirPath);
    }
  }

  
/**
 * Same lock upgrade as lock, but without the patch storage check and without reloading the cooked
 * inventory. Once the raw inventory is bound, it calls PatchingModel.returnModelCode with the
 * locked home path. Failures are wrapped in a RuntimeException the same way.
 */
public void lockWithoutCreatingPS(String oracleHomePath) throws RuntimeException
{
    if(lock != null && lock.isWriterLock())
    {
      OLogger.debug(new StringBuffer("IPMReadServices::init() IIPMRWServices has been already initialized"));
    } 
    else
    {
      if(lock != null)
      {
        OLogger.debug(new StringBuffer("IPMReadServices::init() releasing RO lock to create RW lock "));
        lock.release();
        
      }                
      try {
      	lock = OHILock.lock(oracleHomePath,false);
      	if(RawInventory.isInstallInventoryExist()) {	      
	        rawInventory = RawInventory.getInstance(lock.getOracleHomePath(), 
	                                                lock.getCurrentOUISession(),true);
	        PatchingModel.returnModelCode(lock.getOracleHomePath()); 
        }
      }
      catch(Throwable e) {
      	OLogger.debug(new StringBuffer("Unable to acquire OHI RW Lock: "));
        RuntimeException re = new RuntimeException(e.getMessage(),e);
        re.setStackTrace(e.getStackTrace());
    	throw re;
      }
    }
}

	/**
	 * Only acts in CUP mode. Outside it, neither HomeOperations nor the cached check results are
	 * touched.
	 */
	private void processPatch(PatchObject patchObject, boolean rollback) {

		if (OPatchEnv.isCUPSupported()) {

			try {
				HomeOperations homeOp = getHomeOperations();
				PatchInfo pInfoObj = createPatchInfoObj(patchObject, rollback);
				homeOp.processPatch(pInfoObj);
			} catch (Throwable e) {
				// The failure and its full stack trace are written to the log at SEVERE level
				// before the error is wrapped.
				OLogger.justlog(OLogger.SEVERE, "Nextget could not process patch "
								+ patchObject.getPatchID());
				StringWriter errors = new StringWriter();
				e.printStackTrace(new PrintWriter(errors));
				OLogger.justlog(OLogger.SEVERE, errors.toString());
				RuntimeException rt = new RuntimeException(e);
				rt.setStackTrace(e.getStackTrace());
				throw rt;
			} finally {
				// Runs on both success and failure, dropping this patch's cached check results and
				// analyzed-patch record for the current direction only.
				if (rollback) {
					rollbackPatchCheckResultsMap.remove(patchObject);
					rollbackAnalyzedPatches.remove(patchObject);
				} else {
					applyPatchCheckResultsMap.remove(patchObject);
					applyAnalyzedPatches.remove(patchObject);
				}
			}
		}
	}

	/**
	 * Builds the PatchInfo passed to HomeOperations from the patch's cached check results for the
	 * given direction. With CUP2 it uses the builder and passes the name-plus-version keyed
	 * results to CUPAdapter. Otherwise it uses the factory's positional getPatchInfo with the same
	 * fields.
	 */
	private PatchInfo createPatchInfoObj(PatchObject patchObject,
			boolean rollback) {
		PatchCheckResults pcr = getPatchCheckResults(patchObject, rollback);
		Map<PatchInventory.Component, ComponentCheckResult> componentResults = pcr
				.getComponentCheckResults();
		// Two views of the same results: keyed by ComponentInfo for PatchInfo, and by name+version
		// string for CUPAdapter.
		Map<ComponentInfo, ComponentCheckResult> mapResults = convertToComponentInfo(componentResults);
		Map<String, ComponentCheckResult> tempMapResults = convertToInventoryComponentInfo(componentResults);

		PatchInfo patchInfoObj = null;
		if (OPatchEnv.isCUP2Supported()) {
			PatchInfo.Builder builder = HomeOperationsFactory.getInstance()
					.getPatchInfoBuilder();
			PatchInfo.Builder builder1 = builder
					.patchId(patchObject.getPatchID())
					.patchUpi(patchObject.getPatchUniqID())
					.patchSubType(
							PatchSubType.fromValue(patchObject
									.getPatchSubType()))
					.patchComponents(mapResults)
					.affectedFiles(getAffectedFilesWithState(patchObject))
					.rollBack(rollback)
					.bugList(
							Arrays.asList(patchObject.getBugsToFixAsString()))
					.description(patchObject.getOneOffEntryObj().getPatchDesc())
					.preReqs(
							Arrays.asList(patchObject.getPrereqOneOffs()))
					.languages(Arrays
							.asList(new Locale[] { new Locale(patchObject.getPatchLanguage()) }))
					.supersededPatches(
							new ArrayList<String>(patchObject.getOneOffEntryObj().getSubsetPatchIDs()));
			patchInfoObj = CUPAdapter.createPatchInfoObj(builder1, patchObject,
					tempMapResults);
		} else {
			patchInfoObj = HomeOperationsFactory
					.getInstance()
					.getPatchInfo(
							patchObject.getPatchID(),
							patchObject.getPatchUniqID(),
							PatchSubType.fromValue(patchObject.getPatchSubType()),
							mapResults,
							getAffectedFilesWithState(patchObject),
							rollback,
							Arrays.asList(patchObject.getBugsToFixAsString()),
							patchObject.getOneOffEntryObj().getPatchDesc(),
							Arrays.asList(patchObject.getPrereqOneOffs()),
							Arrays.asList(new Locale[] { new Locale(
									patchObject.getPatchLanguage()) }),
							new ArrayList<String>(patchObject.getOneOffEntryObj()
									.getSubsetPatchIDs()));
		}
		return patchInfoObj;

	}

	/**
	 * Re-keys each component's check result by a factory-made ComponentInfo of name, version and
	 * patch level. LinkedHashMap keeps the source iteration order.
	 */
	private Map<ComponentInfo, ComponentCheckResult> convertToComponentInfo(
			Map<PatchInventory.Component, ComponentCheckResult> componentResults) {
		Map<ComponentInfo, ComponentCheckResult> result = new LinkedHashMap<ComponentInfo, ComponentCheckResult>();
		for (Map.Entry<PatchInventory.Component, ComponentCheckResult> e1 : componentResults
				.entrySet()) {
			ComponentInfo compInfo = HomeOperationsFactory.getInstance()
					.getComponentInfo(e1.getKey().getName(),
							e1.getKey().getVersion(),
							e1.getKey().getPatchLevel());
			result.put(compInfo, e1.getValue());
		}
		return result;
	}

	private Map<String, ComponentCheckResult> convertToInventoryComponentInfo(
			Map<PatchInventory.Component, ComponentCheckResult> componentResults) {
		// The key joins name and version with no separator. Example: a component with name "a.b"
		// and version "1.0" gets the key "a.b1.0".
		Map<String, ComponentCheckResult> result = new HashMap<String, ComponentCheckResult>();
		for (Map.Entry<PatchInventory.Component, ComponentCheckResult> e1 : componentResults
				.entrySet()) {
			PatchInventory.Component comp = e1.getKey();
			result.put(comp.getName() + comp.getVersion(), e1.getValue());
		}
		return result;
	}

	/**
	 * Sorts the files touched by each component's immediate actions into added, deleted and
	 * modified lists. For sparse-copy patches it also adds the files recorded by MSID custom
	 * actions. The returned map always holds all three keys in the order ADDED, DELETED, MODIFIED,
	 * each possibly with an empty list.
	 */
	private Map<FileState, List<File>> getAffectedFilesWithState(PatchObject patch) {
		List<File> modifiedFiles = new ArrayList<File>();
		List<File> addedFiles = new ArrayList<File>();
		List<File> deletedFiles = new ArrayList<File>();
		String oraclehome = this.getOracleHomePath();
		for (PatchComponent pc : patch.getIncludedPatchComponents()) {
			for (PatchAction pa : patch.getImmediatePatchActionsToExecuteForComponent(pc)) {

				// if patch action is delete
				if (pa instanceof DeleteAction) {
					// Only the first touched entry is used, and its second element is taken as the
					// path. Entries that are null, shorter than two or have an empty path are
					// ignored.
					List<String[]> deletefiles = pa.getFilesTouched(oraclehome);
					if (deletefiles != null && !deletefiles.isEmpty()) {
						String[] deletefile = deletefiles.get(0);
						if (deletefile != null && deletefile.length > 1 && !deletefile[1].equals("")) {
							File file = new File(deletefile[1]);
							deletedFiles.add(file);
						}
					}
				} else if (pa instanceof JarAction) {
					// For a jar action the containing archive counts as modified, so it must
					// already exist.
					String jarTouched = pa.getParentFilePath(oraclehome);
					File file = new File(jarTouched);
					// if the file does not exist, throw an exception
					if (!file.exists()) {
						OLogger.justlog(OLogger.SEVERE, "File container "
								+ jarTouched + " does not exist");
						// A missing archive aborts the whole PatchInfo build with a
						// RuntimeException.
						throw new RuntimeException(
								"ERROR: File container :"
										+ jarTouched
										+ " does not exist");
					}
					modifiedFiles.add(file);
					OLogger.debug("JarAction file touched:" + jarTouched);

				} else {

					List<String[]> filesTouched = pa.getFilesTouched(oraclehome);
					if (filesTouched != null && !filesTouched.isEmpty()) {
						String[] touched = filesTouched.get(0);
						if (touched != null && touched.length > 1 && !touched[1].equals("")) {
							File file = new File(touched[1]);
							// Example: when the first touched path already exists on disk, it is
							// listed as MODIFIED. When it does not exist yet, it is listed as
							// ADDED.
							if (file.exists()) {
								modifiedFiles.add(file);
							} else {
								addedFiles.add(file);
							}
						}
					}
				}
			}
		}

		// consider the files modified by msid custom actions
		if (patch.isSparseCopy()) {
			// Results are looked up by the patch's unique ID. A patch with no recorded results
			// adds nothing.
			ICustomizedActionResults result = OPatchEnv
					.getMSIDCustomResults().get(patch.getPatchUniqID());
			if (result != null) {
				for (String file : result.getAddedFiles()) {
					addedFiles.add(new File(file));
				}
				for (String file : result.getRemoveFiles()) {
					deletedFiles.add(new File(file));
				}
			}
		}

		Map<FileState, List<File>> result = new LinkedHashMap<FileState, List<File>>();
		result.put(FileState.ADDED, addedFiles);
		result.put(FileState.DELETED, deletedFiles);
		result.put(FileState.MODIFIED, modifiedFiles);
		return result;
	}

/**
 * Clears the cached entry before dropping the singleton, so a later getInstance starts with no
 * entry and needsLockBack false.
 */
public static void destroyObject() {
    if (instance != null) {
      instance.entry = null;
      instance = null;
    }
  }

}
