/*
 * Modal dialog that checks each pair of evidence sets built from a clique for conflict on a
 * background thread and appends the results to a text area. OK starts a fresh Analyzer, which
 * walks the pairs in order and calls analyzisStopped when it ends; that re-propagates the belief
 * bar panel and re-enables OK. Stopping is cooperative: end only sets a flag that the loop checks
 * before each pair, so the pair in progress finishes first.
 */
package COM.garveren.HGUI;

import COM.garveren.HAPI.Domain;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ConflictAnalyzer extends JDialog {
	private Clique clique ;
	Analyzer analyzer ;	
	
	private BeliefBarPanel panel ;
	private JTextArea text ;
	JButton ok ;
	JButton cancel ;
	
	
	/**
	 * The analyzer created here is never started, so it reports not running until OK is pressed;
	 * closing the window asks whichever analyzer is current to stop.
	 */
	public ConflictAnalyzer( Clique clique, BeliefBarPanel panel) {
		super( Garveren.mainFrame, "Analyzing Conflict", true) ;
		this.panel = panel ;
		this.clique = clique ;
		analyzer = new Analyzer( this, clique) ;
		this.setContentPane(createContent());
		this.addWindowListener( new WindowAdapter() {
			public void windowClosed(WindowEvent e) { analyzer.end() ; }
		}) ;
		
	}
	
	private JPanel createContent() {
		JPanel result = new JPanel(new BorderLayout()) ;
		
		text = new JTextArea(20,20) ;
		text.setEditable(false) ;
		
		JScrollPane scroll = new JScrollPane(text) ;
		
		result.add(scroll) ;
		result.add(this.createButtons(),BorderLayout.SOUTH) ;
		return result ;
	}
	
	private JPanel createButtons() {
		JPanel result = new JPanel( new FlowLayout( FlowLayout.RIGHT) ) ;
		this.ok = new JButton("OK") ;
		this.ok.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				ok.setEnabled(false) ;
				// a thread can only be started once, so each run gets a fresh analyzer
				analyzer = new Analyzer( ConflictAnalyzer.this, clique) ;
				analyzer.start() ;
			}
		}) ;
		this.cancel = new JButton("Cancel") ;
		this.cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The first press stops a running analysis; OK comes back when it has stopped. A press
				// while idle closes the dialog.
				if(analyzer.isRunning()) {
					analyzer.end() ;
				}
				else {
					ConflictAnalyzer.this.dispose() ;
				}
			}
		});
		result.add(this.ok) ;
		result.add(this.cancel) ;
		
		return result ;
	}
	
	/**
	 * Called from the analyzer thread at the end of run, after both a normal finish and a caught
	 * error; it re-propagates the panel with sum equilibrium in normal evidence mode.
	 */
	protected void analyzisStopped() {
		try {
			panel.propagate( Domain.H_EQUILIBRIUM_SUM, Domain.H_EVIDENCE_MODE_NORMAL) ;
		}
		catch (Exception exception) {
			new GarverenGUIError(exception) ;
		}
		ok.setEnabled(true) ;
	}
	
	public void writeText( String msg ) {
		this.text.append(msg ) ;
	}
	
	/**
	 * stopped starts true and is cleared only inside run, so isRunning stays false until the
	 * thread has actually begun.
	 */
	static class Analyzer extends Thread {
		ConflictAnalyzer parent ;
		Clique clique ;
		boolean stopped ;
		
		public Analyzer(ConflictAnalyzer parent, Clique clique) {
			this.stopped = true ;
			this.parent = parent ;
			this.clique = clique ;
		}
		
		public void  end() {
			stopped = true ;
		}
		
		public boolean isRunning() {
			return !stopped ;
		}
		
		public void run() {
			stopped = false ; // we are running right now.
			try {
				EvidenceSet evidence = new EvidenceSet(clique) ;
				// Pairs are visited as (ex1, ex2) with ex1 < ex2 in row order: with 4 sets the
				// order is (0,1), (0,2), (0,3), (1,2), (1,3), (2,3), and the run stops after the
				// last pair because ex1 becomes 3, which exceeds size-2.
				int ex1 = 0 ;
				int ex2 = 1 ;
				int[] examineThese = new int[2] ;
				
				while(!stopped) {
					parent.writeText("--------------------------------\n") ;
					parent.writeText("Checking E"+ex1+" U E"+ex2+"\n") ;
					examineThese[0] = ex1 ;
					examineThese[1] = ex2 ;
					double localConflict = evidence.examineSubset(examineThese) ;
					// A conflict value of zero or less is reported as no conflict; a positive
					// value is printed along with the contents of both sets.
					if(localConflict <= 0.0D) {
						parent.writeText("No conflict\n\n") ;
					}
					else {
						parent.writeText("Has conflict : "+localConflict+"\n\n") ;
						parent.writeText("  :: E"+ex1+" ::\n") ;
						parent.writeText(evidence.printSet(ex1)+"\n") ;
						parent.writeText("  :: E"+ex2+" ::\n") ;
						parent.writeText(evidence.printSet(ex2)+"\n") ;
					}
					ex2++ ;
					if(ex2 >= evidence.size()) {
						ex1++ ;
						ex2 = ex1 +1 ;
						if(ex1 > evidence.size()-2) stopped = true ;
					}
					parent.writeText("--------------------------------\n\n") ;
				}
			}
			catch(Exception exception) {
				new GarverenGUIError(exception) ;
			}
			// Reached after normal completion and after a caught exception, so the dialog
			// re-enables OK in both cases.
			parent.analyzisStopped() ;
		}
	}
	
}
