/*
 * Expands each case row by merging a chosen severity column and frequency column into one column.
 * The frequency value sets how many rows are produced, and the severity value plus a fixed offset
 * table sets each row's merged value. The user picks both columns through getInterface, and
 * storeValues saves them. getNames must then run on the header, because it finds the two column
 * indices and sets the valid flag that process reads. Without a valid match, both getNames and
 * process pass data through unchanged.
 */
import COM.garveren.HGUI.CasePreprocess;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class FrequencyOpinionsCasePreprocess extends CasePreprocess
{
  /**
   * Row n-1 lists the n offsets within one severity band of five that are used when the frequency
   * is n. A frequency above 5 indexes past this table.
   */
  private int[][] distribs =
    {
      {3}, // 1
      {2,4}, // 2
      {2,3,4}, // 3
      {1,2,4,5}, // 4
      {1,2,3,4,5} // 5
    };

  private String [] originalNames;

  private boolean valid = false;

  private int sevIndex, freqIndex;

  public String getTitle ()
  {
    return "Frequency Opinions";
  }

  public String getDescription ()
  {
    return "Transforming serverity and frequency options.";
  }

  public String [] getNames (String [] originalNames)
  {
    valid = false;
    if (severity != null && severity.length() != 0 && frequency != null && frequency.length() != 0)
    {
      int sevCount = 0, freqCount = 0;

      for (int i = 0; i < originalNames.length; i++)
      {
        if (severity.equals(originalNames[i]))
        {
          sevIndex = i;
          sevCount++;
        }
        if (frequency.equals(originalNames[i]))
        {
          freqIndex = i;
          freqCount++;
        }
      }

      // Each chosen name must occur exactly once; otherwise valid stays false.
      if (sevCount == 1 && freqCount == 1)
      {
        valid = true;
        this.originalNames = originalNames;

        String [] newNames = new String [originalNames.length - 1];

        int j = 0;
        for (int i = 0; i < originalNames.length; i++)
        {
          if (i == sevIndex)
          {
            // The severity position takes the merged column and the frequency column is dropped,
            // so the new header is one shorter.
            newNames[j++] = "5/7/X/1g";
          }
          else if (i != freqIndex)
          {
            newNames[j++] = originalNames[i];
          }
        }

        return newNames;
      }
      else
      {
        return originalNames;
      }
    }
    else
    {
      return originalNames;
    }
  }


  public String [][] process (String [] originals)
  {
    if (!valid)
    {
      return new String [][] {originals};
    }

    int  sevValue = 0;

    // Position of the severity column once the frequency column is removed. With columns A, F, S,
    // B, frequency index 1 precedes severity index 2, giving slot 1.
    int sevSlot = sevIndex - (freqIndex < sevIndex ? 1 : 0);

    String [][] news;

    // parsing freq and sev names

    try
    {
      sevValue = Integer.parseInt (originals [sevIndex]);
      // The frequency value sets the row count. Zero yields no rows, and a negative value throws
      // NegativeArraySizeException, which is caught below.
      news = new String [Integer.parseInt (originals [freqIndex])] [originals.length - 1];
    }
    catch (Exception ex)
    {
      ex.printStackTrace ();
      news = new String [1] [originals.length - 1]; // will be null
      news [0][sevSlot] = "??";
    }


    // putting to news.

    for (int i = 0; i < news.length; i++)
    {
      int k = 0;
      for (int j = 0; j < originals.length; j++)
      {
        if (j == sevIndex)
        {
          k++;
        }
        else if (j != freqIndex)
        {
          news [i][k++] = originals [j];
        }
      }
      if (news [i][sevSlot] == null)
      {
        // Severity 3 with frequency 2 gives two rows holding 5*2+2 = 12 and 5*2+4 = 14. After a
        // parse error the slot already holds "??".
        news [i][sevSlot] = "" + (5*(sevValue - 1) + (distribs [news.length - 1][i]));
      }
    }

    return news;
  }

  JList variables;

  JList sevVariables;

  String severity;

  String frequency;

  public boolean providesInterface ()
  {
    return true;
  }

  public JPanel getInterface (String [] values)
  {
    JPanel sPanel = new JPanel (new GridLayout (1,2));

    JPanel p = new JPanel (new BorderLayout ());
    p.setBorder (BorderFactory.createTitledBorder ("Severity opinion"));
    sevVariables = new JList (values);
    sevVariables.setBorder (BorderFactory.createLoweredBevelBorder ());
    sevVariables.setPreferredSize (new Dimension (180, sevVariables.getPreferredSize ().height));
    p.add (new JLabel ("Specify severity variable"), BorderLayout.NORTH);
    p.add (new JScrollPane (sevVariables));
    sPanel.add (p);
    p = new JPanel (new BorderLayout ());
    p.setBorder (BorderFactory.createTitledBorder ("Frequency opinion"));
    variables = new JList (values);
    variables.setBorder (BorderFactory.createLoweredBevelBorder ());
    variables.setPreferredSize (new Dimension (180, variables.getPreferredSize ().height));
    p.add (new JLabel ("Specify frequency variable"), BorderLayout.NORTH);
    p.add (new JScrollPane (variables));
    sPanel.add (p);

    return sPanel;
  }

  public boolean storeValues ()
  {
    try
    {
      // With no selection, the concatenation stores the text "null". The lookup in getNames then
      // finds no such column unless one has that name.
      frequency = ""+variables.getSelectedValue ();
      severity = ""+sevVariables.getSelectedValue ();
      return true;
    }
    catch (Exception ex)
    {
      super.setErrorMessage (ex.getMessage ());
      ex.printStackTrace ();
      return false;
    }
  }

}
