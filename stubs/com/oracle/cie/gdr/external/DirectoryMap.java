/*
 * Replacement of an outside library for next-generation homes, written for this repository: a
 * small working stand-in with only the members that the tool calls.
 */
package com.oracle.cie.gdr.external;

import java.util.ArrayList;
import java.util.List;

/**
 * The symbol-to-directory mappings of one distribution.
 */
public class DirectoryMap
{
    private List<Mapping> mappings = new ArrayList<Mapping>();

    void add(Mapping mapping)
    {
        mappings.add(mapping);
    }

    /**
     * @return the mappings of the given symbols, in the order they were declared
     */
    public List<Mapping> getMappings(String[] symbols)
    {
        List<Mapping> result = new ArrayList<Mapping>();
        for (Mapping mapping : mappings)
        {
            for (int i = 0; i < symbols.length; i++)
            {
                if (mapping.getSymbol().equals(symbols[i]))
                {
                    result.add(mapping);
                    break;
                }
            }
        }
        return result;
    }
}
