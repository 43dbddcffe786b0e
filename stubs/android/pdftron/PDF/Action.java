// Stands in for the PDFTron PDF SDK: a URI action (an Apache PDFBox PDActionURI).
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;

import pdftron.Common.PDFNetException;

public class Action {
	public final PDActionURI pd;

	public Action(PDActionURI action) {
		pd = action;
	}

	/**
	 * doc is ignored here; PDFTron creates the action inside it.
	 */
	public static Action createURI(PDFDoc doc, String uri) throws PDFNetException {
		PDActionURI a = new PDActionURI();
		a.setURI(uri);
		return new Action(a);
	}

	public String getURI() {
		return pd.getURI();
	}
}
