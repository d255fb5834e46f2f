package com.obmenix.isxc.cannedreports.csv;

/**
 * Static tag class for CSV files.
 *
 */
public final class CSVTags
{
    private CSVTags()
    {
    }

    /**
     * Field separator and row terminator for CSV output.
     */
    protected static final String TAG_SEPARATOR = ","; //$NON-NLS-1$
    protected static final String TAG_CR = "\n"; //$NON-NLS-1$
}
