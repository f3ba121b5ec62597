/*
 * Tracks pending prompts as per-constant counters on the Prompt enum plus one static total across
 * all of them. increment, show and decrement move both a prompt's count and the total, and
 * getActivePrompts lists prompts with a positive count. reset zeroes everything, and the
 * constructor, run once by getInstance, calls it.
 */
package app.skill;

import java.util.ArrayList;
import java.util.List;

public class PromptRegistry {
   /**
    * Total of all increments minus decrements; when it is zero or below, getActivePrompts returns
    * null without scanning.
    */
   private static int activeCount;
   private static PromptRegistry instance;

   private PromptRegistry() {
      this.reset();
   }

   static int getActiveCount() {
      return activeCount;
   }

   static void setActiveCount(int count) {
      activeCount = count;
   }

   public static PromptRegistry getInstance() {
      if (instance == null) {
         instance = new PromptRegistry();
      }

      return instance;
   }

   /**
    * Enum constants are singletons, so this returns the same constant that was passed in.
    */
   public Prompt copy(Prompt prompt) {
      return Prompt.values()[prompt.ordinal()];
   }

   /**
    * Returns null rather than an empty list when the total is not positive.
    */
   public List getActivePrompts() {
      if (activeCount <= 0) {
         return null;
      } else {
         ArrayList active = new ArrayList();
         Prompt[] prompts = Prompt.values();
         int length = prompts.length;

         for(int index = 0; index < length; ++index) {
            Prompt prompt = prompts[index];
            if (prompt.isActive()) {
               active.add(prompt);
            }
         }

         return active;
      }
   }

   public void reset() {
      activeCount = 0;
      Prompt[] prompts = Prompt.values();
      int length = prompts.length;

      for(int index = 0; index < length; ++index) {
         Prompt prompt = prompts[index];
         prompt.clear();
      }

   }

   public static enum Prompt {
      READ_SHORTCUT_DIALOG,
      READ_SHORTCUT_FROM_SERVER,
      UPDATE_RESOURCE_VERSION,
      NOT_USE_MONEY_BANK,
      END_GAME_DIALOG,
      END_GAME;

      /**
       * Enum constants are shared instances, so this count is process-wide.
       */
      private int count = 0;

      public boolean isActive() {
         return this.count > 0;
      }

      /**
       * Not floored at zero: a decrement without a matching increment leaves both the count and
       * the total negative.
       */
      public void decrement() {
         --this.count;
         PromptRegistry.setActiveCount(PromptRegistry.getActiveCount() - 1);
      }

      /** Queues the prompt's dialog. */
      public void show() {
         this.increment();
      }

      public void increment() {
         ++this.count;
         PromptRegistry.setActiveCount(PromptRegistry.getActiveCount() + 1);
      }

      /**
       * Zeroes only this prompt's count; the shared total keeps its value.
       */
      public void clear() {
         this.count = 0;
      }
   }

   public Prompt getPrompt(Prompt prompt) {
      return copy(prompt);
   }
}
