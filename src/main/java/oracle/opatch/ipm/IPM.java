package oracle.opatch.ipm;

/**
 * Entry point to a home's inventory: read services for looking at the home, read-write services
 * for recording and removing patches. Both share one lock and one loaded inventory.
 */
public enum IPM
{
    INSTANCE;

    public IIPMReadServices getReadServices()
    {
        return IPMReadServices.getInstance();
    }

    public IIPMRWServices getRWServices()
    {
        return IPMRWServices.getInstance();
    }
}
