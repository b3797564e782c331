package oracle.opatch.twophase;

/**
 * A phase of two-phase patching cannot go on; the operation runs in one phase instead.
 */
public class ExitTwoPhaseException extends RuntimeException
{
    public ExitTwoPhaseException(String msg)
    {
        super(msg);
    }
}
