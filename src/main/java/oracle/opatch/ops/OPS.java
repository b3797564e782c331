package oracle.opatch.ops;

/**
 * The registry of the tool's optional features.
 */
public enum OPS
{
    INSTANCE;

    private SupportServices supportServices = new SupportServices();

    public SupportServices getSupportServices()
    {
        return supportServices;
    }
}
