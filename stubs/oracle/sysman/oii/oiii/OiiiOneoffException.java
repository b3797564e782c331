/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

/**
 * A one-off entry could not be created, added, found or removed.
 */
public class OiiiOneoffException extends Exception
{
    public OiiiOneoffException(String message)
    {
        super(message);
    }
}
