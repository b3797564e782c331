package oracle.opatch;

/**
 * The tool's start. Its jar locates the tool's home (see OPatchEnv.getOPatchHome).
 */
public class OPatch
{
}
