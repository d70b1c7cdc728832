/*
 * Stand-in for the STM32CubeMX report formats: the fonts of the PDF report titles.
 */
package com.st.microxplorer.maingui;

import com.lowagie.text.Font;

/**
 * Fonts of the PDF report.
 */
public class ReportFormatManager {

	/** Font of a chapter title */
	public static Font chapterTitleFont = new Font(Font.HELVETICA, 16, Font.BOLD);

	/** Font of a second level section title */
	public static Font sectionL2TitleFont = new Font(Font.HELVETICA, 12, Font.BOLD);
}
