package COM.garveren.HGUI;

/**
 * Filters cases one at a time by position. caseCount is zero-based and is never reset, so one
 * instance covers exactly one pass over the data.
 */
public class SampleCasesProcess extends CasePreprocess {
    int caseCount = 0;

    public final static int METHOD_USE_SUBSET = 1;
    public final static int METHOD_EXCLUDE_SUBSET = 2;
    public final static int METHOD_USE_EVERY_X = 3;
    public final static int METHOD_EXCLUDE_EVERY_X = 4;

    /**
     * For the every-X methods, from holds the zero-based start position rather than a subset
     * bound.
     */
    int method, from, to, sampleFreq;

    public SampleCasesProcess() {
	// Method -1 matches no branch in process, so every case is included.
	method = -1;
    }

    /**
     * Sample a subset of the cases.
     * 
     * @param method
     *            an integer indicating how the cases should be sampled:
     * <OL>
     * <LI>Use subset (1 .. n)
     * <LI>Exclude subset (1 .. n)
     * <LI>Use every Xth case
     * <LI>Exclude every Xth case
     * </OL>
     */
    public SampleCasesProcess(int method) {
	this.method = method;
    }

    /**
     * Sample a subset of the cases.
     * 
     * @param method
     *            an integer indicating how the cases should be sampled:
     * <OL>
     * <LI>Use subset (1 .. n)
     * <LI>Exclude subset (1 .. n)
     * <LI>Use every Xth case
     * <LI>Exclude every Xth case
     * </OL>
     * @param from
     *            if ((method == 1) || (method == 2)) the first case of the
     *            subset, else the sampling frequency
     * @param to
     *            if ((method == 1) || (method == 2)) the last case of the
     *            subset, else the start position
     */
    public SampleCasesProcess(int method, int from, int to) {
	this(method);
	switch (method) {
	case METHOD_USE_SUBSET:
	    setSubset(from, to);
	    break;
	case METHOD_EXCLUDE_SUBSET:
	    setSubset(from, to);
	    break;
	case METHOD_USE_EVERY_X:
	    setFrequency(from);
	    setStart(to);
	    break;
	case METHOD_EXCLUDE_EVERY_X:
	    setFrequency(from);
	    setStart(to);
	    break;
	}
    }

    /**
     * Sample a subset of the cases.
     * 
     * @param method
     *            an integer indicating how the cases should be sampled:
     * <OL>
     * <LI>Use subset (1 .. n)
     * <LI>Exclude subset (1 .. n)
     * <LI>Use every Xth case
     * <LI>Exclude every Xth case
     * </OL>
     */
    public SampleCasesProcess(int method, int frequency) {
	this(method);
	setFrequency(frequency);
    }

    public void setSubset(int from, int to) {
	this.from = from;
	this.to = to;
    }

    public void setFrequency(int sampleFreq) {
	this.sampleFreq = sampleFreq;
    }

    public void setStart(int from) {
	this.from = from;
    }

    /**
     * Must be called before process, because it allocates the one-row array that process returns
     * for included cases.
     */
    public String[] getNames(String[] originalNames) {
	included = new String[1][originalNames.length];
	return originalNames;
    }

    String[][] empty = new String[0][0];
    String[][] included = null;

    public String[][] process(String[] originalCase) {
	boolean include = true;
	switch (method) {
	case METHOD_USE_SUBSET:
	    // from and to are one-based and inclusive: from=2, to=4 keeps caseCount 1..3, which are
	    // the 2nd to 4th cases.
	    include = ((caseCount >= from - 1) && (caseCount <= to - 1));
	    break;
	case METHOD_EXCLUDE_SUBSET:
	    include = ((caseCount < from - 1) || (caseCount > to - 1));
	    break;
	case METHOD_USE_EVERY_X:
	    // Keeps multiples of sampleFreq counted from case zero, not from the start: freq 3 and
	    // start 4 keep 6, 9, 12. A sampleFreq of 0 throws ArithmeticException.
	    include = ((caseCount >= from) && (caseCount % sampleFreq == 0));
	    break;
	case METHOD_EXCLUDE_EVERY_X:
	    include = ((caseCount < from) || (caseCount % sampleFreq != 0));
	    break;
	default:
	    include = true;
	    break;
	}
	String[][] result;
	if (include) {
	    // The same array is returned for every included case, so its row is overwritten on the
	    // next call.
	    included[0] = originalCase;
	    result = included;
	} else
	    result = empty;
	caseCount++;
	return result;
    }

    public String getDescription() {
	return "Sample a subset of the cases";
    }

    public String getTitle() {
	return "Sampling cases";
    }

    @Override
    public boolean equals(Object o) {
	return (o instanceof SampleCasesProcess);
    }
}
