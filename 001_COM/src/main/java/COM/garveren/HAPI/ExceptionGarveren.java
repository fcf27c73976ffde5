/*
 * Turns engine error codes into Java exceptions. Callers pass a returned status code to
 * throwException(int), or, after a native call signals failure with a zero handle, a null string
 * or a negative value, call throwException() so the thread's pending code is read; check covers
 * the null-string case. Both paths share one switch that throws a fresh subclass instance carrying
 * the engine's description, so callers may catch a specific failure or just this base type. A code
 * of 0 never throws.
 */
package COM.garveren.HAPI;

import COM.garveren.HAPI.Native.HAPI;

/**
 * Base of every error the engine API reports. The engine keeps a pending error per thread; its
 * code, read through {@code hErrorCode()}, selects one of the direct subclasses below and its
 * description becomes the message. The codes are shared with the engine implementation.
 */
public class ExceptionGarveren extends Exception {

	private static final long serialVersionUID = 1L;

	/**
	 * Codes 1 through 35 each have their own case in the switch below; ERROR_ERROR has none and
	 * reaches the default branch, which yields the ExceptionError type.
	 */
	public static final int ERROR_USAGE = 1;
	public static final int ERROR_MEMORY = 2;
	public static final int ERROR_IO = 3;
	public static final int ERROR_PARSE = 4;
	public static final int ERROR_SYNTAX = 5;
	public static final int ERROR_INVALID_EXPRESSION = 6;
	public static final int ERROR_INAPPROPRIATE_ARGUMENTS = 7;
	public static final int ERROR_INSUFFICIENT_STATE_RANGE = 8;
	public static final int ERROR_DIVISION_BY_ZERO = 9;
	public static final int ERROR_INVALID_STATE_VALUES = 10;
	public static final int ERROR_COMPUTATION_FAILED = 11;
	public static final int ERROR_FUNCTIONAL_DEPENDENCY = 12;
	public static final int ERROR_CYCLIC_FUNCTIONAL_DEPENDENCY = 13;
	public static final int ERROR_CYCLIC_NETWORK = 14;
	public static final int ERROR_NOT_COMPILED = 15;
	public static final int ERROR_ENUMERATION = 16;
	public static final int ERROR_INCONSISTENCY_OR_UNDERFLOW = 17;
	public static final int ERROR_INVALID_EVIDENCE = 18;
	public static final int ERROR_LOW_DENSITY = 19;
	public static final int ERROR_ILLEGAL_BINDING = 20;
	public static final int ERROR_INVALID_PROBABILITY_POTENTIAL = 21;
	public static final int ERROR_NO_EQUILIBRIUM = 22;
	public static final int ERROR_ZERO_VARIANCE = 23;
	public static final int ERROR_ROUNDING = 24;
	public static final int ERROR_ZERO_SUM = 25;
	public static final int ERROR_SIZE_TOO_LARGE = 26;
	public static final int ERROR_CGLIMI_DS_NOT_SUPPORTED = 27;
	public static final int ERROR_CG_INFLUENCE_DIAGRAMS_NOT_SUPPORTED = 28;
	public static final int ERROR_TWICE = 29;
	public static final int ERROR_INVALID_NAME = 30;
	public static final int ERROR_BAD_KB_PASSWORD = 31;
	public static final int ERROR_BAD_KB_TYPE = 32;
	public static final int ERROR_INVALID_LICENSE = 33;
	public static final int ERROR_EXPIRED_LICENSE = 34;
	public static final int ERROR_DEMO = 35;
	public static final int ERROR_ERROR = 36;

	/**
	 * Built this way, getMessage returns null; throwException passes the engine's description
	 * through the other constructor instead.
	 */
	public ExceptionGarveren() {
	}

	public ExceptionGarveren(String message) {
		super(message);
	}

	/**
	 * Raises the pending engine error, if there is one; returns normally otherwise.
	 */
	public static void throwException() throws ExceptionGarveren {
		// Reading the pending code and handing it on means both entry points raise the same
		// exception type for the same code.
		throwException(HAPI.nativeHAPI.hErrorCode());
	}

