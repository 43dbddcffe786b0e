// Stands in for the PDFTron PDF SDK: a document, held as an Apache PDFBox PDDocument.
package pdftron.PDF;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.io.RandomAccessReadBuffer;
import org.apache.pdfbox.pdmodel.PDDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.locks.ReentrantLock;

import pdftron.Common.PDFNetException;

public class PDFDoc {
	final PDDocument pd;
	private final ReentrantLock mLock = new ReentrantLock();

	public PDFDoc(InputStream in) throws PDFNetException, IOException {
		try (InputStream s = in) {
			pd = Loader.loadPDF(new RandomAccessReadBuffer(s));
		}
	}

	public int getPageCount() {
		return pd.getNumberOfPages();
	}

	public Page getPage(int pageNumber) throws PDFNetException {
		if (pageNumber < 1 || pageNumber > getPageCount()) throw new PDFNetException("No page " + pageNumber);
		return new Page(pd.getPage(pageNumber - 1));
	}

	public void lock() {
		mLock.lock();
	}

	public void unlock() {
		if (mLock.isHeldByCurrentThread()) mLock.unlock();
	}

	/**
	 * Close failures from PDFBox are printed and swallowed here, whereas PDFTron's close can throw
	 * PDFNetException.
	 */
	public void close() {
		try {
			pd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
