/*
 * Gives read-only access to one home's inventory and works out, for each patch, which of its
 * components an apply or rollback would process. It is a singleton created on demand, and all of
 * its state lives in static fields shared by every instance and subclass. A caller first takes the
 * home lock with lock(). On first use the raw inventory is loaded from the lock's home path and
 * session, and the cooked inventory is built from it; most query methods just delegate to one of
 * the two. Patch analysis runs either through CUP, where getPatchCheckResults opens a
 * HomeOperations session in read mode and uses CUPAdapter, or through direct version matching in
 * getPatchComponentCheckResults, and analyzePatchComponents merges either source into
 * per-component results. Results are cached per patch object in four static maps, which
 * reloadInventory, loadInventory for another home, destroy and destroyObject empty.
 */
package oracle.opatch.ipm;

import com.oracle.cie.gdr.external.DirectoryMap;
import com.oracle.cie.gdr.external.Distribution;
import com.oracle.cie.gdr.external.Mapping;
import com.oracle.cie.gdr.external.OracleHomeInventory;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import oracle.glcm.opatch.common.api.BasePatchFactory;
import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.api.Result;
import oracle.glcm.opatch.common.api.SessionMode;
import oracle.glcm.opatch.common.api.install.ComponentInfo;
import oracle.glcm.opatch.common.api.install.HomeOperations;
import oracle.glcm.opatch.common.api.install.HomeOperationsException;
import oracle.glcm.opatch.common.api.install.HomeOperationsFactory;
import oracle.glcm.opatch.common.api.install.PatchComponentInfo;
import oracle.opatch.ArchiveAction;
import oracle.opatch.Bug;
import oracle.opatch.CopyAction;
import oracle.opatch.ICustomizedActionResults;
import oracle.opatch.JarAction;
import oracle.opatch.NGOUIInventoryFactory;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OUIReplacer;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchAction;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchComponentCheckResultImpl;
import oracle.opatch.PatchComponentMissing;
import oracle.opatch.PatchComponentMissingLang;
import oracle.opatch.PatchComponentMissingProductDirectories;
import oracle.opatch.PatchComponentMissingSymbol;
import oracle.opatch.PatchComponentVersionMismatch;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchingModel;
import oracle.opatch.Platform;
import oracle.opatch.UpdateComponent;
import oracle.opatch.cup.CUPAdapter;
import oracle.opatch.cup.CUPFileHandler;
import oracle.opatch.cup.CUPPatchComponent;
import oracle.opatch.cup.PatchComponentInfoImpl;
import oracle.opatch.opatchlogger.OLogger;
import oracle.opatch.opatchutil.CommonAPIUtil;
import oracle.opatch.patchlevel.PatchLevel;
import oracle.opatch.patchlevel.PatchLevelFactory;
import oracle.opatch.patchlevel.PatchLevelRelation;
import oracle.sysman.oii.oiii.OiiiCompInstallID;
import oracle.sysman.oii.oiii.OiiiFileMapFileEntry;
import oracle.sysman.oii.oiii.OiiiInstallCompInvEntry;
import oracle.sysman.oii.oiii.OiiiInstallOneoffInvEntry;
import oracle.sysman.oii.oiii.OiiiOracleHomeInfo;
import oracle.sysman.oii.oiii.OiiiReleaseLevels;
import oracle.sysman.oii.oiii.OiiiVersion;
import oracle.sysman.oii.oiix.OiixLanguage;

/**
 * IPMReadServices provides OPatch APIs to read inventory and perform
 * APPLY/ROLLBACK intelligence. These APIs do not make any change to the home.
 * If there is any change to home, for example apply and rollback patches,
 * please use <code>IIPMRWServices</code> interface.
 * 
 * @see IIPMRWServices
 */
class IPMReadServices implements IIPMReadServices
{

    /**
     * Singleton reference to <code>IPMReadServices</code> class.
     */
    private static IPMReadServices instance = null;

    /**
     * Singleton reference to <code>OHILock</code> class.
     */
    protected static OHILock lock = null;

    /**
     * Singleton reference to <code>RawInventory</code> class.
     */
    protected static RawInventory rawInventory = null;

    /**
     * Singleton reference to <code>CookedInventory</code> class.
     */
    protected static CookedInventory cookedInventory = null;

    /**
     * Reference to HomeOperations interface
     */
    private static HomeOperations homeOperations = null;

    /**
     * Cache the patch check results
     */
    protected static Map<PatchObject, PatchCheckResults> applyPatchCheckResultsMap = new HashMap<PatchObject, PatchCheckResults>();

    /**
     * Rollback counterpart of applyPatchCheckResultsMap. getPatchCheckResults fills it when
     * rollback is true and reads it before any new evaluation. A second rollback query for the
     * same patch object therefore returns the stored PatchCheckResults without opening a
     * HomeOperations session again.
     */
    protected static Map<PatchObject, PatchCheckResults> rollbackPatchCheckResultsMap = new HashMap<PatchObject, PatchCheckResults>();

    /**
     * Cache the analyzed patch component results
     */
    protected static Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> applyAnalyzedPatches = new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();

    /**
     * Rollback counterpart of applyAnalyzedPatches. analyzePatchComponents returns an entry from
     * here when rollback is true, so a repeated rollback analysis of the same patch object skips
     * both the CUP evaluation and the inventory lookups. This lasts until a reload, a load for
     * another home or a destroy empties the map.
     */
    protected static Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> rollbackAnalyzedPatches = new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();

    /**
     * ctor - protected access only
     */
    protected IPMReadServices()
    {
    }

    /**
     * Gets the singleton instance of IPMReadServices.
     * 
     * @return the singleton instance of IPMReadServices
     */
    protected static synchronized IPMReadServices getInstance()
    {
        // Only this method is synchronized; the static inventory and cache fields used by the
        // other methods have no locking of their own. destroy and destroyObject set instance back
        // to null, so the next call here builds a fresh object over whatever static state is left.
        if (instance == null)
            instance = new IPMReadServices();
        return instance;
    }

    /**
     * Get a lock of the specified Oracle Home in read only mode.
     * 
     * @param oracleHomePath
     *            - full path to Oracle Home Directory
     */
    public void lock(String oracleHomePath) throws RuntimeException
    {
        // The lock field is static, so once any instance holds a lock, a later call returns at
        // once, even for a different oracleHomePath. release() or destroy() must run first before
        // another home can be locked.
        if (lock != null)
        {
            OLogger.debug(new StringBuffer(
                    "IPMReadServices::init() IIPMReadServices has been already initialized"));
            return;
        }
        else
        {
            try
            {
                // If this throws, lock stays null, so isLocked() remains false and the lazy
                // inventory getters keep refusing to load.
                lock = OHILock.lock(oracleHomePath, true);
            }
            catch (Throwable e)
            {
                OLogger
                        .debug(new StringBuffer("Unable to acquire OHI Read Lock: "));
                // Any Throwable, Errors included, is rethrown as an unchecked RuntimeException
                // with the original message and stack trace, so callers of the interface see one
                // exception type. The original throwable is not attached as the cause.
                RuntimeException re = new RuntimeException(e.getMessage());
                re.setStackTrace(e.getStackTrace());
                throw re;
            }
        }
    }

    /**
     * Releases the lock of the Oracle Home.
     */
    public void release()
    {
        // Only the lock is dropped here. The raw and cooked inventories and the four caches stay
        // loaded, so getters that find them already present still answer from memory. A later lazy
        // load would fail, because isLocked() is now false.
        if (lock != null)
        {
            lock.release();
            lock = null;
        }
    }

    /**
     * Releases the lock and cleans up the Inventory and cached results.
     */
    public void destroy()
    {
        // The lock is released first, then each inventory is cleared and nulled, then the caches
        // are emptied in place. The caches are cleared rather than replaced, so any cached map a
        // caller received earlier, such as one returned by analyzePatchComponents, becomes empty
        // too.
        release();
        if (cookedInventory != null)
        {
            cookedInventory.clearInventory();
            cookedInventory = null;
        }
        if (rawInventory != null)
        {
            rawInventory.clearInventory();
            rawInventory = null;
        }
        if (applyPatchCheckResultsMap != null)
        {
            applyPatchCheckResultsMap.clear();
        }
        if (rollbackPatchCheckResultsMap != null)
        {
            rollbackPatchCheckResultsMap.clear();
        }
        if (applyAnalyzedPatches != null)
        {
            applyAnalyzedPatches.clear();
        }
        if (rollbackAnalyzedPatches != null)
        {
            rollbackAnalyzedPatches.clear();
        }
        // With the singleton gone, getInstance builds a new object. The static state cleared above
        // stays cleared, and the CUP helpers' own state is reset last.
        instance = null;
        // CUP Code
        CUPFileHandler.clear();
        CUPAdapter.clear();
    }

    /**
     * Check whether the inventory was locked in read-only mode
     * 
     * @return true if it was; otherwise false
     */
    private boolean isLockedAsRO()
    {
        // True only when a lock is held and that lock is not a writer lock; false when no lock is
        // held at all.
        return (lock != null && !lock.isWriterLock());
    }

    /**
     * Check whether the inventory was locked
     * 
     * @return true if it was; otherwise false
     */
    public boolean isLocked()
    {
        return (lock != null);
    }

    /**
     * Lazyload cooked inventory for user when it is requested. The raw
     * inventory is loaded first if needed.
     * @throws RuntimeException if an error occurred
     */
    protected CookedInventory getCookedInventory()
            throws RuntimeException
    {
        StringBuffer buff = new StringBuffer(
                "IPMReadServices::getCookedInventory()");
        OLogger.debug(buff);
        // The cooked inventory is built from the raw one, so a missing raw inventory is loaded in
        // the same step. Either load needs a held lock, because the home path and session are read
        // from it.
        if (cookedInventory == null)
        {
            try
            {
                if (rawInventory == null)
                {
                    if (!isLocked())
                    {
                        throw new RuntimeException(
                                "IPMReadServices or IPMRWServices has not been initialized");
                    }
                    // The home path and the current session are taken from the held lock, not from
                    // an argument, so the loaded inventory is the one for the locked home.
                    rawInventory = RawInventory.getInstance(lock
                            .getOracleHomePath(), lock.getCurrentOUISession(),
                            false);
                    // The model code returned here is not used.
                    PatchingModel.returnModelCode(lock.getOracleHomePath());
                }
                cookedInventory = CookedInventory.getInstance(rawInventory);
            }
            catch (Throwable t)
            {
                // Any failure in either load, including the not-initialized check above, is logged
                // and rethrown with the same message and stack trace. cookedInventory stays null,
                // so the next call tries again. If only the cooked step failed, the raw inventory
                // just loaded stays set and is reused next time.
                buff = new StringBuffer(
                        "IPMReadServices::getCookedInventory() gets an error: ");
                buff.append(t.getMessage());
                OLogger.debug(buff);
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }
        }
        return cookedInventory;
    }

    /**
     * Lazyload raw inventory for user when it is requested.
     * @throws RuntimeException if an error occurred
     */
    protected RawInventory getRawInventory()
    {
        StringBuffer buff = new StringBuffer(
                "IPMReadServices::getRawInventory()");
        OLogger.debug(buff);
        // Same lazy load as inside getCookedInventory, without building the cooked inventory. Here
        // the not-initialized check sits outside the try, so its exception is thrown directly
        // without the extra log line.
        if (rawInventory == null)
        {
            if (!isLocked())
            {
                throw new RuntimeException(
                        "IPMReadServices or IPMRWServices has not been initialized");
            }
            try
            {
                rawInventory = RawInventory.getInstance(lock
                        .getOracleHomePath(), lock.getCurrentOUISession(),
                        false);
                PatchingModel.returnModelCode(lock.getOracleHomePath());
            }
            catch (Throwable t)
            {
                buff = new StringBuffer(
                        "IPMReadServices::getRawInventory() gets an error: ");
                buff.append(t.getMessage());
                OLogger.debug(buff);
                RuntimeException re = new RuntimeException(t.getMessage());
                re.setStackTrace(t.getStackTrace());
                throw re;
            }
        }
        return rawInventory;
    }

