/*
 * Static setters that assign each package-private @Inject field of PdfExportViewModel directly,
 * one method per dependency. They do no checks, so a null argument leaves that field null for the
 * next call that uses it, and the setters may be called in any order.
 */
package app.export;

import android.content.Context;
import android.content.SharedPreferences;

import app.pages.PageManager;
import app.pages.PaperSizeRegistry;

import api.PdfService;

public final class PdfExportViewModelInjector {
	public static void setPdfService(PdfExportViewModel target, PdfService pdfService) {
		target.pdfService = pdfService;
	}

	public static void setContext(PdfExportViewModel target, Context context) {
		target.context = context;
	}

	public static void setFlowManager(PdfExportViewModel target, PageManager flowManager) {
		target.flowManager = flowManager;
	}

	public static void setPaperSizes(PdfExportViewModel target, PaperSizeRegistry paperSizes) {
		target.paperSizes = paperSizes;
	}

	public static void setPrefs(PdfExportViewModel target, SharedPreferences prefs) {
		target.prefs = prefs;
	}
}
