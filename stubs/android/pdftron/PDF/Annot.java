// Stands in for the PDFTron PDF SDK: an annotation (an Apache PDFBox PDAnnotation).
package pdftron.PDF;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;

public class Annot {
	public static final int e_Link = 1;

	public final PDAnnotation pd;

	public Annot(PDAnnotation annot) {
		pd = annot;
	}

	/**
	 * Any subtype but Link gives -1, unlike PDFTron, which gives each annotation type its own
	 * code.
	 */
	public int getType() {
		return "Link".equals(pd.getSubtype()) ? e_Link : -1;
	}

	public boolean isValid() {
		return pd != null && pd.getRectangle() != null;
	}

	public Rect getRect() {
		PDRectangle r = pd.getRectangle();
		return new Rect(r.getLowerLeftX(), r.getLowerLeftY(), r.getUpperRightX(), r.getUpperRightY());
	}

	public BorderStyle getBorderStyle() {
		COSDictionary bs = pd.getCOSObject().getCOSDictionary(COSName.BS);
		return new BorderStyle(bs == null ? 1 : new PDBorderStyleDictionary(bs).getWidth());
	}

	public void setBorderStyle(BorderStyle style) {
		PDBorderStyleDictionary bs = new PDBorderStyleDictionary();
		bs.setWidth((float) style.mWidth);
		pd.getCOSObject().setItem(COSName.BS, bs);
	}

	public static class BorderStyle {
		private double mWidth;

		public BorderStyle(double width) {
			mWidth = width;
		}

		public double getWidth() {
			return mWidth;
		}

		public void setWidth(double width) {
			mWidth = width;
		}
	}
}