    /**
     * Reload raw and cooked inventory and clear the cached results
     * 
     * @throws RuntimeException
     *             otherwise
     */
    public void reloadInventory() throws RuntimeException
    {

        StringBuffer buff = new StringBuffer("IPMReadServices::clear()");
        OLogger.debug(buff);
        // Both reloads go through the lazy getters, so if nothing was loaded yet they first load
        // it, which needs a lock, and then reload it. The cooked inventory is rebuilt from the
        // newly reloaded raw inventory rather than the old one, so the two lines must stay in this
        // order.
        rawInventory = getRawInventory().reload();
        cookedInventory = getCookedInventory().reload(rawInventory);
        // Each cache is cleared and then replaced by a new map. Callers holding an old map see it
        // empty, and this class works with fresh maps from here on. Without this step, the cached
        // check results would still describe the inventory as it was before the reload.
        applyPatchCheckResultsMap.clear();
        applyPatchCheckResultsMap = new HashMap<PatchObject, PatchCheckResults>();
        rollbackPatchCheckResultsMap.clear();
        rollbackPatchCheckResultsMap = new HashMap<PatchObject, PatchCheckResults>();
        applyAnalyzedPatches.clear();
        applyAnalyzedPatches = new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();
        rollbackAnalyzedPatches.clear();
        rollbackAnalyzedPatches = new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();
    }

    /**
     * Check if the entry is in the inventory
     * 
     * @param entry
     *            - the OneOffEntry
     * @return always false
     */
    public boolean isInInventory(OneOffEntry entry)
    {
        // not implemented
        return false;
    }

    /**
     * Kept for compatibility purpose only; does nothing.
     * 
     * @param componentsToCheck
     *            - list of UpdateComponents
     */
    @Deprecated
    public void haveComponents(UpdateComponent[] componentsToCheck)
            throws RuntimeException
    {
    }

    /**
     * haveComponents
     * <p>
     * Interface to detects presence of the components in the home's inventory.
     * 
     * @param componentsToCheck
     *            where
     *            <ul>
     *            <li>PatchComponent[] -- array of PatchComponents
     *            </ul>
     * @return first argument where
     *         <ul>
     *         <li>PatchComponent[] -- array of presence PatchComponents
     *         </ul>
     */
    @Deprecated
    public PatchComponent[] haveComponents(
            PatchComponent[] componentsToCheck) throws RuntimeException
    {
        StringBuffer buff = new StringBuffer(
                "IPMReadServices::haveComponents()");
        OLogger.debug(buff);

        // A null array is an error. An empty array is returned as is: the same instance, not a
        // copy.
        if (componentsToCheck == null)
        {
            buff.append(" gets a null parameter componentsToCheck");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString());
        }
        if (componentsToCheck.length == 0)
        {
            buff
                    .append(" gets an empty list.  Nothing to do, return empty list back.");
            OLogger.debug(buff);
            return componentsToCheck;
        }
        // The result is parallel to the input: slot i answers componentsToCheck[i]. It holds that
        // same component when it is present, or a PatchComponentMissing,
        // PatchComponentMissingSymbol, PatchComponentMissingProductDirectories,
        // PatchComponentMissingLang or PatchComponentVersionMismatch built from its name and
        // version.
        int size = componentsToCheck.length;
        PatchComponent[] presentComponents = new PatchComponent[size];

        buff = new StringBuffer("  there are ");
        buff.append(size);
        buff.append(" components to check.");
        OLogger.debug(buff);
        for (int i = 0; i < size; i++)
        {
            PatchComponent pc = componentsToCheck[i];
            // A single null element aborts the whole call, and the results already worked out for
            // earlier slots are discarded.
            if (pc == null)
            {
                buff = new StringBuffer(
                        "IPMReadServices::haveComponents() gets a null entry inside array componentsToCheck");
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString());
            }
            String compName = pc.getID();
            String searchVersion = pc.getVersion();
            boolean required = pc.isRequired();

            buff = new StringBuffer("  Patch Component (component to check) is \"");
            buff.append(compName);
            buff.append("\", \"");
            buff.append(searchVersion);
            buff.append("\", required = \"");
            buff.append(required);
            buff.append("\"");
            OLogger.debug(buff);

            // construct CID
            OiiiCompInstallID refCid = new OiiiCompInstallID(compName,
                    new OiiiVersion(searchVersion), OUIReplacer.Platform
                            .getCurrentPlatformVector(), new OiiiVersion(
                            "0.0.0.0.0"), 1,
                    2, OiiiReleaseLevels
                            .DefaultReleaseLevel());

            // refCid above describes the wanted component at searchVersion on the current
            // platform; installed entries are tested against it with canReplace. oVersion holds
            // the best qualifying installed version seen so far and stays null while none
            // qualifies.
            OiiiVersion oVersion = null;
            Vector oLang = new Vector();
            // The home index comes from the raw inventory, which is loaded here if needed. Entries
            // with this component name are then fetched for that home only, whatever their
            // version.
            int oracleHomeIndex = getIndex();
            Vector compEntries = getRawInventory().getCompInvEntries(compName,
                    Integer.valueOf(oracleHomeIndex));

