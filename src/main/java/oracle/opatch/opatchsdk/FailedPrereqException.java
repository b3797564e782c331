package oracle.opatch.opatchsdk;

/**
 * A prerequisite check of an SDK caller failed.
 */
public class FailedPrereqException extends Exception
{
    public FailedPrereqException(String msg)
    {
        super(msg);
    }
}
