/*
 * Orders ActionState values by rank, returning -1 only when the first rank is strictly lower and 1
 * otherwise, equal ranks included.
 */
package app.skill;

import java.util.Comparator;

class PriorityComparator implements Comparator {
   public int compareHeight(ActionState first, ActionState second) {
      return first.getRank() < second.getRank() ? -1 : 1;
   }

   @Override
   public int compare(Object first, Object second) {
      return this.compareHeight((ActionState)first, (ActionState)second);
   }
}
