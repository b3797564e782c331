/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

/**
 * Thrown for a home whose inventory declares no provider.
 */
public class HomeOperationsProviderNotFoundException extends HomeOperationsException
{
    public HomeOperationsProviderNotFoundException(String message)
    {
        super(message);
    }
}
