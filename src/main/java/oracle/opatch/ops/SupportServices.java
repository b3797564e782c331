package oracle.opatch.ops;

import oracle.opatch.OPatchEnv;

/**
 * Tells whether a feature is on, from the settings of the run in OPatchEnv.
 */
public class SupportServices
{
    /**
     * CAS is on when a CAS repository is set; FA two-phase patching when the run asks for it.
     */
    public boolean isSupport(Feature feature)
    {
        switch (feature)
        {
        case CAS:
            return OPatchEnv.getCasRepoPath() != null;
        case FA_TWO_PHASE:
            return OPatchEnv.isFATwoPhase();
        default:
            return false;
        }
    }
}
