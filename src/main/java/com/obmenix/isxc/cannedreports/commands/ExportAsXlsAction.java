/*
 * Exports the viewed report in Excel format through the shared export flow. The constructor sets
 * the "*.xls" dialog filter and "xls" as the extension appended to names without it.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;

import java.io.File;

import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.RenderOption;

/**
 * Action to export a report in Excel format.
 *
 *
 */
public class ExportAsXlsAction extends AbstractExportAction
{

	public ExportAsXlsAction(IBirtReportView viewer, ExportMenuAction exportMenu)
	{
		super(viewer, exportMenu);
		setText(Messages.exportToExcelLabel);
		setToolTipText(Messages.exportToExcelLabel);
		setFileExtensions(new String[] { "*.xls" }); //$NON-NLS-1$
		setDefaultFileExtension("xls"); //$NON-NLS-1$
	}

	@Override
	protected IRenderOption getRenderOptions(File file)
	{
		IRenderOption xlsOptions = new RenderOption();
		// Only the output format is set. The export flow adds the output stream afterwards.
		xlsOptions.setOutputFormat("xls");
		return xlsOptions;
	}
}
