/*
 * Static helpers for checking, creating, reading, sizing, listing and deleting files and
 * directories, plus a text rendering of a directory tree. Each method builds a java.io.File from
 * its argument and acts on it at once, so nothing is kept between calls. The tree printer recurses
 * through directories with one shared StringBuilder, adding an indent level per depth and listing
 * only the files its .json filter accepts.
 */
package com.telbeza.constellation.repository.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a helper class for file related operations.
 */
public abstract class FileUtils {

	/**
	 * Decides which plain files appear in the printed tree; directories are printed whatever it
	 * returns.
	 */
	public interface FileNameFilter {
		boolean accept(File file);
	}

	/**
	 * Closes the stream if there is one; a failure to close is ignored.
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Returns the whole text with a newline after every line, so a file without a final newline
	 * gains one; a missing file yields an empty string rather than an exception.
	 */
	public static String readFile(Context context, String filename) throws FileNotFoundException, IOException {
		File readFile = new File(filename);
		BufferedReader reader = null;

		StringBuilder stringBuilder = new StringBuilder();
		if (readFile.exists()) {
			reader = new BufferedReader(new FileReader(readFile));
			String line;
			try {
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line).append("\n");
				}
			} finally {
				reader.close();
			}
		}
		return stringBuilder.toString();
	}

	/**
	 * Returns true when the path is already a directory, otherwise the result of mkdirs, which
	 * also creates missing parents and is false when a plain file already occupies the path.
	 */
	public static boolean checkAndCreateDirectory(String path) {
		boolean result = true;

		File folder = new File(path);
		if (!folder.isDirectory()) {
			result = folder.mkdirs();
		}
		return result;
	}

	public static boolean checkIfExist(String path) {
		boolean result = false;

		File folder = new File(path);
		result = folder.exists();
		return result;
	}

	/**
	 * Collects only the names, not full paths, of direct subdirectories; plain files are skipped,
	 * and a missing or non-directory path gives an empty list.
	 */
	public static List<String> getChildDirList(Context context, String srcFolderPath) {
		List<String> filenames = new ArrayList<String>();

		File srcFolder = new File(srcFolderPath);
		if (srcFolder.exists() && srcFolder.isDirectory()) {
			File[] files = srcFolder.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					filenames.add(file.getName());
				}
			}
		}

		return filenames;
	}

	/**
	 * Delete the file
	 * 
	 * @param file
	 */
	public static void deleteFile(final File file) {
		if (file != null) {
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * A null path makes the File constructor throw NullPointerException, which the empty catch
	 * absorbs.
	 */
	public static void deleteFile(final String filePath) {
		try {
			final File file = new File(filePath);
			if (file.exists()) {
				file.delete();
			}
		} catch (Exception e) {
		}
	}

	public static void deleteDir(final File dir) {
		if (dir != null) {
			if (dir.exists()) {
				if (dir.isDirectory()) {
					final File files[] = dir.listFiles();
					if (files != null && files.length > 0) {
						for (final File file : files) {
							// Children go first because File.delete fails on a directory that
							// still has entries.
							deleteDir(file);
						}
					}
					dir.delete();
				} else {
					dir.delete();
				}
			}
		}
	}

	public static long getFileSize(final String fileName) {
		return getFileSize(new File(fileName));
	}

	/**
	 * Size is in kilobytes rounded to the nearest whole number, or -1 when the file is absent:
	 * 1536 bytes gives 1.5 and rounds to 2, while 511 bytes gives 0.
	 */
	public static long getFileSize(final File file) {
		final long size;
		if (file.exists()) {
			size = Math.round(file.length() / 1024.0);
		} else {
			size = -1;
		}
		return size;
	}

	public static String printDirectoryTree(final File folder) {
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("folder is not a Directory");
		}

		final StringBuilder sb = new StringBuilder();
		final FileNameFilter tempFilter = new FileNameFilter() /* '.json' file chooser */
		{
			@Override
			public boolean accept(File file) {
				return file.getName().toLowerCase().endsWith(".json");
			}
		};
		printDirectoryTree(folder, tempFilter, 0, sb);

		return sb.toString();
	}

	private static void printDirectoryTree(final File folder, final FileNameFilter tempFilter, final int indent,
			final StringBuilder sb) {
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("folder is not a Directory");
		}
		sb.append(getIndentString(indent));
		sb.append("+--");
		sb.append(folder.getName());
		sb.append("/");
		sb.append("\n");
		for (final File file : folder.listFiles()) {
			if (file.isDirectory()) {
				printDirectoryTree(file, tempFilter, indent + 1, sb);
			} else {
				printFile(file, tempFilter, indent + 1, sb);
			}
		}
	}

	private static void printFile(final File file, final FileNameFilter tempFilter, final int indent,
			final StringBuilder sb) {
		if (tempFilter.accept(file)) {
			// only files matching the selected extension are printed
			sb.append(getIndentString(indent));
			sb.append("+--");
			sb.append(file.getName());
			sb.append("\n");

		}
	}

	/**
	 * Each level adds three characters, so depth 2 puts "|  |  " before the "+--" marker.
	 */
	private static String getIndentString(final int indent) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < indent; i++) {
			sb.append("|  ");
		}
		return sb.toString();
	}

}
