// Stands in for the PDFTron PDF SDK: an RGB colour with channels from 0 to 1.
package pdftron.PDF;

import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;

public class ColorPt {
	private final float[] mRgb;

	public ColorPt(double r, double g, double b) {
		mRgb = new float[] {(float) r, (float) g, (float) b};
	}

	public PDColor pd() {
		return new PDColor(mRgb, PDDeviceRGB.INSTANCE);
	}
}
