package oracle.opatch;

import java.util.List;

/**
 * The files that a patch's customized actions added to and removed from the home.
 */
public interface ICustomizedActionResults
{
    List<String> getAddedFiles();

    List<String> getRemoveFiles();
}
