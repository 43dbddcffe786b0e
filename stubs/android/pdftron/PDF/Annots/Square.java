// Stands in for the PDFTron PDF SDK: a square annotation (an Apache PDFBox PDAnnotationSquare).
package pdftron.PDF.Annots;

import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationSquare;

import pdftron.Common.PDFNetException;
import pdftron.PDF.Annot;
import pdftron.PDF.ColorPt;
import pdftron.PDF.PDFDoc;
import pdftron.PDF.Rect;

public class Square extends Annot {
	private Square(PDAnnotationSquare annot) {
		super(annot);
	}

	public static Square create(PDFDoc doc, Rect pos) throws PDFNetException {
		PDAnnotationSquare s = new PDAnnotationSquare();
		s.setRectangle(pos.pd());
		return new Square(s);
	}

	/**
	 * components is ignored here; PDFTron reads it as the colour's channel count.
	 */
	public void setColor(ColorPt c, int components) {
		pd.setColor(c.pd());
	}

	public void setInteriorColor(ColorPt c, int components) {
		((PDAnnotationSquare) pd).setInteriorColor(c.pd());
	}

	public void setOpacity(double opacity) {
		((PDAnnotationSquare) pd).setConstantOpacity((float) opacity);
	}
}
