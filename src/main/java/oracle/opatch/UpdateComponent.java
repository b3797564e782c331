package oracle.opatch;

/**
 * A component to be raised to a new version; only the deprecated
 * IIPMReadServices.haveComponents(UpdateComponent[]) takes it, and does nothing with it.
 */
public class UpdateComponent
{
}
