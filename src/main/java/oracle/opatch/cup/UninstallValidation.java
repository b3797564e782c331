/*
 * Decides from OPatch's own data whether a component may be uninstalled, refusing when a patch
 * being applied or already installed lists that component. A static map from component to the
 * patches that carry it is built by the first constructor and shared by later instances. If
 * building fails, the map is reset to null so that a later constructor tries again.
 */
package oracle.opatch.cup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.Result;
import oracle.glcm.opatch.common.impl.ComponentCheckResultImpl;
import oracle.glcm.opatch.common.impl.PatchInventoryImpl;
import oracle.opatch.OPatchEnv;
import oracle.opatch.OneOffEntry;
import oracle.opatch.PatchComponent;
import oracle.opatch.PrereqSession;
import oracle.opatch.ipm.IIPMReadServices;
import oracle.opatch.napplyhelper.NApplyData;

public class UninstallValidation {

    /**
     * Lookups in checkUninstall match on the common-API component, so results depend on how that
     * type defines equality, including the R or O option and the patch level.
     */
    private static Map<PatchInventory.Component, List<OneOffEntry>> componentMap = null;

    public UninstallValidation() {
        if (componentMap == null) {
            buildComponentMap();
        }
    }

    private void buildComponentMap() {

        componentMap = new HashMap<PatchInventory.Component, List<OneOffEntry>>();

        // Patches queued for apply are added before installed ones, so they come first in each
        // component's list.
        NApplyData data = new NApplyData();

        OneOffEntry[] applyPatches = data.getPatchesToApply();

        IIPMReadServices readServices = null;

        try {
            readServices = PrereqSession.getReadServices(OPatchEnv.getOracleHome());
        } catch (Throwable e) {
            // left unbuilt, for the next check to build
            componentMap = null;
            throw new RuntimeException(e.getMessage(), e);
        }

        OneOffEntry[] installedPatches = readServices.getInstalledPatches();

        buildComponentMap(applyPatches);
        buildComponentMap(installedPatches);
    }

    private void buildComponentMap(OneOffEntry[] patches) {

        PatchInventoryImpl im = new PatchInventoryImpl();

        for (OneOffEntry patch : patches) {
            for (PatchComponent component : patch.getAllComponents())
            {
                PatchInventory.Component componentInCommonAPI = null;
                if(component.isRequired())
                {
                    // The option string is "R" for required components and "O" otherwise, the same
                    // form CUPPatchComponent reads.
                    componentInCommonAPI = im.new ComponentImpl(component.getName(), component.getVersion(), component.getPatchLevel(), "R");

                }
                else
                {
                    componentInCommonAPI = im.new ComponentImpl(component.getName(), component.getVersion(), component.getPatchLevel(), "O");
                }
                // Each list starts with one patch and only grows; a patch that lists a component
                // twice appears twice.
                if (componentMap.containsKey(componentInCommonAPI)) {
                    componentMap.get(componentInCommonAPI).add(patch);
                } else {
                    List<OneOffEntry> oneoffs = new ArrayList<OneOffEntry>();
                    oneoffs.add(patch);
                    componentMap.put(componentInCommonAPI, oneoffs);
                }
            }
        }
    }

    public ComponentCheckResult checkUninstall(PatchInventory.Component component) {

        ComponentCheckResult result = new ComponentCheckResultImpl(component);

        if (componentMap.containsKey(component)) {
            List<OneOffEntry> patchInUse = componentMap.get(component);

            // A mapped component always has at least one patch, so a hit yields METADATA_ERROR
            // naming those patches.
            if (patchInUse.size() > 0) {
                result.setResult(Result.METADATA_ERROR);

                result.setDetails("Can't uninstall the component:  " + component.getName()+component.getVersion()+ " Because it is used by following patches: " + patchInUse);
            }
        } else {
            // An unknown component is NOT_EVALUATED, which leaves the decision to the OUI result
            // when CUPAdapter compares the two.
            result.setResult(Result.NOT_EVALUATED);
            result.setDetails("The check for uninstall component : " + component.getName() + " passed from opatch side.");
        }

        return result;
    }

    public void clean() {}
}
