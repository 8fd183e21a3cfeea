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

		for (File child : children) {
			if (child.isDirectory()) listFilesRecursive(child, collector);

			collector.add(child);
		}

		return collector;
	}

	/**
	 * Relies on listFiles putting children before their directory, so each folder is already empty
	 * when its delete runs.
	 */
	public static boolean deleteRecursively(File f) {
		boolean deletedAll = true;

		// delete all subfiles within it
		// if one fails to be deleted, return false
		for (File child : listFiles(f)) {
			if (!child.delete()) deletedAll = false;
		}

		// delete the folder itself
		// if the returned value is false return false otherwise return the correct value calculated above
		// Note: needs to be called last. A plain file was already deleted in the loop.
		if (!f.delete() && f.exists()) return false;
		return deletedAll;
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
