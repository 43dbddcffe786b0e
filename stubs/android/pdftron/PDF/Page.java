// Stands in for the PDFTron PDF SDK: a page of a PDFDoc (an Apache PDFBox PDPage).
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;

import java.io.IOException;
import java.util.List;

import pdftron.Common.PDFNetException;

public class Page {
	final PDPage pd;

	Page(PDPage page) {
		pd = page;
	}

	/**
	 * Reads the raw crop box and ignores page rotation, unlike PDFTron, whose width follows the
	 * rotated page.
	 */
	public double getPageWidth() throws PDFNetException {
		return pd.getCropBox().getWidth();
	}

	public double getPageHeight() throws PDFNetException {
		return pd.getCropBox().getHeight();
	}

	List<PDAnnotation> annots() throws PDFNetException {
		try {
			return pd.getAnnotations();
		} catch (IOException e) {
			throw new PDFNetException(e.getMessage());
		}
	}

	public void annotPushBack(Annot annot) throws PDFNetException {
		List<PDAnnotation> list = annots();
		list.add(annot.pd);
		pd.setAnnotations(list);
	}
}
