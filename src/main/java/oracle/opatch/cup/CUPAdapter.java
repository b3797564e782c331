/*
 * Finds which inventory components a patch apply or rollback touches, through the home-operations
 * API, and turns their check results into patch-level results. Each instance is bound to one
 * HomeOperations and one patch. getApplyInventoryComponents must run before
 * checkResultForApplyCUP2, because it fills the CUP2 component set that the check walks. Under
 * CUP2 the fetched components are also kept in a static map shared by all instances and keyed by
 * patch. createPatchInfoObj reads that map later to attach check results, and clear empties it.
 */
package oracle.opatch.cup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchCheckResults;
import oracle.glcm.opatch.common.api.install.ComponentInfo;
import oracle.glcm.opatch.common.api.install.HomeOperations;
import oracle.glcm.opatch.common.api.install.HomeOperationsException;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;
import oracle.glcm.opatch.common.api.install.PatchComponentInfo;
import oracle.glcm.opatch.common.api.install.PatchInfo;
import oracle.opatch.OPatchEnv;
import oracle.opatch.PatchObject;
import oracle.opatch.opatchlogger.OLogger;

public class CUPAdapter {

    /**
     * <PatchObject, Component>
     * Inventory components reported for each patch being applied.
     */
    protected static Map<PatchObject, Set<InventoryComponentInfo>> inventoryComponents = new HashMap<PatchObject, Set<InventoryComponentInfo>>();

    HomeOperations homeOp = null;

    PatchObject patchObj = null;

	public CUPAdapter (HomeOperations homeOp, PatchObject patchObj) {
		this.homeOp = homeOp;
		this.patchObj = patchObj;
	}

    /**
     * Filled by getApplyInventoryComponents; the Cup2 set is non-null only on the CUP2 path, and
     * the last two fields receive the outcome of checkResultForApplyCUP2.
     */
    Set<ComponentInfo> compsInfoInInventoryApply = null;
    Set<InventoryComponentInfo> compsInfoInInventoryApplyCup2 = null;
    ComponentCheckResult metaDataComponentResult = null;
    boolean componentsWillBeProcessed = false;

    public Set<ComponentInfo>  getApplyInventoryComponents(Set<PatchComponentInfo> patchComponents) throws HomeOperationsException
    {
        if(OPatchEnv.isCUP2Supported())
        {
            // CUP2 path: the home resolves components by the patch's unique ID, and each
            // InventoryComponentInfo is copied into a plain ComponentInfo set for the return
            // value.
            compsInfoInInventoryApplyCup2 = homeOp.getApplyInventoryComponents(patchObj.getPatchUniqID(), patchComponents);

            compsInfoInInventoryApply = new HashSet<ComponentInfo>();

            for(InventoryComponentInfo compInfo:compsInfoInInventoryApplyCup2)
            {
                compsInfoInInventoryApply.add(compInfo);
            }

            // Recorded per patch so the static createPatchInfoObj can find these components
            // without this instance; a later call for the same patch replaces the entry.
            inventoryComponents.put(patchObj, compsInfoInInventoryApplyCup2);
        }
        else
        {
            // Pre-CUP2 path: the patch components are widened to ComponentInfo and resolved by the
            // home directly; nothing goes into the shared map.
            Set<ComponentInfo> compInfos = new HashSet<ComponentInfo>(patchComponents.size());
            for (PatchComponentInfo patchCompInfo : patchComponents) {
                compInfos.add(patchCompInfo);
            }

            compsInfoInInventoryApply = homeOp.getPatchComponentsInOHForApply(compInfos);
        }

            return compsInfoInInventoryApply;
    }

    public Map<String,List<ComponentInfo>> getRollbackInventoryComponents() throws HomeOperationsException
    {
        // Only this patch's unique ID is passed, so the returned map covers just this patch.
        return this.homeOp.getPatchComponentsInOHForRollback(Arrays.asList(patchObj.getPatchUniqID()));
    }



