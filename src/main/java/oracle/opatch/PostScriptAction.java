package oracle.opatch;

/**
 * The script a patch runs after its other actions (see ScriptAction).
 */
public class PostScriptAction extends ScriptAction
{
    public PostScriptAction(PatchComponent pc, String file, int lineNumber) throws NullPointerException
    {
        super(pc, file, lineNumber);
    }

    protected String getKind()
    {
        return "post";
    }
}
