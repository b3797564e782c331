package oracle.opatch.opatchprereq;

/**
 * The result of a prerequisite check: its status and a text that tells why.
 */
public class PrereqResult
{
    public enum ExecuteStatus
    {
        PASSED, FAILED, NOT_EXECUTED
    }

    protected ExecuteStatus result;
    private String details;

    public PrereqResult(ExecuteStatus result, String details)
    {
        this.result = result;
        this.details = details;
    }

    public ExecuteStatus getResult()
    {
        return result;
    }

    public String getDetails()
    {
        return details;
    }

    public String toString()
    {
        return result + ": " + details;
    }
}
