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
 * inventory components an apply adds, removes or patches.
 */
public class HomeOperationsImpl2 extends HomeOperationsImpl
{
    public HomeOperationsImpl2(String homeDir) throws HomeOperationsException
    {
        super(homeDir);
    }

    /**
     * For each patch component: the home's components of the same name and version are patched
     * (MODIFY); when the home has none, the component is added (ADD) and the home's components of
     * that name in other versions are removed (REMOVE). Added and patched components carry the
     * patch's files (MODIFIED when the home has the file, else ADDED); each component carries a
     * PROCESS_COMPONENT result for the component the provider would process.
     */
    public Set<InventoryComponentInfo> getApplyInventoryComponents(String patchUpi, Set<PatchComponentInfo> patchComponents) throws HomeOperationsException
    {
        Set<InventoryComponentInfo> result = new LinkedHashSet<InventoryComponentInfo>();
        PatchInventoryImpl inventory = new PatchInventoryImpl();
        for (PatchComponentInfo pc : patchComponents)
        {
            List<ComponentInfoImpl> sameVersion = new ArrayList<ComponentInfoImpl>();
            List<ComponentInfoImpl> otherVersions = new ArrayList<ComponentInfoImpl>();
            for (ComponentInfoImpl c : components)
            {
                if (c.getName().equals(pc.getName()))
                {
                    (c.getVersion().equals(pc.getVersion()) ? sameVersion : otherVersions).add(c);
                }
            }
            Map<FileState, List<File>> files = filesOf(pc);
            if (sameVersion.isEmpty())
            {
                result.add(item(inventory, pc.getName(), pc.getVersion(), pc.getPatchLevel(), 0, "R", InventoryComponentInfo.Action.ADD, files,
                        "will be installed by patch " + patchUpi));
                for (ComponentInfoImpl c : otherVersions)
                {
                    result.add(item(inventory, c.getName(), c.getVersion(), c.getPatchLevel(), refCount(c), optOf(c), InventoryComponentInfo.Action.REMOVE,
                            new LinkedHashMap<FileState, List<File>>(), "will be uninstalled by patch " + patchUpi));
                }
            }
            for (ComponentInfoImpl c : sameVersion)
            {
                result.add(item(inventory, c.getName(), c.getVersion(), c.getPatchLevel(), refCount(c), optOf(c), InventoryComponentInfo.Action.MODIFY, files,
                        "will be patched by patch " + patchUpi));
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