    /**
     *
     * @param builder
     * @param patchObject
     * @param tempMapResults
     */
    public static PatchInfo createPatchInfoObj(PatchInfo.Builder builder, PatchObject patchObject, Map<String, ComponentCheckResult> tempMapResults)
    {
        PatchInfo patchInfoObj = null;
        // Without CUP2 the method returns null, so callers must handle a missing PatchInfo.
        if(OPatchEnv.isCUP2Supported()) {
            Date date = patchObject.getOneOffEntryObj().getAppliedDate();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);

            Map<PatchObject, Set<InventoryComponentInfo>> invetoryCompontnsMap = inventoryComponents;

            List<InventoryComponentInfo> invComponents = null;

            // If the patch has no recorded components, invComponents stays null and the built
            // PatchInfo carries null inventory components.
            if (invetoryCompontnsMap.containsKey(patchObject)) {
                invComponents = new ArrayList<InventoryComponentInfo>(invetoryCompontnsMap.get(patchObject));

                OLogger.justlog(OLogger.INFO, "PatchInfoObj: inventotyComponentInfo list: " + invComponents);

                for (InventoryComponentInfo invComp : invComponents) {
                    // The key is name and version joined with no separator, for example name "a.b"
                    // and version "1.0" give "a.b1.0"; tempMapResults must use that form, and
                    // components with no matching key keep their existing result.
                    String key = invComp.getName() + invComp.getVersion();

                    if(tempMapResults.containsKey(key)) {
                        invComp.setComponentCheckResult(tempMapResults.get(key));
                    }

                    OLogger.justlog(OLogger.INFO, "Name:" + invComp.getName() + "result: " + invComp.getComponentCheckResult() + "  type: " + invComp.getAction());
                }
            }

            // The applied date is taken from the patch's one-off entry and wrapped in a Calendar
            // for the builder.
            patchInfoObj = builder.appliedDate(cal).inventoryComponents(invComponents).build();
        }
        return patchInfoObj;
	}

	/**
	 * The final metaDataComponentResult and componentsWillBeProcessed are kept for the caller's
	 * getMetaDataComponentResult and isComponentsWillBeProcessed.
	 */
	public void checkResultForApplyCUP2(Patch patch, PatchCheckResults results,ComponentCheckResult metaDataComponentResult, boolean componentsWillBeProcessed){
        // Without CUP2 nothing is checked and the stored metadata result and flag keep their
        // previous values.
        if(!OPatchEnv.isCUP2Supported())
            return;

        // The parameters shadow the fields of the same name and are updated as the loop runs.
        for(InventoryComponentInfo newInvComponentInfo:compsInfoInInventoryApplyCup2 )
		{
            InventoryComponentInfo.Action type = newInvComponentInfo.getAction();
            ComponentCheckResult resultFromOUI = newInvComponentInfo.getComponentCheckResult();
            ComponentCheckResult result = null;
            boolean isInstall = false;
            boolean isUninstall = false;
            // Only the first metadata component seen while no result was passed in is captured,
            // and it is kept out of the per-component results; if a metadata result was passed in,
            // that component is handled by its action like any other.
            if(metaDataComponentResult ==  null && "oracle.nextgen.metadata".equals(newInvComponentInfo.getName()))
            {
                metaDataComponentResult = resultFromOUI;
            }
            else if(type.isAdd()){
                result = resultFromOUI;
                isInstall = true;
            }
            else if(type.isRemove())
            {
                UninstallValidation validation = new UninstallValidation();
                ComponentCheckResult resultFromOPatch = validation.checkUninstall(newInvComponentInfo.getComponentCheckResult().getComponent());
                // keep whichever of the OUI and OPatch results takes precedence
                if(resultFromOUI.getResult().isHigherPrecedence(resultFromOPatch.getResult()))
                {
                    result = resultFromOUI;

                }
                else
                {
                    // On a tie, or when the OPatch result ranks higher, the check from
                    // UninstallValidation is used.
                    result = resultFromOPatch;
                }
                isUninstall = true;
            }


            // Components whose action is neither add nor remove, and the captured metadata
            // component, report nothing.
            if(isInstall || isUninstall)
            {
                OLogger.justlog(OLogger.INFO, "CUP: InventoryComponentInfo:" + result.getComponent() + " type: " + type + " resultFromOUI :" + result.getResult() + "details:" + result.getDetails());

                results.setResult(result.getComponent(), result.getResult(), result.getDetails());
                // The flag only turns on: once any reported result asks for processing, it stays
                // true for the rest of the loop.
                if (componentsWillBeProcessed == false && result.getResult().isProcessComponent()) {
                    componentsWillBeProcessed = true;
                }
            }
		}


        // Records the affected files of every added or removed component for conflict checks and
        // the saved XML; constructing the handler may first load the shared file maps.
        CUPFileHandler cupFileHandler = new CUPFileHandler();
        cupFileHandler.addConflictCheckFiles(patch,compsInfoInInventoryApplyCup2);

        this.metaDataComponentResult = metaDataComponentResult;
        this.componentsWillBeProcessed = componentsWillBeProcessed;
        return;
	}

    public ComponentCheckResult getMetaDataComponentResult()
    {
        return metaDataComponentResult;
    }

    public boolean isComponentsWillBeProcessed()
    {
        return componentsWillBeProcessed;
    }

	/**
	 * Empties the shared per-patch component map, so later createPatchInfoObj calls find nothing
	 * for earlier patches.
	 */
	public static void clear() {
        if(inventoryComponents != null)
            inventoryComponents.clear();
	}
}
