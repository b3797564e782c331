package oracle.opatch.opatchsdk;

/**
 * A target of the SDK's operations; StatusCheck is the status of one of its checks.
 */
public class OPatchTarget
{
    /**
     * The status of one check (2: failed) and its message.
     */
    public static class StatusCheck
    {
        private int status;
        private String message;

        public StatusCheck(int status, String message)
        {
            this.status = status;
            this.message = message;
        }

        public String toString()
        {
            return "status " + status + ": " + message;
        }
    }
}
