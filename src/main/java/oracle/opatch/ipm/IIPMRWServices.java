package oracle.opatch.ipm;

import java.util.List;

import oracle.opatch.OPatchException;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchObject;

/**
 * Read-write services on a home's inventory: a writer lock on the home, and the recording and
 * removal of patches. add must run before savePatch, and remove before deletePatch.
 *
 * @see IIPMReadServices
 */
public interface IIPMRWServices extends IIPMReadServices
{
    public void verify(List<OneOffEntry> list) throws OPatchException;

    public void add(PatchObject patchObject) throws Exception;

    public void savePatch(PatchObject patchObject) throws Throwable;

    public void remove(PatchObject patchObject) throws Exception;

    public void deletePatch(String node, PatchObject patchObject) throws Throwable;

    public boolean isLockedAsRW();

    public void upgradeVersion(String intComponent, String version);

    public void saveInstallInventory() throws Exception;

    public void lockWithoutCreatingPS(String oracleHomePath) throws RuntimeException;
}
