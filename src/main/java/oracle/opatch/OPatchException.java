package oracle.opatch;

/**
 * A failure of the tool.
 */
public class OPatchException extends RuntimeException
{
    public OPatchException(String msg)
    {
        super(msg);
    }
}
