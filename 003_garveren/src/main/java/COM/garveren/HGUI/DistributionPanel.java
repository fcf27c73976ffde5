/*
 * Draws a horizontal bar chart with one row per state, where a value of 1 spans BARLENGTH pixels,
 * the labels sit to the left and the printed values to the right. Values come live from a
 * DiscreteChanceNode while update is true, and otherwise from label and value arrays stored at
 * construction or snapshotted by setUpdate. getSEResult gathers each row's label, score and
 * printed text, and both getPreferredSize and paintComponent read from it. In tornado mode each
 * bar runs from negativeValues[i] to values[i], and a vertical marker with its printed value shows
 * belief.
 */
package COM.garveren.HGUI;

import COM.garveren.Debug.d;
import COM.garveren.HAPI.ExceptionGarveren;
import COM.garveren.HAPI.IntervalDCNode;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class DistributionPanel extends JPanel
{
  /**
   * Read for the state count, beliefs and labels while update is true; the constructors that take
   * arrays leave it null.
   */
  COM.garveren.HAPI.DiscreteChanceNode node;
  /**
   * Pixel width that stands for a value of 1, so 0.35 draws 70 pixels.
   */
  private static final int BARLENGTH = 200;
  private double values[];
  private double stateValues[];
  private String labels[];
  /**
   * Number of digits passed to printDouble; every constructor replaces this with the user
   * preference.
   */
  private int precision = 3;
  /**
   * Left end of each tornado bar, indexed like values.
   */
  double [] negativeValues;
  boolean tornadoDiagram = false;
  /**
   * Position of the tornado marker line, copied into each SEResult.
   */
  double belief;

  /**
   * When set, getPreferredSize returns this size without measuring any text.
   */
  private Dimension preferredTornadoSize = null;
  
  public void setPreferredTornadoSize( Dimension size ) { preferredTornadoSize = size; }
  
  /**
   * Chooses between reading the node and reading the stored arrays in getNumberOfStates, getBelief
   * and getLabel.
   */
  private boolean update;

  DistributionPanel(COM.garveren.HAPI.DiscreteChanceNode node)
  {
    this.node = node;
    update = true;

    precision = Garveren.mainFrame.preferences.precision;

  };

  /**
   * Bar values come from the given array, while labels and one more state value than there are
   * states are read from the interval node.
   */
  DistributionPanel(IntervalDCNode node, double values[], boolean overwrite)
  {
    this.node = null;
    this.values = values;
    update = false;
    precision = Garveren.mainFrame.preferences.precision;

    initLabels(node);
    initStateValues(node);
  };

  DistributionPanel(COM.garveren.HAPI.DiscreteChanceNode node, double values[])
  {
    this.node = null;
    this.values = values;
    update = false;
    precision = Garveren.mainFrame.preferences.precision;

    initLabels(node);
  };


  DistributionPanel(String labels[], double values[])
  {
    this.node = null;
    this.values = values;
    this.labels = labels;
    precision = Garveren.mainFrame.preferences.precision;
    update = false;
  }

  DistributionPanel(String labels[], double values[], double [] negativeValues, double belief)
  {
    this.node = null;
    this.values = values;
    this.negativeValues = negativeValues;
    this.labels = labels;
    this.belief = belief;
    precision = Garveren.mainFrame.preferences.precision;
    tornadoDiagram = true;
    update = false;
  }

  
  public void setPrecision(int precision)
  {
    this.precision = precision;
  }

  /**
   * Drops the cached SEResult; when switching to stored mode it copies the node's current labels
   * and beliefs into arrays, so later paints show that frozen distribution.
   */
  public void setUpdate(boolean update)
  {
    this.update = update;
    seresult = null;
    if(!update)
    {
      initLabels(node);
      try
      {
        int nbrStates = node.getNumberOfStates();

        values = new double[nbrStates];

        for(int i = 0; i < nbrStates; i++)
        {
          values[i] = node.getBelief(i);
        }

      } catch (ExceptionGarveren e) {new GarverenGUIError(e.getMessage());} 
    }
  }

  /**
   * Fills one label per state; if the node throws, the error is shown and labels may be left null
   * or only partly filled.
   */
  private void initLabels(COM.garveren.HAPI.DiscreteChanceNode node)
  {
    try
    {
      int nbrStates = node.getNumberOfStates();
      labels = new String[nbrStates];
      for(int i = 0; i < nbrStates; i++)
      {
        labels[i] = GarverenGUIUtils.getNodeStateLabel(node, i);
      }
    } catch (Exception e) {new GarverenGUIError(e.getMessage());}
  }
  /**
   * Reads indices 0 through nbrStates, so 3 states give 4 stored values.
   */
  private void initStateValues(IntervalDCNode node)
  {
    try
    {
      int nbrStates = node.getNumberOfStates();
      stateValues = new double[nbrStates + 1];
      for(int i = 0; i <= nbrStates; i++)
      {
        stateValues[i] = node.getStateValue(i);
      }
    } catch (Exception e) {new GarverenGUIError(e.getMessage());} 
  }


  /**
   * In stored mode the row count is labels.length, so values (and negativeValues in tornado mode)
   * must be at least that long.
   */
  private int getNumberOfStates() throws ExceptionGarveren
  {
    if(update)
    {
      return node.getNumberOfStates();
    }
    else
    {
      return labels.length;
    }
  }

  private double getBelief(int state) throws ExceptionGarveren
  {
    if(update)
    {
      return node.getBelief(state);
    }
    else
    {
      return values[state];
    }
  }

  private String getLabel(int state) throws ExceptionGarveren
  {
    if(update)
    {
      return GarverenGUIUtils.getNodeStateLabel(node, state);
    }
    else
    {
      return labels[state];
    }
  }

  /**
   * Width is 5 + widest label + 200 + 5 + widest printed value, and height is 20 per state plus
   * 25; labels 40 px wide, values 30 px wide and 3 states give 280 by 85. If anything throws, the
   * parts not yet measured stay 0.
   */
  public Dimension getPreferredSize()
  {
    if ( preferredTornadoSize != null )
      return preferredTornadoSize;
    FontMetrics fm = getFontMetrics(getFont());

    int maxLabelLength = 0;
    int maxValueLength = 0;

    int height = 0;

    try
    {
      SEResult seres = getSEResult();
      int nodeStates = getNumberOfStates();

      for(int i = 0; i < nodeStates; i++)
      {
        maxLabelLength=Math.max(maxLabelLength,
          SwingUtilities.computeStringWidth(fm, seres.getLabel(i)));

        maxValueLength=Math.max(maxValueLength,
          SwingUtilities.computeStringWidth(fm, seres.getPrintedValue(i)));
      }
      height = nodeStates*20+25;

    }
    catch(Exception e) { e.printStackTrace();}

    System.out.println(new Dimension(5+maxLabelLength+BARLENGTH+5+maxValueLength, height));
    return new Dimension(5+maxLabelLength+BARLENGTH+5+maxValueLength, height);
  }

  /**
   * Three parallel lists that getSEResult fills in state order, so index i in each list belongs to
   * state i.
   */
  public static class SEResult
  {
    final ArrayList<String> labels;
    final ArrayList<Double> scores;
    final ArrayList<String> printedValues;
    final double belief;

    public SEResult(double belief)
    {
      this.belief = belief;
      labels = new ArrayList<String> ();
      scores = new ArrayList<Double> ();
      printedValues = new ArrayList<String> ();

    }

    void addLabel(String s)
    {
      labels.add(s);
    }
    void addScore(double score)
    {
      scores.add(score);
    }
    void addPrintedValue(String s)
    {
      printedValues.add(s);
    }
    public String getLabel(int i)
    {
      return labels.get(i);
    }
    public double getScore(int i)
    {
      return scores.get(i);
    }
    public String getPrintedValue(int i)
    {
      return printedValues.get(i);
    }
  }

  /**
   * Built on first use and then reused while update is false, and rebuilt on every call while it is
   * true. setUpdate discards it. Otherwise, values or precision changed after that point do not
   * reach the labels, scores or printed values.
   */
  private SEResult seresult = null;

  /**
   * Returns the cached result while update is false; in live mode it rebuilds on every call, so
   * each paint reads the node again.
   */
  public SEResult getSEResult()
  {
    if(seresult != null && !update)
    {
      return seresult;
    }

    SEResult result = new SEResult(belief);

    try
    {
      // An ExceptionGarveren stops the loop and is only logged, so the lists may be shorter than
      // the state count and that partial result is still cached.
      for(int i = 0; i < getNumberOfStates(); i++)
      {
        result.addLabel(getLabel(i));
        double belief = getBelief(i);
        result.addScore( belief );

        String printedValue = GarverenGUIUtils.printDouble(belief, precision);

        if(tornadoDiagram)
        {
          // Tornado rows print as "negative - positive", for example "0.2 - 0.6".
          String negativeText = GarverenGUIUtils.printDouble(negativeValues[i], precision);
          result.addPrintedValue( negativeText + " - " + printedValue );
        }
        else
        {
          result.addPrintedValue( "" + printedValue );
        }

      }
    } catch (ExceptionGarveren e) {d.log(e);}

    seresult = result;

    return result;
  }

  /**
   * Rows are drawn from the bottom up, with the last state's baseline 25 px above the bottom inset
   * and each earlier state 20 px higher.
   */
  public void paintComponent(Graphics g)
  {
    g.setColor(Color.white);

    g.fillRect(0, 0, getWidth(), getHeight());

    SEResult seres = getSEResult();
    
    try
    {
      int maxLabelLength = 0;

      int horizontalGap = 5;

      int yDistance = getHeight()-getInsets().bottom-25;
      g.setColor(Color.black);
      FontMetrics fm = getFontMetrics(getFont());


      // The label widths are measured while drawing; afterwards yDistance lies one step above the
      // top row and becomes the top of the axis and grid lines.
      for(int i = getNumberOfStates()-1; i >= 0; i--)
      {
        g.drawString(seres.getLabel(i),horizontalGap,yDistance);
        maxLabelLength=Math.max(maxLabelLength,SwingUtilities.computeStringWidth(fm, seres.getLabel(i)));
        yDistance -= 20;
      }

      if(getNumberOfStates() > 0)
      {
        // The vertical axis sits 5 px right of the widest label; the horizontal axis lies 15 px
        // above the bottom inset and extends 5 px past both ends of the bar range.
        g.drawLine(maxLabelLength+horizontalGap, yDistance, maxLabelLength+horizontalGap,
                   getHeight() - getInsets().bottom - 15);
        g.drawLine(maxLabelLength+horizontalGap-5,
                   getHeight() - getInsets().bottom - 15,
                   maxLabelLength+horizontalGap+BARLENGTH+5,
                   getHeight() - getInsets().bottom - 15);
        g.setColor(Color.gray);
        int hSegWidth = 50;
        // Gray grid lines are drawn at 50, 100, 150 and 200 px, which are the 0.25 steps of the
        // scale.
        for(int i = hSegWidth; i <= BARLENGTH; i=i+hSegWidth)
        {
          g.drawLine(maxLabelLength+horizontalGap+i, yDistance,
                     maxLabelLength+horizontalGap+i, getHeight() - getInsets().bottom - 15);
        }

        g.drawString("0",maxLabelLength+horizontalGap-SwingUtilities.computeStringWidth(fm, "0")/2,
                     getHeight()-getInsets().bottom);
        g.drawString("",
                     maxLabelLength+horizontalGap+hSegWidth-SwingUtilities.computeStringWidth(fm, "0")/2,
                     getHeight()-getInsets().bottom);
        g.drawString("",
                     maxLabelLength+horizontalGap+hSegWidth*2-SwingUtilities.computeStringWidth(fm, "0")/2,
                     getHeight()-getInsets().bottom);
        g.drawString("",
                     maxLabelLength+horizontalGap+hSegWidth*3-SwingUtilities.computeStringWidth(fm, "0")/2,
                     getHeight()-getInsets().bottom);

        g.drawString("1",
                     maxLabelLength+horizontalGap+BARLENGTH-SwingUtilities.computeStringWidth(fm, "1")/2,
                     getHeight()-getInsets().bottom);

        if(tornadoDiagram)
        {
          g.setColor(Color.black);
          // The marker is drawn at belief*200 px; a belief of 0.4 puts it 80 px right of the axis,
          // with its printed value centred below it.
          g.drawLine(maxLabelLength+horizontalGap+(int)(seres.belief*BARLENGTH), yDistance,
                     maxLabelLength+horizontalGap+(int)(seres.belief*BARLENGTH), getHeight() - getInsets().bottom - 12);

          g.drawString(GarverenGUIUtils.printDouble(seres.belief,precision),
                       maxLabelLength+horizontalGap+(int)(seres.belief*BARLENGTH)-
                       SwingUtilities.computeStringWidth(fm, GarverenGUIUtils.printDouble(seres.belief,precision))/2,
                       getHeight() - getInsets().bottom);


          g.setColor(Color.gray);
        }
      }

      // This restarts at the same baseline as the labels, so each bar and value lines up with its
      // label.
      int offset = getHeight() - getInsets().bottom - 25;

      for(int i = getNumberOfStates() -1 ; i >= 0; i--)
      {
        g.setColor(Color.black);
        if(tornadoDiagram)
        {
          g.drawString(seres.getPrintedValue(i),
                       maxLabelLength+horizontalGap+BARLENGTH+5,
                       offset);
        }
        else
        {
          g.drawString("" + seres.getPrintedValue(i),
                       maxLabelLength+horizontalGap+BARLENGTH+5,
                       offset);
        }

        g.setColor(Color.green);

        double belief = seres.getScore(i);

        int xval = 0;
        int barLen = 0;

        if(tornadoDiagram)
        {
          // The bar starts 1 px past the axis plus negativeValues[i]*200, with a width of (values
          // - negative)*200; 0.2 and 0.6 give a start 41 px right of the axis and a width of 80.
          xval = maxLabelLength + horizontalGap + 1+ (int)(negativeValues[i]*BARLENGTH);
          barLen = (int)(belief*BARLENGTH-negativeValues[i]*BARLENGTH);
        }
        else
        {
          xval = maxLabelLength + horizontalGap + 1;
          // A plain bar starts at the axis; a score of 0.5 gives a width of 100 px.
          barLen = (int)(belief*BARLENGTH);
        }

        // The rectangle is 15 px tall with its top 12 px above the text baseline, so it covers the
        // row's label height.
        g.fillRect(xval,
                   offset-12,
                   barLen,
                   15);

        offset -= 20;
      }
    } catch (Exception e) {e.printStackTrace();}

  }

}
