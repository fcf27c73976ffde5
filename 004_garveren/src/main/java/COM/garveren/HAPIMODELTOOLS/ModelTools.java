package COM.garveren.HAPIMODELTOOLS;

import COM.garveren.HAPI.ContinuousChanceNode;
import COM.garveren.HAPI.DiscreteChanceNode;
import COM.garveren.HAPI.DiscreteDecisionNode;
import COM.garveren.HAPI.DiscreteNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.ExceptionUsage;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.Node;
import COM.garveren.HAPI.UtilityNode;
import COM.garveren.MODEL.BeliefEngine;
import COM.garveren.MODEL.BooleanDCNode;
import COM.garveren.MODEL.BooleanDDNode;
import COM.garveren.MODEL.CaseSet;
import COM.garveren.MODEL.IntervalDCNode;
import COM.garveren.MODEL.IntervalDDNode;
import COM.garveren.MODEL.LabelledDCNode;
import COM.garveren.MODEL.LabelledDDNode;
import COM.garveren.MODEL.Network;
import COM.garveren.MODEL.NumberedDCNode;
import COM.garveren.MODEL.NumberedDDNode;
import COM.garveren.REPORT.Report;
import COM.garveren.REPORT.ReportTools;

import java.awt.Color;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

/**
 * Utility library with methods and factories for the <i>Garveren</i> <code>Model</code>.
 *
 * @see COM.garveren.MODEL.Model
 * @see COM.garveren.HAPI.Domain
 */
public class ModelTools {
	/* Auxiliary definitions for converting Garveren GUI colors to Model colors */
	private final static int Color_DiscreteChance = (1*16)+0*4;
	/**
	 * Each index packs blue * 16 + red * 4 + green, where each part selects one of the four levels
	 * below. For example, 48 gives blue 3, red 0 and green 0, which is (255,255,0).
	 */
	private final static int Color_ContinuousChance= (3*16)+0*4;
	private final static int Color_Decision = (1*16)+0*4+1;
	private final static int Color_Utility = (2*16)+1*4;
	/**
	 * There are 4 levels per channel and 4 * 4 * 4 = 64 indexes, so the valid range is 0 to 63.
	 */
	private final static int MAX_COLORS = 64;
	
	/* RGB components for the colours supported by the GARVEREN GUI */
	private static int [] red   = {255,192,128,  0};
	private static int [] green = {255,192,128,  0};
	private static int [] blue  = {255,192,128,  0};


	// Classes for reflection (used only by 64 bit HAPI)
	private static final int ARCH32 = 32;
	private static final int ARCH64 = 64;
	
	/**
	 * ARCH stays ARCH32 if Class.forName or the first getMethod fails, because the catch below
	 * only prints the stack trace. If a later lookup fails after ARCH64 is set, that handle stays
	 * null and the wrapper that uses it ends in ExceptionUsage.
	 */
	private static int ARCH = ARCH32;
	
	// Helper objects and methods

	private static Object [] NO_PARAMS = null;
	

	// Method callers for reflection methods
	private static Method _getNumberOfStates = null;
	private static Method _getStateLabel = null;
	private static Method _getBelief = null;
	private static Method _getEnteredFinding = null;
	private static Method _getExpectedUtility = null;
	private static Method _getNumberOfCases = null;
	
	private static Method _caseIsSet = null;
	private static Method _getCaseState = null;
	private static Method _getCaseValue = null;
	private static Method _getEnteredValue = null;
	
