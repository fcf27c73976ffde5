package COM.garveren.HAPI.Native;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stand-in for the inference state that the native engine keeps with a domain (held in
 * SNet.inference): settings of triangulation and propagation, the triangulation, the junction
 * trees of the compiled domain, the evidence entered and the evidence of the last propagation,
 * its results, the random generator and the results of the analyses.
 */
final class SInference {

    /** Evidence on one node: a finding (likelihood per state) and/or an entered value. */
    static final class Ev {
        double[] finding;
        boolean hasValue;
        double value;

        Ev copy() {
            Ev e = new Ev();
            e.finding = finding == null ? null : finding.clone();
            e.hasValue = hasValue;
            e.value = value;
            return e;
        }

        boolean same(Ev o) {
            return o != null && java.util.Arrays.equals(finding, o.finding) && hasValue == o.hasValue
                    && (!hasValue || Double.compare(value, o.value) == 0);
        }

        /** A finding with an entry other than 0 and 1. */
        boolean isLikelihood() {
            if (finding != null) {
                for (double f : finding) {
                    if (f != 0 && f != 1) {
                        return true;
                    }
                }
            }
            return false;
        }

        /** The state of a finding that is 1 for one state and 0 for the others, else -1. */
        int selected() {
            int s = -1;
            if (finding != null) {
                for (int i = 0; i < finding.length; i++) {
                    if (finding[i] == 1 && s < 0) {
                        s = i;
                    } else if (finding[i] != 0) {
                        return -1;
                    }
                }
            }
            return s;
        }
    }

    /** A copy of evidence, each node's evidence copied. */
    static Map<SNode, Ev> copy(Map<SNode, Ev> evidence) {
        Map<SNode, Ev> c = new LinkedHashMap<>();
        for (Map.Entry<SNode, Ev> e : evidence.entrySet()) {
            c.put(e.getKey(), e.getValue().copy());
        }
        return c;
    }

    final SNet net;

    // settings
    long concurrencyLevel = 1;
    long grainSize = 10000;
    long maxNumberOfSeparators = 100000;
    long maxSeparatorSize;
    List<SNode> initialTriangulation;
    double[] triangulationParameters = {1, 0, 1};
    List<SNode> ijtNodes = new ArrayList<>();

    // triangulation (an elimination order of the graph nodes)
    List<SNode> order;
    long triangulatedAt = -1;
    boolean forDBN;
    boolean forBK;

    // compiled form
    boolean qualitative;
    boolean compiled;
    final List<SJunctionTree> trees = new ArrayList<>();
    boolean compressed;
    /** Clique configurations removed by approximate(): 0/1 masks over the cliques' discrete members. */
    List<SPot> masks = new ArrayList<>();
    double approximationConstant = 1;
    long tablesAt;

    // evidence
    final Map<SNode, Ev> entered = new LinkedHashMap<>();
    Map<SNode, Ev> propagated = new LinkedHashMap<>();
    int equilibrium;
    int evidenceMode = StandInInference.NORMAL;
    StandInInference.Result result;
    StandInInference.Result prior;
    /** Inference on the entered evidence for learning, and the table version it used. */
    StandInInference.Result learning;
    long learningTables;

    // simulation and analyses
    Random random = new Random(0);
    Map<SNode, Object> sample;
    Object sensitivity;
    Object mapConfigurations;
    Object explanations;
    Object dbn;

    SInference(SNet net) {
        this.net = net;
    }
}
