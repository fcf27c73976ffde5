package COM.garveren.HGUI;

import java.awt.Color;

/**
  *
  * Each node in the domain belongs to one or more groups. Each NodeGroup has an
  *  associated color, which is used when displaying nodes that belong to the group.
  *
  */
public class NodeGroup
{

  /**
    Color of the group.
    */
  public Color color;
  
  /**
    Index of the color of the group.
    */
  public int colorIndex;

  /**
    Each NodeGroup has a unique id.
    */
  private int id;

  /**
   * Name of this NodeGroup.
   */
  public String name;

  /**
   * Description of this NodeGroup.*/
  private String description;

  //************************************************************************
  // Class data.
  //************************************************************************

  private static int[] redValues={255,192,128,0};

  private static int[] greenValues={255,192,128,0};

  private static int[] blueValues={255,192,128,0};

  /**
    The maximum number of colours available
    (Computed as the number of element in redValues times the number of elements
    in greenValues multiplied with the number of elements in bluedValues).
    */
  private static final int MAX_COLORS = 64;



  /**
    Constructor.
    */
  public NodeGroup() {} //dummy

  public NodeGroup(String name, int id)
  {
    this.name = name;
    // A colorIndex of -1 marks a group without a palette index. The color stays null until one is
    // set.
    this.colorIndex = -1;
    this.color = null;
    this.id = id;
    description="";
  }

  public NodeGroup(String name, int colorIndex, int id)
  {
    this(name, id);

    this.colorIndex   = colorIndex;
    this.color = index2color(colorIndex);
  }

  /**
   * A color given directly leaves colorIndex at -1, even when the color matches a palette entry.
   */
  public NodeGroup(int id, String name, Color color)
  {
    this(name, id);
    this.color = color;

  }

  public NodeGroup(NodeGroup g)
  {
    name = g.name;
    color = g.color;
    colorIndex = g.colorIndex;
    id = g.id;
    description=g.description;
  }

  public String toString()
  {
    return name;
  }

  public void setID(int id)
  {
    this.id = id;
  }

  public int getID()
  {
    return id;
  }

  public void setName(String n)
  {
    name = n;
  }

  public String getName()
  {
    return name;
  }

  public void setColorIndex(int index)
  {
    this.colorIndex = index;
    this.color = index2color(index);
  }

  public int getColorIndex()
  {
    return colorIndex;
  }


  /**
   * Only the color changes and colorIndex is left as it was, so the two can disagree afterwards.
   */
  public void setColor(Color color)
  {
    this.color = color;
  }

  public Color getColor()
  {
    return color;
  }

  public void setDescription(String text)
  {
    description=text;
  }

  public String getDescription()
  {
    return description;
  }

  /**
   * Returns the color corresponding to the index <TT>i</TT> in
   * the color matrix.
   */
  public static Color index2color(int i) {

    int r;
    int g;
    int b;
    // Indices outside 0..63, including the -1 given by the name/id constructor, fall back to the
    // first entry of each table, so the color is (255,255,255).
    if (i < 0 || i >= MAX_COLORS) {
      r = redValues[0];
      g = greenValues[0];
      b = blueValues[0];
      return new Color(r,g,b);
    }
    
    // The index packs three base-4 digits as i = b*16 + r*4 + g, the same layout that color2index
    // builds. For example, i=37 gives b=2, r=1, g=1, which is Color(192,192,128).
    int c = 0;
    b= i / (MAX_COLORS / 4);
    c= (i- b * (MAX_COLORS / 4));
    r= c / (MAX_COLORS / 16);
    c= c - r * (MAX_COLORS / 16);
    g= c;
      
    return new Color(redValues[r],greenValues[g],blueValues[b]);
        
  }


 /**
   * Returns the index in the color matrix of the color <TT>c</TT>.
   * If the color is not in the color matrix, -1 is returned.
   */
  public static int color2index(Color color) {

    int r = -1;
    int g = -1;
    int b = -1;
   
    int red   = color.getRed();
    int green = color.getGreen();
    int blue  = color.getBlue();
    
    for (int i=0; i<redValues.length; i++) {
      if (red == redValues[i])
        r = i;
    }
    for (int i=0; i<greenValues.length; i++) {
      if (green == greenValues[i])
        g = i;
    }
    for (int i=0; i<blueValues.length; i++) {
      if (blue == blueValues[i])
        b = i;
    }
    // If any component is not one of 255, 192, 128 or 0, the color has no index.
    if (r==-1 || g==-1 || b==-1) {
      return -1;
    }

    return b * 16 + r * 4 + g;
  }
  
  /**
   * Two groups are equal when their ids match. Name, color and description are not compared.
   */
  public boolean equals (Object o) {
    if (!(o instanceof NodeGroup))
      return false;
    
    return ((NodeGroup)o).getID() == id;  
  }

  public int hashCode() {
    return id;
  }


}
