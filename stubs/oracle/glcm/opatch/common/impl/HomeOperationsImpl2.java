/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.Result;
import oracle.glcm.opatch.common.api.install.FileState;
import oracle.glcm.opatch.common.api.install.HomeOperationsException;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;
import oracle.glcm.opatch.common.api.install.PatchComponentInfo;

/**
 * The provider of the second version (provider file version="2"): it also reports which
 * inventory components an apply adds or removes.
 */
public class HomeOperationsImpl2 extends HomeOperationsImpl
{
    public HomeOperationsImpl2(String homeDir) throws HomeOperationsException
    {
        super(homeDir);
    }

    /**
     * For each patch component the home holds: the component at the level the patch brings (ADD,
     * with the patch's files: MODIFIED when the home has the file, else ADDED), and the home's
     * components that name it in replacedBy (REMOVE). Each carries a PROCESS_COMPONENT result
     * for the component the provider would process.
     */
    public Set<InventoryComponentInfo> getApplyInventoryComponents(String patchUpi, Set<PatchComponentInfo> patchComponents) throws HomeOperationsException
    {
        Set<InventoryComponentInfo> result = new LinkedHashSet<InventoryComponentInfo>();
        PatchInventoryImpl inventory = new PatchInventoryImpl();
        for (PatchComponentInfo pc : patchComponents)
        {
            if (find(pc.getName(), pc.getVersion(), null) == null)
            {
                continue;
            }
            result.add(item(inventory, pc.getName(), pc.getVersion(), pc.getPatchLevel(), 0, "R", InventoryComponentInfo.Action.ADD, filesOf(pc),
                    "is patched to the level of patch " + patchUpi));
            for (ComponentInfoImpl c : components)
            {
                if (pc.getName().equals(c.getReplacedBy()))
                {
                    result.add(item(inventory, c.getName(), c.getVersion(), c.getPatchLevel(), refCount(c), optOf(c), InventoryComponentInfo.Action.REMOVE,
                            new LinkedHashMap<FileState, List<File>>(), "is uninstalled by patch " + patchUpi));
                }
            }
        }
        return result;
    }

    private InventoryComponentInfo item(PatchInventoryImpl inventory, String name, String version, String patchLevel, int refCount, String opt,
            InventoryComponentInfo.Action action, Map<FileState, List<File>> files, String what)
    {
        ComponentInfoImpl info = new ComponentInfoImpl(name, version, patchLevel, refCount, action, files);
        ComponentCheckResult r = new ComponentCheckResultImpl(inventory.new ComponentImpl(name, version, patchLevel, opt));
        r.setResult(Result.PROCESS_COMPONENT);
        r.setDetails("Component " + name + " " + version + " " + what);
        info.setComponentCheckResult(r);
        return info;
    }

    private Map<FileState, List<File>> filesOf(PatchComponentInfo pc)
    {
        Map<FileState, List<File>> files = new LinkedHashMap<FileState, List<File>>();
        for (File f : pc.getPatchFiles().keySet())
        {
            FileState state = f.exists() ? FileState.MODIFIED : FileState.ADDED;
            if (!files.containsKey(state))
            {
                files.put(state, new ArrayList<File>());
            }
            files.get(state).add(f);
        }
        return files;
    }
}
