package oracle.opatch.ops;

/**
 * The features whose support the tool asks OPS about: patching over a CAS repository (two-phase)
 * and two-phase patching of FA homes.
 */
public enum Feature
{
    CAS, FA_TWO_PHASE
}
