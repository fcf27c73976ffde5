package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionArgumentNotAlive;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionObjectNotAlive;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.Table;

import java.util.ListIterator;

/**
 * A little hack to get scoring done.
 * Requires a discrete chance node with all parents from which the
 * probability will be calculated.
 */
class ModelScoring {

    protected Domain _domain = null;
    protected Domain _dataDomain = null;
    protected COM.garveren.HAPI.DiscreteChanceNode _H = null;

    public double[] probabilityH;
    public int[] trueClass;

    ModelScoring (Domain domain, Domain dataDomain) throws ExceptionGarveren, ExceptionArgumentNotAlive {
        _domain = domain;
        _dataDomain = dataDomain;
    }

    ModelScoring (Domain domain) throws ExceptionGarveren, ExceptionArgumentNotAlive{
        _domain = domain;
    }


    /**
     * Counts the cases of _domain whose H value is set and sizes both result arrays to that count.
     * computeProbabilities fills them using the same caseIsSet test, so the two loops must stay in
     * step.
     */
    protected void initialize (COM.garveren.HAPI.DiscreteChanceNode H) throws ExceptionGarveren, ExceptionArgumentNotAlive{
        int n = 0;
        _H = H;

        /* Count relevant instances */
        for (int i=0; i<_domain.getNumberOfCases(); i++) {
            if (H.caseIsSet(i)) {
                n++;
            }
        }
        probabilityH = new double[n];
        trueClass = new int[n];
    }

    /**
     * Builds a confusion matrix for class c from the computed probabilities,
     * counting a case as positive when its probability exceeds the threshold.
     */
    /* PRIVATE TO ModelScoring */
    /*FIXME this is a cross validation for classification as well, should be moved there */
    public ConfusionMatrix crossValidation(double threshold, int c) throws ExceptionGarveren, ExceptionArgumentNotAlive {
      // Every case lands in exactly one of the four cells, so TP+FP+TN+FN equals N. A probability
      // equal to the threshold counts as negative. The arrays must already be filled by
      // computeProbabilities or kFoldComputeProbabilities.
      ConfusionMatrix cm = new ConfusionMatrix();
      cm.threshold = threshold;
      cm.N = probabilityH.length;
      for (int i=0; i<cm.N; i++) {
        if ((probabilityH[i] > threshold) && (trueClass[i] == c)) {
          cm.TP += 1;
        }
        if ((probabilityH[i] > threshold) && (trueClass[i] != c)) {
          cm.FP += 1;
        }
        if ((probabilityH[i] <= threshold) && (trueClass[i] != c)) {
          cm.TN += 1;
        }
        if ((probabilityH[i] <= threshold) && (trueClass[i] == c)) {
          cm.FN += 1;
        }
      }
      return cm;
    }

    protected NodeList getOrder (Domain domain, NodeList order) throws ExceptionGarveren, ExceptionArgumentNotAlive{
        NodeList newOrder = new NodeList();
        for (int i=0; i<order.size(); i++) {
            COM.garveren.HAPI.Node sourceNode = order.get(i);
            newOrder.add(domain.getNodeByName(sourceNode.getName()));
        }
        return newOrder;

    }

  /**
   * For each of k folds, trains _domain on the other folds and scores the held-out one for state h
   * of H. Results are concatenated in fold order. Needs _dataDomain, so only the two-argument
   * constructor makes this usable.
   */
  public void kFoldComputeProbabilities (COM.garveren.HAPI.DiscreteChanceNode H, int h, int k)
      throws ExceptionGarveren, ExceptionArgumentNotAlive {

    int i, j;

     double[] tmpProbabilityH = new double[0];
     int[] tmpTrueClass = new int[0];

      /* for each of the k folds */
      for (j=0; j<k; j++) {

          // Restores the tables from _dataDomain so each fold learns from the same starting
          // tables, not from what the previous fold learned.
          copyTables(_dataDomain, _domain);
          _domain.saveAsNet (new String("domain" + j + ".net"));

          insertTrainData(k, j);
          _domain.learnTables();

          // Replaces the training cases, so computeProbabilities sees only the held-out fold and
          // resizes the arrays to it.
          insertTestData(k, j);

          computeProbabilities(H, h);

          /* Appends the results of this fold to the accumulated arrays */
          double[] tmp2ProbabilityH = new double[probabilityH.length + tmpProbabilityH.length];
          int[] tmp2TrueClass = new int[probabilityH.length + tmpProbabilityH.length];

          /* Copies old array */
          for (i=0; i<tmpProbabilityH.length; i++) {
            tmp2ProbabilityH[i] = tmpProbabilityH[i];
            tmp2TrueClass[i] = tmpTrueClass[i];
          }

          /* Adds new array */
          for (i=0; i<probabilityH.length; i++) {
            // New fold results go after the earlier ones: with 3 earlier entries and 4 new ones,
            // the new ones land at indices 3 to 6.
            tmp2ProbabilityH[tmpProbabilityH.length +i] = probabilityH[i];
            tmp2TrueClass[tmpProbabilityH.length + i] = trueClass[i];
          }

          tmpProbabilityH = tmp2ProbabilityH;
          tmpTrueClass = tmp2TrueClass;
      }

      probabilityH = tmpProbabilityH;
      trueClass = tmpTrueClass;

      // Leaves _domain with the source tables and no cases rather than with the last fold's
      // learned tables and test cases.
      copyTables(_dataDomain, _domain);
        _domain.setNumberOfCases(0);
    }

