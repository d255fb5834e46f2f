package com.obmenix.isxc.cannedreports.commands;

/**
 * A set of constant parameters shared by the report handlers.
 */
public final class ReportHandlerCommonConstants
{
  /**
   * Both names must match the parameter ids used when the command is invoked.
   */
  public static final String REPORT_ID_PARAM = "reportId"; //$NON-NLS-1$
  public static final String SKIP_OPTIONS_FLAG_PARAM = "skipOptionsDialogFlag"; //$NON-NLS-1$

  private ReportHandlerCommonConstants()
  {
	  // Blocks instantiation, including through reflection.
	  throw new AssertionError();
  }
}
