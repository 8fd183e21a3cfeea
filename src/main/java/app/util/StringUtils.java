package app.util;

import java.text.DecimalFormat;

public class StringUtils {
	public static String formatSize(long size) {
		// Zero and negative sizes print as "0 MB" rather than in bytes.
		if (size <= 0) return "0 MB";
		final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};

		// The unit index is the whole part of the base-1024 logarithm. For example, 1536 gives
		// about 1.06, so index 1, and 1536 / 1024 prints "1.5 kB".
		int unitIndex = (int) (Math.log10(size) / Math.log10(1024));
		return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, unitIndex)) + " " + units[unitIndex];
	}

	public static String truncate(String s, int length) {
		return truncateWords(s, length, true, true, false);
	}

	/**
	 * <blockquote><pre>
	 * Truncates a string so it has the maximum specified amount of characters, with optional trimming off of beginning and ends.
	 * This method tries to keep the results ending at a space (word).
	 * </pre></blockquote>
	 *
	 * @param s           the string
	 * @param length      maximum amount of characters it should be truncated to
	 * @param ellipsis    include '...' if the word is more than the maxLength (whitespace included)
	 * @param trim        trim the edge of the string by whitespaces
	 * @param preferWords when an unfit long word is found, prefer showing less of it than the full but more than parts of it
	 * @return the truncated string
	 */
	public static String truncateWords(String s, int length, boolean ellipsis, boolean trim, boolean preferWords) {
		// Order matters: length 0 returns "" even for a blank or empty string.
		if (length < 0) throw new IllegalArgumentException("maxLength can't be below 0");
		if (length == 0) return "";
		if (s.length() == 0) return s;
		if (s.split("\\s").length == 0) return s;

		// if the string is just spacings '  ', return '  '
		// (unless trimming is enabled and all spaces are trimmed away, become '')
		boolean hasNonSpace = false;

		for (int i = 0; i < s.length(); i++) {
			// Only ' ' counts as a space here; tabs and newlines count as content.
			if (s.charAt(i) != ' ') {
				hasNonSpace = true;
				break;
			}
		}

		if (!hasNonSpace) return trim ? s.replace(" ", "") : s;
		if (trim) s = trimSpaces(s);
		if (s.length() <= length) return s;

		// With room for no more than the ellipsis, the text is cut without '...'. For example,
		// length 3 on "abcdef" gives "abc".
		if (ellipsis && length <= 3) return s.substring(0, length);

		if (preferWords) {
			// Leading spaces are stripped so the first token is a word and not an empty string.
			String[] firstW = trimEdgeSpaces(s, true, false).split("\\s");
			if (firstW[0].length() > length) {
				if (length < 3) {
					return firstW[0].substring(0, length);
				} else {
					return ellipsis ? firstW[0].substring(0, length - 3) + "..." : firstW[0].substring(0, length);
				}
			}
		}

		String[] words = s.split("\\s");
		if (words.length == 0) return s;

		// if the first word of s string is above max length return only the first words first characters truncated (+ ellipsis if enabled)
		// e.g. text is '1234567890 asd asd asd asd' with length 7 and ellipsis enabled, result will be '1234...';
		// when ellipsis is disabled, result will be '1234567'
		if (words[0].length() > length) {
			// Whenever ellipsis is set, length is at least 4 here because of the earlier return,
			// so length - 3 stays positive.
			return ellipsis ? words[0].substring(0, length - 3) + "..." : words[0].substring(0, length);
		}

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < words.length; i++) {
			String w = words[i];

			// length maximum breached, stop adding words
			if (sb.length() > length) break;

			// this is first word, with ellipsis enabled it will truncate anyway
			// no need to make space for a space just yet
			boolean isFirstWord = i == 0;
			// check whether the currently looped word, if added, would make the textbuilder breach the max length
			// space isn't needed if this is the first word
			int newLength = sb.length() + w.length() + (isFirstWord ? 0 : 1);
			// For example, length 10 with sb "hello" and w "ab" gives newLength 8 and charactersLeft
			// 2, so with ellipsis the loop stops and the result is "hello...".
			int charactersLeft = length - (sb.length() + w.length() + (isFirstWord ? 0 : 1));

			// length maximum gets breached with (probably) the incoming word, time to stop iterating over the words
			// charactersLeft: characters left after adding the word; with ellipsis enabled at least 3 must remain for '...'
			if (newLength > length || (ellipsis && charactersLeft <= 2)) {
				break;
			}

			// add space if this is not the first word
			if (!isFirstWord) sb.append(" ");
			sb.append(w);
		}

		int roomLeft = length - sb.length();
		// The ellipsis is added only if it fits. Otherwise the result ends at the last whole word
		// without it.
		if (ellipsis && roomLeft >= 3) sb.append("...");

		return sb.toString();
	}

	/**
	 * Does not replace ".." and any string before it (subdirectory behavior in windows)
	 * @param s the string
	 * @return the string excluding replaced characters
	 */
	public static String sanitizeFileName(String s) {
		if (s == null) return null;
		if (s.isEmpty()) return s;

		// Each listed character becomes '_', so "a/b:c" gives "a_b_c" and the length never
		// changes.
		char[] symbols = new char[]{'|', '\\', '?', '*', '<', '>', '\"', ':', '/', '\''};
		for (char symbol : symbols) {
			s = s.replace(symbol, '_');
		}

		return s;
	}

	public static String trimSpaces(String s) {
		return trimByFlags(s, true, true, false);
	}

	public static String trimByFlags(String s, boolean beginning, boolean end, boolean tabs) {
		// Only the space character is trimmed, unlike String.trim. An all-space string comes back
		// unchanged because no non-space index is found.
		if (beginning && s.startsWith(" ")) {
			// snip beginning of s while saving the result right away
			// we don't have to use a StringBuilder here since the worst case scenario is that the above condition equals to true
			// making it only execute once(in overall linear value to length)

			for (int i = 0; i < s.length(); i++) {
				if (s.charAt(i) != ' ') {
					s = s.substring(i);
					break;
				}
			}
		}
		if (end && s.endsWith(" ")) {
			for (int i = s.length() - 1; i >= 0; i--) {
				if (s.charAt(i) != ' ') {
					s = s.substring(0, i + 1);
					break;
				}
			}
		}


		// Tabs are stripped after spaces, so "\t x" keeps its space and becomes " x".
		if (tabs) {
			// strip leading and trailing tabs
			while (s.startsWith("\t")) {
				s = s.replaceFirst("\t", "");
			}
			while (s.endsWith("\t")) {
				s = s.substring(0, s.lastIndexOf("\t"));
			}
		}

		return s;
	}

	public static String trimEdgeSpaces(String s, boolean beginning, boolean end) {
		return trimByFlags(s, beginning, end, false);
	}

	public static int countOccurrences(String s, String search) {
		int lastIndex = -1;
		int count = 0;

		// Searching from one past the last hit counts overlapping matches: "aa" in "aaa" gives 2.
		// An empty search counts every position, so "" in "abc" gives 4, and stops at the end.
		while (lastIndex < s.length() && (lastIndex = s.indexOf(search, lastIndex + 1)) != -1) {
			count++;
		}

		return count;
	}

	/**
	 * Replace the first occurrence of `remove` in `s` with `replace`
	 */
	public static String replaceFirstOccurrence(String s, String remove, String replace) {
		final int i = s.indexOf(remove);
		// not found, nothing to replace with
		if (i == -1) return s;

		return s.substring(0, i) + replace + s.substring(i + remove.length());
	}
}
