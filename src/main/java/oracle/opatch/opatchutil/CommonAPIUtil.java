/*
 * Turns a PatchObject into the common API's Patch. getInstance hands out one shared converter,
 * made on first use. getCommonAPIPatch copies the patch's number, unique id and sub type, and
 * wraps each of its components in an inventory component. The private CommonPatch then holds these
 * values for reading.
 */
package oracle.opatch.opatchutil;

import java.util.ArrayList;
import java.util.List;

import oracle.glcm.opatch.common.api.Patch;
import oracle.glcm.opatch.common.api.PatchInventory;
import oracle.glcm.opatch.common.api.PatchSubType;
import oracle.glcm.opatch.common.impl.PatchInventoryImpl;
import oracle.opatch.PatchComponent;
import oracle.opatch.PatchObject;

/**
 * Converts OPatch's patch objects to the common API's types.
 */
public class CommonAPIUtil
{
    private static CommonAPIUtil instance = null;

    private CommonAPIUtil()
    {
    }

    /**
     * Synchronized so that two threads calling it first cannot both see null and make two
     * instances.
     */
    public static synchronized CommonAPIUtil getInstance()
    {
        if (instance == null)
        {
            instance = new CommonAPIUtil();
        }
        return instance;
    }

    /**
     * The patch as the common API sees it: its number, its unique id, its sub type and its
     * components, each with name, version, patch level and "R" (required) or "O" (optional).
     */
    public Patch getCommonAPIPatch(PatchObject patchObject)
    {
        // ComponentImpl is an inner class, so each component needs this inventory as its outer
        // instance; the inventory itself is not returned.
        PatchInventoryImpl inventory = new PatchInventoryImpl();
        List<PatchInventory.Component> components = new ArrayList<PatchInventory.Component>();
        PatchComponent[] pcs = patchObject.getPatchComponents();
        // A patch whose component array is null gives an empty component list, not null.
        if (pcs != null)
        {
            for (PatchComponent pc : pcs)
            {
                components.add(inventory.new ComponentImpl(pc.getName(), pc.getVersion(), pc.getPatchLevel(),
                        pc.isRequired() ? "R" : "O"));
            }
        }
        // The sub type string is mapped by PatchSubType.fromValue before the patch is built.
        return new CommonPatch(patchObject.getPatchID(), patchObject.getPatchUniqID(),
                PatchSubType.fromValue(patchObject.getPatchSubType()), components);
    }

    private static class CommonPatch implements Patch
    {
        private final String id;
        private final String upi;
        private final PatchSubType subType;
        private final List<PatchInventory.Component> components;

        CommonPatch(String id, String upi, PatchSubType subType, List<PatchInventory.Component> components)
        {
            this.id = id;
            this.upi = upi;
            this.subType = subType;
            this.components = components;
        }

        public String getPatchId()
        {
            return id;
        }

        public String getPatchUpi()
        {
            return upi;
        }

        public PatchSubType getPatchSubType()
        {
            return subType;
        }

        /**
         * Returns the list built in getCommonAPIPatch as is, so a caller that changes it changes
         * this patch's components.
         */
        public List<PatchInventory.Component> getComponents()
        {
            return components;
        }

        /**
         * Shows the number and the unique id, as in "12345 (u1)" for number 12345 and unique id
         * u1.
         */
        public String toString()
        {
            return id + " (" + upi + ")";
        }
    }
}
