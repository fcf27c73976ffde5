/*
 * Orders network frames by their titles.
 */
package COM.garveren.HGUI;

import java.util.Comparator;

/**
 * Compares network frames according to their title
 *
 *
 */
class TitleComparator implements Comparator<GarverenNetworkFrame> {
  @Override
public int compare(GarverenNetworkFrame nf1, GarverenNetworkFrame nf2)
    {
        // Uses String.compareTo, which is case-sensitive and compares UTF-16 values.
        return nf1.getTitle().compareTo(nf2.getTitle());
    }
    @Override
public boolean equals(Object obj)
    {
        // Equal only to itself.
        return (obj == this);
    }

  final GarverenGUIFrame outer;

  TitleComparator(GarverenGUIFrame outer)
  {
    this.outer=outer;
  }
}
