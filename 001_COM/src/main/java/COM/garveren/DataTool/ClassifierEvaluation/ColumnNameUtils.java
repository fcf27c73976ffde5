package COM.garveren.DataTool.ClassifierEvaluation;

import COM.garveren.DataTool.SequenceDescription;
import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers that pick and order column names so that the likely belief columns come first.
 */
public class ColumnNameUtils {

    public static final int ORDER_AS_DATA = 0;
    public static final int ORDER_ALPHABETICALLY = 1;
    public static final int ORDER_LET_ME_GUESS = 2;

    /**
     * allColNames, strClassString and every target must be non-null, or the comparator throws a
     * NullPointerException.
     */
    public static List<String> getLetMeGuessOrderedColNameList(
            List<String> allColNames, String strClassString, String... targetStrings) {
        List<String> result = new ArrayList<String>();
        result.addAll(allColNames);
        // Collections.sort is stable, so names with equal scores keep this alphabetical order
        // after the second sort.
        Collections.sort(result);
        Collections.sort(result, getLetMeGuessComparer(strClassString, targetStrings));
        return result;
    }

    /**
     * getColumnNames returns a list of column names for sorting excluding
     * the column with index clazz and the sequence id if present. The returned
     * list is a new instance of the List, so is not modifying the dataSet object
     * @param dataSet the dataset containing the columns with names returned
     * @param clazz a column index to exclude. Normally the class column.
     * @return the list of columns which can be used for sorting. 
     * @throws COM.garveren.HAPI.ExceptionGarveren
     */
    public static List<String> getColumnNamesForSorting(DataSet dataSet, int clazz) throws ExceptionGarveren {
        List<String> colNames = new ArrayList<String>();
        long nCols = dataSet.getNumberOfColumns();
        for (int k = 0; k < nCols; k++) {
            // clazz is an int compared against a row of valid indexes, so a value such as -1
            // excludes no class column.
            if (k != clazz && k != SequenceDescription.getSequenceIDIndex(dataSet)) {
                colNames.add(dataSet.getColumnName(k));
            }
        }
        return colNames;
    }

    public static Comparator<String> getLetMeGuessComparer(final String sClass, final String... targets) {
        return new Comparator<String>() {

            public int compare(String o1, String o2) {

                // A lower total distance sorts earlier.
                int score1 = 0;
                int score2 = 0;

                // the first target is compared with a translation penalty, the others without
                int t = 0;
                for (String target : targets) {
                    if (t == 0) {
                        score1 += getMinimalHammingDistanceWithTranslationPenalty(o1, target);
                        score2 += getMinimalHammingDistanceWithTranslationPenalty(o2, target);
                    } else {
                        score1 += getMinimalHammingDistance(o1, target);
                        score2 += getMinimalHammingDistance(o2, target);
                    }
                    t++;
                }

                // strings containing the class name are ranked best of all
                if (getMinimalHammingDistance(o1, sClass) == 0) {
                    score1 = 0;
                }
                if (getMinimalHammingDistance(o2, sClass) == 0) {
                    score2 = 0;
                }

                // Returning 0 on ties lets the stable sort keep the earlier order.
                if (score1 == score2) {
                    return 0;
                }
                return (score1 < score2) ? -1 : 1;
            }
        };
    }

    /**
     * getMinimalHammingDistanceWithTranslationPenalty returns the minimum hamming distance (after
     * alignment) PLUS a penalty for translation.
     * @param value
     * @param target
     * @return minimum Hamming distance PLUS one point per position of translation
     */
    public static int getMinimalHammingDistanceWithTranslationPenalty(String value, String target) {

        // check string alignments with translation (penalized)
        String longer = (value.length() > target.length()) ? value : target;
        // With equal lengths, longer is target and shorter is value, so the two roles never fall
        // on the same string.
        String shorter = (value.length() <= target.length()) ? value : target;
        int difLengths = longer.length() - shorter.length();
        // The alignment at offset 0 costs the mismatches plus the whole length difference.
        int d2 = getHammingDistance(longer, shorter);
        for (int k = 1; k <= difLengths; k++) {
            // Example: "xabcy" against "abc" scores 5 at offset 0 and 0 + 1 = 1 at offset 1, so
            // the result is 1.
            d2 = Math.min(d2, getHammingDistance(longer.substring(k, k + shorter.length()), shorter) + k);
                    // the cost of translating by k positions is k
        }
        return d2;
    }

    /**
     * getMinimalHammingDistance returns the minimum hamming distance
     * (after alignment)
     * @param value
     * @param target
     * @return minimum Hamming distance
     */
    public static int getMinimalHammingDistance(String value, String target) {
        // check string alignments without translation penalty
        String longer = (value.length() > target.length()) ? value : target;
        String shorter = (value.length() <= target.length()) ? value : target;
        int difLengths = longer.length() - shorter.length();
        // Example: "xxabc" against "abc" scores 3 + 2 = 5 at offset 0 and 0 at offset 2, so the
        // result is 0.
        int d = getHammingDistance(longer, shorter);
        for (int k = 1; k <= difLengths; k++) {
            d = Math.min(d, getHammingDistance(longer.substring(k, k + shorter.length()), shorter));
        }
        return d;
    }

    /**
     * getHammingDistance compute the distance without translation
     * @param value
     * @param target
     * @return hamming distance 
     */
    private static int getHammingDistance(String value, String target) {

        // The caller must pass the longer string first. This is checked only when assertions are
        // enabled.
        assert target.length() <= value.length();
        char[] value_char = value.toCharArray();
        char[] target_char = target.toCharArray();
        int len_target = target_char.length, len_value = value_char.length;
        int d = 0;
        for (int k = 0; k < len_target; k++) {
            d += (value_char[k] == target_char[k]) ? 0 : 1;
        }
        // Each character of value beyond target's length adds 1. For example, "abcd" against "abx"
        // gives 1 + 1 = 2.
        return d + (len_value - len_target);
    }

}
