/*
 * Wraps a common-API inventory component together with an OPatch PatchComponent built from its
 * name and version, marked required only when its option string is "R" in any case.
 */
package oracle.opatch.cup;

import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.opatch.PatchComponent;

public class CUPPatchComponent {

    PatchComponent patchComponent = null;
    PatchInventory.Component  commonApiComponent = null;

    public CUPPatchComponent(PatchInventory.Component comp)
    {
        boolean isRequired = comp.getOptString().equalsIgnoreCase("R");
        patchComponent = new PatchComponent(comp.getName(), comp.getVersion(), isRequired);
        commonApiComponent = comp;
    }

    public PatchComponent getPatchComponent() {
        return patchComponent;
    }

    public void backupForRollback(){}
    public void backupForRestore(){}
}
