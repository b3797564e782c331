/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.impl.ComponentInfoImpl;
import oracle.glcm.opatch.common.impl.HomeOperationsImpl;

/**
 * Finds the inventory provider of a home and makes the values the providers are given.
 */
public class HomeOperationsFactory
{
    private static final HomeOperationsFactory INSTANCE = new HomeOperationsFactory();

    private HomeOperationsFactory()
    {
    }

    public static HomeOperationsFactory getInstance()
    {
        return INSTANCE;
    }

    /**
     * The provider of the home whose inventory holds the provider file; any other home has none.
     */
    public HomeOperations getHomeOperations(String homeDir) throws HomeOperationsException
    {
        if (!new File(homeDir, HomeOperationsImpl.FILE).isFile())
        {
            throw new HomeOperationsProviderNotFoundException("No inventory provider is declared for " + homeDir);
        }
        return HomeOperationsImpl.create(homeDir);
    }

    public ComponentInfo getComponentInfo(String name, String version)
    {
        return new ComponentInfoImpl(name, version, null, 0);
    }

    public ComponentInfo getComponentInfo(String name, String version, String patchLevel)
    {
        return new ComponentInfoImpl(name, version, patchLevel, 0);
    }

    public PatchInfo.Builder getPatchInfoBuilder()
    {
        return new PatchInfo.Builder();
    }

    public PatchInfo getPatchInfo(String patchId, String patchUpi, PatchSubType subType, Map<ComponentInfo, ComponentCheckResult> components,
            Map<FileState, List<File>> affectedFiles, boolean rollBack, List<String> bugs, String description, List<String> preReqs,
            List<Locale> languages, List<String> supersededPatches)
    {
        return getPatchInfoBuilder().patchId(patchId).patchUpi(patchUpi).patchSubType(subType).patchComponents(components)
                .affectedFiles(affectedFiles).rollBack(rollBack).bugList(bugs).description(description).preReqs(preReqs)
                .languages(languages).supersededPatches(supersededPatches).build();
    }
}
