/*
 * Keeps Item2 records in insertion order with unique ids, found by linear scan; add drops an item
 * whose id is already present.
 */
package app.renbetra;

import java.util.Vector;

public class ItemList {

   Vector items = new Vector();

   public void add(Item2 item) {

      if (findById(item.id) != null) {
         return;
      }
      items.add(item);
   }

   public Item2 findById(int id) {
      for (int i = 0; i < items.size(); i++) {
         if (((Item2) items.get(i)).id == id) {
            return (Item2) items.get(i);
         }
      }
      return null;
   }
}
