/*
 * Lazily created singleton holding a growing list of int ids; add appends and keeps duplicates,
 * and contains scans linearly, unboxing each stored value.
 */
package app.skill;

import java.util.ArrayList;

public class IdRegistry {
   static IdRegistry instance;
   private ArrayList ids = new ArrayList();

   private IdRegistry() {
   }

   public static IdRegistry getInstance() {
      if (instance == null) {
         instance = new IdRegistry();
      }

      return instance;
   }

   public boolean contains(int id) {

      for (Object val: ids) {
         if ((int) val == id) {
            return true;
         }
      }

      return false;
   }

   public void add(int id) { ids.add(id); }
}
