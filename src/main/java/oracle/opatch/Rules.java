package oracle.opatch;

/**
 * The gates of a run: whether it may write the file system or the inventory, read the inventory,
 * and how the product choice is answered in silent runs.
 */
public class Rules
{
    /** False in a report run, which changes no file. */
    public static boolean SystemWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    /** False in a report run, which changes no inventory. */
    public static boolean OUIWrite_continue()
    {
        return !OPatchEnv.isReport();
    }

    /** The inventory is read in every run. */
    public static boolean OUIRead_continue()
    {
        return true;
    }

    /** False when -force and -silent are both given: the product choice is answered with Quit. */
    public static boolean shouldCreateProductByForceSilent()
    {
        return !(OPatchEnv.isForce() && OPatchEnv.isSilent());
    }

    /** False when -silent is given without -force: nobody can answer the product choice. */
    public static boolean shouldCreateProductBySilent()
    {
        return !(OPatchEnv.isSilent() && !OPatchEnv.isForce());
    }
}
