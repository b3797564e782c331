package oracle.opatch.twophase;

/**
 * The operations that can run in two phases over a CAS repository.
 */
public enum TwoPhaseOperations
{
    NAPPLY
}
