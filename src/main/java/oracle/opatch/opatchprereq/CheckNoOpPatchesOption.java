package oracle.opatch.opatchprereq;

/**
 * What the no-operation patch check fails on: all patches, some of them, or any of them having
 * nothing to do in the home.
 */
public enum CheckNoOpPatchesOption
{
    IF_ALL_NO_OPS, IF_SOME_NO_OPS, IF_NONE_NO_OPS
}
