package oracle.opatch.ioc;

import oracle.opatch.OPatchEnv;

/**
 * The state of inventory conversion: once the home's inventory is converted, napply skips the
 * environment, conflict and OCM steps.
 */
public enum IOC
{
    INSTANCE;

    public boolean isInventoryConverted()
    {
        return Boolean.TRUE.equals(OPatchEnv.getIsInventoryConverted());
    }
}
