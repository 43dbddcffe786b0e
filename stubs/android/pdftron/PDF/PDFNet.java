// Stands in for the PDFTron PDF SDK: library start and stop. The PDF work is done by Apache PDFBox.
package pdftron.PDF;

import android.content.Context;

import org.apache.pdfbox.util.Version;

import pdftron.Common.PDFNetException;

public class PDFNet {
	private static boolean sInitialized;

	/**
	 * Ignores both arguments; PDFTron starts its library with them.
	 */
	public static void initialize(Context context, String licenseKey) {
		sInitialized = true;
	}

	public static String getVersion() throws PDFNetException {
		if (!sInitialized) throw new PDFNetException("PDFNet is not initialized");
		return "PDFBox " + Version.getVersion();
	}

	public static void terminate() {
		sInitialized = false;
	}
}
