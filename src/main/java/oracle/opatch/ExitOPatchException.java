package oracle.opatch;

/**
 * The user chose to end the run.
 */
public class ExitOPatchException extends RuntimeException
{
    public ExitOPatchException(String msg)
    {
        super(msg);
    }
}
