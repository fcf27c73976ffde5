/*
 * Draws a horizontal bar chart of VOIScore values, one row per score, with the node title on the
 * left, a bar scaled against a full-length value, and the number on the right. Clicking a row
 * selects and expands that node in the BeliefBarPanel. Rows are laid out from the bottom up: the
 * last element sits 25 pixels above the bottom inset and each earlier one 20 pixels higher. The
 * click handler, paintComponent and getPreferredSize all assume this layout, so a change in one
 * must be matched in the others. setResult only stores values, so callers revalidate and repaint
 * afterwards.
 */
package COM.garveren.HGUI;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

class VOIResultPanel extends JPanel {
	Vector<VOIScore> data = null;

	private static final int BARLENGTH = 200;
  double max=0.0;
  double step=0.0;
  COM.garveren.HAPI.Node target = null;
  final BeliefBarPanel beliefBarPanel;


	VOIResultPanel(COM.garveren.HAPI.Node target, GarverenNetworkFrame projectFrame) {
		this.target = target;
		this.beliefBarPanel = 
			projectFrame.getBeliefBarPanel();
		addMouseListener(new MouseAdapter () {
			public void mouseClicked(MouseEvent e) {
				int y = e.getY();
	      // Starts at the bottom row's baseline and moves up 20 pixels per element, matching
	      // paintComponent. A row is hit when y lies strictly between baseline-12 and baseline+3;
	      // for example, with height 200 and no bottom inset, the last element answers y from 164
	      // to 177.
	      int my = getHeight() - getInsets().bottom - 25;
        if (data != null) {
          for (int i=data.size() - 1; i >= 0; i--) {
            if((y < my+3) && (y > my-12)) {
              COM.garveren.HAPI.Node n = data.get(i).getNode();
              beliefBarPanel.collapseTree();
              beliefBarPanel.setSelectedNode(n);
              beliefBarPanel.expandNode(n);
              // Only the first matching row is acted on.
              return; // no need to continue
            } 
            my -= 20;
          }
        }
			}
		});
	}
  
  public void setResult(Vector<VOIScore> data, double max) {
    this.data = data;
    this.max = max;
  }
  
  /**
   * step is used only when the target is a DiscreteDecisionNode, to choose tick spacing and the
   * bar scale.
   */
  public void setResult(Vector<VOIScore> data, double max, double step) {
    this.data = data;
    this.max = max;
    this.step = step;
  }
	
	public Dimension getPreferredSize() {
		int maxLabelWidth = 0;
		int maxEntropyWidth = 0;
		int maxHeight = 0;
		FontMetrics fm = getFontMetrics(getFont());
		if (data == null){
		  return new Dimension(100, 100);
		}
		try{
		  for (int i=0; i < data.size(); i++) {
		  	VOIScore voi=data.get(i);
		  	maxLabelWidth = Math.max(maxLabelWidth,
		  			SwingUtilities.computeStringWidth(fm,
		  					GarverenGUIUtils.getNodeTitle(voi.getNode())));
		  	maxEntropyWidth = Math.max(maxEntropyWidth,
		  			SwingUtilities.computeStringWidth(fm,
		  					"" + GarverenGUIUtils.
		  					printDouble(voi.getValue(),
		  							Garveren.mainFrame.preferences.precision)));
		  }
		  
      // 25 pixels of axis space plus 20 per row; for example, 4 scores give 105. If a title lookup
      // throws first, the height stays 0.
      maxHeight = 25+20*data.size();
		}
		catch(Exception e){
		  e.printStackTrace();
		}
		// The width adds margins, the widest label, the bar length and the widest printed value.
		return new Dimension(5+maxLabelWidth+15+ BARLENGTH +5+ maxEntropyWidth,
				maxHeight);
	}
	
