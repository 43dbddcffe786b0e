// Stands in for the PDFTron PDF SDK: its checked exception.
package pdftron.Common;

public class PDFNetException extends Exception {
	public PDFNetException(String message) {
		super(message);
	}
}
