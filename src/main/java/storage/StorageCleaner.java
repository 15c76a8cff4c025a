package storage;

import android.content.Context;

import java.io.File;

/**
 * Removes the PDF files left by earlier exports, so that they do not pile up. Each export writes a
 * new file into the same directory, and a shared or printed file is only needed until the next
 * export starts.
 */
public final class StorageCleaner {
	/**
	 * Directory, under the app's cache directory, that holds the exported PDF files (the one
	 * FileUtils.createPdfFile writes into).
	 */
	private static final String PDF_DIRECTORY = "pdf";

	private StorageCleaner() {
	}

	/**
	 * Deletes the files in the PDF directory. The directory itself stays, so a document can still
	 * be saved into it afterwards.
	 */
	public static void clean(Context context) {
		File[] files = new File(context.getCacheDir(), PDF_DIRECTORY).listFiles();
		if (files == null) {
			return;
		}

		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
