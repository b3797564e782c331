/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.impl;

import oracle.glcm.opatch.common.api.PatchInventory;

/**
 * The components of a patch. Its components are made with {@code inventory.new ComponentImpl(..)}.
 */
public class PatchInventoryImpl implements PatchInventory
{
    /**
     * A component of a patch, equal to another by name, version, patch level and option string.
     * A missing patch level is kept as "".
     */
    public class ComponentImpl implements PatchInventory.Component
    {
        private final String name;
        private final String version;
        private final String patchLevel;
        private final String optString;

        public ComponentImpl(String name, String version, String patchLevel, String optString)
        {
            this.name = name;
            this.version = version;
            this.patchLevel = patchLevel == null ? "" : patchLevel;
            this.optString = optString;
        }

        public String getName()
        {
            return name;
        }

        public String getVersion()
        {
            return version;
        }

        public String getPatchLevel()
        {
            return patchLevel;
        }

        public String getOptString()
        {
            return optString;
        }

        public boolean isRequired()
        {
            return "R".equalsIgnoreCase(optString);
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof PatchInventory.Component))
            {
                return false;
            }
            PatchInventory.Component c = (PatchInventory.Component) o;
            return same(name, c.getName()) && same(version, c.getVersion())
                    && same(patchLevel, c.getPatchLevel() == null ? "" : c.getPatchLevel())
                    && same(optString, c.getOptString());
        }

        public int hashCode()
        {
            return (name + "|" + version + "|" + patchLevel + "|" + optString).hashCode();
        }

        public String toString()
        {
            return name + " " + version + (patchLevel.length() == 0 ? "" : " PL " + patchLevel) + " (" + optString + ")";
        }

        private boolean same(String a, String b)
        {
            return a == null ? b == null : a.equals(b);
        }
    }
}
