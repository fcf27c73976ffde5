package COM.garveren.DataTool;

import COM.garveren.HAPI.DataSet;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

class Clone{

	/**
	 * Builds a fresh recognizer of the origin's runtime class and asks it for the reader of the
	 * column. The result is null when the column name does not match. Each reflection failure is
	 * printed and rethrown as ExceptionGarveren with its message.
	 */
	public static BeliefReader For(Domain domain, BatchPropagationRecognizer origin, DataSet theDataSet, int column) throws ExceptionGarveren {
		BatchPropagationRecognizer clone;
		try {
			Constructor<? extends BatchPropagationRecognizer> constructor = 
				origin.getClass().getConstructor(Domain.class, DataSet.class);
			clone = (BatchPropagationRecognizer) constructor.newInstance(
					domain, theDataSet);
			return clone.getPropagator(column);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new ExceptionGarveren(e.getMessage());
		} catch (SecurityException e) {
			e.printStackTrace();
			throw new ExceptionGarveren(e.getMessage());
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new ExceptionGarveren(e.getMessage());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new ExceptionGarveren(e.getMessage());
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			throw new ExceptionGarveren(e.getMessage());
		} catch (InvocationTargetException e) {
			e.printStackTrace();
			throw new ExceptionGarveren(e.getMessage());
		}
	}

}
