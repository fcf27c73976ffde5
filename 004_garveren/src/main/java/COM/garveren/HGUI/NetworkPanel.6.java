/*
 * Recomputes the enabled, visible and selected state of the menu items, toolbar buttons and tools
 * in the main and project frames that depend on this network panel. It reads the panel's node
 * list, selected nodes and links, its edit/run mode flag and the static paste buffer. In run mode
 * it also queries the domain behind the project frame's belief-bar panel for pending evidence,
 * evidence mode and equilibrium. Each feature is a boolean flag, often narrowed step by step, and
 * most domain queries sit in try blocks whose catch leaves the flag false or unchanged. The method
 * returns at once while no GUI frame is set or a delete is running, and ends by syncing the tool
 * buttons and starting the project frame's blinker when run mode shows uncompiled changes.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.BooleanDCNode;
import COM.garveren.HAPI.BooleanDDNode;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;
import COM.garveren.HAPI.IntervalDDNode;
import COM.garveren.HAPI.LabelledDCNode;
import COM.garveren.HAPI.LabelledDDNode;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.NodeList;
import COM.garveren.HAPI.NumberedDCNode;
import COM.garveren.HAPI.NumberedDDNode;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JMenuItem;

/**
 * Desktop pane for one network model of a project frame. It receives pointer events as a
 * MouseListener and MouseMotionListener, and the fields below hold the selection and mode that
 * drive menu enablement.
 */
