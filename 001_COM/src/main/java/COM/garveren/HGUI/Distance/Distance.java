package COM.garveren.HGUI.Distance;

import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;

/**
 * Interface to implement when adding new distance measures between probability
 * distributions
 */
public interface Distance {

	/**
	 * The name of the measurement
	 */
	String getName() ;

	/**
	 * The detailed description of the function
	 */
	String getDescription();

	/**
	 * return true if runtime appears to be supported by the measure
	 */
	boolean supportsRuntime();

	/**
	 * return true if uncompiled domains appear to be supported by the measure
	 */
	boolean supportsUncompiled();

	/**
	 * calculate distance between two domains
	 *
	 * @param d1 Domain
	 * @param d2 Domain
	 * @return distance between the two domains
	 * @throws ExceptionGarveren
	 */
	double measure(NetworkModel d1, NetworkModel d2) throws ExceptionGarveren;
}
