/*
 * Replacement of an outside installer library, written for this repository: a small working
 * stand-in with only the members that the tool calls.
 */
package oracle.sysman.oii.oiii;

/**
 * Release levels of an installed component.
 */
public enum OiiiReleaseLevels
{
    PRODUCTION;

    /**
     * @return the level a component has when its inventory names none
     */
    public static OiiiReleaseLevels DefaultReleaseLevel()
    {
        return PRODUCTION;
    }
}
