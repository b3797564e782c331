package oracle.opatch.napplyhelper;

import java.util.ArrayList;

import oracle.opatch.OneOffEntry;

/**
 * Finds the composite patches among the incoming patches of a napply.
 */
public class BuildComposite
{
    public BuildComposite(NApplyData data)
    {
    }

    /**
     * Marks the run composite when one of its patches is.
     */
    public void checkComposite(NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        boolean composite = false;
        for (int i = 0; i < patches.length; i++)
        {
            composite = composite || patches[i].getIsComposite();
        }
        data.setComposite(composite);
    }

    /**
     * Collects the composite patches of the run; the last one becomes the active patch.
     */
    public void buildCompositeArray(NApplyData data)
    {
        OneOffEntry[] patches = data.getPatchesToApply();
        ArrayList composites = new ArrayList();
        for (int i = 0; i < patches.length; i++)
        {
            if (patches[i].getIsComposite())
            {
                composites.add(patches[i]);
                data.setActivePatch(patches[i].getPatchID());
            }
        }
        data.setCompositeSubArray((OneOffEntry[])composites.toArray(new OneOffEntry[composites.size()]));
    }
}
