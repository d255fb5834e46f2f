/*
 * Supplies text and fonts for viewer items: a report shows its name, a report entry shows its
 * label, and anything else shows an empty string. A bold version of the dialog font is built once
 * in the constructor. getFont returns it for reports marked default, and other elements get the
 * inherited font. dispose frees that font, so the provider must be disposed once its viewer is
 * done.
 */
package com.obmenix.isxc.cannedreports.labelProviders;

import com.obmenix.isxc.cannedreports.reports.IReport;
import com.netbotz.model.report.ReportEntry;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for reports and report entries; default reports are shown in bold.
 */
public class ReportsLabelProvider extends ColumnLabelProvider implements IFontProvider {
	/**
	 * Bold font for default type report.
	 */
	public final Font boldFont;
	
	public ReportsLabelProvider() {
		final FontData[] dialogFont = JFaceResources.getDialogFont().getFontData();
		//Extend default font data to bold font.
		for (int i = 0; i < dialogFont.length; i++) {
			dialogFont[i].setStyle(SWT.BOLD);
		}
		boldFont = new Font(Display.getDefault(), dialogFont);
	}
	
	@Override
	public void dispose() {
		if (boldFont != null) boldFont.dispose();
	}
	
	@Override
	public String getText(Object element) {
		String result = "";
		if (element instanceof IReport) {
			result = ((IReport) element).getName();
		} else if (element instanceof ReportEntry) {
			result = ((ReportEntry) element).getLabel();
		}
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Font getFont(final Object element) {
		Font font;
		// Null and non-report elements fail instanceof, so they take the inherited font.
		if (element instanceof IReport && ((IReport) element).isDefault()){
			font = boldFont;
		} else {
			font = super.getFont(element);
		}
		return font;
	}
}
