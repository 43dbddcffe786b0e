// Stands in for the PDFTron PDF SDK: a link annotation (an Apache PDFBox PDAnnotationLink).
package pdftron.PDF.Annots;

import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Action;
import pdftron.PDF.Annot;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Rect;

public class Link extends Annot {
	public Link(Annot annot) {
		super(annot.pd);
	}

	public static Link create(PDFDoc doc, Rect pos, Action action) throws PDFNetException {
		PDAnnotationLink l = new PDAnnotationLink();
		l.setRectangle(pos.pd());
		l.setAction(action.pd);
		return new Link(new Annot(l));
	}

	/**
	 * Non-URI actions give null, unlike PDFTron, which returns any action.
	 */
	public Action getAction() {
		PDAction a = ((PDAnnotationLink) pd).getAction();
		return a instanceof PDActionURI ? new Action((PDActionURI) a) : null;
	}
}