	public void paintComponent(Graphics g) {      
		int maxlabel=0;
		g.setColor(Color.white);
		g.fillRect(0,0,getWidth(),getHeight());
    if (data == null){
      return;
    }
		try{
		  // The first pass draws labels from the bottom up and records the widest label. It leaves
		  // hgt just above the top row, where the vertical axis starts.
		  int hgt = getHeight() - getInsets().bottom - 25;
		  g.setColor(Color.black);
		  FontMetrics fm = getFontMetrics(getFont());
		  for(int i=data.size()-1; i>=0; i--){
		  	VOIScore voi=data.get(i);
		  	g.drawString(GarverenGUIUtils.getNodeTitle(voi.getNode()), 5, hgt);
		  	maxlabel=Math.max(maxlabel,
		  			SwingUtilities.computeStringWidth(fm,
		  					GarverenGUIUtils.getNodeTitle(voi.getNode())));
		  	hgt = hgt - 20;
		  	// max is raised to the largest score, so with a discrete chance target no bar can
		  	// extend past BARLENGTH.
		  	max = Math.max(max, voi.getValue());
		  }
		  if(data.size()>0) {
		  	g.drawLine(maxlabel+5, hgt, maxlabel+5,
		  			getHeight()-getInsets().bottom-15);
		  	g.drawLine(maxlabel,getHeight()-getInsets().bottom-20, 
		  			maxlabel+BARLENGTH+10, 
		  			getHeight()-getInsets().bottom-20);
        // value corresponding to a full-length bar
        double scale = 0;
        if (target instanceof COM.garveren.HAPI.DiscreteChanceNode) {
		  	g.setColor(Color.gray);
          // Gridlines are drawn every 50 pixels; the ticks at 100 and 200 are labelled H(T)/2 and
          // H(T), and scale becomes max.
          for (int i=50; i<=BARLENGTH; i+=50) {
            g.drawLine(maxlabel+5+i,hgt, maxlabel+5+i,
				  			getHeight()-getInsets().bottom-15);     
          }
          g.drawString("0", maxlabel+5 -
          		SwingUtilities.computeStringWidth(fm, "0")/2, 
          		getHeight()-getInsets().bottom);
          g.drawString("", maxlabel+5+50 -
          		SwingUtilities.computeStringWidth(fm, "0")/2,
          		getHeight()-getInsets().bottom);
          g.drawString("H(T)/2", maxlabel+5+100 -
          		SwingUtilities.computeStringWidth(fm, "H(T)/2")/2,
          		getHeight()-getInsets().bottom);
          g.drawString("", maxlabel+5+150 -
          		SwingUtilities.computeStringWidth(fm, "0")/2,
          		getHeight()-getInsets().bottom);
          g.drawString("H(T)", maxlabel+5+200 -
          		SwingUtilities.computeStringWidth(fm, "H(T)")/2,
          		getHeight()-getInsets().bottom);
          scale = max;
        } else if (target instanceof COM.garveren.HAPI.DiscreteDecisionNode) {
          int n = 0;
          // n is the number of step-sized intervals drawn across the bar. A step of magnitude
          // 0.001 or less gives a single interval scaled by max. Otherwise n is
          // floor(max/|step|)+1; for example, max 2.5 and step 1 give n=3 and a full-bar value of
          // 3, labelled "3*|meu(D)|".
          if (Math.abs(step) <= 0.001)
            n=1;
          else
            n=(int)(max/Math.abs(step)) + 1;
		  	g.setColor(Color.gray);
          for (int i=BARLENGTH/n; i<=BARLENGTH; i+=Math.max(1, BARLENGTH/n)) {
			  	g.drawLine(maxlabel+5+i,hgt, maxlabel+5+i,
					  		getHeight()-getInsets().bottom-15);
          }
          for (int i=0; i<n; i++) {
	          g.drawString("", maxlabel+5+BARLENGTH/n -
	          		SwingUtilities.computeStringWidth(fm, "0")/2,
	          		getHeight()-getInsets().bottom);
          }
	        g.drawString("0", maxlabel+5 -
	        		SwingUtilities.computeStringWidth(fm, "0")/2, 
	        		getHeight()-getInsets().bottom);
          String s = "";
          if (n > 1) 
	          s = s + n + "*";
	        s = s + "|meu(D)|";
	        g.drawString(s, maxlabel+5+BARLENGTH -
	        		SwingUtilities.computeStringWidth(fm, s)/2,
	        		getHeight()-getInsets().bottom);
		  	scale = (Math.abs(step) <= 0.001) ? max : n*Math.abs(step);
		  }
		  
		  // The second pass restarts at the same baseline so values and bars line up with the
		  // labels. Each bar starts 12 pixels above the baseline, is 15 pixels high and
		  // BARLENGTH*value/scale long; for example, 0.3 against a scale of 0.9 gives 66 pixels.
		  hgt = getHeight()-getInsets().bottom - 25;
		  for (int i=data.size()-1; i>=0; i--) {
		  	VOIScore voi=data.get(i);
		  	g.setColor(Color.black);
		  	g.drawString(""+
		  			GarverenGUIUtils.
		  			printDouble(voi.getValue(), 
		  					Garveren.mainFrame.preferences.precision), 
		  					maxlabel+5+BARLENGTH+5, hgt);
        g.setColor(Color.green);
        g.fillRect(maxlabel+5+1, hgt-12,
        			(int)(BARLENGTH*(voi.getValue()/scale)),15);
		  	hgt = hgt - 20;  
		  }
		  }
		}
		catch(Exception e){
		  e.printStackTrace();
		}
	}
}
