/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api.install;

/**
 * A failure of the home's inventory provider.
 */
public class HomeOperationsException extends Exception
{
    public HomeOperationsException(String message)
    {
        super(message);
    }

    public HomeOperationsException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
