package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {
	/**
	 * Collects depth first, adding each directory after its contents; a null collector starts a
	 * new list. A plain file yields a one-item list.
	 */
	public static List<File> listFilesRecursive(File f, List<File> collector) {
		if (collector == null) collector = new ArrayList<>();
		// this is a file, nothing to get recursive
		if (!f.isDirectory()) {
			collector.add(f);
			return collector;
		}


		// An unreadable directory lists nothing
		File[] children = f.listFiles();
		if (children == null) return collector;

		for (File f2 : children) {
			if (f2.isDirectory()) listFilesRecursive(f2, collector);

			collector.add(f2);
		}

		return collector;
	}

	/**
	 * Relies on listFiles putting children before their directory, so each folder is already empty
	 * when its delete runs.
	 */
	public static boolean deleteRecursively(File f) {
		boolean b = true;

		// delete all subfiles within it
		// if one fails to be deleted, return false
		for (File f2 : listFiles(f)) {
			if (!f2.delete()) b = false;
		}

		// delete the folder itself
		// if the returned value is false return false otherwise return the correct value calculated above
		// Note: needs to be called last. A plain file was already deleted in the loop.
		if (!f.delete() && f.exists()) return false;
		return b;
	}

	public static String removeExtension(String s) {
		return s.substring(0, s.length() - getExtension(s).length());
	}

	public static String getExtension(String s) {
		// Needs a dot followed by at least one character, so "a." has no extension and ".bashrc"
		// returns ".bashrc".
		if (!s.matches(".*\\..+")) return ""; // no extension

		return s.substring(s.lastIndexOf("."));
	}

	public static List<File> listFiles(File f) {
		return listFilesRecursive(f, null);
	}
}
