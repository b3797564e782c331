/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.impl;

import java.io.File;
import java.util.List;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.install.FileState;
import oracle.glcm.opatch.common.api.install.InventoryComponentInfo;

/**
 * A component of a home's inventory. Two are equal when name, version and patch level are; a
 * missing patch level is kept as "".
 */
public class ComponentInfoImpl implements InventoryComponentInfo
{
    private final String name;
    private final String version;
    private String patchLevel;
    private final int refCount;
    private final Action action;
    private ComponentCheckResult checkResult;
    private final Map<FileState, List<File>> affectedFiles;
    private String replacedBy = "";

    public ComponentInfoImpl(String name, String version, String patchLevel, int refCount)
    {
        this(name, version, patchLevel, refCount, null, null);
    }

    public ComponentInfoImpl(String name, String version, String patchLevel, int refCount, Action action, Map<FileState, List<File>> affectedFiles)
    {
        this.name = name;
        this.version = version;
        this.patchLevel = patchLevel == null ? "" : patchLevel;
        this.refCount = refCount;
        this.action = action;
        this.affectedFiles = affectedFiles;
    }

    public String getName()
    {
        return name;
    }

    public String getVersion()
    {
        return version;
    }

    public String getPatchLevel()
    {
        return patchLevel;
    }

    void setPatchLevel(String patchLevel)
    {
        this.patchLevel = patchLevel == null ? "" : patchLevel;
    }

    /** The component whose patching uninstalls this one; "" for none. */
    String getReplacedBy()
    {
        return replacedBy;
    }

    void setReplacedBy(String replacedBy)
    {
        this.replacedBy = replacedBy == null ? "" : replacedBy;
    }

    public int getRefCount()
    {
        return refCount;
    }

    public Action getAction()
    {
        return action;
    }

    public ComponentCheckResult getComponentCheckResult()
    {
        return checkResult;
    }

    public void setComponentCheckResult(ComponentCheckResult result)
    {
        this.checkResult = result;
    }

    public Map<FileState, List<File>> getAffectedFiles()
    {
        return affectedFiles;
    }

    /** True when this is the component (name, version, patch level) given. */
    boolean is(String n, String v, String pl)
    {
        return name.equals(n) && version.equals(v) && patchLevel.equals(pl == null ? "" : pl);
    }

    public boolean equals(Object o)
    {
        if (!(o instanceof ComponentInfoImpl))
        {
            return false;
        }
        ComponentInfoImpl c = (ComponentInfoImpl) o;
        return is(c.name, c.version, c.patchLevel);
    }

    public int hashCode()
    {
        return (name + "|" + version + "|" + patchLevel).hashCode();
    }

    public String toString()
    {
        return name + " " + version + (patchLevel.length() == 0 ? "" : " PL " + patchLevel)
                + (action == null ? "" : " " + action);
    }
}
