/*
 * Exports the viewed report as CSV. The constructor sets the label and the "*.csv" dialog filter,
 * and "csv" is appended when the chosen name lacks it. getRenderOptions gives the shared export a
 * plain RenderOption with output format "CSV".
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;

import java.io.File;

import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;

/**
 * Action to export a report in CSV format.
 *
 *
 */
public class ExportAsCvsAction extends AbstractExportAction
{

	public ExportAsCvsAction(IBirtReportView viewer, ExportMenuAction exportMenu)
	{
		super(viewer, exportMenu);
		setText(Messages.exportToCsvLabel);
		setToolTipText(Messages.exportToCsvLabel);
		setFileExtensions(new String[] { "*.csv" }); //$NON-NLS-1$
		setDefaultFileExtension("csv"); //$NON-NLS-1$
	}

	protected IRenderOption getRenderOptions(File file)
	{
		IRenderOption csvOptions = new RenderOption();
		csvOptions.setOutputFormat("CSV");
		return csvOptions;
	}
}
