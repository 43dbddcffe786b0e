/*
 * Runs in the background once executed and removes only the plain files directly inside the cache
 * directory.
 */
package com.sollario.android.reader.framework.core;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes the files the reader leaves in the cache directory (the streamed editions). Folders,
 * such as the thumbnail cache, stay.
 */
public class PS_CacheCleaner extends AsyncTask<Void, Void, Void>
{
	private final File cacheDir;

	public PS_CacheCleaner(Context context)
	{
		// Reads the directory once here and keeps only that, not the context.
		cacheDir = context.getCacheDir();
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		File[] files = cacheDir.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				if (file.isFile())
					file.delete();
			}
		}
		return null;
	}
}
