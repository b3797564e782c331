package oracle.opatch.cup;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.glcm.opatch.common.api.install.ComponentInfo;
import oracle.glcm.opatch.common.api.install.PatchComponentInfo;

/**
 * A component of the patch being applied, as the home's inventory provider is given it: the
 * component and the home files its actions touch, each mapped to its source file in the patch.
 */
public class PatchComponentInfoImpl implements PatchComponentInfo
{
    private final ComponentInfo component;
    private final Map<File, File> patchFiles = new LinkedHashMap<File, File>();

    /**
     * The map may hold a value that is not a file (an empty text for a file that a custom action
     * adds or removes); such a file is kept with no source.
     */
    public PatchComponentInfoImpl(ComponentInfo component, Map files)
    {
        this.component = component;
        for (Object o : files.entrySet())
        {
            Map.Entry e = (Map.Entry) o;
            patchFiles.put((File) e.getKey(), e.getValue() instanceof File ? (File) e.getValue() : null);
        }
    }

    public String getName()
    {
        return component.getName();
    }

    public String getVersion()
    {
        return component.getVersion();
    }

    public String getPatchLevel()
    {
        return component.getPatchLevel();
    }

    public int getRefCount()
    {
        return component.getRefCount();
    }

    public Map<File, File> getPatchFiles()
    {
        return patchFiles;
    }

    public String toString()
    {
        return component + " " + patchFiles.keySet();
    }
}
