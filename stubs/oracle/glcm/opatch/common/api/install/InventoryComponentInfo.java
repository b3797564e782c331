/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

import java.io.File;
import java.util.List;
import java.util.Map;

import oracle.glcm.opatch.common.api.ComponentCheckResult;

/**
 * A component of the home's inventory that an apply adds or removes, with the provider's check
 * result for it and the files it changes.
 */
public interface InventoryComponentInfo extends ComponentInfo
{
    /**
     * What an apply does to an inventory component: install it or uninstall it.
     */
    public enum Action
    {
        ADD,
        REMOVE;

        public boolean isAdd()
        {
            return this == ADD;
        }

        public boolean isRemove()
        {
            return this == REMOVE;
        }
    }

    Action getAction();

    ComponentCheckResult getComponentCheckResult();

    void setComponentCheckResult(ComponentCheckResult result);

    /** The files the apply changes in this component, by state; null when it changes none. */
    Map<FileState, List<File>> getAffectedFiles();
}
