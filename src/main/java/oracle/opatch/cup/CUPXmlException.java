package oracle.opatch.cup;

/**
 * A files_changed_by_OUI.xml file could not be read or written.
 */
public class CUPXmlException extends Exception
{
    public CUPXmlException(String message)
    {
        super(message);
    }
}
