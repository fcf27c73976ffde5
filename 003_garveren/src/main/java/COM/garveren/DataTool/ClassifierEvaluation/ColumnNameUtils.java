package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ColumnNameUtils {

	public static final int ORDER_AS_DATA = 0;
	public static final int ORDER_ALPHABETICALLY = 1;
	/**
	 * order by guessed similarity to the targets
	 */
	public static final int ORDER_LET_ME_GUESS = 2;

	/**
	 * Returns a new list; the input is not modified. Sorting alphabetically first matters because
	 * Collections.sort is stable: names the comparer ties keep alphabetical order.
	 */
	public static List<String> getLetMeGuessOrderedColNameList(final List<String> input, String target, String... dontImmediateCares_toLower) {
		List<String> ret = new ArrayList<String>();
		ret.addAll(input);
		Collections.sort(ret);
		Comparator<String> comparer = getLetMeGuessComparer(target, dontImmediateCares_toLower);
		Collections.sort(ret, comparer);
		return ret;
	}

	/**
	 * Column names in data order, leaving out sourceIndex and the sequence-id column. A
	 * sourceIndex outside the column range excludes nothing.
	 */
	public static List<String> getColumnNamesForSorting(DataSet dataset, int sourceIndex) throws ExceptionGarveren {
		List<String> ret = new ArrayList<String>();
		long numCols = dataset.getNumberOfColumns();
		for (int i = 0; i < numCols; i++) {
			if (i != sourceIndex && i != SequenceDescription.getSequenceIDIndex(dataset)) { // dont
																							// care
																							// about
																							// sourceindex
																							// nor
																							// seqidIndex
				ret.add(dataset.getColumnName(i));
			}
		}
		return ret;

	}

	/**
	 * Total length of all patterns; a null pattern throws NullPointerException.
	 */
	private static int targetSize(String... dontImmediateCares_toLower) {
		int ret = 0;
		for (String dontImmediateCare : dontImmediateCares_toLower) {
			ret += dontImmediateCare.length();
		}
		return ret;
	}

	public static Comparator<String> getLetMeGuessComparer(final String target, final String... dontImmediateCares_toLower) {
		final int targetsSize = targetSize(dontImmediateCares_toLower);
		return new Comparator<String>() {

			// Sums the distances to all patterns. Only the first uses the shift penalty. A name at
			// minimal distance 0 from the target sorts first regardless of the patterns. Returns
			// -1, 0 or 1 rather than a difference.
			public int compare(String o1, String o2) {
				int distance1 = 0;
				int distance2 = 0;
				int i = 0;
				for (String dontCare : dontImmediateCares_toLower) {
					if (i == 0) {
						// penalize translations for the first target
						distance1 += getMinimalHammingDistanceWithTranslationPenalty(o1, dontCare);
						distance2 += getMinimalHammingDistanceWithTranslationPenalty(o2, dontCare);
					} else {
						distance1 += getMinimalHammingDistance(o1, dontCare);
						distance2 += getMinimalHammingDistance(o2, dontCare);
					}
					i++;
				}
				// override for equality with target
				if (getMinimalHammingDistance(o1, target) == 0) {
					distance1 = 0;
				}
				if (getMinimalHammingDistance(o2, target) == 0) {
					distance2 = 0;
				}
				if (distance1 == distance2) {
					return 0;
				} else if (distance1 < distance2) {
					return -1;
				} else {
					return 1;
				}
			}
		};
	}

	/**
	 * minimal hamming distance where each shift of the shorter string within the longer one adds a penalty of the shift offset
	 */
	public static int getMinimalHammingDistanceWithTranslationPenalty(String a, String b) {
		// Offset 0 keeps the whole length difference, and offsets 1 to diff are tried, each
		// adding its offset. Example: "xxab" vs "ab" gives 4 at offset 0, 2+1=3 at offset 1 and
		// 0+2=2 at offset 2, so 2.
		String longer = a.length() > b.length() ? a : b;
		String shorter = a.length() <= b.length() ? a : b;
		int diff = longer.length() - shorter.length();
		int ret = getHammingDistance(longer, shorter);
		for (int i = 1; i <= diff; i++) {
			String substr = longer.substring(i, shorter.length() + i);
			// penalize translations
			int subStrDistance = getHammingDistance(substr, shorter) + i;
			ret = Math.min(ret, subStrDistance);
		}
		return ret;
	}

	/**
	 * @return - minimal hammingdistance over all offsets of the shorter string within the longer one
	 */
	public static int getMinimalHammingDistance(String a, String b) {
		String longer = a.length() > b.length() ? a : b;
		String shorter = a.length() <= b.length() ? a : b;
		int diff = longer.length() - shorter.length();
		// Offset 0 includes the length difference, and offsets 1..diff are compared without it.
		// Example: "xab" vs "ab" gives 3 at offset 0 and 0 at offset 1. So 0 means equal strings,
		// or the shorter appears at offset 1 or later.
		int ret = getHammingDistance(longer, shorter);
		for (int i = 1; i <= diff; i++) {
			String substr = longer.substring(i, shorter.length() + i);
			int subStrDistance = getHammingDistance(substr, shorter);
			ret = Math.min(ret, subStrDistance);
		}
		return ret;
	}

	/**
	 * @param longer
	 * @param shorter
	 * @return the hamming-distance between the two strings, plus the difference in length
	 */
	private static int getHammingDistance(String longer, String shorter) {
		// Checked only with assertions enabled; callers must pass the longer string first.
		// Example: "abcd","abx" gives 1 mismatch + 1 = 2.
		assert (shorter.length() <= longer.length());
		char[] longer_chars = longer.toCharArray();
		char[] shorter_chars = shorter.toCharArray();
		int shorterLength = shorter_chars.length;
		int longerLength = longer_chars.length;
		int ret = 0;
		// count positions where the characters differ
		for (int i = 0; i < shorterLength; i++) {
			if (longer_chars[i] != shorter_chars[i]) {
				ret++;
			}
		}
		ret += longerLength - shorterLength;
		return ret;
	}

}
