package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NodeList;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * A tree of evidence copies that mirrors the clique tree. Set 0 is this clique's own members, and
 * sets 1 to n are the children in getChildren order.
 */
public class EvidenceSet
{
  private EvidenceSet[] childEvidence;
  private Evidence[] evidence;
  private COM.garveren.HAPI.Clique clique;

  /**
   * Recursion builds the whole subtree. Findings are copied as they stand at construction time.
   */
  public EvidenceSet(Clique clique) throws ExceptionGarveren
  {
    this.clique = clique.getAPIClique();

    /* Set the evidence array to the size of the clique (# of nodes in the clique). */
    NodeList members = clique.getAPIClique().getMembers();
    // One entry per member node, in getMembers order.
    evidence = new Evidence[members.size()];

    int index = 0;

    /* Call the function to set the evidence values of this set. */
    for(ListIterator iterator = members.listIterator(); iterator.hasNext(); )
    {
      evidence[index++] = new Evidence((COM.garveren.HAPI.Node)iterator.next(), clique.getAPIClique());
    }

    /* Get a list of the cliques in the junction tree which are connected to this clique. */
    LinkedList children = clique.getChildren();
    childEvidence = new EvidenceSet[children.size()];

    index= 0;

    /* For each neighbor to this clique, we store the evidenceset of the neighbor clique. */
    for(ListIterator iterator = children.listIterator(); iterator.hasNext(); )
    {
      childEvidence[index++] = new EvidenceSet((Clique)iterator.next());
    }
  }

  /* If recursive is true, it will call retract in each of the EvidenceSets linked to this one. */
  public void retract(boolean recursive) throws ExceptionGarveren
  {
    /* First calls retract() on each evidence. */
    for(int i = 0; i < evidence.length; i++)
    {
      evidence[i].retract();
    }

    /* If recursive, call retract on each child ... */
    if(recursive) for(int i = 0; i < childEvidence.length; i++)
    {
      childEvidence[i].retract(recursive);
    }
  }

  /* If recursive is true, it will call insert in each of the EvidenceSets linked to this one. */
  public void insert(boolean recursive) throws ExceptionGarveren
  {
    /* First calls insert() on each evidence. */
    for(int i = 0; i < evidence.length; i++)
    {
      evidence[i].insert();
    }

    /* If recursive, call insert on each child ... */
    if(recursive) for(int i = 0; i < childEvidence.length; i++)
    {
      childEvidence[i].insert(recursive);
    }
  }

  /* size returns the number of cases/sets. */
  public int size() {
    // The count includes this set as well, so 3 children give 4.
    return childEvidence.length + 1;
  }

  /* This function finds the Conflict for the given subset of an evidenceset. */
  public double examineSubset(int[] evidenceSets) throws ExceptionGarveren
  {
    /* Sort the sets we want to include ... */
    Arrays.sort(evidenceSets);

    /* Store the original conflict. */
    double result = Math.log(clique.getConflict());

    int index = 0;

    /* If we don't want to include this sets evidence, we must retract it. */
    if(evidenceSets[index] != 0)
    {
      // Non-recursive, so only this clique's own nodes are retracted here. Children are handled
      // below.
      retract(false);
    }else index++;

    /* Run through children ... */
    for(int i = 1; i < size(); i++)
    {
      /* If we want to include the sets evidence, continue. */
      if(index < evidenceSets.length && i == evidenceSets[index])
      {
        index++;
      /* Else, retract the evidence of all the children. */
      }else
      {
        // An excluded child loses the evidence of its whole subtree.
        childEvidence[i - 1].retract(true);
      }
    }

    /* Propagate the graph. */
    clique.getMembers().get(0).getHomeDomain().resetInferenceEngine();
    clique.propagate(Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL);
    // The conflict is logged, so 1 gives 0 and values above 1 give positive results.
    result = Math.log(clique.getConflict());

    index = 0;

    /* Insert the evidence again for the next subset to be examined. */
    if(evidenceSets[index] != 0)
    {
      insert(false);
    }else index++;

    /* Run through children ... */
    for(int i = 1; i < size(); i++)
    {
      /* If we want to include the sets evidence, continue. */
      if(index < evidenceSets.length && i == evidenceSets[index])
      {
        index++;
      /* Else, insert the evidence to the children. */
      }else
      {
        childEvidence[i - 1].insert(true);
      }
    }

    return result;
  }

  /* Returns the evidence of a set as a String - 0 is the primary evidenceset, higher numbers are the children. */
  public String printSet(int identifier)
  {
    // 0 prints only this clique's nodes. Any other index prints that child together with all of
    // its descendants.
    if(identifier == 0)
    {
      return toString(false);
    }
    return childEvidence[identifier - 1].toString(true);
  }

  /* Returns a String of evidence for this set. */
  public String toString(boolean recursive)
  {
    String result = "";
    // Nodes without evidence add an empty string.
    for(int i = 0; i < evidence.length; i++)
    {
      result += evidence[i];
    }

    /* If recursive, get all childEvidenceSets ... */
    if(recursive)
      for(int i = 0; i < childEvidence.length; i++)
    {
      result += childEvidence[i].toString(recursive);
    }
    return result;
  }
}