    protected void copyTables (Domain source, Domain target)
        throws ExceptionObjectNotAlive, ExceptionGarveren {

      /* Copy freq. */
        NodeList nodes = source.getNodes();

        // Every node of source must be a DiscreteChanceNode and have a same-named node in target.
        // Copying runs over the target table size, so source tables must be at least that large.
        for (ListIterator it = nodes.listIterator(); it.hasNext();) {
          COM.garveren.HAPI.DiscreteChanceNode sourceNode = (COM.garveren.HAPI.DiscreteChanceNode)it.next();
          COM.garveren.HAPI.DiscreteChanceNode targetNode = (COM.garveren.HAPI.DiscreteChanceNode)target.getNodeByName(sourceNode.getName());

            Table sourceT = sourceNode.getExperienceTable();
            Table targetT = targetNode.getExperienceTable();
            /* Should be an array copy here*/
            for (int i=0; i<targetT.getSize(); i++) {
                targetT.setDataItem(i, sourceT.getDataItem(i));
            }

            sourceT = sourceNode.getTable();
            targetT = targetNode.getTable();
            for (int i=0; i<targetT.getSize(); i++) {
                targetT.setDataItem(i, sourceT.getDataItem(i));
            }

        }

    }

/** Inserts a subset of the data (that is one fold) as test data. */
/* PRIVATE TO ModelScoring */
public void insertTestData(int k, int fold) throws ExceptionGarveren, ExceptionArgumentNotAlive{
        int N = (int) _dataDomain.getNumberOfCases();
        // Folds are N/k cases each and the last fold takes the remainder. With N=10 and k=3 the
        // folds are [0,3), [3,6) and [6,10).
        int start = N / k * fold;
        int end   = N / k * (fold+1);
        if ((end > N) || ((k - 1)) == fold) {
            end = N;
        }
        _domain.setNumberOfCases(0);
        _domain.setNumberOfCases(end -start);
        insertData(start, end, 0);
    }

/** Inserts a subset of the data (the complement of a fold) as training data */
/* PRIVATE TO ModelScoring */
public void insertTrainData(int k, int fold) throws ExceptionGarveren, ExceptionArgumentNotAlive {
        int N = (int) _dataDomain.getNumberOfCases();

        /* Count indices for the test*/
        int startTest = N / k * fold;
        int endTest   = N / k * (fold+1);
        if ((endTest > N) || ((k - 1) == fold)) {
            endTest = N;
        }

        /* Insert the training data */
        _domain.setNumberOfCases(0);
        // Training size is the cases before the test fold plus those after it. With N=10, k=3 and
        // fold 1 that is 3+4=7. The second insertData writes from offset 3 so the two parts join
        // up.
        _domain.setNumberOfCases(startTest+N-endTest);
        insertData(0, startTest, 0);
        insertData(endTest, N, startTest);

}


