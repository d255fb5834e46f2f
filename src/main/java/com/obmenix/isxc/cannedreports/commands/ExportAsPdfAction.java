/*
 * Exports the viewed report as PDF through the shared export flow. The constructor sets the
 * "*.pdf" dialog filter and "pdf" as the appended extension, and getRenderOptions builds
 * PDFRenderOption with output format "pdf".
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;

import java.io.File;

import org.eclipse.birt.report.engine.api.HTMLCompleteImageHandler;
import org.eclipse.birt.report.engine.api.IRenderOption;
import org.eclipse.birt.report.engine.api.PDFRenderOption;

/**
 * Action to export a report in PDF format.
 *
 *
 */
public class ExportAsPdfAction extends AbstractExportAction
{

	/**
	 * Constructor
	 * @param viewer view used for passin
	 */
	public ExportAsPdfAction(IBirtReportView viewer, ExportMenuAction exportMenu)
	{
		super(viewer, exportMenu);
		setText(Messages.exportToPDFLabel);
		setToolTipText(Messages.exportToPDFLabel);
		setFileExtensions(new String[] { "*.pdf" }); //$NON-NLS-1$
		setDefaultFileExtension("pdf"); //$NON-NLS-1$
	}

	@Override
	protected IRenderOption getRenderOptions(File file)
	{
		PDFRenderOption pdfOptions = new PDFRenderOption();
		pdfOptions.setOutputFormat("pdf");
		// The PDF options take the same HTMLCompleteImageHandler type as the HTML export, for the
		// report's images.
		pdfOptions.setImageHandler(new HTMLCompleteImageHandler());
		return pdfOptions;
	}
}
