/*
 * Replacement of an outside library (the common patching API), written for this repository.
 */
package oracle.glcm.opatch.common.api;

import java.util.List;

/**
 * The outcome of checking one patch component against a home. The constants are declared from
 * the lowest precedence to the highest: a usable match outranks a mismatch, and a hard error
 * (component missing, metadata refused) outranks everything.
 */
public enum Result
{
    NOT_EVALUATED,
    IGNORE_NOT_FOUND,
    VERSION_MISMATCH,
    PROCESSING_NOT_REQUIRED,
    PROCESS_COMPONENT,
    ERR_NOT_FOUND,
    METADATA_ERROR;

    public boolean isHigherPrecedence(Result other)
    {
        return other == null || ordinal() > other.ordinal();
    }

    /**
     * The element of the list with the highest precedence (the first one among equals), or null
     * for an empty list.
     */
    public static Result getHighLevelResult(List<Result> results)
    {
        Result high = null;
        for (Result r : results)
        {
            if (r != null && r.isHigherPrecedence(high))
            {
                high = r;
            }
        }
        return high;
    }

    public boolean isNotEvaluated()
    {
        return this == NOT_EVALUATED;
    }

    public boolean isErrNotFound()
    {
        return this == ERR_NOT_FOUND;
    }

    public boolean isIgnoreNotFound()
    {
        return this == IGNORE_NOT_FOUND;
    }

    public boolean isProcessComponent()
    {
        return this == PROCESS_COMPONENT;
    }

    public boolean isProcessingNotRequired()
    {
        return this == PROCESSING_NOT_REQUIRED;
    }

    public boolean isMetaDataError()
    {
        return this == METADATA_ERROR;
    }

    public boolean isVersionMismatch()
    {
        return this == VERSION_MISMATCH;
    }
}
