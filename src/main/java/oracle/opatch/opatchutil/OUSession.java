package oracle.opatch.opatchutil;

/**
 * State of a utility session (napply and the other util commands) shared by its steps.
 */
public class OUSession
{
    private static DeltaFileProcessor deltaFileProcessor = new DeltaFileProcessor();

    /**
     * The session's record of the files that apply and rollback change.
     */
    public static DeltaFileProcessor getDeltaFileProcessor()
    {
        return deltaFileProcessor;
    }
}
