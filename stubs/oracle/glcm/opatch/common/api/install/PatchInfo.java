/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;
import oracle.glcm.opatch.common.api.PatchSubType;

/**
 * What a provider is told about a patch it records, removes or processes. Made by a Builder.
 */
public final class PatchInfo
{
    private String patchId;
    private String patchUpi;
    private PatchSubType patchSubType;
    private Map<ComponentInfo, ComponentCheckResult> patchComponents = new LinkedHashMap<ComponentInfo, ComponentCheckResult>();
    private Map<FileState, List<File>> affectedFiles = new LinkedHashMap<FileState, List<File>>();
    private boolean rollBack;
    private List<String> bugList = new ArrayList<String>();
    private String description;
    private List<String> preReqs = new ArrayList<String>();
    private List<Locale> languages = new ArrayList<Locale>();
    private List<String> supersededPatches = new ArrayList<String>();
    private Calendar appliedDate;
    private List<InventoryComponentInfo> inventoryComponents;

    private PatchInfo()
    {
    }

    public String getPatchId()
    {
        return patchId;
    }

    public String getPatchUpi()
    {
        return patchUpi;
    }

    public PatchSubType getPatchSubType()
    {
        return patchSubType;
    }

    public Map<ComponentInfo, ComponentCheckResult> getPatchComponents()
    {
        return patchComponents;
    }

    public Map<FileState, List<File>> getAffectedFiles()
    {
        return affectedFiles;
    }

    public boolean isRollBack()
    {
        return rollBack;
    }

    public List<String> getBugList()
    {
        return bugList;
    }

    public String getDescription()
    {
        return description;
    }

    public List<String> getPreReqs()
    {
        return preReqs;
    }

    public List<Locale> getLanguages()
    {
        return languages;
    }

    public List<String> getSupersededPatches()
    {
        return supersededPatches;
    }

    /** The date the patch was applied; null when the builder was given none. */
    public Calendar getAppliedDate()
    {
        return appliedDate;
    }

    /** The inventory components the apply adds or removes; null when not given. */
    public List<InventoryComponentInfo> getInventoryComponents()
    {
        return inventoryComponents;
    }

    /**
     * Collects the parts of a PatchInfo. A null list or map leaves the part empty, except the
     * inventory components, which stay null.
     */
    public static class Builder
    {
        private final PatchInfo info = new PatchInfo();

        public Builder patchId(String id)
        {
            info.patchId = id;
            return this;
        }

        public Builder patchUpi(String upi)
        {
            info.patchUpi = upi;
            return this;
        }

        public Builder patchSubType(PatchSubType subType)
        {
            info.patchSubType = subType;
            return this;
        }

        public Builder patchComponents(Map<ComponentInfo, ComponentCheckResult> components)
        {
            if (components != null)
            {
                info.patchComponents = components;
            }
            return this;
        }

        public Builder affectedFiles(Map<FileState, List<File>> files)
        {
            if (files != null)
            {
                info.affectedFiles = files;
            }
            return this;
        }

        public Builder rollBack(boolean rollBack)
        {
            info.rollBack = rollBack;
            return this;
        }

        public Builder bugList(List<String> bugs)
        {
            if (bugs != null)
            {
                info.bugList = bugs;
            }
            return this;
        }

        public Builder description(String description)
        {
            info.description = description;
            return this;
        }

        public Builder preReqs(List<String> preReqs)
        {
            if (preReqs != null)
            {
                info.preReqs = preReqs;
            }
            return this;
        }

        public Builder languages(List<Locale> languages)
        {
            if (languages != null)
            {
                info.languages = languages;
            }
            return this;
        }

        public Builder supersededPatches(List<String> superseded)
        {
            if (superseded != null)
            {
                info.supersededPatches = superseded;
            }
            return this;
        }

        public Builder appliedDate(Calendar date)
        {
            info.appliedDate = date;
            return this;
        }

        public Builder inventoryComponents(List<InventoryComponentInfo> components)
        {
            info.inventoryComponents = components;
            return this;
        }

        public PatchInfo build()
        {
            return info;
        }
    }
}
