package oracle.opatch;

/**
 * A failure of an online patch.
 */
public class OnlinePatchException extends RuntimeException
{
    public OnlinePatchException(String msg)
    {
        super(msg);
    }
}
