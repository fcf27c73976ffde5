package COM.garveren.HGUI;

import COM.garveren.DataTool.DataMatrix;
import COM.garveren.DataTool.IPropagationReportable;
import COM.garveren.DataTool.Propagator;
import COM.garveren.Debug.d;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Connects a DataMatrix to a network frame's belief-bar domain. A matrix holds one propagator at a
 * time.
 */
public class DataMatrixPropagator implements Propagator
{
	/**
	 * The datamatrix we work for. Always non-null.
	 */
	protected final DataMatrix datamatrix;
	
	/**
	 * The parent frame we work for.
	 */
	protected final GarverenNetworkFrame projectFrame;
	
	/**
	 * The current domain that we are used in. 
	 */
	private Domain currentDomain = null;
	
	/**
	 * Useful for cleaning up a datatable not to be used anymore
	 */
	private boolean detached = false;

	public DataMatrixPropagator(final DataMatrix datamatrix, final GarverenNetworkFrame projectFrame)
	{
		this.datamatrix = datamatrix;
		this.projectFrame = projectFrame;

		// Only a previous DataMatrixPropagator is detached; any other kind is simply replaced.
		Propagator oldProp = this.datamatrix.getPropagator();
		if (oldProp != null && oldProp instanceof DataMatrixPropagator)
			((DataMatrixPropagator)oldProp).detachPropagator();
		projectFrame.propagator = this;
		this.datamatrix.setPropagator(this);
		setDomainEnabledForMatrix(true);
	}
	
	/**
	 * Creates a propagator for the datamatrix using the frame of an existing propagator
	 * @param datamatrix
	 * @param oldprop
	 */
	public DataMatrixPropagator(final DataMatrix datamatrix, final DataMatrixPropagator oldprop)
	{
		this(datamatrix, oldprop.projectFrame);
	}

	/**
	 * Function to determine the datamatrix' current domain.
	 * Can also be used to forcefully detach the domain if it doesn't reflect the status of projectFrame
	 * @param enabled Whether you want a domain to control the datamatrix
	 */
	public void setDomainEnabledForMatrix(final boolean enabled)
	{
		if (detached) return;
		
		// A domain is attached only outside edit mode and only when belief bars exist. Otherwise
		// the matrix gets a null domain.
		if (enabled && !this.projectFrame.networkPanel.isInEditMode() && projectFrame.beliefBars != null)
		{
			this.currentDomain = projectFrame.beliefBars.getDomain();
			this.datamatrix.setDomain(this.currentDomain);
		}
		else
		{
			this.currentDomain = null;
			this.datamatrix.setDomain(this.currentDomain);
		}
	}
	
	public void detachPropagator()
	{
		// Idempotent. After detaching, setDomainEnabledForMatrix and non-temporary propagation do
		// nothing.
		if (detached)
			return; // Don't do extra work!
		
		datamatrix.setPropagator(null);
		datamatrix.setDomain(null);
		projectFrame.propagator = null;
		detached = true;
	}

	/**
	 * This function should be called whenever a case is to be propagated
	 * Supplies the domain and case number that is to be used.
	 */
	@Override
	public boolean propagate(long caseNumber, long caseState, Domain domain, final boolean doBackup, final boolean incremental, final IPropagationReportable table, final double errors)
	{
		if (!doEnterCase(caseNumber, domain))
			return false;
		
		return doPropagateCase(domain, caseState, doBackup, incremental, table, errors);
	}
	
	/**
	 * This function should be called whenever a case is to be propagated
	 * Supplies the domain and case number that is to be used.
	 * 
	 * In addition also supplies a map with soft findings for the domain
	 */
	@Override
	public boolean propagate(long caseNumber, long caseState, Domain domain, final boolean doBackup, final boolean incremental, final IPropagationReportable table, final double errors, HashMap<DiscreteChanceNode, double[]> softfinding)
	{
		if (!doEnterCase(caseNumber, domain))
			return false;
		
		//Apply the soft evidence
		try
		{
			for (Iterator<Map.Entry<DiscreteChanceNode, double[]>> iterator = softfinding.entrySet().iterator(); iterator.hasNext();) 
			{
				final Map.Entry<DiscreteChanceNode, double[]> nextEntry = iterator.next();
				final DiscreteChanceNode key = nextEntry.getKey();
				final double[] value = softfinding.get(key);
				// Enters value[i] for each state i. A state whose entry throws is skipped, while
				// the remaining states and nodes still get their findings.
				for (int i = 0; i < key.getNumberOfStates(); i++) 
				{
					//If the state has no value it's just skipped
					try
					{
						key.enterFinding(i, value[i]);
					}
					catch(ExceptionGarveren eh)
					{
					}
				}
			}
		}
		catch(ExceptionGarveren exh)
		{
		}
		
		return doPropagateCase(domain, caseState, doBackup, incremental, table, errors);
	}
	
	/**
	 * The left side of global propagate. Do the work needed for transferring a case into the domain.
	 * @param caseState the case num
	 * @param domain the domain to propagate in
	 */
	private boolean doEnterCase(long caseState, Domain domain)
	{
		// Temporary propagators have a null projectFrame, so the detach and edit-mode checks apply
		// only to normal ones.
		if(!(isTemporaryPropagator))// a temporary propagator has no project frame to check
		{
			if (detached)
				return false;
	
			if(projectFrame.networkPanel.isInEditMode())
				return false;
		}

		if (currentDomain == null)
			return false;

		// The caller's domain must be the same object as currentDomain; otherwise nothing is
		// entered.
		if (currentDomain != null && currentDomain != domain)
		{
			d.log("FAILED: currentDomain != null && currentDomain != domain!");
			d.log("currentDomain="+currentDomain);
			return false;
		}

		try
		{
			domain.enterCase(caseState);
			return true;
		}
		catch(ExceptionGarveren eh)
		{
			d.log(eh);
			return false;
		}
	}
	
	/**
	 * The right side of global propagate. Do the work needed for performing propagation.
	 */
	private boolean doPropagateCase(Domain domain, long caseState, final boolean doBackup, final boolean incremental, final IPropagationReportable table, final double errors)
    {
		try
		{
			assert !incremental || !doBackup : "U";

			domain.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
			return true;
		}
		catch (ExceptionGarveren eh)
		{
			// The failure is reported under caseState, not the case number.
			d.log(eh);
			
			// Report the failed case
			table.appendFailure(eh, caseState);
			
			return false;
		}
    }
	
	/* (non-Javadoc)
	 * @see COM.garveren.DataTool.Propagator#getTemporaryPropagator(COM.garveren.HAPI.Domain)
	 */
	@Override
	public Propagator getTemporaryPropagator(Domain newDomain)
	{
		assert this.datamatrix != null;
		// The temporary propagator registers with neither frame nor matrix and is bound to
		// newDomain only.
		return new DataMatrixPropagator(this.datamatrix, newDomain);
	}
	
	/**
	 * Field initializers run before constructor bodies, so the true set in the temporary
	 * constructor is not overwritten.
	 */
	private boolean isTemporaryPropagator = false;
	
	public DataMatrixPropagator(final DataMatrix datamatrix, Domain newDomain)
	{
		this.datamatrix = datamatrix;
		this.currentDomain = newDomain;
		this.isTemporaryPropagator = true;
		this.projectFrame = null; 
	}
}