    /** Inserts the data cases from start to end, starting at case offset */
    public void insertData(int start, int end, int offset)
        throws ExceptionGarveren, ExceptionArgumentNotAlive{
        // Copies cases [start,end) of _dataDomain into _domain from case offset on. The caller
        // must have sized _domain to hold them. Nodes are matched by name and must all be discrete
        // chance nodes.
        int j = offset;
        for (int i=start; i<end; i++) {
            for (ListIterator it = _dataDomain.getNodes().listIterator(); it.hasNext();) {
                COM.garveren.HAPI.DiscreteChanceNode sourceNode = (COM.garveren.HAPI.DiscreteChanceNode)it.next();
                COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode)_domain.getNodeByName(sourceNode.getName());
                if (sourceNode.caseIsSet(i) ) {
                    node.setCaseState(j, sourceNode.getCaseState(i));
                } else {
                    // Clears the target case so a value left over from an earlier fold doesn't
                    // survive where the source has none.
                    node.unsetCase(j);
                }
            }
            j++;
        }
    }

    /**
     * Returns the log likelihood of the domain.
     */
    /* PRIVATE TO ModelScoring */
    public double getLogLikelihood(Domain domain)
        throws ExceptionGarveren, ExceptionArgumentNotAlive{

        return domain.getLogLikelihood();
    }


    /**
     * Returns number of cpt parameters in domain
     */
    /* PRIVATE TO ModelScoring */
    protected int getNumberOfCPTParameters(Domain domain)
        throws ExceptionGarveren, ExceptionArgumentNotAlive{

        int p, df;

        df = 0;
        // Free parameters: each parent configuration has a distribution summing to one, so it adds
        // states-1. A 3-state node with two binary parents gives 4*2=8.
        for (ListIterator it = domain.getNodes().listIterator(); it.hasNext();) {
            COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode)it.next();
            p = numberOfConfigurations (node.getParents());
            df += p * (node.getNumberOfStates() - 1);
        }
        return df;
    }

    /**
     * Calculates the number of potential values that a list of nodes can have
     */
    private int numberOfConfigurations (NodeList nodes)
        throws ExceptionObjectNotAlive,
        ExceptionGarveren {
        // An empty parent list yields 1, so a root node contributes states-1. The int product can
        // overflow for many parents with many states.
        int size = 1;

        for (ListIterator it = nodes.listIterator(); it.hasNext();) {
            COM.garveren.HAPI.DiscreteChanceNode node = (COM.garveren.HAPI.DiscreteChanceNode)it.next();
            size *= node.getNumberOfStates();
        }
        return size;
    }


    /**
     * Returns the BIC score for the domain.
     *
     * loglikelihood-p*0.5*log(N) where loglikelihood is the
     * complete loglikelihood of the domain, p is the number of
     * parameters and N is the sample size, i.e. the number of
     * cases.
     */
    /* PRIVATE TO ModelScoring */
    public double computeBIC(Domain domain) throws ExceptionGarveren, ExceptionArgumentNotAlive{
        int df = getNumberOfCPTParameters(domain);
        int N = (int) domain.getNumberOfCases();
        // With N=0 the log is negative infinity, so the result is not finite. For df=8 and N=100
        // the penalty is 8*ln(100)/2, about 18.42.
        double logN = Math.log(N*1.0);
        double ll = getLogLikelihood(domain);
        return ll - df*logN/(2.0);
    }


    /**
     * Computes probabilities according to the cases already inserted.
     */
    /* Wants a H and H=h */
    public void computeProbabilities(COM.garveren.HAPI.DiscreteChanceNode H, int h)
        throws ExceptionGarveren, ExceptionArgumentNotAlive{

        int i;
        int j = 0;
        COM.garveren.HAPI.DiscreteChanceNode node;


        // Resizes the arrays to the cases with H set. j below indexes them in the same case order.
        initialize(H);

        // On an uncompiled domain nothing is propagated and the arrays keep their default zeros.
        if (_domain.isCompiled()) {
            for (i=0; i<_domain.getNumberOfCases(); i++) {

              /* only cases where the hypothesis is known */
              if (H.caseIsSet(i)) {
              // Resets before each case so evidence from the previous case doesn't carry over.
              _domain.initialize();

                /* enter evidence for this case */
                for (ListIterator n = _domain.getNodes().listIterator(); n.hasNext(); ) {
                    node = (COM.garveren.HAPI.DiscreteChanceNode) n.next();
                    if (node.caseIsSet(i)) {
                        // Every node in _domain must be a DiscreteChanceNode, or this cast fails.
                        node.selectState(node.getCaseState(i));
                    } else {
                        node.retractFindings();
                    }
                }
                // Must come after the evidence loop, which also selected H's true state. Without
                // it, H's belief would reflect its own known value.
                H.retractFindings();

                /* propagate the evidence */
                _domain.propagate(Domain.H_EQUILIBRIUM_SUM,
                                 Domain.H_EVIDENCE_MODE_NORMAL);

                // trueClass records the actual state so crossValidation can compare it with the
                // belief in state h.
                probabilityH[j] = H.getBelief(h);
		trueClass[j] = H.getCaseState(i);
                j++;
              }
            }
        }
    }

}
