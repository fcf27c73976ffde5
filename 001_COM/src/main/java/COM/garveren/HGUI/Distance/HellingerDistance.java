package COM.garveren.HGUI.Distance;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.GarverenGUIUtils;

/**
 * Sums, over all discrete chance nodes, the squared differences of the square roots of the
 * normalized tables, and goes into instance nodes recursively; measure takes the square root of
 * the total.
 */
public class HellingerDistance implements Distance
{
		public static int COUNT = 0;

		/**
		 * For help function. count number of discrete chance node
		 *
		 * @param m NetworkModel
		 * @return int
		 * @throws ExceptionGarveren
		 */
		static int countDiscreteChanceNodes(NetworkModel m) throws ExceptionGarveren
		{
				int cnt = 0;
				NodeList nl = m.getNodes();
				for (Node n : nl)
				{
						if (n instanceof DiscreteChanceNode) cnt++;
				}

				return cnt;
		}

		/**
		 * output clones?
		 *
		 * @param n Node
		 * @param n2 Node
		 * @return boolean
		 * @throws ExceptionGarveren
		 */
		private static boolean outputClones(Node n, Node n2) throws ExceptionGarveren
		{
				assert n != null && n2 != null;

				if (GarverenGUIUtils.isOutputClone(n) &&
					GarverenGUIUtils.isOutputClone(n2))
				{
						return true;
				}

				// After the both-clones case, a clone in only one model means the nodes cannot be
				// paired, so the models are rejected.
				if (GarverenGUIUtils.isOutputClone(n) || GarverenGUIUtils.isOutputClone(n2))
				{
						throw new IncomparableModelsException
							(n.getName() + " was only output clone in one model.");
				}

				return false;
		}

		/**
		 * get distance function
		 *
		 * @param m1 NetworkModel
		 * @param m2 NetworkModel
		 * @return double
		 * @throws ExceptionGarveren
		 */
		public static double getDistance(NetworkModel m1, NetworkModel m2) throws
			ExceptionGarveren
		{
				HellingerDistance hd = new HellingerDistance();
				return hd.measure(m1, m2);
		}

		/**
		 * True only if the home class lists a node with this name among its inputs; a null name or
		 * home class gives false.
		 */
		public static boolean isInput(Node n) throws ExceptionGarveren
		{
				String name = n.getName();
				if (name == null) return false;

				COM.garveren.HAPI.Class cls = n.getHomeClass();
				if (cls == null) return false;

				Node cls_node = cls.getNodeByName(name);

				NodeList nl = cls.getInputs();
				if (nl.contains(cls_node)) return true;
				return false;
		}

		/**
		 * measure
		 *
		 * @param m1 NetworkModel
		 * @param m2 NetworkModel
		 * @return double
		 * @throws ExceptionGarveren
		 */
		@Override
		public double measure(NetworkModel m1, NetworkModel m2) throws
			ExceptionGarveren
		{
			// The root is taken once, here, so sums from nested instance classes are added before
			// it. Example: sums 0.02 and 0.07 give sqrt(0.09) = 0.3.
			return Math.sqrt( inner_measure(m1, m2) );
		}

		public double inner_measure(NetworkModel m1, NetworkModel m2) throws ExceptionGarveren
		{
				double ret = 0;
				NodeList nl1 = m1.getNodes();

				// Tables are generated in both models before any normalized data is read from
				// them.
				m1.generateTables();
				m2.generateTables();

				if ( countDiscreteChanceNodes(m1) != countDiscreteChanceNodes(m2))
						throw new IncomparableModelsException
							("The models do not have same number of Discrete Chance Nodes.");

				for (Node n1 : nl1)
				{
						Node n2 = m2.getNodeByName(n1.getName());

						//skip output clones
						if (outputClones(n1,n2)) continue;

						// Both nodes must be discrete chance nodes, or both instance nodes;
						// anything else, including a name missing in m2, is rejected below.
						if (n2 != null && n1 instanceof DiscreteChanceNode && n2 instanceof DiscreteChanceNode)
						{
								try
								{
										double[] t1 = GarverenGUIUtils.getNormalizedData((DiscreteChanceNode)n1);
										double[] t2 = GarverenGUIUtils.getNormalizedData((DiscreteChanceNode)n2);
										if (t1.length != t2.length)
												throw new IncomparableModelsException("Node: \"" + n1.getName() +
																		   "\" does not have same table size in the models.");

										ret += sqrsum(t1, t2);
								}
								catch (ExceptionGarveren e)
								{
										// Any HAPI error while reading or comparing the tables is
										// reported as incomparable models, and the original
										// exception is not chained.
										throw new IncomparableModelsException("Table disorder on "
																   + n1.getName() + ". Try in run mode.");
								}
						}
						else if (n2 != null && n1 instanceof InstanceNode && n2 instanceof InstanceNode)
						{
								//deal with instances through recursive call
								ret += inner_measure(((InstanceNode)n1).getInstanceClass(),((InstanceNode)n2).getInstanceClass());
						}
						else
						{
								throw new IncomparableModelsException("Node: \"" + n1.getName()
														   + "\" is either missing in M2 or is not a Discrete node.");
						}
				}

				return ret;
		}

		/**
		 * sqrsum
		 *
		 * @param arr1 double[]
		 * @param arr2 double[]
		 * @return double
		 */
		static double sqrsum(final double[] arr1, final double[] arr2)
		{
				assert arr1.length == arr2.length;
				double ret = 0;
				final int len = arr1.length;
				for (int i = 0; i < len; i++)
				{
						ret += sqrsum(arr1[i], arr2[i]);
				}
				return ret;
		}

		/**
		 * sqrsum
		 *
		 * @param p1 double
		 * @param p2 double
		 * @return double
		 */
		static double sqrsum(final double p1, final double p2)
		{
				// Example: p1 = 0.25, p2 = 0.09 gives 0.5 - 0.3 = 0.2, squared 0.04.
				double tmp = Math.sqrt(p1) - Math.sqrt(p2);
				return tmp*tmp;
		}

		/**
		 * The name of the measurement
		 */
		@Override
		public String getName()
		{
			return "Hellinger Distance";
		}

		/**
		 * The detailed description of the function
		 */
		@Override
		public String getDescription()
		{
			return "Measures the distance between two probability Distributions.\n"+
				   "From G. Kokolakis, P. Nanopoulos, Bayesian multivariate micro-aggregation under the Hellinger's distance criterion, Res. off. Stat. 4 (2001) 117-126.";
		}

		@Override
		public String toString()
		{
			return getName();
		}

		/**
		 * return true if runtime appears to be supported by the measure
		 */
		@Override
		public boolean supportsRuntime()
		{
			return true;
		}

		/**
		 * return true if uncompiled domains appear to be supported by the measure
		 */
		@Override
		public boolean supportsUncompiled()
		{
			return true;
		}
}