	/**
	 * Raises the error with the given code; 0 means success and returns normally.
	 */
	public static void throwException(int code) throws ExceptionGarveren {
		// Checking for 0 first skips the description lookup, so the success path makes no extra
		// native call.
		if (code == 0)
			return;
		// The description is fetched once and handed to whichever case matches; for example code 9
		// becomes an ExceptionDivisionByZero whose message is the engine's text for code 9.
		String message = HAPI.nativeHAPI.hErrorDescription(code);
		// Every case throws, so none falls through to the next and the method never returns once
		// it gets past the check for 0.
		switch (code) {
		case ERROR_USAGE: throw new ExceptionUsage(message);
		case ERROR_MEMORY: throw new ExceptionMemory(message);
		case ERROR_IO: throw new ExceptionIO(message);
		case ERROR_PARSE: throw new ExceptionParse(message);
		case ERROR_SYNTAX: throw new ExceptionSyntax(message);
		case ERROR_INVALID_EXPRESSION: throw new ExceptionInvalidExpression(message);
		case ERROR_INAPPROPRIATE_ARGUMENTS: throw new ExceptionInappropriateArguments(message);
		case ERROR_INSUFFICIENT_STATE_RANGE: throw new ExceptionInsufficientStateRange(message);
		case ERROR_DIVISION_BY_ZERO: throw new ExceptionDivisionByZero(message);
		case ERROR_INVALID_STATE_VALUES: throw new ExceptionInvalidStateValues(message);
		case ERROR_COMPUTATION_FAILED: throw new ExceptionComputationFailed(message);
		case ERROR_FUNCTIONAL_DEPENDENCY: throw new ExceptionFunctionalDependency(message);
		case ERROR_CYCLIC_FUNCTIONAL_DEPENDENCY: throw new ExceptionCyclicFunctionalDependency(message);
		case ERROR_CYCLIC_NETWORK: throw new ExceptionCyclicNetwork(message);
		case ERROR_NOT_COMPILED: throw new ExceptionNotCompiled(message);
		case ERROR_ENUMERATION: throw new ExceptionEnumeration(message);
		case ERROR_INCONSISTENCY_OR_UNDERFLOW: throw new ExceptionInconsistencyOrUnderflow(message);
		case ERROR_INVALID_EVIDENCE: throw new ExceptionInvalidEvidence(message);
		case ERROR_LOW_DENSITY: throw new ExceptionLowDensity(message);
		case ERROR_ILLEGAL_BINDING: throw new ExceptionIllegalBinding(message);
		case ERROR_INVALID_PROBABILITY_POTENTIAL: throw new ExceptionInvalidProbabilityPotential(message);
		case ERROR_NO_EQUILIBRIUM: throw new ExceptionNoEquilibrium(message);
		case ERROR_ZERO_VARIANCE: throw new ExceptionZeroVariance(message);
		case ERROR_ROUNDING: throw new ExceptionRounding(message);
		case ERROR_ZERO_SUM: throw new ExceptionZeroSum(message);
		case ERROR_SIZE_TOO_LARGE: throw new ExceptionSizeTooLarge(message);
		case ERROR_CGLIMI_DS_NOT_SUPPORTED: throw new ExceptionCGLIMIDsNotSupported(message);
		case ERROR_CG_INFLUENCE_DIAGRAMS_NOT_SUPPORTED: throw new ExceptionCGInfluenceDiagramsNotSupported(message);
		case ERROR_TWICE: throw new ExceptionTwice(message);
		case ERROR_INVALID_NAME: throw new ExceptionInvalidName(message);
		case ERROR_BAD_KB_PASSWORD: throw new ExceptionBadKBPassword(message);
		case ERROR_BAD_KB_TYPE: throw new ExceptionBadKBType(message);
		case ERROR_INVALID_LICENSE: throw new ExceptionInvalidLicense(message);
		case ERROR_EXPIRED_LICENSE: throw new ExceptionExpiredLicense(message);
		case ERROR_DEMO: throw new ExceptionDemo(message);
		// Unknown codes, negative ones and ERROR_ERROR all land here, so a code the switch does
		// not list still surfaces as an exception instead of being lost.
		default: throw new ExceptionError(message);
		}
	}

	/**
	 * Returns s; a null s raises the pending error, if any.
	 */
	public static String check(String s) throws ExceptionGarveren {
		// A non-null s is returned as it is, without reading the error state; a null s with no
		// pending error (code 0) comes back as null, so callers can still see the null.
		if (s == null)
			throwException();
		return s;
	}
}
