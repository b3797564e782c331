/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.common.api.SessionMode;

/**
 * The inventory provider of one home: it knows the home's components and records the patches
 * applied to them.
 */
public interface HomeOperations
{
    /** Opens a session: the provider reads the home's inventory afresh. */
    void initialize(SessionMode mode) throws HomeOperationsException;

    /** Ends the session. */
    void close() throws HomeOperationsException;

    String getHomeDir();

    VersionInfo getVersionInfo();

    /** The home's components that bear the names of the given patch components. */
    Set<ComponentInfo> getPatchComponentsInOHForApply(Set<ComponentInfo> patchComponents) throws HomeOperationsException;

    /** For each unique patch id, the home's components that patch refers to. */
    Map<String, List<ComponentInfo>> getPatchComponentsInOHForRollback(List<String> patchUpis) throws HomeOperationsException;

    /**
     * The inventory components that applying the patch adds or removes, each with the
     * provider's check result and the files it changes. Only a provider of the second version
     * declares it; this one refuses.
     */
    default Set<InventoryComponentInfo> getApplyInventoryComponents(String patchUpi, Set<PatchComponentInfo> patchComponents) throws HomeOperationsException
    {
        throw new HomeOperationsException("The provider of " + getHomeDir() + " does not report inventory components");
    }

    void addPatchToInventory(PatchInfo patch) throws HomeOperationsException;

    void removePatchFromInventory(PatchInfo patch) throws HomeOperationsException;

    /** Carries out the component changes of an apply or, for a rollback, undoes them. */
    void processPatch(PatchInfo patch) throws HomeOperationsException;

    /** Writes the home's inventory. */
    void saveInventory() throws HomeOperationsException;
}