            // A null vector means the inventory gave no answer for this home, and the whole call
            // aborts. An empty vector only means this component is not installed, and its slot
            // gets a PatchComponentMissing.
            if (compEntries == null)
            {
                buff = new StringBuffer(
                        "IPMReadServices::haveComponents() : ");
                buff.append("the home has no inventory");
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString());
            }
            if (compEntries.size() == 0)
            {
                // no installed component of that name, try next component
                PatchComponentMissing missingPC = new PatchComponentMissing(
                        compName, searchVersion, required);
                presentComponents[i] = missingPC;
            }
            else
            {
                buff = new StringBuffer(
                        "IPMReadServices::haveComponents() : ");
                buff.append("getRawInventory().getCompInvEntries() on \"");
                buff.append(compName);
                buff.append("\", homeIndex = \"");
                buff.append(oracleHomeIndex);
                buff.append("\" returns ");
                buff.append(compEntries.size());
                buff.append(" components.");
                OLogger.debug(buff);

                for (int j = 0; j < compEntries.size(); j++)
                {
                    OiiiVersion comVersion = null;
                    OiiiVersion orgVersion = null;
                    OiiiCompInstallID id = null;
                    // Each installed entry is examined in turn; null entries and entries without
                    // an install ID are logged and skipped. oLang is overwritten for every
                    // non-null entry, so after the loop it holds the languages of the last such
                    // entry, which need not be the one whose version was kept.
                    OiiiInstallCompInvEntry cie = (OiiiInstallCompInvEntry) compEntries
                            .elementAt(j);
                    if (cie != null)
                    {
                        id = cie.getCompInstallID();
                        oLang = cie.getLanguages();
                        if (id != null)
                        {
                            // Get the version before changing the id
                            // version, so it can be restored afterwards
                            orgVersion = id.getVersion();
                            buff = new StringBuffer(
                                    "    \nProcess installed component \"");
                            buff.append(id.getName());
                            buff.append("\", version \"");
                            // When the mini patchset check passes and the entry has no patch
                            // inventory entry, the install ID's version is temporarily set to the
                            // entry's highest component version, so the comparisons below use that
                            // version. The original version is put back at the end of each
                            // iteration.
                            boolean chkMP = checkIfMiniPatchsetFunctional();
                            if (chkMP)
                            {
                                // check pinv 
                                if (cie.getPatchInvEntry() != null)
                                {
                                    comVersion = id.getVersion();
                                    buff.append(comVersion);
                                }
                                else
                                {
                                    // no pinv
                                    comVersion = cie.getHighestCompVersion();
                                    id.setVersion(comVersion);
                                    buff.append(comVersion);
                                }
                            }
                            else
                            {
                                comVersion = id.getVersion();
                                buff.append(comVersion.getVerString());
                            }                          
                            buff.append("\"");
                            OLogger.debug(buff);
                            // Only entries whose install ID type code is 1 or 2 are compared; any
                            // other type is logged and skipped.
                            if (id.getCompType() == 1
                                    || id.getCompType() == 2)
                            {
                                buff = new StringBuffer("    Check installed product: ");
                                buff.append("name=\"");
                                buff.append(id.getName());
                                buff.append("\", ver=\"");
                                buff.append(comVersion);
                                buff.append("\"");
                                OLogger.debug(buff);

                                buff = new StringBuffer("    Installed Comp >< Patch Comp: \n");
                                buff
                                        .append("      Installed Comp Version later than Patch Comp = ");
                                buff.append(comVersion.laterThan(refCid
                                        .getVersion()));
                                buff.append("\n");

                                buff
                                        .append("      Installed Comp can replace Patch Comp = ");
                                buff.append(id.canReplace(refCid, OUIReplacer.Platform
                                                .getCurrentPlatform()));
                                OLogger.debug(buff);

                                // An entry qualifies when its version equals or is later than
                                // searchVersion and its install ID can replace refCid on the
                                // current platform. Example: when searching for 10.2.0.1.0, an
                                // installed 10.2.0.3.0 passes the version test and a 10.2.0.0.0
                                // fails it.
                                boolean installedIDEqualOrLater = comVersion
                                        .equals(refCid.getVersion())
                                        || comVersion.laterThan(refCid.getVersion());

                                buff = new StringBuffer(
                                        "      Install Comp Version equals ");
                                buff.append("or is later than Patch Comp: ");
                                buff.append(installedIDEqualOrLater);
                                OLogger.debug(buff);

                                if (installedIDEqualOrLater
                                        && id.canReplace(refCid, OUIReplacer.Platform.getCurrentPlatform()))
                                {

                                    // Among qualifying entries, the entry's own version is
                                    // compared with the version saved so far. The first qualifier
                                    // is always kept, and a later one replaces it only when it is
                                    // newer.
                                    if (oVersion == null
                                            || cie.getVersion().laterThan(oVersion))
                                    {
                                        buff = new StringBuffer(
                                                "    Found a laterThan ");
                                        buff.append("(or the same) of \"");
                                        buff.append(searchVersion);
                                        buff.append("\" as \"");
                                        buff.append(cie.getVersion());
                                        buff
                                                .append("\".  Save this version \"");
                                        oVersion = comVersion;
                                        buff.append(oVersion);
                                        buff.append("\"");
                                        OLogger.debug(buff);
                                    }
                                }
                            }
                            else
                            {
                                buff = new StringBuffer( "   It's not of type OiiiCompType.COMPONENT or OiiiCompType.COMPONENT, skip.");
                                OLogger.debug(buff);
                            }
                        }
                        else
                        {
                            buff = new StringBuffer(
                                    "IPMReadServices::haveComponents() ");
                            buff
                                    .append("got a null OiiiCompInstallID from InstalledComponent entry.");
                            OLogger.debug(buff);
                        }
                    }
                    else
                    {
                        buff = new StringBuffer(
                                "IPMReadServices::haveComponents() ");
                        buff
                                .append("got a null OiiiCompInvEntry cie entry.");
                        OLogger.debug(buff);
                    }
                    // restore the original version
                    if (id != null)
                    {
                        // Restoring the version after every entry, skipped ones included, leaves
                        // the inventory entry as this read found it. Without this, the substituted
                        // highest version would stay on the shared install ID.
                        id.setVersion(orgVersion);
                    }
                }

                // The component counts as present only when the best qualifying version's text
                // equals searchVersion. Example: searching for 10.2.0.1.0 when entries reporting
                // 10.2.0.1.0 and then 10.2.0.3.0 both qualify, oVersion ends at 10.2.0.3.0, the
                // strings differ, and the slot gets a PatchComponentVersionMismatch.
                if (oVersion != null)
                {
                    String foundVersion = oVersion.getVerString();
                    if (searchVersion.equals(foundVersion))
                    {
                        buff = new StringBuffer(
                                "inventoryHasThisComponent(): component/version found");
                        buff
                                .append("\nBut, let's check if it is language compatible");
                        OLogger.debug(buff);
                        // Languages are compared only when the home's model code is SNOWBALL and
                        // the patch component lists languages. In every other case the component
                        // goes on to the symbol checks, and its languages are not compared.
                        Vector patchLangs = OiixLanguage.strToVect(pc.getLanguage());
                        boolean isSnowBall = false;
                        // Add snowball language check
                        if (PatchingModel.returnModelCode(getRawInventory().getOracleHomePath()) == PatchingModel.SNOWBALL)
                        {
                            isSnowBall = true;
                        }
                        if (patchLangs == null || patchLangs.size() == 0
                                || !isSnowBall)
                        {
                            // A component with a symbol must have that symbol mapped in at least
                            // one installed distribution, and must resolve to a non-empty product
                            // directory list for this home. Failing the first gives
                            // PatchComponentMissingSymbol and failing the second gives
                            // PatchComponentMissingProductDirectories; continue then skips the
                            // assignment of pc below.
                            if (pc.hasSymbol())
                            {
                                boolean symbolExists = false;
                                // get the symbolic links from GDR
                                Set<String> productDirectories = getProductDirectories(pc.getSymbolName());
                                // If we have symbolic links configured and
                                // there's at least one match,continue checking 
                                //which directories are associated with this 
                                //symbolic link.
                                if (productDirectories != null && !productDirectories.isEmpty())
                                {
                                    symbolExists = true;
                                }
                                // If the symbolic link isn't available in the
                                // inventory, we don't have the symbol installed.
                                if (!symbolExists)
                                {
                                    // we should have the symbolic link
                                    // defined for this component
                                    PatchComponentMissingSymbol missingSymbol = new PatchComponentMissingSymbol(
                                            compName, searchVersion, pc.getSymbolName(),
                                            required);
                                    presentComponents[i] = missingSymbol;
                                    continue;
                                }
                                else
                                {
                                    // the symbolic link has been installed;
                                    // verify that it is being used in the
                                    // product directory   
                                    if (pc.getProductDirectories(getRawInventory().getOracleHomePath()) == null ||
                                            pc.getProductDirectories(getRawInventory().getOracleHomePath()).length == 0)
                                    {
                                        // we need a match
                                    	PatchComponentMissingProductDirectories missingPD = new PatchComponentMissingProductDirectories(
                                                compName, searchVersion, pc.getSymbolName(), required);
                                        presentComponents[i] = missingPD;
                                        continue;
                                    }

                                }
                            }
                            presentComponents[i] = pc;
                        }
                        else
                        {
                            // Every patch language must be among the languages of the last
                            // examined installed entry. Otherwise PatchComponentMissingLang
                            // records the found version, the patch languages and the installed
                            // ones.
                            if (oLang.containsAll(patchLangs))
                            {
                                presentComponents[i] = pc;
                            }
                            else
                            {
                                PatchComponentMissingLang missingLangPC = new PatchComponentMissingLang(
                                        compName, foundVersion, required, pc
                                                .getLanguage(), oLang);
                                presentComponents[i] = missingLangPC;
                            }
                        }

                    }
                    else
                    {
                        buff = new StringBuffer(
                                "inventoryHasThisComponent() found the component with higher version: ");
                        buff.append("searchVersion = \"");
                        buff.append(searchVersion);
                        buff.append("\", foundVersion = \"");
                        buff.append(foundVersion);
                        buff
                                .append("\" --> declare not found then.");
                        // The mismatch keeps both the wanted version and the found one. It is
                        // given whenever the best qualifying installed version's text differs from
                        // searchVersion.
                        PatchComponentVersionMismatch higherPC = new PatchComponentVersionMismatch(
                                compName, searchVersion, foundVersion, required);
                        presentComponents[i] = higherPC;
                    }
                }
                else
                {
                    // no installed component could replace the patch component
                    PatchComponentMissing missingPC = new PatchComponentMissing(
                            compName, searchVersion, required);
                    // Entries with this name existed, but none passed both the version test and
                    // the canReplace test. The slot gets the same PatchComponentMissing type as
                    // when no entry exists at all.
                    presentComponents[i] = missingPC;
                }
            }
        }
        return presentComponents;

    }

    /**
     * Get detailed versiones check results for the requried patch components by analyzing relevant components in OH.
     * 
     * @param patchComponents
     */
    private Map<PatchComponent, PatchComponentCheckResult> getPatchComponentExtraCheckResults(List<PatchComponent> patchComponents)
    {
        // Second-stage check for components already matched by version. It repeats the lookup with
        // the exact version, then applies the language and symbol rules, giving each component
        // PROCESS_COMPONENT, ERR_NOT_FOUND when required or IGNORE_NOT_FOUND when optional. Null
        // or empty input returns an empty map.
        Map<PatchComponent, PatchComponentCheckResult> result = new HashMap<PatchComponent, PatchComponentCheckResult>();
        if (patchComponents == null || patchComponents.size() == 0)
        {
            return result;
        }

        for (PatchComponent pc : patchComponents)
        {
            String compName = pc.getID();
            boolean required = pc.isRequired();
            PatchComponentCheckResult pcResult = new PatchComponentCheckResultImpl(
                    pc);

            // process the metadata component
            if (compName.equals("oracle.nextgen.metadata"))
            {
                // always process the metadata
                pcResult.setResult(Result.PROCESS_COMPONENT);
                // The metadata component is marked for processing before any inventory lookup, so
                // it never needs an inventory entry.
                pcResult
                        .setDetails(OLogger.getString("OUI-67405", new Object[]
                        { pc.getID(), pc.getVersion() }));
                result.put(pc, pcResult);
                continue;
            }


            Vector<Locale> oLang = new Vector<Locale>();
            int oracleHomeIndex = getIndex();
            // Unlike the first stage, this lookup passes the component's own version, so only
            // installed entries of exactly that version are returned.
            OiiiVersion oVersion = new OiiiVersion(pc.getVersion());
                    
            Vector<OiiiInstallCompInvEntry> compEntries = getRawInventory().getCompInvEntries(compName,
                    oVersion, Integer.valueOf(oracleHomeIndex));

            // A null vector aborts the whole analysis; an empty one is an ordinary not-found
            // result for this component only.
            if (compEntries == null)
            {
                throw new RuntimeException("home has no inventory");
            }
            
            if (compEntries.size() == 0) //No such component version availabe in oh inventory
            {
                if (pc.isRequired())
                {
                    pcResult.setResult(Result.ERR_NOT_FOUND);
                    pcResult.setDetails(OLogger.getString("OUI-67402", new Object[]
                    { pc.getID(), pc.getVersion() }));
                }
                else
                {
                    pcResult.setResult(Result.IGNORE_NOT_FOUND);
                    pcResult.setDetails(OLogger.getString("OUI-67403", new Object[]
                    { pc.getID(), pc.getVersion() }));
                }
                result.put(pc, pcResult);
                continue;
            }
            
            //find the installed componets instance for the patch component
            oLang = (Vector<Locale>) compEntries.elementAt(0).getLanguages();

            // Installed languages come from the first returned entry only; other entries of the
            // same version are not consulted.
            Vector patchLangs = OiixLanguage.strToVect(pc.getLanguage());
            boolean isSnowBall = false;
            // Add snowball language check
            if (PatchingModel.returnModelCode(getRawInventory().getOracleHomePath()) == PatchingModel.SNOWBALL)
            {
                isSnowBall = true;
            }
            // As in haveComponents, languages are compared only for a SNOWBALL home when the patch
            // lists languages. Otherwise the symbol checks decide, and a component without a
            // symbol is processed.
            if (patchLangs == null || patchLangs.size() == 0
                    || !isSnowBall)
            {
                if (pc.hasSymbol())
                {
                    boolean symbolExists = false;
                    // The symbol counts as installed when at least one installed distribution maps
                    // it to a directory. The component must also resolve to a non-empty product
                    // directory list for this home. Failing either check gives the required or
                    // optional not-found result.
                    Set<String> productDirectories = getProductDirectories(pc.getSymbolName());
                    if (productDirectories != null && !productDirectories.isEmpty())
                    {
                        symbolExists = true;
                    }
                    if (!symbolExists)
                    {
                        if (required)
                        {
                            pcResult.setResult(Result.ERR_NOT_FOUND);
                            pcResult.setDetails(OLogger.getString("OUI-67402", new Object[]
                            { pc.getID(), pc.getVersion() }));
                        }
                        else
                        {
                            pcResult.setResult(Result.IGNORE_NOT_FOUND);
                            pcResult.setDetails(OLogger.getString("OUI-67403", new Object[]
                            { pc.getID(), pc.getVersion() }));
                        }
                        pcResult.setDetails("");
                        result.put(pc, pcResult);
                        continue;
                    }
                    else
                    {
                        // the symbolic link has been installed;
                        // verify that it is being used in the
                        // product directory   
                        if (pc.getProductDirectories(getRawInventory().getOracleHomePath()) == null ||
                                pc.getProductDirectories(getRawInventory().getOracleHomePath()).length == 0)
                        {
                            // we need a match
                            if (required)
                            {
                                pcResult.setResult(Result.ERR_NOT_FOUND);
                                pcResult.setDetails(OLogger.getString("OUI-67402", new Object[]
                                { pc.getID(), pc.getVersion() }));
                            }
                            else
                            {
                                pcResult.setResult(Result.IGNORE_NOT_FOUND);
                                pcResult.setDetails(OLogger.getString("OUI-67403", new Object[]
                                { pc.getID(), pc.getVersion() }));
                            }
                            pcResult.setDetails("");
                            result.put(pc, pcResult);
                            continue;
                        }
                    }
                }
                pcResult.setResult(Result.PROCESS_COMPONENT);
                pcResult.setDetails(OLogger.getString("OUI-67405", new Object[]
                { pc.getID(), pc.getVersion() }));
                result.put(pc, pcResult);
            }
            else
            {
                // Every patch language must be among the installed entry's languages for the
                // component to be processed; otherwise it gets the not-found result that matches
                // whether it is required.
                if (oLang.containsAll(patchLangs))
                {
                    pcResult.setResult(Result.PROCESS_COMPONENT);
                    pcResult.setDetails(OLogger.getString("OUI-67405", new Object[]
                    { pc.getID(), pc.getVersion() }));
                    result.put(pc, pcResult);
                }
                else
                {
                    if (required)
                    {
                        pcResult.setResult(Result.ERR_NOT_FOUND);
                        pcResult.setDetails(OLogger.getString("OUI-67402", new Object[]
                        { pc.getID(), pc.getVersion() }));
                    }
                    else
                    {
                        pcResult.setResult(Result.IGNORE_NOT_FOUND);
                        pcResult.setDetails(OLogger.getString("OUI-67403", new Object[]
                        { pc.getID(), pc.getVersion() }));
                    }
                    pcResult.setDetails("");
                    result.put(pc, pcResult);
                    continue;
                }
            }

        }
        return result;
    }
    
    /**
     * Get detailed versiones check results for the requried patch components by analyzing relevant components in OH.
     * 
     * @param patchComponents
     */
    private Map<PatchComponent, PatchComponentCheckResult> getPatchComponentCheckResults(List<PatchComponent> patchComponents)
    {
        // First stage of the analysis without CUP. Each component is matched by name against
        // installed entries of any version. Components whose best qualifying version equals the
        // wanted one are collected in extraProcessComps and finished by
        // getPatchComponentExtraCheckResults at the end; all others get their final result here.
        Map<PatchComponent, PatchComponentCheckResult> result = new HashMap<PatchComponent, PatchComponentCheckResult>();
        List<PatchComponent> extraProcessComps = new ArrayList<PatchComponent>();
        if (patchComponents == null || patchComponents.size() == 0)
        {
            return result;
        }
        for (PatchComponent pc : patchComponents)
        {
            String compName = pc.getID();
            String searchVersion = pc.getVersion();
            boolean required = pc.isRequired();
            PatchComponentCheckResult pcResult = new PatchComponentCheckResultImpl(
                    pc);

            // process the metadata component
            if (compName.equals("oracle.nextgen.metadata"))
            {
                // always process the metadata
                pcResult.setResult(Result.PROCESS_COMPONENT);
                // As in the second stage, metadata is processed without an inventory lookup and
                // never reaches extraProcessComps.
                pcResult
                        .setDetails(OLogger.getString("OUI-67405", new Object[]
                        { pc.getID(), pc.getVersion() }));
                result.put(pc, pcResult);
                continue;
            }

            // construct CID
            OiiiCompInstallID refCid = new OiiiCompInstallID(compName,
                    new OiiiVersion(searchVersion), OUIReplacer.Platform
                            .getCurrentPlatformVector(), new OiiiVersion(
                            "0.0.0.0.0"), 1,
                    2, OiiiReleaseLevels
                            .DefaultReleaseLevel());

            OiiiVersion oVersion = null;
            Vector oLang = new Vector();
            int oracleHomeIndex = getIndex();
            Vector compEntries = getRawInventory().getCompInvEntries(compName,
                    Integer.valueOf(oracleHomeIndex));
            // A null vector aborts the analysis. An empty one gives ERR_NOT_FOUND or
            // IGNORE_NOT_FOUND, depending on whether the component is required.
            if (compEntries == null)
            {
                throw new RuntimeException("Home has no inventory");
            }
            if (compEntries.size() == 0)
            {
                // no installed component of that name, try next component
                if (pc.isRequired())
                {
                    pcResult.setResult(Result.ERR_NOT_FOUND);
                    pcResult.setDetails(OLogger.getString("OUI-67402", new Object[]
                    { pc.getID(), pc.getVersion() }));
                }
                else
                {
                    pcResult.setResult(Result.IGNORE_NOT_FOUND);
                    pcResult.setDetails(OLogger.getString("OUI-67403", new Object[]
                    { pc.getID(), pc.getVersion() }));
                }
                result.put(pc, pcResult);
                continue;
            }
            else
            {
                // make sure version equals or later than required version
                for (int j = 0; j < compEntries.size(); j++)
                {
                    OiiiVersion comVersion = null;
                    OiiiVersion orgVersion = null;
                    OiiiCompInstallID id = null;

                    // Same selection as in haveComponents. The install ID's version may be swapped
                    // for the highest component version under the mini patchset check. An entry
                    // qualifies when its version is equal or later and its ID can replace refCid.
                    // The original version is restored after each entry.
                    OiiiInstallCompInvEntry cie = (OiiiInstallCompInvEntry) compEntries.elementAt(j);
                    if (cie != null)
                    {
                        id = cie.getCompInstallID();
                        oLang = cie.getLanguages();
                        if (id != null)
                        {
                            orgVersion = id.getVersion();
                            // Check pinv in case we have mini patch builds set
                            // the id version to from pinv
                            boolean chkMP = checkIfMiniPatchsetFunctional();
                            if (chkMP)
                            {
                                // check pinv 
                                if (cie.getPatchInvEntry() != null)
                                {
                                    comVersion = id.getVersion();
                                }
                                else
                                {
                                    // no pinv
                                    comVersion = cie.getHighestCompVersion();
                                    id.setVersion(comVersion);
                                }
                            }
                            else
                            {
                                comVersion = id.getVersion();
                            }
                            if (id.getCompType() == 1 || id.getCompType() == 2)
                            {
                                boolean installedIDEqualOrLater = comVersion.equals(refCid.getVersion()) || comVersion.laterThan(refCid.getVersion());
                                if (installedIDEqualOrLater
                                        && id.canReplace(refCid, OUIReplacer.Platform.getCurrentPlatform()))
                                {

                                    if (oVersion == null
                                            || cie.getVersion().laterThan(oVersion))
                                    {
                                        oVersion = comVersion;
                                    }
                                }
                            }
                        }
                    }
                    if (id != null)
                    {
                        id.setVersion(orgVersion);
                    }

                }
                if (oVersion != null)
                {
                    String foundVersion = oVersion.getVerString();
                    // An exact textual match sends the component on to the second stage. Any other
                    // best version gives VERSION_MISMATCH, with the found and searched versions in
                    // the OUI-67404 message. Example: wanting 11.1.0.6.0 when only 11.1.0.7.0
                    // qualifies gives VERSION_MISMATCH.
                    if (searchVersion.equals(foundVersion))
                    {
                        //find the installed componets instance for the patch component
                        extraProcessComps.add(pc);
                    }
                    else
                    {
                        // different version found
                        pcResult.setResult(Result.VERSION_MISMATCH);
                        pcResult.setDetails(OLogger.getString("OUI-67404", new Object[]
                        { pc.getID(), foundVersion, searchVersion }));
                        result.put(pc, pcResult);
                        continue;
                    }
                }
                else
                {
                    // no installed component could replace the patch component
                    if (required)
                    {
                        pcResult.setResult(Result.ERR_NOT_FOUND);
                        pcResult.setDetails(OLogger.getString("OUI-67402", new Object[]
                        { pc.getID(), pc.getVersion() }));
                    }
                    else
                    {
                        pcResult.setResult(Result.IGNORE_NOT_FOUND);
                        pcResult.setDetails(OLogger.getString("OUI-67403", new Object[]
                        { pc.getID(), pc.getVersion() }));
                    }
                    result.put(pc, pcResult);
                    continue;
                }
            }

        }
        // Components sent on above get their results only here, after the loop. No component gets
        // a result from both stages, because each one either received a result and continued, or
        // was sent on without one.
        result.putAll(this.getPatchComponentExtraCheckResults(extraProcessComps));
        return result;
    }

    /**
     * Returns the CUP check results for a patch, taken from the apply or rollback cache when
     * present. Otherwise they are computed once through getPatchCheckResultsCUP and stored, so
     * later calls with the same patch object and direction skip the home session. A failure throws
     * before anything is stored, so the next call tries again.
     */
    protected PatchCheckResults getPatchCheckResults(PatchObject patchObject,
            boolean rollback) throws RuntimeException
    {
        PatchCheckResults result = null;
        result = rollback ? 
                rollbackPatchCheckResultsMap.get(patchObject)
                : applyPatchCheckResultsMap.get(patchObject);
        if (result != null)
        {
            return result;
        }

        // Following code does the patch check results evaluation with CUP
        result = getPatchCheckResultsCUP(patchObject, rollback);

        if (rollback)
        {
            rollbackPatchCheckResultsMap.put(patchObject, result);
        }
        else
        {
            applyPatchCheckResultsMap.put(patchObject, result);
        }
        return result;
    }

    /**
     * Get patch check results through CUP. 1. An CUPAdapter instance is created
     * and get patch check results from CUP. 2. Adapter -> CUP API ->
     * HomeOpeartion API ==> ComponentInfo
     * 
     * @param patchObj
     * @param rollback
     * @return the patch check results
     */
    private PatchCheckResults getPatchCheckResultsCUP(PatchObject patchObj,
            boolean rollback)
    {
        PatchCheckResults result = null;
        OLogger.debug("IPMReadServices:getPatchCheckResults");

        Patch commonAPIPatch = null;
        try
        {
            // The patch object is converted to the common API patch type. A failed conversion is
            // rethrown unchecked, with the original exception as the cause.
            commonAPIPatch = CommonAPIUtil.getInstance()
                    .getCommonAPIPatch(patchObj);
        }
        catch (Exception e1)
        {
            throw new RuntimeException(e1);
        }

        Set<PatchComponentInfo> compsInPatch = null;
        // The patch-side component info, including the files each component touches, is needed
        // only to find the apply-side inventory components. For rollback, compsInPatch stays null
        // and is not used.
        if (!rollback)
        {
            compsInPatch = this.getCompsInfoInPatch(commonAPIPatch, patchObj);
            OLogger.debug("IPMReadServices:getPatchCheckResults, got "
                    + compsInPatch.size() + " ComponentInfo in patch "
                    + commonAPIPatch.getPatchId());
        }

        // The HomeOperations object is whatever setHomeOperations stored. It is initialized inside
        // the try and closed in the finally block, whether the check succeeds or fails.
        HomeOperations homeOp = getHomeOperations();
        Set<ComponentInfo> compsInfoInInventoryApply = null;
        Map<String, List<ComponentInfo>> compsInInventoryRollback = new HashMap<String, List<ComponentInfo>>();
        IIPMRWServices rwServices = IPM.INSTANCE.getRWServices();
        // wasLocked records whether the read-write service held its lock, so the finally block
        // restores exactly that state. If the lock was not held, none is taken afterwards.
        boolean wasLocked = false;
        try
        {
            if (rwServices.isLocked())
            {
                wasLocked = true;
                // release the IIPMRWServices's lock before using HomeOperations; it is re-acquired below
                rwServices.release();
            }
            // initialize it in READ mode
            homeOp.initialize(SessionMode.READ);

            // create CUP adapter and set <HomeOperations, patchObj>
            CUPAdapter cupAdapter = new CUPAdapter(homeOp, patchObj);

            if (!rollback)
            {
                // For apply, the adapter returns the inventory components that relate to the
                // patch's component info, and each patch component is then checked against them.
                compsInfoInInventoryApply = cupAdapter
                        .getApplyInventoryComponents(compsInPatch);
                OLogger.debug("IPMReadServices:getPatchCheckResults, got "
                        + compsInfoInInventoryApply.size()
                        + " ComponentInfo in inventory for apply");
                result = getPatchCheckResultsForApply(commonAPIPatch, cupAdapter,
                        compsInfoInInventoryApply);
            }
            else
            {
                // For rollback, the adapter returns inventory components grouped by patch UPI;
                // only the list under this patch's UPI is passed on.
                compsInInventoryRollback = cupAdapter
                        .getRollbackInventoryComponents();
                OLogger.debug("IPMReadServices:getPatchCheckResults, got "
                        + compsInInventoryRollback.size()
                        + " ComponentInfo in inventory for rollback");
                // Inventory components are looked up by the patch's UPI; no entry gives null,
                // which the rollback check treats as no installed components.
                result = getPatchCheckResultsForRollback(commonAPIPatch,
                        compsInInventoryRollback.get(commonAPIPatch.getPatchUpi()));
            }

            return result;

        }
        catch (HomeOperationsException e)
        {
            // A HomeOperationsException from initialize or from the adapter becomes a
            // RuntimeException with a prefixed message; the original exception is not attached as
            // the cause.
            throw new RuntimeException("IMPReadService:getPatchCheckResultsCUPs, failed to get ComponentInfo from inventory "
                                                                                                                                  + e.getMessage());
        }
        finally
        {
            // also when the check fails
            try
            {
                homeOp.close();
            }
            catch (HomeOperationsException e)
            {
                throw new RuntimeException(e.getMessage(), e);
            }
            if (wasLocked)
            {
                // The lock is taken again after the session is closed. The home path comes from
                // OPatchEnv, not from a stored value.
                rwServices.lock(OPatchEnv.getOracleHome());
            }
        }

    }

    /**
     * Builds the apply results for each component of the patch. Each non-metadata component is
     * matched by name to inventory components, each match is scored by
     * getResultBasedOnVersionAndPatchLevel, and the highest-level result wins. The metadata
     * component is decided last, from whether any component will be processed according to the
     * adapter or to this loop.
     */
    private PatchCheckResults getPatchCheckResultsForApply(Patch patch, CUPAdapter adpter, Set<ComponentInfo> compsInfoInInventoryApply)
    {
        // create a default PatchCheckResult based on CUP's PatchCheckResults
        PatchCheckResults results = BasePatchFactory.instance()
                .getPatchCheckResults(patch);

        OLogger.debug("IPMReadServices:getPatchCheckResultsForApply begin");

        PatchSubType patchSubType = patch.getPatchSubType();
        List<PatchInventory.Component> patchComponents = patch.getComponents();
        // With no components, the factory's default results are returned before the adapter is
        // called.
        if (patchComponents == null || patchComponents.isEmpty())
        {
            //either null or empty, return
            return results;
        }

        PatchInventory.Component metaDataComponent = null;
        ComponentCheckResult metaDataComponentResult = null;

        boolean componentsWillBeProcessed = false;

        // The adapter keeps the metadata component's result and whether a component it checked
        // will be processed.
        adpter.checkResultForApplyCUP2(patch, results, metaDataComponentResult,
                componentsWillBeProcessed);
        // These two values are read back from the adapter after its check, not from the variables
        // passed to it.
        metaDataComponentResult = adpter.getMetaDataComponentResult();
        componentsWillBeProcessed = adpter.isComponentsWillBeProcessed();

        for (PatchInventory.Component patchComponent : patchComponents)
        {
            String details = "";
            // special check for MetaData component.
            if ("oracle.nextgen.metadata".equals(patchComponent.getName()))
            {
                // set metaDataComponent for the result on metadata based on the
                // results evaluation on other components.
                metaDataComponent = patchComponent;
                OLogger.debug("PMReadServices:getPatchCheckResultsForApply "
                        + details);
                continue;
            }

            Result result;

            List<ComponentInfo> matchedNameInstalledComponents = getMatchingComponentInInventory(
                    patchComponent.getName(), compsInfoInInventoryApply);

            // No inventory component has this name: a required component gives ERR_NOT_FOUND and
            // an optional one IGNORE_NOT_FOUND.
            if (matchedNameInstalledComponents.isEmpty())
            {
                if (patchComponent.isRequired())
                {
                    result = Result.ERR_NOT_FOUND;
                    details = "Required component: " + patchComponent.getName()
                            + " is not installed in oracle home";
                }
                else
                {
                    result = Result.IGNORE_NOT_FOUND;
                    details = "Optional component: "
                            + patchComponent.getName()
                            + " is not installed in oracle home";
                }
            }
            else
            {
                List<Result> componentResults = new ArrayList<Result>();
                for (ComponentInfo compInfoInv : matchedNameInstalledComponents)
                {
                    componentResults.add(getResultBasedOnVersionAndPatchLevel(patchComponent, compInfoInv, patchSubType));
                }
                // getHighLevelResult picks one result from the per-match list, and indexOf finds
                // the first match that produced it; that match's version and patch level go into
                // the details text. Example: if matches score VERSION_MISMATCH and
                // PROCESS_COMPONENT and the second is picked, compRef is the second inventory
                // component.
                Result componentCheckResult = Result
                        .getHighLevelResult(componentResults);
                ComponentInfo compRef = matchedNameInstalledComponents.get(componentResults.indexOf(componentCheckResult));
                // A mismatch on an optional component is reported as IGNORE_NOT_FOUND instead of
                // the mismatch result; a required component keeps the mismatch.
                if (componentCheckResult.isVersionMismatch())
                {
                    // for VERSION_MISMATCH based on version & patch level
                    if (patchComponent.isRequired())
                    {
                        result = componentCheckResult;
                        details = "Required component: "
                                + patchComponent.getName() + " version:"
                                + patchComponent.getVersion()
                                + " patch level: "
                                + patchComponent.getPatchLevel()
                                + " mismatched with OH version: "
                                + compRef.getVersion()
                                + " and patch level: "
                                + compRef.getPatchLevel();
                    }
                    else
                    {
                        result = Result.IGNORE_NOT_FOUND;
                        details = "Optional component: "
                                + patchComponent.getName() + " version:"
                                + patchComponent.getVersion()
                                + " patch level: "
                                + patchComponent.getPatchLevel()
                                + " mismatched with OH version: "
                                + compRef.getVersion()
                                + " and patch level: "
                                + compRef.getPatchLevel();
                    }
                }
                else if (componentCheckResult.isProcessingNotRequired())
                {
                    result = componentCheckResult;
                    details = "Component: " + patchComponent.getName()
                            + " version:" + patchComponent.getVersion()
                            + " patch level: "
                            + patchComponent.getPatchLevel()
                            + " is not required to process";
                }
                else
                {
                    // match for process component
                    result = componentCheckResult;
                    details = "Component: " + patchComponent.getName()
                            + " version:" + patchComponent.getVersion()
                            + " patch level: "
                            + patchComponent.getPatchLevel()
                            + " is required to process";
                }
            }

            // check does this patch require to process?
            if (!componentsWillBeProcessed && result.isProcessComponent())
            {
                // Once any component gets a process result, the metadata component will be
                // processed as well.
                componentsWillBeProcessed = true;
            }

            results.setResult(patchComponent, result, details);
            OLogger.debug("PMReadServices:getPatchCheckResultsForApply "
                    + details);
        }

        if (metaDataComponent != null)
        {
            Result metaDataResult = null;
            String details = null;
            // Metadata defaults to PROCESS_COMPONENT when anything is processed. The adapter's own
            // metadata result, with its details, replaces that default when it has higher
            // precedence. When nothing is processed, metadata gets PROCESSING_NOT_REQUIRED with
            // null details.
            if (componentsWillBeProcessed)
            {
                metaDataResult = Result.PROCESS_COMPONENT;
                if (metaDataComponentResult != null && metaDataComponentResult.getResult() != null)
                {
                    Result resultFromOui = metaDataComponentResult.getResult();
                    if (resultFromOui.isHigherPrecedence(metaDataResult))
                    {
                        metaDataResult = resultFromOui;
                        details = metaDataComponentResult.getDetails();
                        OLogger.justlog(OLogger.WARNING, "MetaData Result: "
                                + metaDataResult + "Details: " + details);
                    }
                }
            }
            else
            {
                metaDataResult = Result.PROCESSING_NOT_REQUIRED;
            }
            results.setResult(metaDataComponent, metaDataResult, details);
        }
        return results;
    }

    /**
     * Create PatchCheckResult instance for rollback, this function just to check the compoments. 
     * 
     * If a component is installed but none matches the version and patch level => VERSION_MISMATCH
     *
     * @param patch
     * @param compsInInventoryRollback
     * @return  PatchCheckResult for rollback processing
     */
    private PatchCheckResults getPatchCheckResultsForRollback(Patch patch,List<ComponentInfo> compsInInventoryRollback)
    {
        // Builds the rollback results for each component. Each non-metadata component is matched
        // by name in the inventory list for this patch, then by version and patch level through
        // checkVersionAndPatchLevelForRollback. Metadata is processed only when some other
        // component is.
        PatchCheckResults results = BasePatchFactory.instance().getPatchCheckResults(patch);
        OLogger.debug("IPMReadServices:getPatchCheckResultsForRollback begin");
        PatchSubType patchSubType = patch.getPatchSubType();
        List<PatchInventory.Component> patchComponents = patch.getComponents();
        if (patchComponents == null || patchComponents.isEmpty())
        {
            //either null or empty, return as-is
            return results;
        }

        PatchInventory.Component metaDataComponent = null;
        boolean componentsWillBeProcessed = false;

        for (PatchInventory.Component patchComponent : patchComponents)
        {
            Result result;
            String details = "";
            // special check for MetaData component.
            if ("oracle.nextgen.metadata".equals(patchComponent.getName()))
            {
                // set metaDataComponent for the result on metadata based on the
                // results evaluation on other components.
                metaDataComponent = patchComponent;
                OLogger.debug("PMReadServices:getPatchCheckResultsForRollback "
                        + details);
                continue;
            }
            // A null inventory list is treated as empty, so every component is then not found. The
            // list is copied into a set for the name lookup, which keeps one copy of entries that
            // are equal to each other.
            List<ComponentInfo> matchedNameInstalledComponents = getMatchingComponentInInventory(
                    patchComponent.getName(), compsInInventoryRollback == null ? new HashSet<ComponentInfo>()
                            : new HashSet<ComponentInfo>(compsInInventoryRollback));

            if (matchedNameInstalledComponents.isEmpty())
            {
                if (patchComponent.isRequired())
                {
                    result = Result.ERR_NOT_FOUND;
                    details = "Required component: " + patchComponent.getName()
                            + " is not installed in oracle home";
                }
                else
                {
                    result = Result.IGNORE_NOT_FOUND;
                    details = "Optional component: "
                            + patchComponent.getName()
                            + " is not installed in oracle home";
                }
            }
            else
            {
                ComponentInfo matched = checkVersionAndPatchLevelForRollback(patchComponent, patchSubType ,matchedNameInstalledComponents);
                if (matched != null)
                {
                    //matched component found for rollback
                    if (patchSubType == PatchSubType.UPGRADE)
                    {
                        // For an UPGRADE patch, a matched component with a reference count above 1
                        // is left in place, and one with a count of 1 or less is rolled back.
                        // Other subtypes roll back every matched component.
                        if (matched.getRefCount() > 1)
                        {
                            result = Result.PROCESSING_NOT_REQUIRED;
                            details = "The matched component "
                                    + patchComponent.getName() + " in CUP will not be rolled back, due do refcount > 1 ";

                        }
                        else
                        {
                            result = Result.PROCESS_COMPONENT;
                            details = "The matched component "
                                    + patchComponent.getName() + " in CUP will be rolled back, due do refcount = 1 ";
                        }
                    }
                    else
                    {
                        result = Result.PROCESS_COMPONENT;
                        details = "The matched component "
                                + patchComponent.getName() + " in PLO/SDO will be rolled back ";
                    }
                }
                else
                {
                    // The name matched, but no entry passed the version and patch level test. The
                    // component is reported as VERSION_MISMATCH whether it is required or not.
                    result = Result.VERSION_MISMATCH;
                    details = "No component in OH matched with component in patch for name,version, patch level";
                }
            }

            // check does this patch require to process?
            if (!componentsWillBeProcessed && result.isProcessComponent())
            {
                componentsWillBeProcessed = true;
            }
            results.setResult(patchComponent, result, details);
            OLogger.debug("PMReadServices:getPatchCheckResultsForRollback "
                    + details);
        }
        // all components based on the results on
        if (metaDataComponent != null)
        {
            results.setResult(metaDataComponent,
                    componentsWillBeProcessed ? Result.PROCESS_COMPONENT
                            : Result.PROCESSING_NOT_REQUIRED, null);
        }
        return results;
    }

    /**
     * For Rollback:
     * Compare the version and patch level of group of ComponentInfo instances agaist PatchInventory.Component. 
     * Returns the matched ComponentInfo or null.
     * 
     * @param patchComponent
     * @param patchSubType 
     * @param matchedNameInstalledComponents
     * @return the first matched ComponentInfo, or null
     */
    private ComponentInfo checkVersionAndPatchLevelForRollback(
            PatchInventory.Component patchComponent, PatchSubType patchSubType, List<ComponentInfo> matchedNameInstalledComponents)
    {
        // Returns the first inventory component in list order whose version equals the patch
        // component's, ignoring case, and whose patch level fits the subtype. When the factory
        // gives null for either level, the version match alone is enough. With both levels
        // present, UPGRADE needs SAME and UPDATE accepts SAME or LOWER, as compared from the
        // patch's level; other subtypes never match in that case.
        for (ComponentInfo c : matchedNameInstalledComponents)
        {
            PatchLevel plInPatch = PatchLevelFactory
                    .createPatchLevelInstance(patchComponent.getPatchLevel());
            PatchLevel plInInv = PatchLevelFactory
                    .createPatchLevelInstance(c.getPatchLevel());

            if (patchComponent.getVersion().equalsIgnoreCase(c.getVersion()))
            {
                if (plInPatch == null || plInInv == null)
                {
                    return c;
                }
                else
                {
                    PatchLevelRelation plCompare = plInPatch.compare(plInInv);
                    if (patchSubType == PatchSubType.UPGRADE
                            && plCompare == PatchLevelRelation.SAME)
                    {
                        return c;
                    }
                    else if (patchSubType == PatchSubType.UPDATE
                            && (plCompare == PatchLevelRelation.SAME || plCompare == PatchLevelRelation.LOWER))
                    {
                        return c;
                    }
                    else
                    {
                        continue;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Compare the version and patch level of a Component instance agaist a ComponentInfo.
     * 
     * @param patchComponent
     * @param compInfoInv
     * @param patchSubType
     * @return the check result
     */
    private Result getResultBasedOnVersionAndPatchLevel(
            PatchInventory.Component patchComponent, ComponentInfo compInfoInv, PatchSubType patchSubType)
    {
        OLogger.debug("PMReadServices:getResultBasedOnVersionAndPatchLevel begin");
        // Starts at VERSION_MISMATCH; only an exact, case-sensitive version match can lead to any
        // other result.
        Result result = Result.VERSION_MISMATCH;
        String compVersionInPatch = patchComponent.getVersion();
        // version matched
        if (compVersionInPatch.equals(compInfoInv.getVersion()))
        {
            String patchComponentPL = patchComponent.getPatchLevel();
            String compInfoInvPL = compInfoInv.getPatchLevel();

            // component in inventory has no patch level
            if (compInfoInvPL == null
                    || compInfoInvPL.equalsIgnoreCase(""))
            {
                // When the inventory component has no patch level, every subtype except UPDATE
                // returns PROCESS_COMPONENT at once.
                if (patchSubType != PatchSubType.UPDATE)
                {
                    result = Result.PROCESS_COMPONENT;
                    return result;
                }
                else
                {
                    // version matched but component in inventory has no PL
                    result = Result.VERSION_MISMATCH;
                    OLogger.debug("PMReadServices:getResultBasedOnVersionAndPatchLevel, PLO cannot be applied on top of component without patch level");
                }
            }

            // When the patch component has no patch level, the result is PROCESS_COMPONENT.
            if (patchComponentPL == null
                    || patchComponentPL.equalsIgnoreCase(""))
            {
                // component in patch has no patch level => matched for process
                result = Result.PROCESS_COMPONENT;
            }
            else
            {
                PatchLevel plInPatch = PatchLevelFactory
                        .createPatchLevelInstance(patchComponent
                                .getPatchLevel());
                PatchLevel plInInv = PatchLevelFactory
                        .createPatchLevelInstance(compInfoInv.getPatchLevel());

                PatchLevelRelation plCompare = plInPatch.compare(plInInv);
                
                // For UPGRADE, a patch level HIGHER than the inventory's or on a DIFFERENT_BRANCH
                // means processing, SAME means nothing to do, and anything else is a mismatch. For
                // UPDATE, SAME or LOWER means processing and anything else is a mismatch. Other
                // subtypes keep the VERSION_MISMATCH start value.
                if (patchSubType == PatchSubType.UPGRADE)
                {
                    if (plCompare == PatchLevelRelation.HIGHER || plCompare == PatchLevelRelation.DIFFERENT_BRANCH)
                    {
                        result = Result.PROCESS_COMPONENT;
                        OLogger.debug("PMReadServices:getResultBasedOnVersionAndPatchLevel, component in CUP has higher or different branch patch level, go to process");
                    }
                    else if (plCompare == PatchLevelRelation.SAME)
                    {
                        result = Result.PROCESSING_NOT_REQUIRED;
                        OLogger.debug("PMReadServices:getResultBasedOnVersionAndPatchLevel, component in CUP has the same patch level, process not required");
                    }
                    else
                    {
                        result = Result.VERSION_MISMATCH;
                        OLogger.debug("PMReadServices:getResultBasedOnVersionAndPatchLevel, component in CUP has the lower patch level, error!");
                    }
                }
                else if (patchSubType == PatchSubType.UPDATE)
                {
                    if (plCompare == PatchLevelRelation.SAME || plCompare == PatchLevelRelation.LOWER)
                    {
                        result = Result.PROCESS_COMPONENT;
                        OLogger.debug("PMReadServices:getResultBasedOnVersionAndPatchLevel, component in PLO has the same or lower patch level, go to process");
                    }
                    else
                    {
                        result = Result.VERSION_MISMATCH;
                        OLogger.debug("PMReadServices:getResultBasedOnVersionAndPatchLevel, component in PLO has the higher or different patch level, error!");
                    }
                }
            }
        }
        else
        {
            // not matched for version
            result = Result.VERSION_MISMATCH;
            OLogger
                    .debug("PMReadServices:getResultBasedOnVersionAndPatchLevel, component's version is not matched, error!");
        }
        return result;
    }

    /**
     * Get the list of ComponentInfo based on component name given
     * 
     * @param name
     * @param components
     * @return List of ComponentInfo
     */
    private List<ComponentInfo> getMatchingComponentInInventory(String name,
            Set<ComponentInfo> components)
    {
        // Names must match exactly, case-sensitively. A null name or null set gives an empty list,
        // and null members are skipped. The list follows the set's iteration order.
        List<ComponentInfo> matches = new ArrayList<ComponentInfo>();
        if (name == null || components == null)
            return matches;

        for (ComponentInfo comp : components)
        {
            if (comp == null)
                continue;
            if (name.equals(comp.getName()))
            {
                matches.add(comp);
            }
        }
        return matches;
    }

    /**
     * Get the Set<PatchComponentInfo>
     * 
     * @param patchObjectInCommonAPI
     * @param patchObject
     * @return set of PatchComponentInfo
     */
    private Set<PatchComponentInfo> getCompsInfoInPatch(Patch patchObjectInCommonAPI, PatchObject patchObject)
    {
        // Builds one PatchComponentInfo for each common API component, pairing the factory's
        // ComponentInfo for that name and version with the files the component touches in the
        // patch. A null patch gives an empty set.
        Set<PatchComponentInfo> result = new HashSet<PatchComponentInfo>();
        if (patchObjectInCommonAPI == null)
        {
            return result;
        }
        List<PatchInventory.Component> compsInPatch = patchObjectInCommonAPI.getComponents();
        HomeOperationsFactory homeOpFactory = HomeOperationsFactory
                .getInstance();
        for (PatchInventory.Component c : compsInPatch)
        {
            ComponentInfo compInfoObj = homeOpFactory.getComponentInfo(
                    c.getName(), c.getVersion());
            // get the patch files touched by this patch from patch object
            Map<File, File> patchFilesMap = getPatchFiles(patchObject,
                    compInfoObj);
            result.add(new PatchComponentInfoImpl(compInfoObj, patchFilesMap));
        }
        return result;
    }

    /**
     * Get map of top level oh file handled as key and patch files as values
     * 
     * @param patchObject
     * @param compInfoObj
     * @return Map<File, File>
     */

    private Map<File, File> getPatchFiles(PatchObject patchObject,
            ComponentInfo compInfoObj)
    {
        // Keys are files in the home that a matching patch component touches; values are the
        // source files on the patch side. Only patch components equal to compInfoObj in both name
        // and version contribute.
        Map patchFilesMap = new HashMap<File, File>();
        String patchlocation = patchObject.getPatchLocation();
        String oracleHomePath = OPatchEnv.getOracleHome();
        for (PatchComponent pc : patchObject.getPatchComponents())
        {

            boolean matchedName = pc.getName().equals(compInfoObj.getName());
            boolean matchedVersion = pc.getVersion().equals(
                    compInfoObj.getVersion());

            if (matchedName && matchedVersion)
            {
                // need to getonly files that are relevant
                for (PatchAction action : pc.getAllActions())
                {
                    List<String[]> targetFiles = action
                            .getFilesTouched(oracleHomePath);

                    String source = "";
                    // Only copy and jar actions have a source here; for any other action the value
                    // is a File built from an empty path.
                    if (action instanceof CopyAction)
                    {
                        source = ((CopyAction) action)
                                .getSourceFile(patchlocation);
                    }
                    if (action instanceof JarAction)
                    {
                        source = ((JarAction) action)
                                .getSourceFile(patchlocation);
                    }

                    File ohFile = null;

                    // A jar action is keyed by the jar it updates, which is the action's parent
                    // file path. Any other action is keyed by the second element of its first
                    // touched-file entry. Example: if getFilesTouched returns [[a,
                    // /home/bin/tool]], the key is /home/bin/tool.
                    if (action instanceof JarAction)
                    {
                        String jarTouched = action
                                .getParentFilePath(oracleHomePath);
                        ohFile = new File(jarTouched);
                    }
                    else
                    {
                        if (targetFiles != null && (!targetFiles.isEmpty()))
                        {
                            String[] touchfile = targetFiles.get(0);
                            if (touchfile != null && touchfile.length > 1
                                    && !touchfile[1].equals(""))
                            {
                                ohFile = new File(touchfile[1]);
                            }
                        }
                    }
                    // Files that are not on disk are left out of the map.
                    if (ohFile != null && ohFile.exists())
                    {
                        patchFilesMap.put(ohFile, new File(source));
                    }
                }
            }
        }
        // get the ohfile destination and patch file source for sparse.
        if (patchObject.isSparseCopy())
        {
            // For a sparse copy, the custom action results registered under the patch's unique ID
            // add both the added and the removed files as keys with an empty source, so the
            // analysis counts them as touched.
            ICustomizedActionResults result = OPatchEnv
                    .getMSIDCustomResults().get(patchObject.getPatchUniqID());
            if (result != null)
            {
                // for addded files, we need to assume the files are created
                // before
                // do the patch analyze.
                for (String file : result.getAddedFiles())
                {
                    patchFilesMap.put(new File(file), "");
                }
                // for removed files, we need to assume the files are removed
                // before do the patch analyze.
                for (String file : result.getRemoveFiles())
                {
                    patchFilesMap.put(new File(file), "");
                }
            }
        }
        return patchFilesMap;
    }

    /**
     * Analyze the patch components and return the results for each patch
     * component
     * 
     * @param patchObject
     * @return Map<PatchComponent, PatchComponentCheckResult>
     */
    public Map<PatchComponent, PatchComponentCheckResult> analyzePatchComponents(
            PatchObject patchObject, boolean rollback)
    {
        // A cached analysis for this patch object and direction is returned as is. The same map
        // instance goes to every caller until a reload or destroy.
        Map<PatchComponent, PatchComponentCheckResult> result = rollback ? 
                rollbackAnalyzedPatches.get(patchObject) : applyAnalyzedPatches.get(patchObject);
        if (result != null)
        {
            return result;
        }
        result = new HashMap<PatchComponent, PatchComponentCheckResult>();
        // With CUP support, the component results come from the CUP check; otherwise they come
        // from direct inventory matching in getPatchComponentCheckResults.
        if (OPatchEnv.isCUPSupported())
        {
            PatchCheckResults pcr = getPatchCheckResults(patchObject, rollback);
            Map<PatchInventory.Component, ComponentCheckResult> ccr = pcr
                    .getComponentCheckResults();
            List<PatchComponent> processComps = new ArrayList<PatchComponent>();
            Map<String, List<PatchComponent>> lookupMap = new HashMap<String, List<PatchComponent>>();
            // Patch components are grouped under the key name + "_" + version, e.g.
            // "oracle.rdbms_11.2.0.1.0", so one CUP result for a common API component can be
            // applied to every patch component with the same name and version.
            for (PatchComponent pc : patchObject.getPatchComponents())
            {
                List<PatchComponent> pcs = lookupMap.get(pc.getName() + "_" + pc.getVersion());
                if (pcs == null)
                {
                    pcs = new ArrayList<PatchComponent>();
                    pcs.add(pc);
                    lookupMap.put(pc.getName() + "_" + pc.getVersion(), pcs);
                }
                else
                {
                    pcs.add(pc);
                }
            }
            
            for (Map.Entry<PatchInventory.Component, ComponentCheckResult> entry : ccr
                    .entrySet())
            {
                PatchInventory.Component comp = entry.getKey();
                List<PatchComponent> pcs = lookupMap.get(comp.getName() + "_" + comp.getVersion());

                ComponentCheckResult cResult = entry.getValue();
                if (pcs != null)
                {
                    // Components whose CUP result is a process result are not finished here; they
                    // go through getPatchComponentExtraCheckResults for the language and symbol
                    // checks. Other results are converted directly for each component in the
                    // group.
                    if (cResult.getResult().isProcessComponent())
                    {
                        processComps.addAll(pcs);
                    }
                    else
                    {
                        for (PatchComponent pc : pcs)
                        {
                            result.put(pc, toPatchComponentCheckResult(
                                   cResult, pc));
                        }
                    }
                }
                else
                {
                    // build the virtual component from pinv of the patch.
                    CUPPatchComponent cupComponent = new CUPPatchComponent(comp);
                    // This common API component has no counterpart among the patch object's
                    // components, so a PatchComponent is built from it to key its result.
                    result.put(
                            cupComponent.getPatchComponent(),
                            toPatchComponentCheckResult(cResult, cupComponent.getPatchComponent()));
                }
            }
            // metadata component and others
            Map<PatchComponent, PatchComponentCheckResult> furtherProcessedComps = getPatchComponentExtraCheckResults(processComps);
            // The second-stage results are merged last and replace any earlier entry for the same
            // component.
            result.putAll(furtherProcessedComps);
        }
        else
        {
            PatchComponent[] pcs = patchObject.getPatchComponents();
            if (pcs != null)
            {
                List<PatchComponent> pcsAsList = Arrays.asList(pcs);
                // Without CUP, a patch object with a null component array leaves the result empty,
                // and that empty map is cached as well.
                result = getPatchComponentCheckResults(pcsAsList);
            }
        }
        if (rollback)
        {
            rollbackAnalyzedPatches.put(patchObject, result);
        }
        else
        {
            applyAnalyzedPatches.put(patchObject, result);
        }
        return result;
    }

    /**
     * Turns a CUP result into a per-component result with a message chosen by result kind.
     * OUI-67401 is for not evaluated, 67402 for required not found, 67403 for optional not found,
     * 67405 for process and 67406 for not required. Metadata errors keep the CUP details, and
     * every other kind uses 67404.
     */
    private PatchComponentCheckResult toPatchComponentCheckResult(
            ComponentCheckResult cResult, PatchComponent pc)
    {
        PatchComponentCheckResult pcResult = new PatchComponentCheckResultImpl(
                pc);
        pcResult.setResult(cResult.getResult());
        if (pcResult.getResult().isNotEvaluated())
        {
            pcResult.setDetails(OLogger.getString("OUI-67401", new Object[]
            { pc.getID(), pc.getVersion() }));
        }
        else if (pcResult.getResult().isErrNotFound())
        {
            pcResult.setDetails(OLogger.getString("OUI-67402", new Object[]
            { pc.getID(), pc.getVersion() }));
        }
        else if (pcResult.getResult().isIgnoreNotFound())
        {
            pcResult.setDetails(OLogger.getString("OUI-67403", new Object[]
            { pc.getID(), pc.getVersion() }));
        }
        else if (pcResult.getResult().isProcessComponent())
        {
            pcResult.setDetails(OLogger.getString("OUI-67405", new Object[]
            { pc.getID(), pc.getVersion() }));
        }
        else if (pcResult.getResult().isProcessingNotRequired())
        {
            pcResult.setDetails(OLogger.getString("OUI-67406", new Object[]
            { pc.getID(), pc.getVersion() }));
        }
        else if (pcResult.getResult().isMetaDataError())
        {
            pcResult.setDetails(cResult.getDetails());
        }
        else
        // ERR_PATCH and VERSION_MISMATCH
        {
            pcResult.setDetails(OLogger.getString("OUI-67404", new Object[]
            { pc.getID(), pc.getVersion() }));
        }
        return pcResult;
    }

    public Map<PatchComponent, PatchComponentCheckResult> analyzeRequiredPatchComponents(
            PatchObject patchObject, boolean rollback)
    {
        // Runs the full analysis, cached where possible, and keeps only entries whose component is
        // required. The returned map is a new one, so changing it does not touch the cache.
        Map<PatchComponent, PatchComponentCheckResult> analyzed = this
                .analyzePatchComponents(patchObject, rollback);
        Map<PatchComponent, PatchComponentCheckResult> result = new HashMap<PatchComponent, PatchComponentCheckResult>();
        for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry : analyzed
                .entrySet())
        {
            if (entry.getKey().isRequired())
            {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    public Map<PatchComponent, PatchComponentCheckResult> analyzeOptionalPatchComponents(
            PatchObject patchObject, boolean rollback)
    {
        // Same analysis as analyzeRequiredPatchComponents, keeping only the optional components
        // instead.
        Map<PatchComponent, PatchComponentCheckResult> analyzed = this
                .analyzePatchComponents(patchObject, rollback);
        Map<PatchComponent, PatchComponentCheckResult> result = new HashMap<PatchComponent, PatchComponentCheckResult>();
        for (Map.Entry<PatchComponent, PatchComponentCheckResult> entry : analyzed
                .entrySet())
        {
            if (!entry.getKey().isRequired())
            {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Analyze the patch components and return the results for each patch
     * 
     * @param patchObjs
     * @return Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>
     */
    public Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> analyzePatchComponents(
            List<PatchObject> patchObjs, boolean rollback)
    {
        Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> result = new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();
        if (patchObjs == null || patchObjs.size() == 0)
        {
            return result;
        }
        // Each patch is analyzed on its own through the single-patch method, so cached entries are
        // reused; a patch that appears twice in the list ends up as one key.
        for (PatchObject patchObj : patchObjs)
        {
            result.put(patchObj, this.analyzePatchComponents(patchObj, rollback));
        }
        return result;
    }

    /**
     * Collects the product directories mapped to the given symbol in all
     * installed distributions.
     * 
     * @param symbol
     * @return set of product directories
     */
    private Set<String> getProductDirectories(String symbol)
            throws RuntimeException
    {
        // Collects, across every installed distribution in the home's inventory, the directories
        // mapped for symbol. The set removes duplicates, and an empty set means no distribution
        // maps the symbol. A failure to open the inventory, list the distributions or read
        // mappings is rethrown as a RuntimeException with the cause attached.
        StringBuffer buff = new StringBuffer(
                "IPMReadServices::getProductDirectories()");

        // Use a set to get rid of duplicates
        Set<String> productDirectories = new HashSet<String>();

        OracleHomeInventory gdrInv = null;

        try
        {
            gdrInv = NGOUIInventoryFactory.getOracleHomeInventory(getRawInventory().getOracleHomePath());
        }
        catch (Exception e)
        {
            buff = new StringBuffer(
                    "IPMReadServices::getProductDirectories() can't get the GDR inventory.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(), e);
        }

        Collection<Distribution> distributions;

        try
        {
            distributions = gdrInv.getInstalledDistributions();
        }
        catch (Exception e)
        {
            buff = new StringBuffer(
                    "IPMReadServices::getProductDirectories() failed to get installed "
                            + "distributions.");
            OLogger.debug(buff);
            throw new RuntimeException(buff.toString(), e);
        }

        for (Distribution distribution : distributions)
        {
            DirectoryMap directoryMap = distribution.getDirectoryMap();

            List<Mapping> mappings;
            try
            {
                mappings = directoryMap.getMappings(new String[]
                { symbol });
            }
            catch (Exception e)
            {
                buff = new StringBuffer(
                        "IPMReadServices::getProductDirectories() failed"
                                + " to get symbol mappings.");
                OLogger.debug(buff);
                throw new RuntimeException(buff.toString(), e);
            }
            // Distributions with no mapping for the symbol are skipped.
            if (mappings == null || mappings.isEmpty())
            {
                continue;
            }
            else
            {
                for (Mapping mapping : mappings)
                {
                    productDirectories.add(mapping.getDirectory());
                }
            }
        }
        return productDirectories;
    }

    /**
     * Returns an array of OneOffEntry in the inventory.
     * 
     * @return OneOffEntry[]
     * @exception RuntimeException
     */
    public OneOffEntry[] getInstalledPatches() throws RuntimeException
    {
        // Delegates to the cooked inventory, loading both inventories first if needed; that first
        // load needs a held lock.
        return getCookedInventory().getInstalledPatches();
    }

    /**
     * Returns an array of OneOffEntry in the inventory.
     * 
     * @return OneOffEntry[]
     * @exception RuntimeException
     */
    public OneOffEntry[] getAllInstalledPatches() throws RuntimeException
    {
        return getCookedInventory().getAllInstalledPatches();
    }

    /**
     * Returns an array of inactive OneOffEntry in the inventory.
     * 
     * @return OneOffEntry[]
     * @exception RuntimeException
     */
    public OneOffEntry[] getInactivePatches() throws RuntimeException
    {
        return getCookedInventory().getInactivePatches();
    }

    /**
     * Returns an array of InstalledComponent in the inventory.
     * 
     * @return InstalledComponent[]
     * @exception RuntimeException
     */
    public InstalledComponent[] getInstalledComponents() throws RuntimeException
    {
        return getCookedInventory().getInstalledComponents();
    }

    /**
     * Returns an array of InstalledComponent(top level) in the inventory.
     * 
     * @return InstalledComponent[]
     * @exception RuntimeException
     */
    public InstalledComponent[] getTopLevelInstalledComponents()
            throws RuntimeException
    {
        return getCookedInventory().getTopLevelInstalledComponents();
    }

    /**
     * Check if this is an Desired Home.
     * 
     * @return boolean
     * @exception RuntimeException
     */
    public boolean isDesiredHome() throws RuntimeException
    {
        return getCookedInventory().isDesiredHome();
    }

    /**
     * Returns an array of Next Gen InstalledComponent in the inventory having
     * Distribution component.
     * 
     * @return InstalledComponent[]
     * @exception RuntimeException
     */
    public InstalledComponent[] getNextGenInstalledDistributions()
    {
        return getCookedInventory().getNextGenInstalledDistributions();
    }

    /**
     * Returns an array of Next Gen InstalledComponents in the inventory
     * 
     * @return InstalledComponent[]
     * @exception RuntimeException
     */
    public InstalledComponent[] getNextGenInstalledComponents()
    {
        return getCookedInventory().getNextGenInstalledComponents();
    }

    /**
     * Returns a Vector of Homes in the inventory.
     * 
     * @return Vector
     * @exception RuntimeException
     */
    public Vector getHomes() throws RuntimeException
    {
        // The raw inventory getters from here on load the raw inventory on first use, which needs
        // a held lock, and otherwise only delegate.
        return getRawInventory().getHomes();
    }

    /**
     * Returns GUID for the specified Oracle Home.
     * 
     * @return String specifying Oracle Home GUID or null if entry not found
     * @exception RuntimeException
     */
    public String getGUID(String oracleHomePath) throws RuntimeException
    {
        return getRawInventory().getGUID(oracleHomePath);
    }

    /**
     * Get a Collection of Oracle Homes configured for this node and project
     * 
     * @return OracleHome[] OracleHome[]
     * @exception RuntimeException
     */
    public OPatchSDK.OracleHome[] getOracleHomes() throws RuntimeException
    {
        return getRawInventory().getOracleHomes();
    }

    /**
     * Checks to see if OracleHome.xml exists or not.
     * 
     * @return boolean
     * @exception RuntimeException
     */
    public boolean isOracleHomeInfoExist() throws RuntimeException
    {
        return getRawInventory().isOracleHomeInfoExist();
    }

    /**
     * Checks if it is a CRS Home or not.
     * 
     * @return boolean
     * @exception RuntimeException
     */
    public boolean isCRSHome() throws RuntimeException
    {
        return getRawInventory().isCRSHome();
    }

    /**
     * Gets the name of the oracle home of the raw inventory.
     * 
     * @return String specifying the name of the Oracle Home
     * @exception RuntimeException
     */
    public String getOracleHomeName() throws RuntimeException
    {
        return getRawInventory().getOracleHomeName();
    }

    /**
     * Gets the name of the local node if this Oracle Home contains a list of
     * nodes, indicates a CRS install.
     * 
     * @return String specifying the local node name of the Oracle Home
     * @exception RuntimeException
     */
    public String getLocalNode() throws RuntimeException
    {
        return getRawInventory().getLocalNode();
    }

    /**
     * Checks for the Platform ID of this Oracle Home.
     * 
     * @return Integer
     * @exception RuntimeException
     */
    public Integer getARUID() throws RuntimeException
    {
        return getRawInventory().getARUID();
    }

    /**
     * Checks for the Platform Descriptor of this Oracle Home.
     * 
     * @return String
     * @exception RuntimeException
     */
    public String getARUIDDescription() throws RuntimeException
    {
        return getRawInventory().getARUIDDescription();
    }

    /**
     * Gets the location of the oracle home of the raw inventory.
     * 
     * @return String specifying the location of the Oracle Home
     * @exception RuntimeException
     */
    public String getLocation() throws RuntimeException
    {
        return getRawInventory().getLocation();
    }

    /**
     * Gets the list of Nodes(if available), this Oracle Home is configured on.
     * 
     * @return java.util.Vector with all the node names
     * @exception RuntimeException
     */
    public Vector getNodeList() throws RuntimeException
    {
        return getRawInventory().getNodeList();
    }

    /**
     * Retrieves the index of the Oracle Home in ORACLE_HOMES entity of
     * Inventory.
     * 
     * @return Integer the index of the Oracle Home
     * @exception RuntimeException
     */
    protected Integer getIndex() throws RuntimeException
    {
        getRawInventory();
        // getRawInventory is called above only so the raw inventory is loaded before the static
        // RawInventory.getIndex reports the home index.
        return RawInventory.getIndex();
    }

    /**
     * Gets the value of the specified property.
     * 
     * @param propertyName
     * @return String the property value
     * @throws RuntimeException
     */
    public String getAdditionalOracleHomeProperty(String propertyName)
            throws RuntimeException
    {
        return getRawInventory().getAdditionalOracleHomeProperty(propertyName);
    }

    /**
     * Checks if the CRS Home is present in the inventory or not.
     * 
     * @return true if a CRS home is present; otherwise false
     * @throws RuntimeException
     */
    public boolean isCRSHomePresent() throws RuntimeException
    {
        // isCRSHomePresent, findCRSHomeLocation and findCRSHomeName all use the first home, in
        // inventory order, that reports itself as a CRS home.
        OiiiOracleHomeInfo home = getCRSHome();
        if (home != null)
            return true;

        return false;
    }

    /**
     * Get the crs home location
     * 
     * @return crs home location
     * @throws RuntimeException
     */
    public String findCRSHomeLocation() throws RuntimeException
    {
        OiiiOracleHomeInfo home = getCRSHome();
        if (home != null)
            return home.getLocation();

        return null;
    }

    /**
     * Get the crs home name
     * 
     * @return crs home name
     * @throws RuntimeException
     */
    public String findCRSHomeName() throws RuntimeException
    {
        OiiiOracleHomeInfo home = getCRSHome();
        if (home != null)
            return home.getName();

        return null;
    }

    /**
     * Gets CRS Home from the Inventory.
     * 
     * @return CRS Home
     */
    private OiiiOracleHomeInfo getCRSHome()
    {
        // Scans every home in the inventory, not only the locked one, and returns null when none
        // is a CRS home.
        Vector homes = getHomes();
        for (int i = 0; i < homes.size(); i++)
        {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
            if (home.isCRSHome())
                return home;
        }
        return null;
    }

    /**
     * get the location of Grid Home
     * 
     * @return path to grid home. Null if does not exists.
     */
    public String findGridHomeLocation() throws RuntimeException
    {
        // Returns the first home, in inventory order, whose location IPMUtil.isGridHome accepts.
        Vector homes = getHomes();
        for (int i = 0; i < homes.size(); i++)
        {
            OiiiOracleHomeInfo home = (OiiiOracleHomeInfo) homes.get(i);
            if (IPMUtil.isGridHome(home.getLocation()))
                return home.getLocation();
        }
        return null;
    }

    /**
     * Checks if given HOME is listed in the inventory and is a Grid home.
     * 
     * @param oracleHomePath
     * @throws RuntimeException
     */
    public boolean isGridHome(String oracleHomePath) throws RuntimeException
    {
        // The path must equal a listed home's location exactly as a string, with no normalization,
        // and IPMUtil.isGridHome must also accept it.
        Vector homes = getHomes();

        for (Object home : homes)
        {
            OiiiOracleHomeInfo oh = (OiiiOracleHomeInfo) home;
            if (oh.getLocation().equals(oracleHomePath))
            {
                if (IPMUtil.isGridHome(oracleHomePath))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Gets the Oracle Home path of the raw inventory.
     * 
     * @return String specifying the Oracle Home path
     * @exception RuntimeException
     */
    public String getOracleHomePath() throws RuntimeException
    {
        return getRawInventory().getOracleHomePath();
    }

    /**
     * Gets the XML inventory location for patch.
     * 
     * @param patchID
     * @return String the XML inventory location for patch
     */
    public String getXMLInvLocation(String patchID) throws RuntimeException
    {
        return getRawInventory().getXMLInvLocation(patchID);
    }

    /**
     * Returns the installed translation patch for the specified patch and
     * language.
     * @param patchID  The patchID of the translation patch.
     * @param language The language.
     * @return oracle.opatch.OneOffEntry The translation patch with the specified patchID and language.
     */
    public OneOffEntry getLatestTranslationPatch(String patchID,
            String language) throws RuntimeException
    {

        // Returns the first installed patch, in array order, that could be a translation and whose
        // language and patch ID equal the arguments exactly; returns null when none does.
        OneOffEntry[] oneoffList = getInstalledPatches();
        for (int i = 0; i < oneoffList.length; i++)
        {
            String origPatchID = oneoffList[i].getPatchID();
            String oneOffLanguage = oneoffList[i].getPatchLanguage();
            if (oneoffList[i].couldBeTranslation()
                    && oneOffLanguage.equals(language)
                    && origPatchID.equals(patchID))
            {
                return oneoffList[i];
            }
        }
        return null;
    }

   	/**
   	 * Returns true only outside NextGen, when the mini patchset entry class can be loaded and the
   	 * install inventory class has a public method named isComponentInPatchSetUpdate. A missing
   	 * class gives false. The reflection runs on every call, and haveComponents and
   	 * getPatchComponentCheckResults call this once for each installed entry that has an install
   	 * ID.
   	 */
   	private static boolean checkIfMiniPatchsetFunctional()
   	{
   		// NextGen does not support minipatchset
   		if (OPatchEnv.isNextGen()) return false;
   		try
   		{

   			Class chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiInstallMiniPatchsetInvEntry");
   			if (chkClass == null)
   				return false;
   			else
   			{
   				chkClass = Class.forName("oracle.sysman.oii.oiii.OiiiInstallInventory");
   				Method[] methods = chkClass.getMethods();
   				boolean foundFlag = false;
   				for (int i = 0; i < methods.length; i++)
   				{
   					if (methods[i].getName().equals("isComponentInPatchSetUpdate")) 
   					{
   						foundFlag = true;
   						break;
   					}
   				}
   				return foundFlag;
   			}
   		}
   		catch (ClassNotFoundException cnf)
   		{
   			return false;                       
   		}
   	} 
     
    /**
     * Read file map file from home's raw inventory, and transfer file map 
     * from OiiiOneoffInvEntry to input param, patchInventory and compsList
     * OiiiFileMapFileEntry has contained oh independent file path info, 
     * f.e, @ORACLE_HOME$opatch.ini, 
     * translate them to standard path, f.e, ORACLE_HOME/opatch.ini
     * For the case that parent's file path is not null, then both parent and 
     * child path get processed, otherwise, 
     * ONLY child file path is processed(such as import.sql for apps patch)
     * At last, insert all translated file entry into patchInventory and all
     * jar and copy action is added into compList.  
     * @param String oracleHome
     * @param String patchID
     * @param oracle.opatch.PatchInventory patchInventory
     * @param LinkedList compsList
     * 
     * @throws RuntimeException
     */
    public void populatePatchInventoryAndComps(String oracleHome,
            String patchID, oracle.opatch.PatchInventory patchInventory,
            LinkedList compsList) throws RuntimeException
    {
        OiiiInstallOneoffInvEntry oEntry = null;
        try
        {
            // The one-off entry is looked up by patchID under the home name of the loaded raw
            // inventory. Failures are rethrown unchecked with the original message and trace.
            oEntry = getRawInventory().getOneoffInvEntry(patchID, 
                         new Vector(), "",
                         getRawInventory().getOracleHomeName());
        }
        catch (Exception e)
        {
            RuntimeException re = new RuntimeException(e.getMessage());
            re.setStackTrace(e.getStackTrace());
            throw re;
        }
        
        // Each fixed bug ID becomes a Bug with a fixed placeholder description. Creation dates are
        // set to empty strings, and the only supported platform is Generic with id 0.
        Vector bugsFixedVector = oEntry.getBugs();
        for (int bIter = 0; bIter < bugsFixedVector.size(); bIter++)
        {
            Bug bug = new Bug((String) bugsFixedVector.get(bIter),
                    "No description available.");
            patchInventory.bugsToFix.add(bug);
        }
        patchInventory.patchID = patchID;
        patchInventory.setCreationTime("", "", "", "", "");
        patchInventory.setRawCreationDate("");
        patchInventory.setFormatCreationDate("");
        Platform platform = new Platform("Generic", "0");
        patchInventory.supportedPlatforms.add(platform);
        
        Vector files = oEntry.getFilesPatched();
        // All file entries go under one required component named Unknown at version 0.0, which is
        // added to compsList after the loop.
        PatchComponent patchComp = new PatchComponent("Unknown", "0.0",
                                                    true);

        for (int j = 0; j < files.size(); j++)
        {
            OiiiFileMapFileEntry entry = (OiiiFileMapFileEntry) files.get(j);
            String child = entry.getFilePath();
            String parent = entry.getOwnerFilePath();
            String parentDirPath = entry.getParentDirPath();
            StringBuffer buff = null;
            // An entry with an owner file path is a member inside an archive or jar. The owner
            // path, with the home prefix cut off, gives the action's path, and its last element
            // gives the name. This assumes the owner path begins with oracleHome.
            if (parent != null)
            {
                buff = new StringBuffer("Processing entry - Parent :");
                buff.append(parent);
                buff.append("   child :\n");
                buff.append(child);
                OLogger.debug(buff);

                if (parent.endsWith(File.separator))
                {
                    parent = parent.substring(0, parent.length() - 1);
                }
                int index = parent.lastIndexOf(File.separator);
                String name = "";
                String path = "";
                if (index != -1)
                {
                    name = parent.substring(index + 1);
                    // Example with oracleHome /oh on a platform using /: the owner /oh/lib/libx.a
                    // gives index 7, name libx.a and path /lib. A child foo.o becomes /foo.o, so
                    // childName is /lib/libx.a/foo.o.
                    path = parent.substring(oracleHome.length(), index);
                }
                if (!child.startsWith(File.separator))
                {
                    child = File.separator + child;
                }
                String childName = path + File.separator + name + child;
                try
                {
                    buff = new StringBuffer("Adding entry; ");
                    buff.append("name: \"");
                    buff.append(name);
                    buff.append("\" path: \"");
                    buff.append(path);
                    buff.append("\" child: \"");
                    buff.append(childName);
                    buff.append("\"\n");
                    OLogger.printlnOnLog(buff.toString());
                    // A member ending in o inside an owner ending in a becomes an ArchiveAction;
                    // every other owned member becomes a JarAction. Each action is given the
                    // entry's index j.
                    if (childName.endsWith("o") && name.endsWith("a"))
                    {
                        ArchiveAction aa = new ArchiveAction(null, name,
                                path, childName, j);
                        aa.setBuiltFrom101Home(true);
                        patchComp.archiveList.add(aa);
                    }
                    else
                    {
                        JarAction ja = new JarAction(null, name, path,
                                childName, j);
                        ja.setBuiltFrom101Home(true);
                        patchComp.jarList.add(ja);
                    }
                }
                catch (Exception e)
                {
                    RuntimeException re = new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
            }
            else
            {
                // An entry without an owner must have a parent directory. The copy target is that
                // directory plus the last path element of the child. Example: parentDirPath
                // /oh/bin and child bin/tool/ give name tool and fileName /oh/bin/tool.
                if (parentDirPath == null)
                {
                    RuntimeException re = new RuntimeException(
                            "Unable to get the files touched entry properly."); 
                    throw re;
                }
                buff = new StringBuffer("Processing entry - ParentDirPath : "); 
                buff.append(parentDirPath);
                buff.append("   child : "); 
                buff.append(child);
                OLogger.debug(buff); 
                String name = "";
                String path = parentDirPath;
                if (child.endsWith(File.separator))
                {
                    child = child.substring(0, child.length() - 1);
                }
                int index = child.lastIndexOf(File.separator);
                if (index != -1)
                {
                    name = child.substring(index + 1);
                }

                String fileName = path + File.separator + name;
                try
                {
                    buff = new StringBuffer("Adding entry; ");
                    buff.append("name: \"");
                    buff.append(name);
                    buff.append("\" path: \"");
                    buff.append(path);
                    buff.append("\" fileName: \"");
                    buff.append(fileName);
                    buff.append("\"\n");
                    OLogger.printlnOnLog(buff.toString());
                    CopyAction ca = new CopyAction(null, name, path, fileName, 
                                                   j);
                    ca.setBuiltFrom101Home(true);
                    patchComp.copyList.add(ca);
                }
                catch (Exception e)
                {
                    RuntimeException re = new RuntimeException(e.getMessage());
                    re.setStackTrace(e.getStackTrace());
                    throw re;
                }
            }
        }
        compsList.add(patchComp);
    }

    /**
     * Checks if the inventory is loaded or not.
     * 
     * @return true if the inventory is loaded; otherwise false.
     */
    public boolean isInventoryLoaded()
    {
        // True once the raw inventory is loaded, whatever the state of the cooked inventory or the
        // lock.
        return (rawInventory != null);
    }

    /**
     * Loads the inventory for the specified OracleHome.
     * 
     * @param oracleHomePath
     *            The OracleHome for which inventory needs to be loaded.
     * @throws RuntimeException
     */
    public void loadInventory(String oracleHomePath) throws RuntimeException
    {
        // Only when a raw inventory for a different home path is loaded are both inventories and
        // all four caches dropped; the inventories are just nulled, not cleared as in destroy. The
        // load that follows reads its path from the held lock, so the lock must already be on
        // oracleHomePath.
        if (IPMReadServices.rawInventory != null)
        {
            // Get the oracle home that's loaded
            if (!getOracleHomePath().equals(oracleHomePath))
            {
                StringBuffer buff = new StringBuffer(
                        "IPMReadServices::loadInventory() is called for different OH");
                OLogger.debug(buff);
                // Destroy the current states
                IPMReadServices.rawInventory = null;
                cookedInventory = null;
                if (applyPatchCheckResultsMap != null)
                {
                    applyPatchCheckResultsMap.clear();
                    applyPatchCheckResultsMap = new HashMap<PatchObject, PatchCheckResults>();
                }
                if (rollbackPatchCheckResultsMap != null)
                {
                    rollbackPatchCheckResultsMap.clear();
                    rollbackPatchCheckResultsMap = new HashMap<PatchObject, PatchCheckResults>();
                }
                if (applyAnalyzedPatches != null)
                {
                    applyAnalyzedPatches.clear();
                    applyAnalyzedPatches = new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();
                }
                if (rollbackAnalyzedPatches != null)
                {
                    rollbackAnalyzedPatches.clear();
                    rollbackAnalyzedPatches = new HashMap<PatchObject, Map<PatchComponent, PatchComponentCheckResult>>();
                }
            }
        }

        // If it's already loaded, no need to load
        // again.
        getRawInventory();
    }

    /**
     * Returns an array of inactive PSU OneOffEntry in the inventory.
     * 
     * @return OneOffEntry[]
     * @exception RuntimeException
     */
    public OneOffEntry[] getInactivePSUTrain() throws RuntimeException
    {
        return getCookedInventory().getInactivePSUTrain();
    }

    /**
     * Returns an array of all installed patches(include patches with active =
     * false) in the inventory.
     * 
     * @return OneOffEntry[]
     * @exception RuntimeException
     */
    public OneOffEntry[] getInstalledPatchesIncludeInactive()
            throws RuntimeException
    {
        return getCookedInventory().getInstalledPatchesIncludeInactive();
    }
    
    /**
     * Clears applyAnalyzedPatches, applyPatchCheckResultsMap, 
     * rollbackAnalyzedPatches, rollbackPatchCheckResultsMap, cookedInventory,
     * rawInventory, instance, objects in CUPAdapter, and CUPFileHandler
     */
    public static void destroyObject()
    {
        // Unlike destroy, this static reset keeps the lock and nulls the inventories without
        // clearing them. The caches are emptied in place, and the CUP helpers are reset last.
        applyAnalyzedPatches.clear();
        applyPatchCheckResultsMap.clear();
        rollbackAnalyzedPatches.clear();
        rollbackPatchCheckResultsMap.clear();
        cookedInventory = null;
        rawInventory = null;
        instance = null;
        
        CUPAdapter.clear();
        CUPFileHandler.clear();
    }

    /**
     * Gets home operations object
     */
    public HomeOperations getHomeOperations()
    {
        // Returns the stored object, which is null until setHomeOperations has been called.
        // getPatchCheckResultsCUP initializes and closes it on each use.
        return homeOperations;
    }

    /**
     * Sets home operations
     */
    public void setHomeOperations(HomeOperations homeOp)
    {
        // The field is static, so the object is shared by every instance and is kept through
        // destroy and destroyObject.
        homeOperations = homeOp;
    }

   
}
