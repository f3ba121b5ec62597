/*
 * Holds one item record: an id, three strings, a short array and two growing lists. addOption
 * keeps option keys unique by checking findOption's linear scan first, while addEffect appends
 * with no duplicate check. Option and Effect are inner classes that only store the values passed
 * in.
 */
package app.renbetra;

import java.util.Vector;

public class Item2 {
   int id;
   String name;
   String label;
   String note;

   short[] shortData;
   Vector options;
   Vector effects;

   public Item2(int id, String name, String label, String note, short[] shortData) {
      this.id = id;
      this.name = name;
      this.label = label;
      this.note = note;
      this.shortData = shortData;
      this.options = new Vector();
      this.effects = new Vector();
   }

   public void addOption(String key, short min, short max) {
      // An existing key keeps its first min and max, and the new values are dropped without
      // notice.
      if (findOption(key) != null) {
         return;
      }
      Option o = new Option(key, min, max);
      options.add(o);
   }

   public void addEffect(String param, int function, short amount) {
      // The function argument is stored as Effect.value and amount as Effect.duration.
      Effect e = new Effect(param, function, amount);
      effects.add(e);
   }

   public Option findOption(String key) {
      for (int i = 0; i < options.size(); i++) {
         // The first match in insertion order wins, and key must be non-null or equals throws.
         if (key.equals(((Option) options.get(i)).key)) {
            return (Option) options.get(i);
         }
      }
      return null;
   }

   class Option {
      String key;
      short min;
      short max;

      public Option(String key, short min, short max) {
         this.key = key;
         this.min = min;
         this.max = max;
      }
   }

   class Effect {
      String name;
      int value;
      short duration;

      public Effect(String name, int value, short duration) {
         this.name = name;
         this.value = value;
         this.duration = duration;
      }
   }
}
