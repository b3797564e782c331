package oracle.opatch;

/**
 * A prerequisite check failed, or the user stopped at a prerequisite prompt.
 */
public class PrereqFailedException extends RuntimeException
{
    public PrereqFailedException(String msg)
    {
        super(msg);
    }
}
