package oracle.opatch;

/**
 * A patch is not valid: its metadata is missing or wrong.
 */
public class PatchValidationException extends RuntimeException
{
    public PatchValidationException(String msg)
    {
        super(msg);
    }
}
