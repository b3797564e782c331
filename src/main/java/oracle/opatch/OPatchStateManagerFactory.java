package oracle.opatch;

/**
 * The process-wide state of a run. Each error code recorded by a step starts a new state, which
 * then gives the run's exit code; order 0 means that no state is active.
 */
public class OPatchStateManagerFactory
{
    private static final OPatchStateManagerFactory INSTANCE = new OPatchStateManagerFactory();

    private State current = new State(0, 0);

    public static OPatchStateManagerFactory getInstance()
    {
        return INSTANCE;
    }

    public synchronized State getCurrentState()
    {
        return current;
    }

    /** Records the error code of a failed step as the run's current state. */
    public synchronized void setErrorCode(int errorCode)
    {
        current = new State(current.getStateOrder() + 1, errorCode);
    }

    /**
     * One state of the run: its place in the run's order and its error code.
     */
    public static class State
    {
        private final int stateOrder;
        private final int errorCode;

        State(int stateOrder, int errorCode)
        {
            this.stateOrder = stateOrder;
            this.errorCode = errorCode;
        }

        public int getStateOrder()
        {
            return stateOrder;
        }

        public int getCurrentErrorCode()
        {
            return errorCode;
        }
    }
}
