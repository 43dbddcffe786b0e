/*
 * Downloads one edition's full PDF in the background and reports to a ProgressListener.
 * setEdition, setEditionDataSource, setApplication and setProgressListener must all be called
 * before execute, because doInBackground and the callbacks use those fields without checks. Bytes
 * stream into a .part file next to the target. That file is renamed to the target only after a
 * complete, uncancelled read, and the outer finally deletes any .part that remains. Every callback
 * is skipped once the edition data source has been closed.
 */
package com.sollario.android.reader.framework.download;

import android.content.Context;
import android.os.AsyncTask;

import com.sollario.android.reader.framework.core.PS_Application;
import com.sollario.android.reader.framework.sql.PS_EditionDataSource;
import com.sollario.android.reader.framework.sql.models.PS_EditionModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an edition's whole PDF into application.getFullEditionPath(eid), reporting 0..100. The
 * data goes to a ".part" file that is renamed only when complete; a cancel or failure deletes it and
 * reports interupted. Once the manager is destroyed (it closes the data source) nothing is reported,
 * so the row keeps its state and the queue is offered again at the next start.
 */
public class PS_PDFRetrieverFull extends AsyncTask<Void, Integer, Boolean> {

	private PS_EditionModel edition;
	private PS_EditionDataSource editionDataSource;
	private Context context;
	private PS_Application application;
	private ProgressListener progressListener;

	public interface ProgressListener {
		void updateProgress(Integer progress);
		void finished();
		void interupted();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		File file = new File(application.getFullEditionPath(edition.guid));
		// Because of the .part file, a partial download never sits at the edition's path.
		File part = new File(file.getPath() + ".part");
		try{
			HttpURLConnection connection = (HttpURLConnection) new URL(application.getFullPDFLocation(edition.pubGuid, edition.guid)).openConnection();
			try{
				if(connection.getResponseCode() != HttpURLConnection.HTTP_OK)
					return false;
				// getContentLength is -1 when the server sends no length, and then progress is
				// never published.
				long length = connection.getContentLength();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try{
					byte[] buffer = new byte[1024];
					long done = 0;
					int progress = -1, n;
					while((n = in.read(buffer)) != -1){
						// Checked before each chunk is written, so a cancel stops the transfer
						// promptly; the outer finally deletes the .part file.
						if(isCancelled())
							return false;
						out.write(buffer, 0, n);
						done += n;
						// Progress is published only when the whole percentage changes, so there
						// are at most 101 updates. For example, 3,000 of 200,000 bytes gives 1.
						// Starting from -1 makes sure 0 is sent first.
						if(length > 0 && done * 100 / length != progress){
							progress = (int)(done * 100 / length);
							publishProgress(progress);
						}
					}
				}
				finally{
					out.close();
					in.close();
				}
			}
			finally{
				connection.disconnect();
			}
			// A cancel that arrives after the loop still counts as failure, and so does a rename
			// that returns false.
			return !isCancelled() && part.renameTo(file);
		}
		catch(Exception e){
			e.printStackTrace();
			return false;
		}
		finally{
			// This also runs after a successful rename, when no .part file is left to delete.
			part.delete();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if(editionDataSource.isOpen())
			progressListener.updateProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean done) {
		// With the data source closed, neither finished nor interupted reaches the listener.
		if(!editionDataSource.isOpen())
			return;
		if(done)
			progressListener.finished();
		else
			progressListener.interupted();
	}

	@Override
	protected void onCancelled() {
		if(editionDataSource.isOpen())
			progressListener.interupted();
	}

	public void setEdition(PS_EditionModel edition){
		this.edition = edition;
	}

	public PS_EditionModel getEdition(){
		return edition;
	}

	public String getEditionGuid(){
		return edition.guid;
	}

	public void setEditionDataSource(PS_EditionDataSource editionDataSource){
		this.editionDataSource = editionDataSource;
	}

	public void setContext(Context context){
		this.context = context;
	}

	public void setApplication(PS_Application application){
		this.application = application;
	}

	public void setProgressListener(ProgressListener progressListener){
		this.progressListener = progressListener;
	}
}
