package oracle.opatch;

/**
 * The script a patch runs before its other actions (see ScriptAction).
 */
public class PreScriptAction extends ScriptAction
{
    public PreScriptAction(PatchComponent pc, String file, int lineNumber) throws NullPointerException
    {
        super(pc, file, lineNumber);
    }

    protected String getKind()
    {
        return "pre";
    }
}