public class NetworkPanel extends JDesktopPane implements MouseListener,
		MouseMotionListener {

	/**
	 * While this is null, updateButtonAndMenuStates does nothing, because every item it touches is
	 * reached through this frame.
	 */
	protected GarverenGUIFrame guiFrame = null;
	protected GarverenProjectFrame projectFrame = null;
	/**
	 * When this is a COM.garveren.HAPI.Class, the make-input/output/private items can be enabled,
	 * and it is cast to Class for the instance tool's class count.
	 */
	protected NetworkModel home = null;
	protected boolean containsUncompiledChanges = false;
	/**
	 * Starts true; false means run mode, which gates most analysis and propagation items below.
	 */
	private boolean inEditMode = true;
	protected ListOfNodes nodeList = new ListOfNodes();
	protected ListOfSelectedNodes selectedNodes = new ListOfSelectedNodes();
	/**
	 * Only read by the update-graphs option, which also needs run mode and continuous nodes.
	 */
	private boolean graphsToUpdate = false;
	/**
	 * Static, so one buffer is shared by every NetworkPanel: once any panel fills it, paste is
	 * enabled in each panel that is in edit mode.
	 */
	private static LinkedList<Node> nodeBuffer = new LinkedList<Node>();
	/**
	 * Counts toward delete enablement; the reverse-link button is considered only when exactly one
	 * link is held here.
	 */
	protected LinkedList<Link> selectedLinks = new LinkedList<Link>();
	/**
	 * Together with at least one visible table and edit mode, enables saving tables to BMP.
	 */
	private boolean showTables = false;
	/**
	 * While true, menu updates are suppressed so that a partly finished delete is not read.
	 */
	protected boolean deleteInProgress = false;

	/**
	 * Update the state of the menu items, buttons and other view options.
	 */
	protected void updateButtonAndMenuStates() {

		JMenuItem item;

		// Both guards are needed: without a GUI frame every later access would throw, and during a
		// delete the node and selection lists may be inconsistent.
		if (guiFrame == null || deleteInProgress) {
			return;
		}

		boolean atLeastOneNode = nodeList.size() > 0;
		boolean exactlyOneNodeSelected = selectedNodes.size() == 1;
		// Despite the name, this is true only for exactly two selected nodes; with three selected
		// it is false and threeNodesSelected is true.
		boolean atLeastTwoNodesSelected = (selectedNodes.size() == 2);
		boolean threeNodesSelected = (selectedNodes.size() == 3);
		boolean containsContinuousNodes = containsContinuousNodes();
		boolean isLIMIDs = isLIMIDs();
		boolean allDPsInstantiated = false;
		Domain domain;

		// Decision instantiation is only checked for LIMIDs with a belief-bar panel and a domain;
		// in every other case the flag stays false.
		if (isLIMIDs && projectFrame.getBeliefBarPanel() != null) {
			domain = projectFrame.getBeliefBarPanel().getDomain();
			if (domain != null) {
				allDPsInstantiated = GarverenGUIUtils
						.allDecisionsInstantiated(domain);
			}
		}

		int no_of_func = 0;
		int no_of_continuous = 0;
		int no_of_util = 0;
		int no_of_boolean_dc = 0;
		int no_of_interval_dc = 0;
		int no_of_labelled_dc = 0;
		int no_of_numbered_dc = 0;
		int no_of_boolean_dd = 0;
		int no_of_interval_dd = 0;
		int no_of_labelled_dd = 0;
		int no_of_numbered_dd = 0;

		// The else-if chain puts each node into at most one counter, the first type that matches;
		// a node matching none of these types adds nothing.
		for (Node next : nodeList) {
			COM.garveren.HAPI.Node next_api_node = next.getAPINode();
			if (next_api_node instanceof COM.garveren.HAPI.FunctionNode) {
				no_of_func++;
			} else if (next_api_node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
				no_of_continuous++;
			} else if (next_api_node instanceof COM.garveren.HAPI.UtilityNode) {
				no_of_util++;
			} else if (next_api_node instanceof BooleanDCNode) {
				no_of_boolean_dc++;
			} else if (next_api_node instanceof IntervalDCNode) {
				no_of_interval_dc++;
			} else if (next_api_node instanceof LabelledDCNode) {
				no_of_labelled_dc++;
			} else if (next_api_node instanceof NumberedDCNode) {
				no_of_numbered_dc++;
			} else if (next_api_node instanceof BooleanDDNode) {
				no_of_boolean_dd++;
			} else if (next_api_node instanceof IntervalDDNode) {
				no_of_interval_dd++;
			} else if (next_api_node instanceof LabelledDDNode) {
				no_of_labelled_dd++;
			} else if (next_api_node instanceof NumberedDDNode) {
				no_of_numbered_dd++;
			}
		}

		boolean compressed = false;
		// These sums are used later only by the hidden-node analysis check.
		int no_of_discrete_chance = no_of_boolean_dc + no_of_interval_dc
				+ no_of_labelled_dc + no_of_numbered_dc;
		int no_of_discrete_decision = no_of_boolean_dd + no_of_interval_dd
				+ no_of_labelled_dd + no_of_numbered_dd;
		// If the belief-bar panel lookup or isCompressed throws, compressed stays false, so later
		// checks treat the domain as uncompressed.
		try {
			compressed = projectFrame.getBeliefBarPanel().isCompressed();
		} catch (Exception ex) {
		}

		/* File menu */

		item = guiFrame.saveFileMenuItem;
		// Save and save-as are enabled unconditionally; each menu item and its action are set to
		// the same value so that they agree.
		item.setEnabled(true);
		item.getAction().setEnabled(true);

		item = guiFrame.saveAsFileMenuItem;
		item.setEnabled(true);
		item.getAction().setEnabled(true);
		guiFrame.getButton(2).setEnabled(true);

		item = guiFrame.printNetFileMenuItem;
		// Printing the network or its node table needs at least one node.
		item.setEnabled(atLeastOneNode);
		item.getAction().setEnabled(atLeastOneNode);
		projectFrame.getEditButton("PrintNetwork").setEnabled(atLeastOneNode);

		item = guiFrame.printNodeTableFileMenuItem;
		item.setEnabled(atLeastOneNode);
		item.getAction().setEnabled(atLeastOneNode);
		projectFrame.getEditButton("PrintNodeTable").setEnabled(atLeastOneNode);

		// Printing probabilities needs run mode and at least one selected node.
		boolean printProbabilities = selectedNodes.size() > 0 && !inEditMode;

		item = guiFrame.printProbabilitesFileMenuItem;
		item.setEnabled(printProbabilities);
		item.getAction().setEnabled(printProbabilities);
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_FILE_Print_Probabilities")).setEnabled(printProbabilities);

		guiFrame.saveNetworkToBMPFileMenuItem.setEnabled(atLeastOneNode);
		guiFrame.saveNetworkToBMPFileMenuItem.getAction().setEnabled(
				atLeastOneNode);

		// The same three-part condition is computed twice, once for the item and once for its
		// action.
		guiFrame.saveTablesToBMPFileMenuItem.setEnabled(projectFrame
				.getTablePanel().getVisibleTables().size() > 0
				&& showTables && inEditMode);

		guiFrame.saveTablesToBMPFileMenuItem.getAction().setEnabled(
				projectFrame.getTablePanel().getVisibleTables().size() > 0
						&& showTables && inEditMode);

		guiFrame.saveProbabilitiesToBMPFileMenuItem
				.setEnabled(printProbabilities);
		// This item follows the project frame's runMode field rather than this panel's inEditMode
		// flag.
		guiFrame.saveNetworkToBMPWMonitorsFileMenuItem
				.setEnabled(projectFrame.runMode);
		guiFrame.saveProbabilitiesToBMPFileMenuItem.getAction().setEnabled(
				printProbabilities);

		item = guiFrame.simulateCasesFileMenuItem;
		item.setEnabled(!inEditMode && !isLIMIDs);
		item.getAction().setEnabled(!inEditMode && !isLIMIDs);
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_FILE_Simulate_Cases")).setEnabled(!inEditMode && !isLIMIDs);

		item = guiFrame.saveCaseFileMenuItem;
		// If the evidence query throws, the item is disabled; the action then copies the item's
		// final state.
		try {
			item.setEnabled(!inEditMode
					&& projectFrame.getBeliefBarPanel().evidenceIsEntered());
		} catch (Exception ex) {
			item.setEnabled(false);
		}
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.loadCaseFileMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		/* Edit menu */

		boolean validSelection = inEditMode && (selectedNodes.size() > 0);

		// Delete accepts nodes or links, while cut also needs nodes; for example, with only one
		// link selected, delete is enabled but cut and copy are not.
		boolean linkSelection = inEditMode
				&& (selectedNodes.size() > 0 || selectedLinks.size() > 0);

		boolean copyEnabled = validSelection;

		boolean cutEnabled = linkSelection && selectedNodes.size() > 0;

		// Paste depends only on edit mode and the shared static buffer, not on this panel's
		// selection.
		boolean pasteEnabled = inEditMode && (nodeBuffer.size() > 0);

		Link link = null;
		// A link is picked only when exactly one is selected; with two or more selected, link
		// stays null and reversal is off.
		if (selectedLinks.size() == 1) {
			link = selectedLinks.getFirst();
		}

		boolean reversibleLink = false;
		// Only a return value of 0 from reversable() counts as reversible.
		if (inEditMode && link != null
				&& link.reversable() == 0) {
			reversibleLink = true;
		}

		boolean enableJointAnalysis = false;

		// Joint analysis needs run mode and, for LIMIDs, all decisions instantiated; the domain
		// must then have nothing left to propagate, be in normal evidence mode and be in sum
		// equilibrium. Any exception leaves the flag false.
		if (!inEditMode && (!isLIMIDs || allDPsInstantiated)
				&& projectFrame.getBeliefBarPanel() != null) {
			domain = projectFrame.getBeliefBarPanel().getDomain();
			try {
				enableJointAnalysis = !domain.evidenceToPropagate()
						&& domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL)
						&& domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
			} catch (Exception ex) {
			}
		}

		boolean sumNormalPropagated = false;

		// The same domain test without the LIMIDs condition; it feeds simulation and the
		// single-node SE check.
		if (!inEditMode && projectFrame.getBeliefBarPanel() != null) {
			domain = projectFrame.getBeliefBarPanel().getDomain();
			try {
				sumNormalPropagated = !domain.evidenceToPropagate()
						&& domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL)
						&& domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
			} catch (Exception ex) {
			}
		}

		// Because && binds tighter than ||, the last clause reads as (discrete chance node and not
		// LIMIDs) or discrete decision node, so a decision node qualifies even in LIMIDs.
		boolean singleDiscreteSum = exactlyOneNodeSelected && !inEditMode
				&& !compressed && projectFrame.beliefBars.getSelectedNode() != null
				&& (projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode
						&& !isLIMIDs || projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteDecisionNode);

		boolean valueOfInformationAnalysis = false;

		try {
			// Value-of-information adds the no-pending-evidence test; if the domain lookup throws,
			// the flag stays false.
			valueOfInformationAnalysis = singleDiscreteSum
					&& !projectFrame.getBeliefBarPanel().getDomain()
							.evidenceToPropagate();
		} catch (Exception ex) {
		}

		// Unlike singleDiscreteSum, this needs sumNormalPropagated and accepts only discrete
		// chance nodes.
		boolean singleDiscreteChance = exactlyOneNodeSelected && !inEditMode
				&& sumNormalPropagated && projectFrame.beliefBars.getSelectedNode() != null
				&& projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode;

		boolean seAnalysis = false;

		try {
			// SE analysis further needs evidence entered somewhere in the belief bars.
			seAnalysis = singleDiscreteChance
					&& projectFrame.beliefBars.evidenceIsEntered();
		} catch (Exception ex) {
		}

		boolean dMode = isLIMIDs && inEditMode;
		boolean containsIANs = false;
		String ists_str = null;

		try {
			// Parsed as (attribute non-blank) or (instance nodes present). On an ExceptionGarveren
			// the error is reported, containsIANs keeps its prior value and the method goes on.
			ists_str = getHome().getAttribute("HR_Instantiated_in");
			if (ists_str != null && ists_str.trim().length() > 0
					|| containsInstanceNodes()) {
				containsIANs = true;
			}
		} catch (ExceptionGarveren ex) {
			new GarverenGUIError(ex);
		}

		// PMI starts from exactly two selected nodes in edit mode, in a network with no instance
		// nodes and no non-blank HR_Instantiated_in attribute.
		boolean enablePMI = atLeastTwoNodesSelected && inEditMode
				&& !containsIANs;

		// This narrowing applies a run-mode domain test; if the domain lookup throws, PMI is
		// turned off.
		if (enablePMI && !isInEditMode()) {
			try {
				domain = projectFrame.getBeliefBarPanel().getDomain();
				enablePMI = enablePMI
						&& !domain.evidenceToPropagate()
						&& domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL)
						&& domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
			} catch (Exception ex) {
				enablePMI = false;
			}
		}

		if (enablePMI) {

			// With exactly two selected, first and last are the two nodes, in selection-list
			// order.
			COM.garveren.HAPI.Node first_api_node = selectedNodes.getFirst()
					.getAPINode();
			COM.garveren.HAPI.Node last_api_node = selectedNodes.getLast()
					.getAPINode();

			IntervalDCNode intNode = null;
			COM.garveren.HAPI.ContinuousChanceNode contNode = null;

			// In run mode the selected model nodes are mapped to their domain nodes through the
			// belief bars; in edit mode the model nodes are used directly.
			if (!isInEditMode()) {
				if (first_api_node instanceof IntervalDCNode) {
					intNode = (IntervalDCNode) projectFrame.beliefBars.getDomainNodeFor(first_api_node);
				} else if (first_api_node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					contNode = (COM.garveren.HAPI.ContinuousChanceNode) projectFrame.beliefBars
							.getDomainNodeFor(first_api_node);
				}
				if (last_api_node instanceof IntervalDCNode) {
					intNode = (IntervalDCNode) projectFrame.beliefBars
							.getDomainNodeFor(last_api_node);
				} else if (last_api_node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					contNode = (COM.garveren.HAPI.ContinuousChanceNode) projectFrame.beliefBars
							.getDomainNodeFor(last_api_node);
				}
			} else {
				if (first_api_node instanceof IntervalDCNode) {
					intNode = (IntervalDCNode) first_api_node;
				} else if (first_api_node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					contNode = (COM.garveren.HAPI.ContinuousChanceNode) first_api_node;
				}
				if (last_api_node instanceof IntervalDCNode) {
					intNode = (IntervalDCNode) last_api_node;
				} else if (last_api_node instanceof COM.garveren.HAPI.ContinuousChanceNode) {
					contNode = (COM.garveren.HAPI.ContinuousChanceNode) last_api_node;
				}
			}

			// Needs one interval discrete chance node and one continuous chance node, in either
			// order. With two interval nodes, contNode stays null and PMI is off.
			enablePMI = contNode != null && intNode != null;

			if (enablePMI) {
				try {
					// The interval node's outer boundaries must be minus and plus infinity; for 3
					// states the code reads indices 0 and 3. The node must also have no parents.
					// Any exception disables PMI.
					enablePMI = (intNode.getStateValue(0) == -Domain
							.INFINITY())
							&& (intNode.getStateValue(intNode
									.getNumberOfStates()) == Domain.INFINITY())
							&& (intNode.getParents().size() == 0);
					// In run mode neither node may have evidence entered.
					if (enablePMI && !isInEditMode()) {
						enablePMI = !contNode.evidenceIsEntered()
								&& !intNode.evidenceIsEntered();
					}
				} catch (Exception ex) {
					enablePMI = false;
				}
			}
		}

		// This starts from "exactly two selected" in run mode with an uncompressed domain. Any
		// failure to reach a sum-normal, fully propagated domain turns it off, and that includes
		// having no belief-bar panel.
		boolean enableConvolution = atLeastTwoNodesSelected && !inEditMode
				&& !compressed;

		try {
			domain = projectFrame.getBeliefBarPanel().getDomain();
			enableConvolution = enableConvolution
					&& !domain.evidenceToPropagate()
					&& domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL)
					&& domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
		} catch (Exception ex) {
			enableConvolution = false;
		}

		if (enableConvolution && !inEditMode && !compressed) {

			COM.garveren.HAPI.Node first_api_node = selectedNodes.getFirst()
					.getAPINode();
			COM.garveren.HAPI.Node last_api_node = selectedNodes.getLast()
					.getAPINode();
			// Parsed as (numbered first and interval last) or (numbered last and interval first),
			// so either order works; a numbered node with a labelled node fails.
			enableConvolution = first_api_node instanceof NumberedDCNode
					&& last_api_node instanceof IntervalDCNode
					|| last_api_node instanceof NumberedDCNode
					&& first_api_node instanceof IntervalDCNode;

			if (enableConvolution) {
				try {
					COM.garveren.HAPI.DiscreteChanceNode int_node, num_node;
					// Both selected nodes are mapped to domain nodes, and evidence on either one
					// turns convolution off; a failed cast or lookup lands in the catch.
					int_node = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars
							.getDomainNodeFor(first_api_node);
					num_node = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars
							.getDomainNodeFor(last_api_node);
					enableConvolution = !int_node.evidenceIsEntered()
							&& !num_node.evidenceIsEntered();
				} catch (Exception ex) {
					enableConvolution = false;
				}
			}
		}

		boolean enableXoIModel = false;

		try {
			// The domain test runs first; if there is no panel or domain, the exception leaves XoI
			// off.
			domain = projectFrame.getBeliefBarPanel().getDomain();
			enableXoIModel = !domain.evidenceToPropagate()
					&& domain.evidenceModeIs(Domain.H_EVIDENCE_MODE_NORMAL)
					&& domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM);
		} catch (Exception ex) {
			enableXoIModel = false;
		}

		if (enableXoIModel) {
			// XoI then needs exactly three selected nodes, run mode and an uncompressed domain.
			enableXoIModel = threeNodesSelected && !inEditMode && !compressed;
		}

		COM.garveren.HAPI.Node first_api_node = null;
		COM.garveren.HAPI.Node second_api_node = null;
		COM.garveren.HAPI.Node last_api_node = null;

		if (enableXoIModel) {

			// The selection-list order fixes which node is first, second and last; index 1 is safe
			// because exactly three are selected.
			first_api_node = selectedNodes.getFirst().getAPINode();
			second_api_node = selectedNodes.get(1).getAPINode();
			last_api_node = selectedNodes.getLast().getAPINode();

			try {
				// All three must be discrete chance nodes; each is mapped to its domain node, and
				// evidence on any of them disables XoI.
				if (first_api_node instanceof COM.garveren.HAPI.DiscreteChanceNode
						&& second_api_node instanceof COM.garveren.HAPI.DiscreteChanceNode
						&& last_api_node instanceof COM.garveren.HAPI.DiscreteChanceNode) {

					COM.garveren.HAPI.DiscreteChanceNode dcn_1, dcn_2, dcn_3;
					dcn_1 = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars
							.getDomainNodeFor(first_api_node);
					dcn_2 = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars
							.getDomainNodeFor(second_api_node);
					dcn_3 = (COM.garveren.HAPI.DiscreteChanceNode) projectFrame.beliefBars
							.getDomainNodeFor(last_api_node);
					enableXoIModel = !dcn_1.evidenceIsEntered()
							&& !dcn_2.evidenceIsEntered()
							&& !dcn_3.evidenceIsEntered();
				} else {
					enableXoIModel = false;
				}
			} catch (Exception ex) {
				enableXoIModel = false;
			}

		}

		if (enableXoIModel) {
			int no_booleans = 0;
			int no_numbered = 0;
			int no_interval = 0;
			int no_int_neg = 0;
			int no_num_neg = 0;

			// The type counts and first-state values below come from the model nodes, not from the
			// domain nodes.
			if (first_api_node instanceof BooleanDCNode) {
				no_booleans++;
			}
			if (second_api_node instanceof BooleanDCNode) {
				no_booleans++;
			}
			if (last_api_node instanceof BooleanDCNode) {
				no_booleans++;
			}
			try {
				if (first_api_node instanceof NumberedDCNode) {
					no_numbered++;
					if (((NumberedDCNode) first_api_node).getStateValue(0) < 0) {
						no_num_neg++;
					}
				}
				if (second_api_node instanceof NumberedDCNode) {
					no_numbered++;
					if (((NumberedDCNode) second_api_node).getStateValue(0) < 0) {
						no_num_neg++;
					}
				}
				if (last_api_node instanceof NumberedDCNode) {
					no_numbered++;
					if (((NumberedDCNode) last_api_node).getStateValue(0) < 0) {
						no_num_neg++;
					}
				}
				if (first_api_node instanceof IntervalDCNode) {
					no_interval++;
					if (((IntervalDCNode) first_api_node).getStateValue(0) < 0) {
						no_int_neg++;
					}
				}
				if (second_api_node instanceof IntervalDCNode) {
					no_interval++;
					if (((IntervalDCNode) second_api_node).getStateValue(0) < 0) {
						no_int_neg++;
					}
				}
				if (last_api_node instanceof IntervalDCNode) {
					no_interval++;
					if (((IntervalDCNode) last_api_node).getStateValue(0) < 0) {
						no_int_neg++;
					}
				}
				// Needs exactly one Boolean, at most one numbered node, one or two interval nodes,
				// and at most one interval node whose first state value is negative. For example,
				// Boolean+numbered+interval passes, while Boolean+numbered+numbered fails because
				// no_numbered is 2.
				enableXoIModel = no_booleans == 1 && no_numbered <= 1
						&& (no_interval == 1 || no_interval == 2)
						&& no_int_neg <= 1;

			} catch (ExceptionGarveren ex) {
				enableXoIModel = false;
			}
		}

		// D-separation items need run mode, or edit mode with isPre60(), plus no LIMIDs and no
		// instance nodes. The two-node form needs both selected nodes to allow d-separation.
		boolean newDSep = (!inEditMode || (inEditMode && projectFrame.isPre60()))
				&& !isLIMIDs && !containsInstanceNodes()
				&& selectedNodes.size() == 2
				&& selectedNodes.getFirst().canDoDSeparation()
				&& selectedNodes.getLast().canDoDSeparation();

		boolean singleDSep = (!inEditMode || (inEditMode && projectFrame.isPre60()))
				&& !isLIMIDs && !containsInstanceNodes()
				&& selectedNodes.size() == 1
				&& selectedNodes.getFirst().canDoDSeparation();

		// D-connection has no selection requirement beyond the mode and network checks.
		boolean newDConnect = (!inEditMode || (inEditMode && projectFrame.isPre60()))
				&& !isLIMIDs
				&& !containsInstanceNodes();

		boolean enableInputNode;
		boolean enableOutputNode;
		boolean enablePrivateNode;

		// All three options start true only in edit mode with a selection in a Class home; each
		// selected node can then turn them off.
		enableInputNode = inEditMode && selectedNodes.size() > 0
				&& home instanceof COM.garveren.HAPI.Class;
		enableOutputNode = enableInputNode;
		enablePrivateNode = enableInputNode;

		if (enableInputNode) {
			for (Node next : selectedNodes) {
				// Only input status also requires that the node has no parents; utility, function
				// and instance nodes are excluded from all three.
				enableInputNode = enableInputNode
						&& !(next instanceof UtilityNode)
						&& !(next instanceof FunctionNode)
						&& !(next.getParents().size() > 0)
						&& !(next instanceof InstanceNode);
				enableOutputNode = enableOutputNode
						&& !(next instanceof UtilityNode)
						&& !(next instanceof FunctionNode)
						&& !(next instanceof InstanceNode);
				enablePrivateNode = enablePrivateNode
						&& !(next instanceof UtilityNode)
						&& !(next instanceof FunctionNode)
						&& !(next instanceof InstanceNode);
			}
		}

		// Any CDVT link in the network disables these analyses, whatever their other conditions.
		boolean enableSimulate = sumNormalPropagated && !containsCDVTLinks();
		boolean enableValueOfInformation = valueOfInformationAnalysis
				&& !containsCDVTLinks();
		boolean enableSEAnalysis = seAnalysis && !containsCDVTLinks();
		boolean enableDRelation = newDSep && !containsCDVTLinks();
		boolean enableDSep = singleDSep && !containsCDVTLinks();
		boolean enableDConnect = newDConnect && !containsCDVTLinks();
		// A reversible link is still refused when it is itself a CDVTLink.
		boolean enableReverseLink = reversibleLink && !(link instanceof CDVTLink);

		item = guiFrame.makeInputEditMenu;
		item.setEnabled(enableInputNode);
		item.getAction().setEnabled(item.isEnabled());
		item = guiFrame.makeOutputEditMenu;
		item.setEnabled(enableOutputNode);
		item.getAction().setEnabled(item.isEnabled());
		item = guiFrame.makePrivateEditMenu;
		item.setEnabled(enablePrivateNode);
		item.getAction().setEnabled(item.isEnabled());

		// The instance tool needs edit mode, not pre-6.0 mode, and at least one class from
		// PopupClassesList; hasCDVT() overrides all of these.
		boolean enableInstanceTool = inEditMode && !projectFrame.isPre60()
				&& PopupClassesList.getClassCount((COM.garveren.HAPI.Class) home) > 0;

		if (hasCDVT()) {
			enableInstanceTool = false;
		}

		// A table counts as showing only if the table-window button is selected and a table is
		// actually selected.
		boolean showingTable = projectFrame.getEditButton("ShowTableWindow")
				.isSelected()
				&& (projectFrame.tablePanel.getSelectedTable() != null);

		// Parsed as edit mode and ((one node selected that allows state edits, with no table
		// showing) or (a table showing whose node allows state edits)).
		boolean enableGetState = inEditMode
				&& (exactlyOneNodeSelected
						&& selectedNodes.getFirst().canAddOrDeleteState()
						&& !showingTable
						|| showingTable
						&& projectFrame.tablePanel.getSelectedTable()
								.getNode().canAddOrDeleteState());

		boolean enableRemoveState = enableGetState;

		item = guiFrame.copyEditMenuItem;
		item.setEnabled(copyEnabled);
		item.getAction().setEnabled(copyEnabled);
		guiFrame.getButton(3).setEnabled(copyEnabled);

		item = guiFrame.cutEditMenuItem;
		item.setEnabled(cutEnabled);
		item.getAction().setEnabled(cutEnabled);
		guiFrame.getButton(4).setEnabled(cutEnabled);

		item = guiFrame.deleteEditMenuItem;
		item.setEnabled(linkSelection);
		item.getAction().setEnabled(linkSelection);
		guiFrame.getButton(6).setEnabled(linkSelection);

		item = guiFrame.pasteEditMenuItem;
		item.setEnabled(pasteEnabled);
		item.getAction().setEnabled(pasteEnabled);
		guiFrame.getButton(5).setEnabled(pasteEnabled);
		projectFrame.getEditButton("ReverseLink").setEnabled(enableReverseLink);
		projectFrame.getEditButton("AddState").setEnabled(enableGetState);
		// Removing a state additionally requires atLeastTwoStates().
		projectFrame.getEditButton("RemoveState").setEnabled(
				enableRemoveState && atLeastTwoStates());

		boolean isPartOfContinuousNet = false;
		boolean isPartOfInfluenceDiagram = false;

		// If the first query throws, the second is never reached, so both flags stay false.
		try {
			isPartOfContinuousNet = isPartOfContinuousNet();
			isPartOfInfluenceDiagram = isPartOfInfluenceDiagram();
		} catch (Exception ex) {
		}

		// The chance-node tool is refused in influence diagrams; the utility and decision tools
		// are refused in continuous networks.
		boolean ccTool = !isLIMIDs && !isPartOfInfluenceDiagram && inEditMode;
		boolean utilTool = !containsContinuousNodes && !isPartOfContinuousNet
				&& inEditMode;
		boolean decisionTool = !containsContinuousNodes && !isPartOfContinuousNet
				&& inEditMode;
		boolean insTool = enableInstanceTool;

		projectFrame.getEditButton("CCNodeTool").setEnabled(ccTool);
		projectFrame.getEditButton("UtilityTool").setEnabled(utilTool);
		projectFrame.getEditButton("DecisionTool").setEnabled(decisionTool);
		projectFrame.getEditButton("InstanceTool").setEnabled(insTool);

		// Node properties uses the edit toolbar button in edit mode and the run toolbar button
		// otherwise.
		if (inEditMode) {
			projectFrame.getEditButton("NodeProperties").setEnabled(
					exactlyOneNodeSelected);
		} else {
			projectFrame.getRunButton(GarverenGUIConstants.get("MENU_EDIT_Node_Properties")).setEnabled(exactlyOneNodeSelected);
		}

		boolean nonUtility = false;

		// True as soon as one selected node is not a utility node; an empty selection leaves it
		// false.
		for (Node next : selectedNodes) {
			if (!(next instanceof UtilityNode)) {
				nonUtility = true;
				break;
			}
		}

		boolean enableShowMonitors = !inEditMode && nonUtility;
		boolean enableHideMonitors = !inEditMode && areSomeMonitorsOpen();
		boolean enableUpdateGraphs = !inEditMode && graphsToUpdate
				&& containsContinuousNodes;
		boolean enableShowClass = exactlyOneNodeSelected
				&& selectedNodes.getFirst().isInstance();

		item = guiFrame.toggleTableViewMenuItem;
		// The toggle-tables action also gets told whether tables are showing, and the table-window
		// button is kept in step with it.
		item.setEnabled(inEditMode);
		item.getAction().setEnabled(inEditMode);
		((GarverenGUIEventHandler.MENU_VIEW_Toggle_TablesAction) item.getAction())
				.setShowing(showTables());
		projectFrame.getEditButton("ShowTableWindow").setSelected(showTables());

		item = guiFrame.showTablesViewMenuItem;
		item.setEnabled(inEditMode && selectedNodes.size() > 0);
		item.getAction().setEnabled(inEditMode && selectedNodes.size() > 0);

		item = guiFrame.closeTablesViewMenuItem;
		item.setEnabled(inEditMode && selectedNodes.size() > 0 && showTables());
		item.getAction().setEnabled(
				inEditMode && selectedNodes.size() > 0 && showTables());
		((GarverenGUIEventHandler.MENU_VIEW_Node_LocatorAction) guiFrame.nodeLocatorViewMenuItem
				.getAction()).setMark(projectFrame.showNodeLocator());

		// The node locator needs at least one node.
		projectFrame.enableNodeLocator(atLeastOneNode);

		item = guiFrame.toggleBeliefBarViewMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(!inEditMode);

		item = guiFrame.expandNodeListViewMenuItem;
		// Expanding or collapsing the node list needs run mode with the belief bars shown.
		item.setEnabled(!inEditMode && projectFrame.beliefBarsIsShown());
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.collapseNodeListViewMenuItem;
		item.setEnabled(!inEditMode && projectFrame.beliefBarsIsShown());
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.togglePrivateNodesMenuItem;
		// This item is always disabled here.
		item.setEnabled(false);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.collapseInstanceNodesViewMenuItem;
		// Both instance-node view items depend only on whether instance nodes exist.
		item.setEnabled(containsInstanceNodes());
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.expandInstanceNodesViewMenuItem;
		item.setEnabled(containsInstanceNodes());
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.showClassViewMenuItem;
		item.setEnabled(enableShowClass);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.showMonitorsViewMenuItem;
		item.setEnabled(enableShowMonitors);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.hideMonitorsViewMenuItem;
		item.setEnabled(enableHideMonitors);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.lockEvidenceViewMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.updateMonitorGraphsViewMenuItem;
		item.setEnabled(enableUpdateGraphs);
		item.getAction().setEnabled(item.isEnabled());

		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_VIEW_Update_All_Monitor_Graphs")).setEnabled(enableUpdateGraphs);

		item = guiFrame.showLastErrorViewMenuItem;
		item.setEnabled(true);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.beliefPrecisionViewMenu;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(!inEditMode);

		item = guiFrame.showJunctionTreeViewMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.reportBeliefsViewMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		Node selectedNode = null;

		if (exactlyOneNodeSelected) {
			selectedNode = selectedNodes.getFirst();
		}
		// Likelihood entry needs exactly one selected node in run mode, with a discrete chance
		// node selected in the belief bars.
		boolean enableEnterLikelihood = exactlyOneNodeSelected
				&& !inEditMode
				&& projectFrame.beliefBars != null
				&& projectFrame.beliefBars.getSelectedNode() != null
				&& projectFrame.beliefBars.getSelectedNode() instanceof COM.garveren.HAPI.DiscreteChanceNode;

		// Retract needs run mode and a belief-bar selection; with exactly one node selected it
		// also needs a continuous or discrete node with evidence. If evidenceIsEntered throws, the
		// flag keeps its earlier value and the error is reported.
		boolean enableRetract = !inEditMode && projectFrame.beliefBars != null
				&& projectFrame.beliefBars.getSelectedNode() != null;
		try {
			if (enableRetract && exactlyOneNodeSelected) {
				COM.garveren.HAPI.Node selected = projectFrame.beliefBars.getSelectedNode();
				enableRetract = enableRetract
						&& (selected instanceof COM.garveren.HAPI.ContinuousChanceNode
								|| selected instanceof COM.garveren.HAPI.DiscreteNode)
						&& selected.evidenceIsEntered();
			}
		} catch (ExceptionGarveren ex) {
			new GarverenGUIError(ex);
		}

		item = guiFrame.initializeNetworkMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.propSumNormalNetworkMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.propMaxNormalNetworkMenuItem;
		// Max-normal and fast-retract propagation are refused for networks with continuous nodes
		// and for LIMIDs.
		item.setEnabled(!inEditMode && (!containsContinuousNodes && !isLIMIDs));
		item.getAction().setEnabled(item.isEnabled());
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Prop_Max_Normal")).setEnabled(!inEditMode && (!containsContinuousNodes && !isLIMIDs));

		item = guiFrame.propSumFastRetractNetworkMenuItem;
		item.setEnabled(!inEditMode && (!containsContinuousNodes && !isLIMIDs));
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.propMaxFastRetractNetworkMenuItem;
		item.setEnabled(!inEditMode && (!containsContinuousNodes && !isLIMIDs));
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.updatePoliciesNetworkMenuItem;
		// Preset to false so that an exception from the domain queries leaves the item disabled.
		item.setEnabled(false);

		try {
			item.setEnabled(!inEditMode
					&& isLIMIDs
					&& projectFrame.getBeliefBarPanel() != null
					&& projectFrame.getBeliefBarPanel().getDomain() != null
					&& !projectFrame.getBeliefBarPanel().getDomain()
							.evidenceToPropagate()
					&& !projectFrame.getBeliefBarPanel().getDomain()
							.tablesToPropagate());
		} catch (Exception ex) {
		}
		item.getAction().setEnabled(item.isEnabled());

		// The update-policies button follows the item's final state.
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Update_Policies")).setEnabled(item.isEnabled());

		// Recall and store buttons are also preset to false, so an exception leaves them disabled.
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies")).setEnabled(false);

		try {
			projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Recall_Policies")).setEnabled(!inEditMode && isLIMIDs
					&& projectFrame.getBeliefBarPanel().storedPoliciesCompatible());
		} catch (Exception ex) {
		}

		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies")).setEnabled(false);
		try {
			projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Store_Policies")).setEnabled(!inEditMode && isLIMIDs);
		} catch (Exception ex) {
		}

		item = guiFrame.enterLikelihoodNetworkMenuItem;
		item.setEnabled(enableEnterLikelihood);
		item.getAction().setEnabled(item.isEnabled());
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Enter_Likelihood")).setEnabled(enableEnterLikelihood);

		item = guiFrame.retractEvidNetworkMenuItem;
		item.setEnabled(enableRetract);
		item.getAction().setEnabled(enableRetract);

		item = guiFrame.dSeparationNetworkMenuItem;
		item.setEnabled(enableDSep);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.dConnectionNetworkMenuItem;
		item.setEnabled(enableDConnect);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.dRelationNetworkMenuItem;
		item.setEnabled(enableDRelation);
		item.getAction().setEnabled(item.isEnabled());

		// Unlike d-separation, the Markov blanket check does not depend on the mode.
		boolean enableMarkovBlanket = !isLIMIDs && !containsInstanceNodes()
				&& selectedNodes.size() == 1;

		item = guiFrame.markovBlanketNetworkMenuItem;
		item.setEnabled(enableMarkovBlanket);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.limidsRequisiteParentsMenuItem;
		// selectedNode is null unless exactly one node is selected, so the instanceof test then
		// fails.
		item.setEnabled((!inEditMode || (inEditMode && projectFrame.isPre60()))
				&& selectedNodes.size() == 1 && selectedNode instanceof DiscreteDecisionNode);

		item = guiFrame.traverseInstanceNetworkMenuItem;
		item.setEnabled(!inEditMode && exactlyOneNodeSelected
				&& selectedNode instanceof InstanceNode);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.editNetworkMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		// Compile is visible in run mode and run is visible in edit mode; both need at least one
		// node.
		guiFrame.compileNetworkMenuItem.setVisible(!inEditMode);
		guiFrame.runNetworkMenuItem.setVisible(inEditMode);
		item = guiFrame.compileNetworkMenuItem;
		item.setEnabled(atLeastOneNode);
		item.getAction().setEnabled(atLeastOneNode);
		item = guiFrame.runNetworkMenuItem;
		item.setEnabled(atLeastOneNode);
		item.getAction().setEnabled(item.isEnabled());
		projectFrame.getEditButton("RunMode").setEnabled(atLeastOneNode);

		item = guiFrame.saveEliminationOrderMenuItem;
		item.setEnabled(!inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.importModelInformationNetworkMenuItem;
		item.setEnabled(inEditMode);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.valueOfInformationAnalysisMenuItem;
		item.setEnabled(enableValueOfInformation);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.seAnalysisMenuItem;
		item.setEnabled(enableSEAnalysis);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.PMIActionNetworkMenuItem;
		item.setEnabled(enablePMI);
		item.getAction().setEnabled(item.isEnabled());

		AbstractButton pmiButton = projectFrame.getEditButton(GarverenGUIConstants.get("MENU_NETWORK_PMI"));
		if (pmiButton != null) {
			pmiButton.setEnabled(enablePMI);
		}

		item = guiFrame.convolutionNetworkMenuItem;
		item.setEnabled(enableConvolution);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.xoiModelNetworkMenuItem;
		item.setEnabled(enableXoIModel);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.jointAnalysisNetworkMenuItem;
		item.setEnabled(enableJointAnalysis);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.correlationNetworkMenuItem;
		item.setEnabled(enableJointAnalysis);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.simulateMenuItem;
		item.setEnabled(enableSimulate);
		item.getAction().setEnabled(item.isEnabled());

		item = guiFrame.renameNetworkMenuItem;
		item.setEnabled(true);
		item.getAction().setEnabled(true);

		item = guiFrame.propertiesNetworkMenuItem;
		item.setEnabled(true);
		item.getAction().setEnabled(true);

		boolean evidenceEntered = false;

		try {
			evidenceEntered = projectFrame.beliefBars != null
					&& projectFrame.beliefBars.evidenceIsEntered();
		} catch (Exception ex) {
		}

		// Adaptation needs experience tables with no instance nodes and no CDVT links.
		boolean hasExperience = NetworkInformation.hasExperienceTables(home)
				&& !containsInstanceNodes() && !containsCDVTLinks();

		// EM learning needs nodes, edit mode, a network that NetworkInformation.isDecision does
		// not accept, and no CDVT links.
		boolean emLearning = atLeastOneNode
				&& !NetworkInformation.isDecision(home) && inEditMode
				&& !containsCDVTLinks();

		item = guiFrame.emLearningNetworkMenuItem;
		// The menu item also needs experience tables in some class, while the EM wizard below uses
		// emLearning alone.
		item.setEnabled(emLearning
				&& NetworkInformation.hasExperienceTablesInSomeClass(home));
		item.getAction().setEnabled(
				emLearning
						&& NetworkInformation.hasExperienceTablesInSomeClass(home));

		projectFrame.getEditButton("LearnTables").setEnabled(item.isEnabled());

		item = guiFrame.adaptationNetworkMenuItem;
		// Adaptation further needs run mode and evidence entered in the belief bars.
		item.setEnabled(!inEditMode && hasExperience && evidenceEntered);
		item.getAction().setEnabled(item.isEnabled());
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Adaptation")).setEnabled(item.isEnabled());

		boolean sumNormalEvent = false;

		try {
			// If the domain lookup throws, the flag stays false and conflict resolution stays
			// disabled.
			domain = projectFrame.getBeliefBarPanel().getDomain();
			sumNormalEvent = !inEditMode
					&& domain.equilibriumIs(Domain.H_EQUILIBRIUM_SUM)
					&& domain.evidenceIsPropagated() && !isLIMIDs();
		} catch (Exception ex) {
		}

		boolean enableConflictResolution = sumNormalEvent && !containsCDVTLinks();

		item = guiFrame.getConflictResolutionsNetworkMenuItem;
		item.setEnabled(enableConflictResolution);
		item.getAction().setEnabled(item.isEnabled());
		projectFrame.getRunButton(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions")).setEnabled(item.isEnabled());

		item = guiFrame.alignOptionsMenu;
		// Alignment needs at least two selected nodes.
		item.setEnabled(selectedNodes.size() > 1);
		item.getAction().setEnabled(item.isEnabled());

		// The window-arrangement items and their toolbar buttons follow whether the menu is
		// minimized.
		boolean showMenu = !guiFrame.menuIsMinimized();

		item = guiFrame.cascadeWindowsMenuItem;
		item.setEnabled(showMenu);
		item.getAction().setEnabled(showMenu);
		guiFrame.getButton(9).setEnabled(showMenu);

		item = guiFrame.tileHorizontalWindowsMenuItem;
		item.setEnabled(showMenu);
		item.getAction().setEnabled(showMenu);
		guiFrame.getButton(7).setEnabled(showMenu);

		item = guiFrame.tileVerticalWindowsMenuItem;
		item.setEnabled(showMenu);
		item.getAction().setEnabled(showMenu);
		guiFrame.getButton(8).setEnabled(showMenu);

		item = guiFrame.closeAllWindowsMenuItem;
		item.setEnabled(showMenu);
		item.getAction().setEnabled(showMenu);

		item = guiFrame.emLearningWizardsMenuItem;
		item.setEnabled(emLearning);
		item.getAction().setEnabled(emLearning);

		NodeList nodes = null;
		boolean analysisWizards = false;
		boolean inferenceAllowed = false;
		boolean sensitivityAllowed = false;
		boolean moreThanOneDiscrete = false;
		domain = null;
		// The wizard checks use the main frame's selected project frame, not this panel's
		// projectFrame.
		GarverenProjectFrame phf = Garveren.mainFrame.getSelectedProjectFrame();

		try {
			// Wizards need run mode with a compiled, uncompressed domain; otherwise both flags
			// stay false.
			if (phf.runMode && phf.getBeliefBarPanel().getDomain() != null
					&& phf.getBeliefBarPanel().getDomain().isCompiled()
					&& !phf.getBeliefBarPanel().getDomain().isCompressed()) {
				inferenceAllowed = true;
				sensitivityAllowed = true;
				domain = phf.getBeliefBarPanel().getDomain();
			} else {
				inferenceAllowed = false;
				sensitivityAllowed = false;
			}
			if (inferenceAllowed) {
				nodes = domain.getNodes();
				int dChanceCount = 0;
				Iterator<COM.garveren.HAPI.Node> it = nodes.iterator();
				// The flag becomes true once any discrete chance node is seen; a single one is
				// enough, and a count of zero disables sensitivity.
				while (it.hasNext()) {
					COM.garveren.HAPI.Node next = it.next();
					if (next instanceof COM.garveren.HAPI.DiscreteChanceNode) {
						moreThanOneDiscrete = true;
						dChanceCount++;
					}
				}
				if (dChanceCount == 0) {
					sensitivityAllowed = false;
				}
				// A second pass clears the flag if any discrete decision or utility node exists,
				// so a domain with decision nodes never gets analysis wizards.
				it = nodes.iterator();
				while (it.hasNext()) {
					COM.garveren.HAPI.Node next = it.next();
					if (next instanceof COM.garveren.HAPI.DiscreteDecisionNode
							|| next instanceof COM.garveren.HAPI.UtilityNode) {
						moreThanOneDiscrete = false;
					}
				}
				analysisWizards = moreThanOneDiscrete && inferenceAllowed;
			}
			// Sensitivity analysis is refused when the network has instance nodes or a non-blank
			// HR_Instantiated_in attribute.
			if (sensitivityAllowed) {
				ists_str = getHome().getAttribute("HR_Instantiated_in");
				if (ists_str != null && ists_str.trim().length() > 0
						|| containsInstanceNodes()) {
					sensitivityAllowed = false;
				}
			}
			// Pending evidence disables both wizard families; with a null domain this call throws
			// and the catch below applies.
			if (phf.getBeliefBarPanel().getDomain().evidenceToPropagate()) {
				sensitivityAllowed = false;
				analysisWizards = false;
			}
		} catch (Exception ex) {
			// Any exception in the block disables all three wizard flags.
			moreThanOneDiscrete = false;
			analysisWizards = false;
			sensitivityAllowed = false;
		}

		if (!moreThanOneDiscrete) {
			analysisWizards = false;
		}

		// hasCDVT() overrides both wizard flags after everything else.
		if (hasCDVT()) {
			analysisWizards = false;
			sensitivityAllowed = false;
		}

		item = guiFrame.analysisWizardsMenuItem;
		// Only the action is changed for the wizard items; the menu items' own enabled state is
		// not set here.
		item.getAction().setEnabled(analysisWizards);

		// Needs at least one discrete chance node that is not Boolean; for example, 3 discrete
		// chance nodes of which 1 is Boolean give 2 > 0.
		boolean hiddenNodeAnalysis = atLeastOneNode
				&& !NetworkInformation.isDecision(home)
				&& !containsInstanceNodes()
				&& (no_of_discrete_chance - no_of_boolean_dc) > 0
				&& NetworkInformation.hasExperienceTables(home) && inEditMode
				&& !containsCDVTLinks();

		item = guiFrame.hiddenNodeAnalyzerMenuItem;
		item.getAction().setEnabled(hiddenNodeAnalysis);

		boolean featureSelection = atLeastOneNode
				&& !NetworkInformation.isDecision(home)
				&& !containsInstanceNodes() && inEditMode && !containsCDVTLinks();

		item = guiFrame.featureSelectionAnalyzerMenuItem;
		item.getAction().setEnabled(featureSelection);

		boolean adaptationWizard = false;

		// The adaptation wizard follows the project frame's runMode field and needs discrete
		// chance nodes, with no instance nodes and no CDVT links.
		adaptationWizard = !containsInstanceNodes() && !containsCDVTLinks()
				&& containsDiscreteChanceNodes() && projectFrame.runMode;

		item = guiFrame.adaptationWizardsMenuItem;
		item.getAction().setEnabled(adaptationWizard);

		item = guiFrame.sensitivityWizardsMenuItem;
		item.getAction().setEnabled(sensitivityAllowed);

		// Tool button selection is synced after all enablement is set.
		setToolButtonSelection();

		// Report and flip are edit-mode only; layout and document are always enabled.
		Garveren.mainFrame.reportNetworkMenuItem.setEnabled(inEditMode);
		Garveren.mainFrame.flipNetworkMenuItem.setEnabled(inEditMode);
		Garveren.mainFrame.layoutNetworkMenuItem.setEnabled(true);
		Garveren.mainFrame.documentNetworkMenuItem.setEnabled(true);
		Garveren.mainFrame.documentNetworkMenuItem.setEnabled(true);

		// In run mode, uncompiled changes start the project frame's blinker.
		if (containsUncompiledChanges() && !inEditMode) {
			projectFrame.startBlinker();
		}
	}

}
