package COM.garveren.HGUI.Distance;

import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.InstanceNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HGUI.GarverenGUIUtils;

/**
 * Like HellingerDistance, but each conditional table is weighted by the parent marginals of d1.
 * Only compiled Domains are accepted, and measure returns the sum with no final square root.
 */
public class WeightedHellingerDistance implements Distance
{
		public static int COUNT = 0;

		/**
		 * For help function. count number of discrete chance node
		 *
		 * @param m NetworkModel
		 * @return int
		 * @throws ExceptionGarveren
		 */
		private int countDiscreteChanceNodes(NetworkModel m) throws ExceptionGarveren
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
				WeightedHellingerDistance hd = new WeightedHellingerDistance();
				return hd.measure(m1, m2);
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
		public double measure(NetworkModel m1, NetworkModel m2) throws ExceptionGarveren
		{
				// Null and non-Domain models are rejected here, before the casts below.
				if (m1 == null || ! (m1 instanceof Domain))
						throw new IncomparableModelsException("input models for weighted Hellinger Distance calculation must be a Runtime Domain");
				if (m2 == null || ! (m2 instanceof Domain))
						throw new IncomparableModelsException("input models for weighted Hellinger Distance calculation must be a Runtime Domain");

				if ( HellingerDistance.countDiscreteChanceNodes(m1) != HellingerDistance.countDiscreteChanceNodes(m2))
						throw new IncomparableModelsException
							("The models do not have same number of Discrete Chance Nodes.");


				//runtime models are required
				Domain d1 = (Domain)m1;
				Domain d2 = (Domain)m2;
				// Both domains must be compiled, since parent marginals are read from d1; the
				// message names each one that is not.
				if (d1.isCompiled() && d2.isCompiled())
				{
						return inner_measure(d1, d2);
				}
				else
				{
						StringBuilder err = new StringBuilder();
						if (! d1.isCompiled()) err.append("model1 was not compiled\n");
						if (! d2.isCompiled()) err.append("model2 was not compiled\n");

						throw new IncomparableModelsException
							("input models for weighted Hellinger Distance calculation must be a Runtime Domain\n" + err.toString() );
				}
		}

		/**
		 * inner_measure
		 *
		 * @param d1 Domain
		 * @param d2 Domain
		 * @return double
		 * @throws ExceptionGarveren
		 */
		private double inner_measure(final Domain d1, final Domain d2) throws ExceptionGarveren
		{
				assert d1 instanceof Domain && d2 instanceof Domain : "Input for Weighted Hellinger Distance must be of type Domain";
				assert d1.isAlive() && d2.isAlive() : "Input for Weighted Hellinger Distance : ONA";
				assert d1.isCompiled() && d2.isCompiled() : "Input for Weighted Hellinger Distance must Compiled";
				assert HellingerDistance.countDiscreteChanceNodes(d1) == HellingerDistance.countDiscreteChanceNodes(d2) : "Models have same number of discrete chance nodes";

				double ret = 0;
				NodeList nl1 = d1.getNodes();
				for (Node n1 : nl1)
				{
						Node n2 = d2.getNodeByName(n1.getName());
						if (n2 == null)
						{
								throw new IncomparableModelsException("Node: \"" + n1.getName() + "\" is either missing in M2 or is not a Discrete node.");
						}

						// Output clones are skipped; the check below runs only when assertions are
						// enabled.
						if (outputClones(n1,n2)) continue; //skip output clones
						assert !(n1 instanceof InstanceNode) && !(n2 instanceof InstanceNode) : "Instance Nodes do not exist in runtime domains";

						if (n1 instanceof DiscreteChanceNode && n2 instanceof DiscreteChanceNode)
						{
								try
								{
										double[] t1 = GarverenGUIUtils.getNormalizedData((DiscreteChanceNode)n1);
										double[] t2 = GarverenGUIUtils.getNormalizedData((DiscreteChanceNode)n2);
										if (t1.length != t2.length)
												throw new IncomparableModelsException("Node: \"" + n1.getName() +
																		   "\" does not have same table size in the models.");

										// The table is taken as blocks of nstates consecutive
										// entries, one block per parent configuration, in the
										// order of the d1 marginal over the parents.
										int nstates = ((DiscreteChanceNode)n1).getNumberOfStates();
										NodeList parents = n1.getParents();
										if (parents.size() > 0)
										{
												//conditional
												double[] _t = sqrsum(t1, t2, nstates); //sqr sum of conditional distribution

												//marginal probability
												double[] t3 = d1.getMarginal(parents).getData();
												assert _t.length == t3.length;

												for (int i = 0; i < t3.length; i++)
												{
														// Example: parent marginals 0.3 and 0.7 with block
														// distances 0.2 and 0.1 add 0.06 + 0.07 = 0.13.
														ret += t3[i] * _t[i];
												}
										}
										else
										{
												// A node without parents adds its plain sum of
												// squared root differences, with no weighting.
												ret += HellingerDistance.sqrsum(t1, t2);

										}
								}
								catch (ExceptionGarveren e)
								{
										throw new IncomparableModelsException("Table disorder on "
																   + n1.getName() + ". Try in run mode.");
								}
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
		 * @param nstates int
		 * @return double[]
		 */
		static double[] sqrsum(final double[] arr1, final double[] arr2, final int nstates)
		{
				// Returns one value per parent configuration: the root of the block's squared sum.
				// Example: length 6 with nstates 3 gives 2 values; a block sum of 0.04 gives 0.2.
				assert arr1.length == arr2.length;
				// nstates must be positive; zero makes this modulo throw ArithmeticException.
				assert arr1.length % nstates == 0;

				final int cols = arr1.length / nstates;
				double[] ret = new double[cols];

				int offset = 0;
				for (int i = 0; i < cols; i++)
				{
						double tmp = 0;
						for (int j = 0; j < nstates; j++)
						{
								offset = i * nstates + j;
								tmp += sqrsum(arr1[offset], arr2[offset]);
						}

						ret[i] = Math.sqrt(tmp);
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
				double tmp = Math.sqrt(p1) - Math.sqrt(p2);
				return tmp*tmp;
		}

		/**
		 * The name of the measurement
		 */
		@Override
		public String getName()
		{
			return "Weighted Hellinger Distance";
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
			// measure rejects uncompiled domains, so this returns false.
			return false;
		}

}
