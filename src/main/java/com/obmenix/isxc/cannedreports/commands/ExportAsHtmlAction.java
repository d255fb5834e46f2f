/*
 * Exports the viewed report as HTML through the shared export flow. The constructor sets the
 * "*.html" dialog filter and the appended "html" extension, and getRenderOptions builds HTML
 * options.
 */
package com.obmenix.isxc.cannedreports.commands;

import com.obmenix.isxc.cannedreports.Messages;
import com.obmenix.isxc.cannedreports.views.IBirtReportView;

import java.io.File;

import org.eclipse.birt.report.engine.api.HTMLCompleteImageHandler;
import org.eclipse.birt.report.engine.api.HTMLRenderOption;
import org.eclipse.birt.report.engine.api.IRenderOption;

/**
 * Action to export a report in Html format.
 *
 *
 */
public class ExportAsHtmlAction extends AbstractExportAction
{

	public ExportAsHtmlAction(IBirtReportView viewer, ExportMenuAction exportMenu)
	{
		super(viewer, exportMenu);
		setText(Messages.exportToHtmlLabel);
		setToolTipText(Messages.exportToHtmlLabel);
		setFileExtensions(new String[] { "*.html" }); //$NON-NLS-1$
		setDefaultFileExtension("html"); //$NON-NLS-1$
	}

	@Override
	protected IRenderOption getRenderOptions(File file)
	{
		HTMLRenderOption htmlOptions = new HTMLRenderOption();
		htmlOptions.setOutputFormat("html");
		// HTMLCompleteImageHandler is the handler the render task uses for the report's images.
		htmlOptions.setImageHandler(new HTMLCompleteImageHandler());
		// The page title is the report's name, so view.getReport() must return a report when the
		// export runs.
		htmlOptions.setHtmlTitle(this.view.getReport().getName());
		return htmlOptions;
	}

}