	static {
		try {
			Class discreteClass;
			Class continuousClass;
			Class domainClass;
			
			continuousClass = Class.forName("COM.garveren.HAPI.ContinuousChanceNode");
			discreteClass = Class.forName("COM.garveren.HAPI.DiscreteNode");
			domainClass = Class.forName("COM.garveren.HAPI.Domain");
			
			// The return type of getNumberOfStates tells which HAPI variant is loaded
			_getNumberOfStates = discreteClass.getMethod("getNumberOfStates");
			// The return type of getNumberOfStates decides the variant: long selects ARCH64, and
			// every later call goes through the Method handles looked up in that branch. Any other
			// type selects ARCH32, where the wrappers call the node methods directly.
			if (_getNumberOfStates.getGenericReturnType() == long.class) {
				ARCH = ARCH64;
					
				_getStateLabel = discreteClass.getMethod("getStateLabel", long.class);
				_getBelief = discreteClass.getMethod("getBelief", long.class);
				_getEnteredFinding = discreteClass.getMethod("getEnteredFinding", long.class);
				_getExpectedUtility = discreteClass.getMethod("getExpectedUtility", long.class);
				_getNumberOfCases = domainClass.getMethod("getNumberOfCases");
				
				_caseIsSet = discreteClass.getMethod("caseIsSet", long.class);
				_getCaseState = discreteClass.getMethod("getCaseState", long.class);
				_getCaseValue = continuousClass.getMethod("getCaseValue", long.class);
				_getEnteredValue = continuousClass.getMethod("getEnteredValue");
			}
			else {
				ARCH = ARCH32;
				
				_getStateLabel = discreteClass.getMethod("getStateLabel", int.class);
				_getBelief = discreteClass.getMethod("getBelief", int.class);
				_getEnteredFinding = discreteClass.getMethod("getEnteredFinding", int.class);
				_getExpectedUtility = discreteClass.getMethod("getExpectedUtility", int.class);
				_getNumberOfCases = domainClass.getMethod("getNumberOfCases");
				
				_caseIsSet = discreteClass.getMethod("caseIsSet", int.class);
				_getCaseState = discreteClass.getMethod("getCaseState", int.class);
				_getCaseValue = continuousClass.getMethod("getCaseValue", int.class);
				_getEnteredValue = continuousClass.getMethod("getEnteredValue");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Rethrows the exception and forwards it from the reflection method to the library user and handles it as ExceptionUsage if it is
	 * a reflection related exception not an ExceptionGarveren exception.
	 */
	private static void handleReflectionException(Exception e) throws ExceptionGarveren {
		if (e instanceof InvocationTargetException) {
			if (e.getCause() instanceof ExceptionGarveren) {
				throw (ExceptionGarveren)e.getCause();
			}
		}
			// Only an ExceptionGarveren wrapped in InvocationTargetException reaches the caller
			// unchanged. Everything else becomes ExceptionUsage carrying the original message,
			// including null handles, cast failures and an ExceptionGarveren thrown directly by an
			// ARCH32 call.
			throw new ExceptionUsage("HAPIMODELTOOLS reflection related: "+e.getMessage());
	}

	
	private static int getNumberOfStates(DiscreteNode node) throws ExceptionGarveren {
		int rv = 0;
		try {
			  switch(ARCH) {
			  case ARCH64:
					// The 64-bit count is narrowed with an (int) cast, so a value above
					// Integer.MAX_VALUE wraps instead of failing. The other ARCH64 wrappers that
					// return long narrow the same way.
					rv = (int)((Long)_getNumberOfStates.invoke(node, NO_PARAMS)).longValue(); 					  
		              break;
			  case ARCH32:
			  default:
				    rv = node.getNumberOfStates();
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static String getStateLabel(DiscreteNode node, int i) throws ExceptionGarveren {
		String rv = null;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (String)_getStateLabel.invoke(node, (long)i); 					  
		              break;
			  case ARCH32:
			  default:
				rv = node.getStateLabel(i);
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static double getBelief(DiscreteNode node, int i) throws ExceptionGarveren {
		double rv = 0;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (Double)_getBelief.invoke(node, (long)i); 					  
		              break;
			  case ARCH32:
			  default:
				rv = node.getBelief(i);
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static double getEnteredFinding(DiscreteNode node, int i) throws ExceptionGarveren {
		double rv = 0;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (Double)_getEnteredFinding.invoke(node, (long)i); 					  
		              break;
			  case ARCH32:
			  default:
				rv = node.getEnteredFinding(i);
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}

	private static double getExpectedUtility(DiscreteNode node, int i) throws ExceptionGarveren {
		double rv = 0;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (Double)_getExpectedUtility.invoke(node, (long)i); 					  
		              break;
			  case ARCH32:
			  default:
				rv = node.getExpectedUtility(i);
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static int getNumberOfCases(Domain domain) throws ExceptionGarveren {
		int rv = 0;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (int)((Long)_getNumberOfCases.invoke(domain, NO_PARAMS)).longValue(); 					  
		              break;
			  case ARCH32:
			  default:
				rv = ((int)domain.getNumberOfCases());
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static boolean caseIsSet(DiscreteNode node, int caseNo) throws ExceptionGarveren {
		boolean rv = false;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (Boolean)_caseIsSet.invoke(node, (long)caseNo); 					  
		              break;
			  case ARCH32:
			  default:
				rv = (node.caseIsSet(caseNo));
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static boolean caseIsSet(ContinuousChanceNode node, int caseNo) throws ExceptionGarveren {
		boolean rv = false;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (Boolean)_caseIsSet.invoke(node, (long)caseNo); 					  
		              break;
			  case ARCH32:
			  default:
				rv = (node.caseIsSet(caseNo));
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static int getCaseState(DiscreteNode node, int caseNo) throws ExceptionGarveren {
		int rv = -1;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (int)((Long)_getCaseState.invoke(node, (long)caseNo)).longValue(); 					  
		              break;
			  case ARCH32:
			  default:
				rv = node.getCaseState(caseNo);
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}
	
	private static double getEnteredValue(ContinuousChanceNode node) throws ExceptionGarveren {
		double rv = -0;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (Double)_getEnteredValue.invoke(node); 					  
		              break;
			  case ARCH32:
			  default:
				rv = (node.getEnteredValue());
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}

	private static double getCaseValue(ContinuousChanceNode node, int caseNo) throws ExceptionGarveren {
		double rv = -1;
		try {
			  switch(ARCH) {
			  case ARCH64:
					rv = (Double)_getCaseValue.invoke(node, (long)caseNo); 					  
		              break;
			  case ARCH32:
			  default:
				rv = (node.getCaseValue(caseNo));
			  }
		}
		catch (Exception e) {	
			handleReflectionException(e);
		}
		return rv;
	}



	/**
	 * Creates a <code>Model</code> from a <code>Domain</code>, copying the evidence of the <code>Domain</code>. The initial 
	 * expected utility and normalization constant will also be set to the current values in the <code>Domain</code>.
	 * @param networkName name of the model (a.k.a. network)
	 * @param domain Garveren API <code>Domain</code> to be represented by a <code>Model</code>.
	 * @param type type of model to be created.
	 * @return a model representing the Domain.
	 */
	public static Network createModel(String networkName, Domain domain, int type) throws ExceptionGarveren {
		return createModel(networkName,(NetworkModel)domain, type, true);
	}

	/**
	 * Creates a <code>Model</code> from a <code>Domain</code>. If <code>copyEvidence</code> is <code>true</code>
	 * the evidence of the <code>Domain</code> will be set for the <code>Model</code>, and the initial
	 * expected utility and normalization constant will be set to the current values in the <code>Domain</code>.
	 * Otherwise the evidence is not transferred to the <code>Model</code>.
	 * @param networkName name of the model (a.k.a. network)
	 * @param domain Garveren API <code>Domain</code> to be represented by a <code>Model</code>.
	 * @param type type of model to be created.
	 * @param copyEvidence does the <code>Model</code> contain the evidence of the <code>Domain</code>.
	 * @return a model representing the Domain.
	 */
	public static Network createModel(String networkName, NetworkModel domain, int type, boolean copyEvidence) throws ExceptionGarveren {
		Network model = null;
		ArrayList nodes = new ArrayList();

		
		double eu = 0.0;
		double nc = 0.0;
		
		// With copyEvidence set, domain is cast to Domain. Expected utility and normalization
		// constant stay 0.0 when evidence is not copied.
		if (copyEvidence) {
			eu = ((Domain) domain).getExpectedUtility();
			nc = ((Domain) domain).getNormalizationConstant();
		}
		
		if (domain instanceof Domain) {
			// The flip runs before nodes are copied, so the model positions are read in the
			// flipped y-axis. The flip only happens when the source is a Domain.
			flip(domain);			
		}

		Point size = new Point((int)(domain.getNodeSize().getX()),(int)(domain.getNodeSize().getY()));
		
		// Model nodes are added afterwards to the same list that was handed to the Network
		// constructor.
		model = new Network(nodes, networkName, size, eu, nc, type);
		
		Iterator it = domain.getNodes().iterator();
		
		while (it.hasNext()) {
			Node domainNode = (Node)it.next();
			COM.garveren.MODEL.Node modelNode = createModelNode(model, domainNode, copyEvidence);
			// A null comes back for nodes that are neither discrete nor continuous chance, and
			// when the node throws ExceptionGarveren. Such nodes are left out of the list.
			if (modelNode != null) nodes.add(modelNode);
		}
		
		// Now add links
		it = nodes.iterator();
		while (it.hasNext()) {

			COM.garveren.MODEL.Node modelNode = (COM.garveren.MODEL.Node)it.next();
			ArrayList mparents = modelNode.getParents();
			ArrayList mchildren = modelNode.getChildren();

			// Links are matched by name, so every model node name must exist in the source
			// network. Each source parent and child is looked up in the model by its name.
			Node domainNode = domain.getNodeByName(modelNode.getName());			
			Iterator dparents = domainNode.getParents().iterator();
			while (dparents.hasNext()) {
				Object mparent = model.getNodeByName(((Node)dparents.next()).getName());
				if (mparent != null) mparents.add(mparent) ;
			}
			
			Iterator dchildren = domainNode.getChildren().iterator();
			while (dchildren.hasNext()) {
				Object mchild = model.getNodeByName(((Node)dchildren.next()).getName());
				if (mchild != null) mchildren.add(mchild) ;
			}
		}

		if (domain instanceof Domain) {
			// The Domain's node positions are flipped again once the copy and the links are done.
			flip(domain);			
		}

		return model;	
	}
	
	private static void flip(NetworkModel domain) {
		// Now we flip the domain y-axis

		try {

			double maxy = 0;
			Iterator itflip = domain.getNodes().iterator();

			while (itflip.hasNext()) {
				Node dn = (Node)itflip.next();
				maxy = Math.max(maxy, dn.getPosition().getY());
			}


			itflip = domain.getNodes().iterator();
			while (itflip.hasNext()) {
				Node dn = (Node)itflip.next();		
				// Positions are mirrored around the largest y, plus half the node height. For
				// example, with maxy 200 and node height 40, a node at y 50 moves to 200 - 50 + 20
				// = 170. Because maxy starts at 0, negative y values never lower it.
				dn.setPosition(new Point2D.Double(dn.getPosition().getX(), maxy - dn.getPosition().getY() + (domain.getNodeSize().getY()/2) ));
			}
		}
		catch (ExceptionGarveren e) {
				e.printStackTrace();
		}
		
	}

	
	/** Initializes the Domain and enters the findings of the discrete model nodes into it.
	 * 
	 * @param domain
	 * @param model
	 * @throws ExceptionGarveren
	 */
	public static void configureDomain(Domain domain, Network model) throws ExceptionGarveren {
		
		// The Domain is initialized before findings are entered, so findings from the model are
		// entered into a freshly initialized Domain.
		domain.initialize();
		
		Iterator it = model.getNodes().iterator();
		
		while (it.hasNext()) {
		    COM.garveren.MODEL.Node node = (COM.garveren.MODEL.Node)it.next();

		    // Only discrete nodes carry findings into the Domain, so continuous evidence is not
		    // transferred. Model node names must exist in the Domain.
		    if (node instanceof COM.garveren.MODEL.DiscreteNode) {
			   updateApiNode((DiscreteNode)domain.getNodeByName(node.getName()), (COM.garveren.MODEL.DiscreteNode) node);
		    }
		}
		
	}

	
	/*
	 * Updates a HAPI DiscreteNode with the findings of the corresponding model node.
	 */
	public static void updateApiNode(DiscreteNode node, COM.garveren.MODEL.DiscreteNode mnode) throws ExceptionGarveren {
		// A finding is entered for every state, including 1.0 where the state is not excluded. The
		// loop runs over the model node's state count, so both nodes must have the same number of
		// states.
		for (int j=0; j < mnode.getNumberOfStates(); j++) {
			node.enterFinding(j, mnode.getEnteredFinding(j)); 
		}
	}

	/**
	 * Reads a simple CSV data file with Garveren header. The header contains the
	 * names of nodes and the data can be continuous or discrete as long as there
	 * is a match with the network.
	 * @param fileName
	 * @param model
	 * @return The case set built from the header, or <code>null</code> on error.
	 */
	public static CaseSet loadGarverenDataFile(String fileName, Network model) {

		DataInputStream in = null;
		try {

			String line;
			CaseSet data = null;
			FileInputStream fstream = new FileInputStream(fileName);
			// Get the object of DataInputStream
			in = new DataInputStream(fstream);
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			
			String header = null;
			int matchingCols = 0;
			COM.garveren.MODEL.DiscreteNode [] dnodes = null;
			int nodeCols [] = null;
			String nonNodeCols [] = null;
			int noncols [] = new int [0];

			while ((line = br.readLine())!=null) {
				if (header == null) {

					header = line;
					
					// Columns are split on a comma with surrounding blanks or on runs of
					// whitespace, so "A, B  C" yields A, B and C. The first line read is the
					// header.
					String [] nodes = header.split("\\s*,\\s*|\\s+");  
					matchingCols = 0;
					for (String name:nodes) {
						if (model.getNodeByName(name)!=null) 
							matchingCols++;
					}

					dnodes = new COM.garveren.MODEL.DiscreteNode [matchingCols];
					nodeCols = new int [matchingCols];

					matchingCols = 0;

					for (int i=0; i<nodes.length; i++) {
						String nodeName = nodes[i];
						if (model.getNodeByName(nodeName)==null) continue;
						nodeCols[matchingCols]=i;
						dnodes[matchingCols++]= (COM.garveren.MODEL.DiscreteNode) model.getNodeByName(nodeName);
					}
					data = new CaseSet(model, dnodes, nonNodeCols);
				}
				else {
					String [] data_rec =  line.split("\\s*,\\s*|\\s+");  

					int []dvals = new int [nodeCols.length];

					String [] nonnodevals = new String [noncols.length];
					
					for (int i=0; i< data_rec.length; i++) {

						String tok = data_rec[i]; 

						for (int j=0; j < nodeCols.length; j++) {
							if (nodeCols[j]==i) {
								int index = -1;
								COM.garveren.MODEL.DiscreteNode nodei = dnodes[j];

								if ((nodei instanceof NumberedDCNode) || (nodei instanceof NumberedDDNode)) {
									try {
										double iVal = Double.parseDouble(tok);
										// A token that does not parse as a number leaves index at
										// -1.
										index = nodei instanceof NumberedDCNode ? ((NumberedDCNode)nodei).getStateIndex(iVal) : ((NumberedDDNode)nodei).getStateIndex(iVal);
											
									}
									catch (Exception xx2) {
										// not a numeric token;
									}
								}								
								else if ((nodei instanceof IntervalDCNode) || (nodei instanceof IntervalDDNode)) {
									try {
										double iVal = Double.parseDouble(tok);
										index = nodei instanceof IntervalDCNode ? ((IntervalDCNode)nodei).getStateIndex(iVal) : ((IntervalDDNode)nodei).getStateIndex(iVal);
											
									}
									catch (Exception xx1) {
										// not a numeric token;
									}
								}
								else {
										// remove leading and trailing quotes if present
										if (tok.length()>2 && tok.charAt(0) == '"' && tok.charAt(tok.length()-1)=='"' && tok.length()>1)
											tok = tok.substring(1,tok.length()-1);

										// The first state whose label equals the token wins. For
										// Boolean nodes, "false" and "true" in any case map to 0
										// and 1, but only while no match is found, and a later
										// exact label match still replaces it.
										for (int k = 0; k < nodei.getNumberOfStates(); k++) {							
											String nuts = tok;
											// the first state whose label matches is used
											if ((nodei instanceof BooleanDCNode || nodei instanceof BooleanDDNode || nodei instanceof LabelledDCNode || nodei instanceof LabelledDDNode )
													&&
													nuts.equals(nodei.getStateLabel(k))) {
												index = k;
												break;
											}
											else if (index == -1 &&
													(nodei instanceof BooleanDCNode || nodei instanceof BooleanDDNode )
													){
												// Try the boolean literals
												if (nuts.toLowerCase().equals("false"))
													index = 0;
												else if (nuts.toLowerCase().equals("true"))
													index = 1;
											}
										}
								}
								// -1 means the token matched no state of this node.
								dvals[j] = index;
							}
						}

						for (int j=0; j < noncols.length; j++) {
							if (noncols[j]==i) {
								// remove leading and trailing quotes if present
								if (tok.length()>2 && tok.charAt(0) == '"' && tok.charAt(tok.length()-1)=='"' && tok.length()>1)
									tok = tok.substring(1,tok.length()-1);
								nonnodevals[j]=tok;
							}
						}

					}

					System.err.println("comment jdo 220409 out");
				}
			}
			// Close the input stream
			in.close();

			return data;
		} catch (Exception e) {
			// Catch exception if any
			e.printStackTrace();
		} finally {
			if (in != null) try { in.close(); } catch (Exception e) { }
		}
		return null;
	}

	/**
	 * Builds a case set for the discrete and continuous chance nodes of the Domain, using the
	 * header of the optional data file as column names.
	 */
	public static CaseSet loadGarverenDataFileAndCasesFromDomain(String fileName, Network model, Domain domain) {

		try {

			String line;
			CaseSet data = null;
			FileInputStream fstream = fileName!=null? new FileInputStream(fileName) : null;
			// Get the object of DataInputStream
			DataInputStream in = fileName!=null? new DataInputStream(fstream) : null;
			BufferedReader br = in!=null? new BufferedReader(new InputStreamReader(in)) : null;
			
			String header = null;
			int nodeCols [] = null;
			String nonNodeCols [] = null;

			// With no file, or an empty file, the header is the empty line.
			header = br!=null? (line = br.readLine())!=null? line : "" : "";
			
			String [] nodes = header.split("\\s*,\\s*|\\s+");  
			
			int matchingCols = 0;
			for (Node domainNode:domain.getNodes())
			{
				if (domainNode instanceof DiscreteNode || domainNode instanceof ContinuousChanceNode)
					matchingCols++;
			}
			
			COM.garveren.MODEL.Node [] mnodes = new COM.garveren.MODEL.Node [matchingCols];
			int j = -1;

			// mnodes follows the Domain's node order, with discrete and continuous chance nodes
			// interleaved as they come. The count above includes decision nodes, since they are
			// DiscreteNode too.
			for (Node domainNode:domain.getNodes())
			{
				if (domainNode instanceof DiscreteNode)
					mnodes[++j] = (COM.garveren.MODEL.DiscreteNode)model.getNodeByName(domainNode.getName());			
				if (domainNode instanceof ContinuousChanceNode) 
					mnodes[++j] = (COM.garveren.MODEL.ContinuousChanceNode)model.getNodeByName(domainNode.getName());			
			}

			nodeCols = new int [nodes.length];
			nonNodeCols = new String[ nodes.length]; 

			matchingCols = 0;

			for (int i=0; i<nodes.length;i++) {
				String nodeName = nodes[i];
				nodeCols[matchingCols]=i;				
				nonNodeCols[matchingCols++]=nodeName; 
			}

			data = new CaseSet(model, mnodes, nonNodeCols);

			if ((line = header)!=null) {
				for (int m = 0;  m < domain.getNumberOfCases(); m++) {
					
					int [] tmpvals = null;
					double [] tmpdvals = null;
					boolean [] tmpspecified = null;
					
					tmpvals = new int [mnodes.length];
					tmpdvals = new double [mnodes.length];
					tmpspecified = new boolean [mnodes.length];
					for (int k=0;k<tmpspecified.length;k++) tmpspecified[k]=false;
					
					String [] nonnodevals = new String [nodeCols.length];
					
					for (int k=0; k<mnodes.length;k++) {
						
						Node dcn = domain.getNodeByName(mnodes[k].getName());
						if (dcn instanceof DiscreteNode) {
							// An unset discrete case is stored as state -1.
							tmpvals[k]=((DiscreteNode)dcn).caseIsSet(m)  ? ((DiscreteNode)dcn).getCaseState(m) : -1;
						}
						else if (dcn instanceof ContinuousChanceNode) {
							// Continuous values are kept only where the case is set, and
							// tmpspecified records which entries are valid.
							tmpspecified[k]=((ContinuousChanceNode)dcn).caseIsSet(m);
							if (tmpspecified[k])
								tmpdvals[k]=((ContinuousChanceNode)dcn).getCaseValue(m);
						}
						
					}

					// File lines after the header are paired with Domain cases by position. Once
					// the file runs out, cases get no file values.
					if (br!=null && (line = br.readLine())!=null) {
						String [] data_rec = line.split("\\s*,\\s*|\\s+");

						for (int i=0; i< data_rec.length; i++) {

							String tok = data_rec[i]; 
							
							for (j=0; j < nodeCols.length; j++) {
								if (nodeCols[j]==i) {
									// remove leading and trailing quotes if present
									if (tok.length()>2 && tok.charAt(0) == '"' && tok.charAt(tok.length()-1)=='"' && tok.length()>1)
										tok = tok.substring(1,tok.length()-1);
									nonnodevals[j]=tok;
								}
							}
						}
					}

					System.err.println("comment out jdo");
					
				}
			}
	
			// Close the input stream
			if (in!=null) in.close();

			return data;
		} catch (Exception e) {
			// Catch exception if any
			e.printStackTrace();
		}
		return null;
	}


	/**
	 * Column names label the non-node columns of the case set, and getCase(i) supplies those
	 * values for case i.
	 */
	public static interface DataProvider {
		public String [] getColumnNames();
		public String [] getCase(int i);
	}
	
	/**
	 * Builds a case set from the cases of the Domain, taking column names and case comments from the data provider.
	 */
	public static CaseSet loadDataFromProviderAndCasesFromDomain(DataProvider dataProvider, Network model, Domain domain) {

		try {

			CaseSet data = null;
			
			int matchingCols = 0;
			for (Node domainNode:domain.getNodes())
			{
				if (domainNode instanceof DiscreteNode || domainNode instanceof ContinuousChanceNode)
					matchingCols++;
			}
			
			COM.garveren.MODEL.Node [] mnodes = new COM.garveren.MODEL.Node [matchingCols];
			int j = -1;

			for (Node domainNode:domain.getNodes())
			{
				if (domainNode instanceof DiscreteNode)
					mnodes[++j] = (COM.garveren.MODEL.DiscreteNode)model.getNodeByName(domainNode.getName());			
				if (domainNode instanceof ContinuousChanceNode) 
						mnodes[++j] = (COM.garveren.MODEL.ContinuousChanceNode)model.getNodeByName(domainNode.getName());		
			}

			data = new CaseSet(model, mnodes, dataProvider.getColumnNames());

			// The case count goes through the variant-aware wrapper, so getCase is asked for every
			// index from 0 to count - 1.
			for (int m = 0;  m < getNumberOfCases(domain); m++) {
					
				int [] tmpvals = null;
				double [] tmpdvals = null;
				boolean [] tmpspecified = null;
					
				tmpvals = new int [mnodes.length];
				tmpdvals = new double [mnodes.length];
				tmpspecified = new boolean [mnodes.length];
				for (int k=0;k<tmpspecified.length;k++) tmpspecified[k]=false;
					
				for (int k=0; k<mnodes.length;k++) {
						
					Node dcn = domain.getNodeByName(mnodes[k].getName());
					if (dcn instanceof DiscreteNode) {
						tmpvals[k]=((DiscreteNode)dcn).caseIsSet(m)  ? ((DiscreteNode)dcn).getCaseState(m) : -1;
					}
					else if (dcn instanceof ContinuousChanceNode) {
						tmpspecified[k]=((ContinuousChanceNode)dcn).caseIsSet(m);
						if (tmpspecified[k])
							tmpdvals[k]=((ContinuousChanceNode)dcn).getCaseValue(m);
					}
						
				}

				String [] data_rec = dataProvider.getCase(m);

				// Discrete states, continuous values, their set flags and the provider's row are
				// added as one case. Any exception prints a stack trace, and the method returns
				// null.
				data.addCase(tmpvals , tmpdvals , tmpspecified, data_rec);
				
			}
	
			return data;
		} catch (Exception e) {
			// Catch exception if any
			e.printStackTrace();
		}
		return null;
	}

	/** Generates the report(s) specified in a Vector.
	 * @param canvasFrame the target for the report generation.
	 * @param reports a <code>Vector</code> of <code>Report</code>s.
	 * @param data the data to be used for the reports.
	 * @param beliefEngine the inference engine to be used for the reports.
	 * @param network the network (model) for which the reports is to be generated.
	 * @see COM.garveren.REPORT.Report
	 */
	public static void generateReport(Object canvasFrame, Vector<Report> reports, CaseSet data, BeliefEngine beliefEngine, Network network) {
		ReportTools.generateReport(canvasFrame, reports, data, beliefEngine, network);
	}

	/**
	 * Converts Garveren GUI colours to vector graphics colours
	 * @param i HGUI colour index
	 * @return Vector graphics <code>Color</code>
	 */
	private static Color HGUIindex2color(int i) {
		// An index outside 0..63 falls back to level 0 on all channels. Inside the range, i / 16
		// selects blue, (i % 16) / 4 selects red and i % 4 selects green. For example, 17 gives
		// blue 1, red 0 and green 1, which is (255,192,192).
		if ((i < 0) || (i >= MAX_COLORS))
			return new Color(red[0], green[0], blue[0]);
		else {
			int t1 = i / 16;
			int t2 = (i-t1*16)/4;
			return new Color(red[t2], green[i-t1*16-t2*4], blue[t1]);
		}
	}

	/**
	 * Extracts the colour of a node from its <code>HR_Group</code> attribute, or a default colour for its kind.
	 * @param net the network holding the group colours
	 * @param node the node
	 * @return Group colour of the node.
	 */
	private static Color getNodeColor(NetworkModel net, Node node) {
		Color color;

		int GARVEREN_group;
		try {
			// HR_Group holds a group number. A missing, empty or non-integer value counts as 0 and
			// falls through to the colour for the node's kind.
			String cstr = node.getAttribute("HR_Group");
	
			GARVEREN_group = 0;
			if ((cstr != null) && !(cstr.equals(""))) { 
				try {
					GARVEREN_group = Integer.parseInt(cstr);
				} catch (Exception e) {
				}
			} 
			if (GARVEREN_group != 0) {
				// A group colour is read from the network attribute "HR_Group_<n>_Color". If that
				// attribute is missing or not an integer, the kind colour is used instead.
				cstr = net.getAttribute("HR_Group_" + GARVEREN_group + "_Color");
				try {
					GARVEREN_group = Integer.parseInt(cstr);
					color = HGUIindex2color(GARVEREN_group);
					return color;
				} catch (Exception e) {
				}
			}
			if (node instanceof DiscreteChanceNode) {
				return HGUIindex2color(Color_DiscreteChance);
			}
			if (node instanceof ContinuousChanceNode) { 
				return HGUIindex2color(Color_ContinuousChance);
			}
			if (node instanceof DiscreteDecisionNode) {
				return HGUIindex2color(Color_Decision);
			}
			if (node instanceof UtilityNode) {
				return HGUIindex2color(Color_Utility);
			}
			// Nodes of other kinds get index 0.
			return HGUIindex2color(0);
		} catch (ExceptionGarveren e) {
			System.out.println(e);
		}
		// The discrete chance colour is used after an ExceptionGarveren.
		return HGUIindex2color(Color_DiscreteChance);
	}
	
	/**
	 * Name, label, truncated integer position, colour and optional size are copied onto every
	 * node. Any ExceptionGarveren is printed and turns into a null result.
	 */
	public static COM.garveren.MODEL.Node createModelNode(Network network, Node node, boolean copyEvidence) {
		COM.garveren.MODEL.Node nmodel = null;

		try {
			String name = node.getName();
			String label = node.getLabel();
			Point2D pos = node.getPosition();
			Point position = new Point((int)pos.getX(), (int)pos.getY());

			Color color = getNodeColor(node.getHome(), node);
			Point nodeSize = null;
			String skewedNodeSize = node.getAttribute("HR_NodeSize");
			if (skewedNodeSize != null) {
				if (skewedNodeSize.length() != 0) { 
					try {
						// HR_NodeSize is read as "(w, h)". Each part is parsed as a double,
						// truncated and raised to at least 1, so "(80.5, 0)" gives (80,1). A
						// malformed value leaves nodeSize null.
						int i = (int)Double.parseDouble(skewedNodeSize.substring(skewedNodeSize.indexOf("(")+1,skewedNodeSize.indexOf(",")).trim());
						int j = (int)Double.parseDouble(skewedNodeSize.substring(skewedNodeSize.indexOf(",")+1,skewedNodeSize.indexOf(")")).trim());
						i = i >= 1 ? i : 1;
						j = j >= 1 ? j : 1;
						nodeSize = new Point(i,j);
					} catch (Exception e) {
					}
				}
			}
			
			if (node instanceof DiscreteNode) {
				nmodel = createModelNode(network, (DiscreteNode)node, copyEvidence);
				((COM.garveren.MODEL.DiscreteNode)nmodel).configureNode(name, label, position, color, nodeSize );
			}
			else if (node instanceof ContinuousChanceNode) {
				nmodel = createModelNode(network, (ContinuousChanceNode)node, copyEvidence);
				((COM.garveren.MODEL.ContinuousChanceNode) nmodel).configureNode(name, label, position, color, nodeSize);
			}
		} catch (ExceptionGarveren e) {
			System.out.println(e);
			return null;
		}
		return nmodel;
	}
	
	/**
	 * Decision and chance nodes are split here. Any other DiscreteNode yields null.
	 */
	private static COM.garveren.MODEL.DiscreteNode createModelNode(Network network, DiscreteNode node, boolean copyEvidence)
	    throws ExceptionGarveren {
		COM.garveren.MODEL.DiscreteNode discreteModelNode = null;

		int numberOfStates = getNumberOfStates(node);

		if (node instanceof DiscreteChanceNode) {
			discreteModelNode = createModelNode(network, (DiscreteChanceNode)node, copyEvidence, numberOfStates);
		} else if (node instanceof DiscreteDecisionNode) {
		    discreteModelNode = createModelNode(network, (DiscreteDecisionNode)node, copyEvidence, numberOfStates);
		}
		return discreteModelNode;
	}
	
	private static COM.garveren.MODEL.DiscreteChanceNode createModelNode(Network network, DiscreteChanceNode node, boolean copyEvidence, int numberOfStates)
		    throws ExceptionGarveren {
			COM.garveren.MODEL.DiscreteChanceNode node_model = null;

			// copy beliefs and evidence and create object
			
			double [] beliefs = new double [numberOfStates];
			String [] slabels = new String [numberOfStates];
			double [] evidence = new double [numberOfStates];
			double [] expectedUtilities = new double [numberOfStates];
			
			for (int j=0; j< numberOfStates; j++) {
				slabels[j]=getStateLabel(node,j);
				if (copyEvidence) {
					beliefs[j]=getBelief(node,j);
					evidence[j]=getEnteredFinding(node,j);
					expectedUtilities[j]=getExpectedUtility(node,j);
				}
				else {
					// Without evidence, beliefs are uniform and every finding is 1.0. For 4 states
					// each belief is 0.25, and expected utilities stay 0.
					beliefs[j]=1.0/numberOfStates;
					evidence[j]=1.0;
				}
			}

			// A subtype outside these four leaves node_model null, and that null is returned.
			if (node instanceof COM.garveren.HAPI.LabelledDCNode) {
				node_model = createModelNode(network, (COM.garveren.HAPI.LabelledDCNode)node, copyEvidence);
				((LabelledDCNode)node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			} else if (node instanceof COM.garveren.HAPI.BooleanDCNode) {
				node_model = createModelNode(network, (COM.garveren.HAPI.BooleanDCNode)node, copyEvidence);
				((BooleanDCNode)node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			} else if (node instanceof COM.garveren.HAPI.NumberedDCNode) {
				node_model = createModelNode(network, (COM.garveren.HAPI.NumberedDCNode)node,copyEvidence, numberOfStates);
				((NumberedDCNode)node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			} else if (node instanceof COM.garveren.HAPI.IntervalDCNode) {
				node_model = createModelNode(network, (COM.garveren.HAPI.IntervalDCNode)node,copyEvidence, numberOfStates);
				((IntervalDCNode)node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			}
			return node_model;
		}
	
	private static COM.garveren.MODEL.ContinuousChanceNode createModelNode(Network network, ContinuousChanceNode node, boolean copyEvidence)
		    throws ExceptionGarveren {
			COM.garveren.MODEL.ContinuousChanceNode node_model = null;

			// copy evidence and create object

			boolean hasEntered = false;
			// The entered value is read only when evidence is entered, and 0.0 with the flag false
			// otherwise. Nothing is read when copyEvidence is false.
			double entered = 0.0;
			hasEntered = copyEvidence && node.evidenceIsEntered();
			if (hasEntered) {
				entered = getEnteredValue(node);
			}
			node_model = new COM.garveren.MODEL.ContinuousChanceNode(network);
			node_model.configureContinuousChanceNode(entered, hasEntered);

			return node_model;
		}
	
	
	private static LabelledDCNode createModelNode(Network network, COM.garveren.HAPI.LabelledDCNode node, boolean copyEvidence)
		    throws ExceptionGarveren {
			COM.garveren.MODEL.LabelledDCNode node_model = new COM.garveren.MODEL.LabelledDCNode(network);

			return node_model;
		}

	private static BooleanDCNode createModelNode(Network network, COM.garveren.HAPI.BooleanDCNode node, boolean copyEvidence)
		    throws ExceptionGarveren {
			return new COM.garveren.MODEL.BooleanDCNode(network);
		}
	
	/**
	 * A numbered node has exactly one value per state.
	 */
	private static NumberedDCNode createModelNode(Network network, COM.garveren.HAPI.NumberedDCNode node, boolean copyEvidence, int numberOfStates)
		    throws ExceptionGarveren {
			COM.garveren.MODEL.NumberedDCNode node_model = new COM.garveren.MODEL.NumberedDCNode(network);	
			double [] stateValues = new double [numberOfStates];

			for (int j=0; j< numberOfStates; j++) {
				stateValues[j]=node.getStateValue(j);
			}
			
			node_model.configureNumberedDCNode(stateValues);
			return node_model;
		}	
	
	private static IntervalDCNode createModelNode(Network network, COM.garveren.HAPI.IntervalDCNode node, boolean copyEvidence, int numberOfStates)
		    throws ExceptionGarveren {
			IntervalDCNode node_model = new IntervalDCNode(network);	
			// An interval node with n states has n + 1 boundaries, so indexes 0 to n are read. For
			// example, 3 intervals need 4 values.
			double [] stateValues = new double [numberOfStates+1];

			for (int j=0; j<= numberOfStates; j++) {
				stateValues[j]=node.getStateValue(j);
			}
			
			node_model.configureIntervalDCNode(stateValues);
			return node_model;
		}	

	private static COM.garveren.MODEL.DiscreteDecisionNode createModelNode(Network network, DiscreteDecisionNode node, boolean copyEvidence, int numberOfStates)
		    throws ExceptionGarveren {
			COM.garveren.MODEL.DiscreteDecisionNode dd_node_model = null;

			// copy beliefs and evidence and create object
			
			double [] beliefs = new double [numberOfStates];
			String [] slabels = new String [numberOfStates];
			double [] evidence = new double [numberOfStates];
			double [] expectedUtilities = new double [numberOfStates];
			
			for (int j=0; j< numberOfStates; j++) {
				slabels[j]=getStateLabel(node,j);
				if (copyEvidence) {
					beliefs[j]=getBelief(node,j);
					evidence[j]=getEnteredFinding(node,j);
					expectedUtilities[j]=getExpectedUtility(node,j);
				}
				else {
					// These are the same uniform defaults as for chance nodes when evidence is not
					// copied.
					beliefs[j]=1.0/numberOfStates;
					evidence[j]=1.0;
				}
			}

			// A subtype outside these four leaves dd_node_model null, and that null is returned.
			if (node instanceof COM.garveren.HAPI.LabelledDDNode) {
				dd_node_model = createModelNode(network, (COM.garveren.HAPI.LabelledDDNode)node, copyEvidence);
				((LabelledDDNode)dd_node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			} else if (node instanceof COM.garveren.HAPI.BooleanDDNode) {
				dd_node_model = createModelNode(network, (COM.garveren.HAPI.BooleanDDNode)node, copyEvidence);
				((BooleanDDNode)dd_node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			} else if (node instanceof COM.garveren.HAPI.NumberedDDNode) {
				dd_node_model = createModelNode(network, (COM.garveren.HAPI.NumberedDDNode)node,copyEvidence, numberOfStates);
				((NumberedDDNode)dd_node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			} else if (node instanceof COM.garveren.HAPI.IntervalDDNode) {
				dd_node_model = createModelNode(network, (COM.garveren.HAPI.IntervalDDNode)node,copyEvidence, numberOfStates);
				((IntervalDDNode)dd_node_model).configureDiscreteNode(beliefs, slabels, evidence, expectedUtilities);
			}
			return dd_node_model;
		}
	
	private static LabelledDDNode createModelNode(Network network, COM.garveren.HAPI.LabelledDDNode node, boolean copyEvidence)
		    throws ExceptionGarveren {
			LabelledDDNode node_model = new LabelledDDNode(network);

			return node_model;
		}

	private static BooleanDDNode createModelNode(Network network, COM.garveren.HAPI.BooleanDDNode node, boolean copyEvidence)
		    throws ExceptionGarveren {
			return new BooleanDDNode(network);
		}
	
	private static NumberedDDNode createModelNode(Network network, COM.garveren.HAPI.NumberedDDNode node, boolean copyEvidence, int numberOfStates)
		    throws ExceptionGarveren {
			double [] stateValues = new double [numberOfStates];

			for (int j=0; j< numberOfStates; j++) {
				stateValues[j]=node.getStateValue(j);
			}
			
			NumberedDDNode node_model = new NumberedDDNode(network);	
			node_model.configureNumberedDDNode(stateValues);
			return node_model;
		}	
	
	private static IntervalDDNode createModelNode(Network network, COM.garveren.HAPI.IntervalDDNode node, boolean copyEvidence, int numberOfStates)
		    throws ExceptionGarveren {
		
			// This is the same n + 1 boundary rule as for interval chance nodes.
			double [] stateValues = new double [numberOfStates+1];

			for (int j=0; j<= numberOfStates; j++) {
				stateValues[j]=node.getStateValue(j);
			}
			
			IntervalDDNode node_model = new IntervalDDNode(network);	
			node_model.configureIntervalDDNode(stateValues);
			return node_model;
		}
		
}
