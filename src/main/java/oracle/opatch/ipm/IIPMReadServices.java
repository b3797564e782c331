/*
 * Declares the read-side contract that callers reach through IPM.getReadServices and that
 * IIPMRWServices extends, so a read-write service answers every query here as well. lock and
 * loadInventory take a home path, while most queries take none and so answer for the home already
 * taken. Component checks come in two forms: the deprecated haveComponents overloads, and
 * analyzePatchComponents variants that map each component of a patch, or of several patches, to
 * its check result. Most methods declare only RuntimeException, so callers are not forced to catch
 * failures.
 */
package oracle.opatch.ipm;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.glcm.opatch.common.api.install.HomeOperations;
import oracle.opatch.OPatchSDK;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchComponentCheckResult;
import oracle.opatch.PatchObject;
import oracle.opatch.PatchInventory;
import oracle.opatch.UpdateComponent;

/**
 * Read services on a home's inventory: a read lock on the home, its components, patches and
 * facts, and the analysis of a patch's components against the home. Nothing here changes the
 * home.
 *
 * @see IIPMRWServices
 */
public interface IIPMReadServices
{
    public void lock(String oracleHomePath) throws RuntimeException;

    public void release();

    public boolean isLocked();

    public void destroy();

    public void reloadInventory() throws RuntimeException;

    public boolean isInInventory(OneOffEntry entry);

    /**
     * Returns nothing, unlike the overload below that hands back an array of PatchComponent.
     */
    @Deprecated
    public void haveComponents(UpdateComponent[] componentsToCheck) throws RuntimeException;

    @Deprecated
    public PatchComponent[] haveComponents(PatchComponent[] componentsToCheck) throws RuntimeException;

    public Map<PatchComponent, PatchComponentCheckResult> analyzePatchComponents(
            PatchObject patchObject, boolean rollback);

    /**
     * Batch form: the outer map is keyed by each patch of the list, and each inner map has the
     * same shape as the single-patch form.
     */
    public Map<PatchObject, Map<PatchComponent, PatchComponentCheckResult>> analyzePatchComponents(
            List<PatchObject> patchObjs, boolean rollback);

    /**
     * Same map shape as analyzePatchComponents, but limited to the required components;
     * analyzeOptionalPatchComponents below covers the optional ones.
     */
    public Map<PatchComponent, PatchComponentCheckResult> analyzeRequiredPatchComponents(
            PatchObject patchObject, boolean rollback);

    public Map<PatchComponent, PatchComponentCheckResult> analyzeOptionalPatchComponents(
            PatchObject patchObject, boolean rollback);

    /**
     * All patch queries here return arrays of OneOffEntry rather than lists.
     */
    public OneOffEntry[] getInstalledPatches() throws RuntimeException;

    public OneOffEntry[] getAllInstalledPatches() throws RuntimeException;

    public OneOffEntry[] getInactivePatches() throws RuntimeException;

    public OneOffEntry[] getInactivePSUTrain() throws RuntimeException;

    public OneOffEntry[] getInstalledPatchesIncludeInactive() throws RuntimeException;

    public InstalledComponent[] getInstalledComponents() throws RuntimeException;

    public InstalledComponent[] getTopLevelInstalledComponents() throws RuntimeException;

    public InstalledComponent[] getNextGenInstalledDistributions();

    public InstalledComponent[] getNextGenInstalledComponents();

    public boolean isDesiredHome() throws RuntimeException;

    /**
     * Untyped Vector, so each element must be cast by the caller; getNodeList below has the same
     * shape.
     */
    public Vector getHomes() throws RuntimeException;

    /**
     * Unlike most queries here, names the home by path instead of relying on the home already
     * taken.
     */
    public String getGUID(String oracleHomePath) throws RuntimeException;

    public OPatchSDK.OracleHome[] getOracleHomes() throws RuntimeException;

    public boolean isOracleHomeInfoExist() throws RuntimeException;

    public boolean isCRSHome() throws RuntimeException;

    public String getOracleHomeName() throws RuntimeException;

    public String getLocalNode() throws RuntimeException;

    public Integer getARUID() throws RuntimeException;

    public String getARUIDDescription() throws RuntimeException;

    public String getLocation() throws RuntimeException;

    public Vector getNodeList() throws RuntimeException;

    public String getAdditionalOracleHomeProperty(String propertyName) throws RuntimeException;

    public boolean isCRSHomePresent() throws RuntimeException;

    public String findCRSHomeLocation() throws RuntimeException;

    public String findCRSHomeName() throws RuntimeException;

    public String findGridHomeLocation() throws RuntimeException;

    /**
     * Takes a path, like getGUID, so the home asked about need not be the one taken.
     */
    public boolean isGridHome(String oracleHomePath) throws RuntimeException;

    public String getOracleHomePath() throws RuntimeException;

    public String getXMLInvLocation(String patchID) throws RuntimeException;

    public OneOffEntry getLatestTranslationPatch(String patchID, String language)
            throws RuntimeException;

    /**
     * Gives its result by filling the passed patchInventory and the untyped compsList rather than
     * returning one.
     */
    public void populatePatchInventoryAndComps(String oracleHome, String patchID,
            PatchInventory patchInventory, LinkedList compsList) throws RuntimeException;

    public boolean isInventoryLoaded();

    /**
     * Pairs with isInventoryLoaded, which a caller can check before asking for a load.
     */
    public void loadInventory(String oracleHomePath) throws RuntimeException;

    public HomeOperations getHomeOperations();

    public void setHomeOperations(HomeOperations homeOp);
}
