package oracle.opatch;

/**
 * The configuration manager of the home could not be set up.
 */
public class OCMException extends RuntimeException
{
    public OCMException(String msg)
    {
        super(msg);
    }
}
