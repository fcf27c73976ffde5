package COM.garveren.HGUI;
import COM.garveren.HAPI.ClassCollection;
import COM.garveren.HAPI.DefaultClassParseListener;
import COM.garveren.HAPI.Domain;
import COM.garveren.HAPI.ExceptionBadKBPassword;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.NetworkModel;
import COM.garveren.HAPI.ParseListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;
import javax.swing.text.PlainDocument;

public class GarverenGUIEventHandler {

	protected GarverenGUIFrame guiFrame;

	static class MENU_NETWORK_MoveTimeWindowAction extends GarverenAction {

		GarverenGUIFrame guiFrame;
		TimeWindowNumberReader reader;

		public MENU_NETWORK_MoveTimeWindowAction(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.CLOCK.getValue()), null, src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Move_Time_Window_LONG_DESC"));
		}

		/**
		 * 
		 * @param reader
		 *            A reader object from which this action will obtain the
		 *            number of steps to move the time window. If this is set to
		 *            null the time window is moved without a step count.
		 */
		public MENU_NETWORK_MoveTimeWindowAction(GarverenGUIFrame frame,
				TimeWindowNumberReader reader, String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Move_Time_Window"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.CLOCK.getValue()),
					GarverenHelpConstants.HELP_FILE_dbn, src_comp);
			guiFrame = frame;
			this.reader = reader;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Move_Time_Window_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			// With the help key held, the base class has handled the event as a help request;
			// nothing else runs.
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				// Without a reader the window moves by the step count chosen inside
				// moveTimeWindow.
				if (reader == null) {
					project.beliefBars.moveTimeWindow();
					project.networkPanel
							.updateMonitorContainersOnTimeSliceMove(false);
				} else {
					int stepSize = reader.read();
					// By the reader's contract, 0 means no move. The action returns without
					// propagating or updating the status bar.
					if (stepSize == 0) {
						return;
					} else {
						project.beliefBars.moveTimeWindow(stepSize);
						project.networkPanel
								.updateMonitorContainersOnTimeSliceMove(false);
					}
				}
				// Beliefs are propagated again after the move, so the bars show values for the new
				// window position.
				project.beliefBars.propagate(Domain.H_EQUILIBRIUM_SUM,
						Domain.H_EVIDENCE_MODE_NORMAL);
				resultDescToStatusBar(
						this,
						" - "
								+ GarverenGUIConstants
										.get(
												"DBN_Window_offset_is_ARG",
												new String[] { Function
														.getDBNWindowOffset(-1,
																project.beliefBars.root.domain)
														+ "" }));
			} catch (ExceptionGarveren e) {
				// Garveren exceptions show only their message; any other exception is shown whole.
				new GarverenGUIError(e.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	/**
	 * A button that wraps another button together with a digits-only text field. All state and
	 * actions belong to the wrapped button.
	 */
	public static class MENU_NETWORK_MoveTimeWindowNSteps extends AbstractButton
			implements ButtonModel {
		AbstractButton the_button;
		JTextField text;
		JLabel pseudoButton;
		JPanel pan;

		public MENU_NETWORK_MoveTimeWindowNSteps(AbstractButton butt,
				JTextField txt) {
			super();

			the_button = butt;
			// The wrapper shares the wrapped button's model, and the ButtonModel methods below
			// forward to it too, so armed, pressed and rollover state exist once.
			setModel(butt.getModel());
			text = txt;
			// The field ends in the same enabled state it started in. Only an enabled field
			// actually changes twice, sending two enabled property changes.
			boolean e = txt.isEnabled();
			txt.setEnabled(false);
			txt.setEnabled(e);

			// add number filter
			PlainDocument d = (PlainDocument) txt.getDocument();
			DocumentFilter dfl = new DocumentFilter() {
				// Every non-digit is stripped from typed or pasted text, so "1a2" becomes "12" and
				// no sign can be entered. The field therefore never holds a negative number.
				private static final String REMOVE_REGEX = "\\D";
				private boolean filter = true;

				public boolean isFilter() {
					return filter;
				}

				public void setFilter(boolean filter) {
					this.filter = filter;
				}

				@Override
				public void insertString(FilterBypass fb, int offset,
						String text, AttributeSet attr)
						throws BadLocationException {
					if (filter) {
						text = text.replaceAll(REMOVE_REGEX, "");
					}
					super.insertString(fb, offset, text, attr);
				}

				@Override
				public void replace(FilterBypass fb, int offset, int length,
						String text, AttributeSet attrs)
						throws BadLocationException {
					if (filter) {
						text = text.replaceAll(REMOVE_REGEX, "");
					}
					super.replace(fb, offset, length, text, attrs);
				}
			};
			d.setDocumentFilter(dfl);

			txt.setBorder(BorderFactory.createEmptyBorder());
			pan = new JPanel();
			BorderLayout lay = new BorderLayout();
			pan.setLayout(lay);
			// The label stands in for the button inside the panel. A click on it runs the wrapped
			// button's doClick, firing that button's own action listeners.
			pseudoButton = new JLabel(the_button.getIcon());
			pseudoButton.addMouseListener(new MouseListener() {
				public void mouseReleased(MouseEvent arg0) {
				}

				public void mousePressed(MouseEvent arg0) {
				}

				public void mouseExited(MouseEvent arg0) {
				}

				public void mouseEntered(MouseEvent arg0) {
				}

				public void mouseClicked(MouseEvent arg0) {
					the_button.doClick();
				}
			});
			// "Before" and "After" are the BorderLayout line-start and line-end keys, so the field
			// and icon swap sides in right-to-left orientation.
			pan.add(text, "Before");
			pan.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			pan.setBackground(text.getBackground());
			pan.add(pseudoButton, "After");
			// The field gets 35 of the panel's 70 preferred pixels of width, leaving the rest for
			// the icon.
			text.setPreferredSize(new Dimension(35, 10));
			pan.setPreferredSize(new Dimension(70, 10));
			add(pan);

		}

		@Override
		public void setToolTipText(String text) {
			super.setToolTipText(text);
			this.text.setToolTipText(text);
			pseudoButton.setToolTipText(text);
		}

		@Override
		public ButtonModel getModel() {
			return the_button.getModel();
		}

		@Override
		public boolean isArmed() {
			return the_button.getModel().isArmed();
		}

		@Override
		public boolean isPressed() {
			return the_button.getModel().isPressed();
		}

		@Override
		public boolean isRollover() {
			return the_button.getModel().isRollover();
		}

		@Override
		public void setArmed(boolean b) {
			the_button.getModel().setArmed(b);
		}

		@Override
		public void setPressed(boolean b) {
			the_button.getModel().setPressed(b);

		}

		@Override
		public void setRollover(boolean b) {
			the_button.getModel().setRollover(b);
		}

		@Override
		public void setGroup(ButtonGroup group) {
			the_button.getModel().setGroup(group);
		}

		@Override
		public void setEnabled(boolean b) {
			super.setEnabled(b);
			the_button.setEnabled(b);
			text.setEnabled(b);
			pseudoButton.removeAll();
			if (b) {
				// The panel background is re-read after the field changes its enabled state, so
				// the panel keeps matching the field in both states.
				pan.setBackground(text.getBackground());
				pseudoButton.setIcon(the_button.getIcon());
			} else {
				pan.setBackground(text.getBackground());
				pseudoButton.setIcon(the_button.getDisabledIcon());
			}
			pseudoButton.repaint();
		}
	}

	/**
	 * Interface for getting number of steps when dbn time window is moved.
	 */
	protected static interface TimeWindowNumberReader {
		/**
		 * A call to this method shall yield the number of time slices that the
		 * dbn time window shall be moved when an MENU_NETWORK_MoveTimeWindow is
		 * actioned.
		 * 
		 * @return the number of time slices to move the time window. 0 if no
		 *         move should be made but neither an exception should be thrown
		 *         to indicate an error.
		 */
		public int read();
	}

	static class MENU_NETWORK_AdaptationAction extends GarverenAction {

		GarverenGUIFrame guiFrame;

		public MENU_NETWORK_AdaptationAction(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Adaptation"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.ADAPTATION.getValue()),
					GarverenHelpConstants.HELP_FILE_Learning_Adaptation, src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Adaptation_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				project.beliefBars.adapt();
				// Adaptation is treated as a model change: the panel is flagged as having unsaved
				// changes.
				project.getNetworkPanel().containsUnsavedChanges(true);
				resultDescToStatusBar(this);
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_Rewind_DBN_Action extends GarverenAction {

		GarverenGUIFrame guiFrame;

		public MENU_NETWORK_Rewind_DBN_Action(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Rewind_DBN"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.DBN_REWIND.getValue()), null,
					src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Rewind_DBN_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				// Unlike a window move, a rewind is not followed by a propagation here.
				project.beliefBars.rewindDBN();
				project.networkPanel.updateMonitorContainersOnTimeSliceMove(
						true);
				resultDescToStatusBar(
						this,
						" - "
								+ GarverenGUIConstants
										.get(
												"DBN_Window_offset_is_ARG",
												new String[] { Function
														.getDBNWindowOffset(-1,
																project.beliefBars.root.domain)
														+ "" }));
			} catch (ExceptionGarveren e) {
				new GarverenGUIError(e.getMessage());
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_Get_Conflict_ResolutionsAction extends GarverenAction {

		GarverenGUIFrame guiFrame;

		public MENU_NETWORK_Get_Conflict_ResolutionsAction(GarverenGUIFrame frame,
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Get_Conflict_Resolutions"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.GET_HYPOTHESIS.getValue()),
					GarverenHelpConstants.HELP_FILE_conflict_analysis, src_comp);
			guiFrame = frame;
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Get_Conflict_Resolutions_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				BeliefBarPanel bb = guiFrame.getSelectedNetworkFrame().beliefBars;
				GarverenNetworkFrame project = guiFrame.getSelectedNetworkFrame();
				NetworkPanel np = project.getNetworkPanel();
				ConflictDialog occd = new ConflictDialog(project);
				occd.pack();
				GarverenGUIUtils.centerComponent(project, occd);
				occd.setVisible(true);
				np.updateButtonAndMenuStates();
				np.repaint();
				resultDescToStatusBar(this);
				NetworkPanel bbp = bb.project.getNetworkPanel();
				bb.revalidate();
				bbp.revalidate();
				bb.repaint();
				bbp.repaint();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
			// This runs whether or not the dialog steps failed, so on success the status bar is
			// written twice.
			resultDescToStatusBar(this);
		}
	}

	static class MENU_NETWORK_DocumentAction extends GarverenAction {

		public MENU_NETWORK_DocumentAction(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Document"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.DOCUMENTATION.getValue()),
					GarverenHelpConstants.HELP_FILE_document, src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Document_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				NetworkPanel np = Garveren.mainFrame.getSelectedNetworkFrame()
						.getNetworkPanel();
				Documentor documentor = new Documentor(np);
				String path = documentor.document();
				Garveren.mainFrame.getStatusBar().write(
						"Documentation generated in " + path);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_FlipAction extends GarverenAction {

		public MENU_NETWORK_FlipAction(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Flip"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.FLIP.getValue()), null,
					src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Flip_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				NetworkPanel networkPanel = Garveren.mainFrame
						.getSelectedNetworkFrame().getNetworkPanel();
				GarverenNetworkFrame.flipNet(networkPanel.getHome());
				// Node positions are refreshed after the flip so the panel draws the flipped
				// layout.
				networkPanel.updateNodePositions();
				networkPanel.repaint();
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_LayoutAction extends GarverenAction {

		public MENU_NETWORK_LayoutAction(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Layout"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.LAYOUT.getValue()),
					GarverenHelpConstants.HELP_FILE_layout, src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Layout_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				NetworkPanel np = Garveren.mainFrame.getSelectedNetworkFrame()
						.getNetworkPanel();

				NodeLayout.layoutNodes(np.getHome(), np);

				np.updateNodePositions();
				// The drawing size is recomputed after the new positions, so the panel can hold
				// the new layout.
				np.setGraphicsSize();
				np.repaint();
				resultDescToStatusBar(this);
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}

	static class MENU_NETWORK_Select_Network_InformationAction extends
			GarverenAction {

		NetworkPanel active = null;

		public MENU_NETWORK_Select_Network_InformationAction(
				String icon_base_path, JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_NETWORK_Import_Model_Information"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.IMPORT.getValue()), null,
					src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_NETWORK_Import_Model_Information_LONG_DESC"));

		}

		/**
		 * 
		 * @param active
		 *            netwok panel to which this action shall apply network
		 *            information import. If null, the panel of the selected
		 *            network frame is used.
		 */
		public MENU_NETWORK_Select_Network_InformationAction(
				NetworkPanel active, String icon_base_path, JComponent src_comp) {
			this(icon_base_path, src_comp);
			this.active = active;
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			// A panel given at construction takes precedence over the currently selected frame.
			NetworkPanel np = active != null
					? active
					: Garveren.mainFrame.getSelectedNetworkFrame()
							.getNetworkPanel();

			File lastFile = Garveren.mainFrame.getMostRecentFile();
			// The file chooser starts at the most recently used file when there is one.
			GarverenFileLoader fileloader = (lastFile == null)
					? new GarverenFileLoader(JFileChooser.FILES_ONLY, 1)
					: new GarverenFileLoader(JFileChooser.FILES_ONLY, lastFile, 1);
			int r = fileloader.showOpenDialog(new JFrame());
			NetworkModel nm = null;
			ClassCollection source_cc = null;
			if (r == JFileChooser.APPROVE_OPTION) {
				File f = fileloader.getSelectedFile();
				boolean erroneous = true;
				boolean needattr = false;
				try {
					source_cc = new ClassCollection();
					// Parse errors are deliberately ignored. Success is decided only by whether a
					// class with the file's base name is found.
					source_cc.parseClasses(f.getAbsolutePath(),
							new DefaultClassParseListener() {
								@Override
								public void parseError(int severity,
										String message) {
								}
							});
					String fl_name = f.getName();
					// The class looked up is the file name without its last extension, so
					// "model.oobn" looks up "model". A name with no dot makes substring throw,
					// which sends the load down the Domain fallback below.
					nm = (NetworkModel) source_cc.getClassByName(fl_name
							.substring(0, fl_name.lastIndexOf(".")));
					erroneous = (nm == null);
				} catch (Exception e) {
					try {
						// Only names whose last three characters are "hkb" in any case take the
						// password route. A name shorter than three characters throws here, which
						// the outer catch swallows, so the import ends as an error.
						if (f.getName().toLowerCase()
								.substring(f.getName().length() - 3).equals("hkb")) {
							boolean success = false;
							boolean cancel_o = false;
							String pswrd = null;
							// The first attempt uses a null password. Each bad password asks again
							// until a load succeeds or the dialog returns null. On cancel the loop
							// ends with nm still null, so the import is reported as an error.
							while (!(success || cancel_o)) {
								try {
									nm = new Domain(f.getCanonicalPath(),
											pswrd);
									success = true;
								} catch (ExceptionBadKBPassword e2) {
									pswrd = GarverenGUIUtils
											.getPassword(fileloader, f.getName());
									// password dialog canceled ...
									cancel_o = (pswrd == null);
								}
							}
						} else {
							nm = new Domain(f.getAbsolutePath(),
									new ParseListener() {
										@Override
										public void parseError(int severity,
												String message) {
										}

									});
						}
						erroneous = (nm == null);
						// Only a model loaded through the Domain fallback asks the import dialog
						// for the extra attribute handling.
						needattr = true;
					} catch (Exception e1) {
					}
				}
				// The temporary class collection is deleted before reporting, since no import will
				// use it.
				if (erroneous) {
					if (source_cc != null) {
						try {
							source_cc.delete();
						} catch (Exception e3) {
						}
					}
					new GarverenGUIError(GarverenGUIConstants.get("IMPORT_SETTINGS_error"));
					return;
				} else {
					NetworkModel dstNet = np.getHome();
					ImportSettingsDialog impordial = new ImportSettingsDialog(
							nm, dstNet, np);
					impordial.pack();
					// Centres the dialog on the main frame. For a frame at x 100, 800 wide, and a
					// dialog 400 wide, x is 100 + (400 - 200) = 300.
					impordial.setLocation(Garveren.mainFrame.getX()
							+ (Garveren.mainFrame.getWidth() / 2 - impordial
									.getPreferredSize().width / 2),
							Garveren.mainFrame.getY()
									+ (Garveren.mainFrame.getHeight() / 2 - impordial
											.getPreferredSize().height / 2));
					try {
						// A wizard panel's constraints are cleared before the imported settings
						// are applied.
						if (np instanceof WizardNetworkPanel) {
							((WizardNetworkPanel) np).clearConstraints();
						}
						impordial.importSettings(needattr);
						source_cc.delete();
					} catch (Exception eimpordial) {
						new GarverenGUIError(eimpordial);
					}
				}
			}
			// Runs on every path except the error return above.
			resultDescToStatusBar(this);
		}
	}

	/**
	 * Action for cleaning up the file: saves the network and then removes
	 * the HR attributes from the saved file.
	 */
	static class MENU_FILE_CleanupAttributes extends GarverenAction {
		public MENU_FILE_CleanupAttributes(String icon_base_path,
				JComponent src_comp) {
			super(GarverenGUIConstants.get("MENU_FILE_Cleanup"),
					GarverenGUIConstants.readImageIcon(icon_base_path
							+ GarverenIcons.SAVE.getValue()),// using save icon
					GarverenHelpConstants.HELP_FILE_save_without_hr_attributes,
					src_comp);
			putValue(LONG_DESCRIPTION, GarverenGUIConstants
					.get("MENU_FILE_Cleanup_LONG_DESC"));
		}

		public void actionPerformed(ActionEvent ae) {
			super.actionPerformed(ae);
			if (super.isHelpKeyPressed())
				return;
			try {
				GarverenNetworkFrame hnf = Garveren.mainFrame
						.getSelectedNetworkFrame();
				if (hnf == null)
					return;
				hnf.getNetworkPanel().getHome();
				// Cleanup is refused while the model has an instance, and the user is told why.
				if (hnf.instanceExists(hnf.getProject())) {
					JOptionPane.showMessageDialog(null, GarverenGUIConstants
							.get("MENU_FILE_Cleanup_Model_Instantiated_LONG_DESC"),
							GarverenGUIConstants.get("MENU_FILE_Cleanup_Model_Instantiated"),
							JOptionPane.INFORMATION_MESSAGE);
				} else {
					// Run Save.
					new MENU_FILE_SaveAction(GarverenGUIFrame.getInstance(),
							"/icons/20px/", sourceComp)
									.actionPerformed(new ActionEvent(this,
											42,
											"Save Invoked By Attribute Cleaner"));
					// The save may not happen, for example if the user cancels, and then nothing
					// is cleaned. The save action runs synchronously, so its result is known here.
					if (hnf.isSaved()) {
						String fn = hnf.getFileName();
						// Verify that the file exists, just to be safe.
						assert (new File(fn).exists()) : "File must exist at this point";
						// Close window
						hnf.doCloseWindow();
						// Let event queue process this, ie. close window,
						// before executing the cleanup.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								/**
								 * open file save hr attributes
								 */
								try {
									// The file is tried as a KB first, then as a net domain, then
									// as a class collection. Each attempt overwrites fn in its own
									// format, and only when all three fail is the user told.
									Domain d = new Domain(fn);
									GarverenNetworkFrame.removeHRAttributes(d);
									d.saveAsKB(fn);
								} catch (Exception ef) {
									try {
										Domain d = new Domain(fn,
												new DefaultClassParseListener());
										GarverenNetworkFrame
												.removeHRAttributes(d);
										d.saveAsNet(fn);
									} catch (Exception ef2) {
										try {
											ClassCollection cc = new ClassCollection();
											cc.parseClasses(fn);
											GarverenNetworkFrame
													.removeHRAttributes(cc);
											cc.saveAsNet(fn);
										} catch (Exception ef3) {
											JOptionPane
													.showMessageDialog(
															null,
															GarverenGUIConstants
																	.get("MENU_FILE_Cleanup_Model_Unable_to_clean_LONG_DESC"),
															GarverenGUIConstants
																	.get("MENU_FILE_Cleanup_Model_Unable_to_clean"),
															JOptionPane.ERROR_MESSAGE);
										}
									}
								}
							}
						});
					}
				}
			} catch (Exception e) {
				new GarverenGUIError(e);
			}
		}
	}
}
