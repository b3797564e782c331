package oracle.opatch;

/**
 * A symbol check of a patch failed.
 */
public class SymbolFailureException extends RuntimeException
{
    public SymbolFailureException(String msg)
    {
        super(msg);
    }
}
