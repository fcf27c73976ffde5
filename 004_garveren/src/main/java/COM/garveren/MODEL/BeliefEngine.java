package COM.garveren.MODEL;

/**
 *
 * Belief engine interface. Implementations of this interface are intended to 
 * provide for the propagation of models.
 */
public interface BeliefEngine
{

    /**
     * Failures are reported as ExceptionModelProcessing. batchPropagate declares no checked
     * exception.
     */
    void propagate(Network net) 
        throws ExceptionModelProcessing;

    /**
     * Propagates a batch of cases to yield batch results.
     */
    double[][][] batchPropagate(Network net, 
                               Node[] columns, 
                               DiscreteNode[] results,
                               Case[] cases);
}
