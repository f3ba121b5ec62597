/*
 * Expands one line of chat macro text. The line is cut into pieces that each start at a known "@"
 * command prefix. Each recognised command is run: channel chat, decoration and awaken equip,
 * arucrista page change, unequip all, and skill use. The pieces no command consumed are joined and
 * returned. The prefix list and each prefix's index are built once in the static block, with
 * optional commands added only when their GameConfig flag is 1. Equipment commands only set
 * needsRefresh, and expandMacro sends a single equip change after all pieces are done. The page
 * change sends a native request and then polls for the reply on the calling thread for up to 10
 * seconds.
 */
package app.skill;

import android.os.SystemClock;

import app.config.GameConfig;
import app.input.TextInput;
import app.player.PlayerActor;
import app.ui.ChatLogView;
import app.ui2.Apostoria;
import app.ui2.ChatPanel;
import app.ui2.FilterOptionView;
import com.galnenia.iruna_alpha.ISFramework;
import com.galnenia.iruna_alpha.Native.NativeConnection;
import game.battle.MobCache;
import app.config2.FileSizeTable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public abstract class MacroParser {
   private static List commands = new ArrayList();
   /**
    * Each index records where its prefix sits in commands. awaken, avoff and skill stay 0 when
    * their flag is off, so every use of them is guarded by the same flag.
    */
   private static int tradeIndex;
   private static int groupIndex;
   private static int guildIndex;
   private static int shoutIndex;
   private static int sayIndex;
   private static int partyIndex;
   private static int equipIndex;
   private static int unequipIndex;
   private static int awakenIndex;
   private static int apostoriaIndex;
   public static int avoffIndex;
   private static int skillIndex;
   /**
    * Set by any equipment command that changed gear during one expandMacro call; expandMacro
    * clears it before processing.
    */
   private static boolean needsRefresh;

   static {
      commands.add("@tr ");
      tradeIndex = 0;
      commands.add("@gr ");
      groupIndex = 1;
      commands.add("@gu ");
      guildIndex = 2;
      commands.add("@sh ");
      shoutIndex = 3;
      commands.add("@sa ");
      sayIndex = 4;
      commands.add("@p ");
      partyIndex = 5;
      commands.add("@eq ");
      equipIndex = 6;
      commands.add("@ac ");
      unequipIndex = 7;
      // Optional commands take the next free index in the list
      int nextIndex = 8;
      if (GameConfig.awakenEnabled == 1) {
         commands.add("@aw ");
         // With awaken, avoff and readSkill all enabled, the indexes run "@aw " 8, "@ap " 9,
         // "@avoff" 10, "@skill" 11. With only readSkill enabled, "@ap " gets 8 and "@skill" 9.
         awakenIndex = nextIndex++;
      }

      // "@ap " is always listed, so it always splits text. When apostoriaEnabled is not 1,
      // processCommand does not consume it and the piece goes back into the output text.
      commands.add("@ap ");
      apostoriaIndex = nextIndex++;
      if (GameConfig.avoffEnabled == 1) {
         commands.add("@avoff");
         avoffIndex = nextIndex++;
      }

      if (GameConfig.readSkillEnabled == 1) {
         commands.add("@skill");
         skillIndex = nextIndex++;
      }

   }

   /**
    * Handles the page argument, which is 1-based. Every path returns true, reporting to the chat
    * log, and any unexpected exception is reported as a change error. For example, "3" becomes
    * index 2, which is accepted when 2 <= maxPage. The change is refused while live mobs exist or
    * the equip slot is not -1. Choosing the page already selected reports success without sending
    * a request.
    */
   private static boolean changeApostoriaPage(String pageText) {
      try {
         if (!Apostoria.getInstance().isAboveLevelCap()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_not_open"));
            return true;
         }

         short pageNumber;
         try {
            pageNumber = Short.parseShort(pageText);
         } catch (NumberFormatException e) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_page_error"));
            return true;
         }

         // "0" gives -1 and a value past maxPage + 1 exceeds the bound; both fall to the "not open
         // page" message.
         short pageIndex = (short)(pageNumber - 1);
         if (pageIndex >= 0 && pageIndex <= Apostoria.getInstance().getIgnite().maxPage) {
            if (MobCache.getInstance().hasLiveMobs() || PlayerActor.getInstance2().getEquipSlot() != -1) {
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_aru_slot_error"));
               return true;
            } else if (pageIndex == Apostoria.getInstance().getSelectedIndex()) {
               ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("apostoria_change_page_success"), pageIndex + 1));
               return true;
            } else {
               NativeConnection.requestArucristaPage(pageIndex);
               // run() is called directly rather than start(), so no thread is created and the
               // poll starts only after the request has been sent.
               MacroParser.PageChangeThread pageChangeThread = new MacroParser.PageChangeThread();
               pageChangeThread.setPage(pageIndex);
               // Waits for the reply on the calling thread
               pageChangeThread.run();
               return true;
            }
         } else {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_not_open_page"));
            return true;
         }
      } catch (Exception e) {
         ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
         return true;
      }
   }

   private static boolean equipDecoration(String itemName) {
      if (GameConfig.unequipEnabled == 1 && itemName.equals("0")) {
         int itemId = PlayerActor.getInstance2().getStat(4);
         if (itemId != 0) {
            ShopItem equipped = ItemInventory.getInstance().findItem(itemId);
            if (equipped == null) {
               return false;
            } else {
               ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("macro_ac_remove"), "<" + equipped.getRefinedName() + ">"));
               PlayerActor.getInstance2().setOffhandItem(0);
               return true;
            }
         } else {
            return false;
         }
      } else {
         // findItems has already logged the not-found message when it returns null.
         Vector items = findItems(itemName);
         if (items == null) {
            return false;
         } else {
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               ShopItem item = (ShopItem)iterator.next();
               // Only categories 148 and 36 are accepted, and each goes through its own setter.
               if (item.getCategory() == 148) {
                  if (!PlayerActor.getInstance2().hasEquipmentId(item.getVariant()) && PlayerActor.getInstance2().setHelmet(item.getVariant())) {
                     ChatLogView.getInstance().addMessage(7, 0, "<" + item.getRefinedName() + ">" + ISFramework.getString("equiped"));
                     return true;
                  }
               } else if (item.getCategory() == 36) {
                  if (!PlayerActor.getInstance2().hasEquipmentId(item.getVariant()) && PlayerActor.getInstance2().setOffhandItem(item.getVariant())) {
                     ChatLogView.getInstance().addMessage(7, 0, "<" + item.getRefinedName() + ">" + ISFramework.getString("equiped"));
                     return true;
                  }
               } else {
                  // The first item of any other category ends the search, even if a later match
                  // would be accepted.
                  ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_decoration_equip"), itemName));
                  return false;
               }
            }

            // Reached when the list is empty, every match is already equipped, or every setter
            // call returned false.
            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_possess_equip"), itemName));
            return false;
         }
      }
   }

   private static boolean equipBestDecoration(String itemName) {
      Vector items = findItems(itemName);
      if (items == null) {
         return false;
      } else {
         ShopItem best = null;
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            ShopItem candidate = (ShopItem)iterator.next();
            // Skips equipped items and items not better than the current best
            // by item id, loaded slots, refine level, star rating, attack and defense
            if (PlayerActor.getInstance2().hasEquipmentId(candidate.getVariant()) || best != null && candidate.getItemId() <= best.getItemId() && (best.getItemId() > candidate.getItemId() || candidate.countLoadedSlots() <= best.countLoadedSlots() && (best.countLoadedSlots() > candidate.countLoadedSlots() || candidate.getRefineLevel() <= best.getRefineLevel() && (best.getRefineLevel() > candidate.getRefineLevel() || (candidate.getStarRating() == 0 || best.getStarRating() != 0) && (best.getStarRating() != 0 && candidate.getStarRating() == 0 || candidate.getAttack() <= best.getAttack() && (best.getAttack() > candidate.getAttack() || candidate.getDefense() <= best.getDefense())))))) {
               continue;
            }

            best = candidate;
         }

         // Null here when there were no matches or all of them are already equipped.
         if (best == null) {
            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_possess_equip"), itemName));
            return false;
         } else if (PlayerActor.getInstance2().canEquip(best)) {
            ChatLogView.getInstance().addMessage(7, 0, "<" + best.getRefinedName() + ">" + ISFramework.getString("equiped"));
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * Looks up inventory items by name and returns null, after logging, when the base name is
    * unknown. With extendedFormat the name is split on "@". The first part is the base name and
    * later parts are recognised by their first character. "+" gives the refine text, ◇ or ◆ the
    * first and then second slot, and ☆ the star text. A third slot part overwrites the second, and
    * other parts are ignored. For example, "Sword@+5" searches base "Sword" with refine "+5".
    */
   private static Vector findItems(String itemName) {
      if (GameConfig.extendedFormat == 1) {
         String[] parts = itemName.split("@");
         if (parts.length > 0) {
            String baseName = parts[0];
            String refineText = "";
            String firstSlot = "";
            String secondSlot = "";
            String starText = "";

            for(int i = 1; i < parts.length; ++i) {
               if (parts[i].startsWith("+")) {
                  refineText = parts[i];
               } else if (parts[i].startsWith("◇") || parts[i].startsWith("◆")) {
                  if (firstSlot.equals("")) {
                     firstSlot = parts[i];
                  } else {
                     secondSlot = parts[i];
                  }
               } else if (parts[i].startsWith("☆")) {
                  starText = parts[i];
               }
            }

            if (!ItemInventory.getInstance().containsItemName(baseName)) {
               ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_exist_equip"), baseName));
               return null;
            } else {
               return ItemInventory.getInstance().findItems(baseName, refineText, firstSlot, secondSlot, starText);
            }
         } else {
            ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_exist_equip"), itemName));
            return null;
         }
      } else if (!ItemInventory.getInstance().containsItemName(itemName)) {
         ChatLogView.getInstance().addMessage(8, 0, String.format(ISFramework.getString("not_exist_equip"), itemName));
         return null;
      } else {
         return ItemInventory.getInstance().getItemsByName(itemName);
      }
   }

   /**
    * Size and entries follow the static order. commandPrefix throws IndexOutOfBoundsException for
    * an index outside 0..commandCount()-1.
    */
   public static int commandCount() {
      return commands.size();
   }

   public static String commandPrefix(int index) {
      return (String)commands.get(index);
   }

   private static boolean equipAwakenItem(String itemName) {
      if (itemName.equals("0")) {
         int itemId = PlayerActor.getInstance2().getStat(8);
         if (itemId != 0) {
            ShopItem equipped = ItemInventory.getInstance().findItem(itemId);
            if (equipped == null) {
               return false;
            }

            String message = String.format(ISFramework.getString("macro_ac_remove"), "<" + equipped.getRefinedName() + ">");
            ChatLogView.getInstance().addMessage(7, 0, message);
            PlayerActor.getInstance2().equipSubWeapon(0);
            return true;
         }

         return false;
      } else {
         ShopItem weapon = ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getWeaponId());
         ItemInventory.getInstance().findItem(PlayerActor.getInstance2().getSubWeaponId());
         Vector items = findItems(itemName);
         if (items == null) {
            return false;
         } else {
            ShopItem item = null;
            // -1: no item, 0: item matches the weapon's part, 1: only other parts found
            int matchState = -1;
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
               item = (ShopItem)iterator.next();
               if (weapon == null || weapon.getPartCode() == item.getPartCode()) {
                  matchState = 0;
                  break;
               }

               matchState = 1;
            }

            // item stays null only for an empty result, which also leaves matchState at -1.
            if (item != null) {
               // The equip call differs by whether hasCraftableIngredient holds for the item, and
               // a false return from either stops the command.
               if (ItemInventory.getInstance().hasCraftableIngredient(item)) {
                  if (!PlayerActor.getInstance2().tryEquipItem(item.getVariant())) {
                     return false;
                  }
               } else if (!PlayerActor.getInstance2().equipItem(item.getVariant())) {
                  return false;
               }
            }

            if (matchState != -1) {
               if (matchState == 0) {
                  return true;
               } else if (matchState == 1 && item != null) {
                  String message = String.format(ISFramework.getString("fixed_phrase_island_diff_kind"), item.getRefinedName());
                  ChatLogView.getInstance().addMessage(8, 0, message);
               }
            } else if (weapon != null && itemName.equals(PlayerActor.getInstance2().getSlotDescription(2))) {
               String message = String.format(ISFramework.getString("fixed_phrase_island_not_have"), itemName);
               ChatLogView.getInstance().addMessage(8, 0, message);
            } else {
               String message = String.format(ISFramework.getString("fixed_phrase_island_not_have"), itemName);
               ChatLogView.getInstance().addMessage(8, 0, message);
            }

            return false;
         }
      }
   }

   private static int indexOfCommand(String text, int fromIndex) {
      // Normalizes the letter ranges before looking for command prefixes
      String normalized = TextInput.convertCharRange(text, 'a', '\uff21', '\uff3a', 'A', 'Z', '\uff41', '\uff5a');
      int firstIndex = -1;

      for(Iterator iterator = commands.iterator(); iterator.hasNext(); ) {
         String command = (String)iterator.next();
         int index;
         if ((index = normalized.indexOf(command, fromIndex)) != -1) {
            if (firstIndex == -1) {
               firstIndex = index;
            } else {
               firstIndex = Math.min(firstIndex, index);
            }
         }
      }

      return firstIndex;
   }

   private static boolean removeMacroEquips() {
      boolean removed = false;

      ShopItem item;
      if (GameConfig.awakenEnabled == 1) {
         int subWeaponId = PlayerActor.getInstance2().getSubWeaponId();
         if (subWeaponId != 0) {
            item = ItemInventory.getInstance().findItem(subWeaponId);
            if (item != null) {
               ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getRefinedName() + ">"));
               PlayerActor.getInstance2().equipSubWeapon(0);
               removed = true;
            }
         }
      }

      int itemId = PlayerActor.getInstance2().getShieldItemId();
      if (itemId != 0) {
         item = ItemInventory.getInstance().findItem(itemId);
         if (item != null) {
            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getRefinedName() + ">"));
            PlayerActor.getInstance2().setShieldItem(0);
            removed = true;
         }
      }

      itemId = PlayerActor.getInstance2().getOrnamentId();
      if (itemId != 0) {
         item = ItemInventory.getInstance().findItem(itemId);
         if (item != null) {
            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getRefinedName() + ">"));
            PlayerActor.getInstance2().equipAccessory(0);
            removed = true;
         }
      }

      itemId = PlayerActor.getInstance2().getAccessoryId();
      if (itemId != 0) {
         item = ItemInventory.getInstance().findItem(itemId);
         if (item != null) {
            ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("macro_ac_remove"), "<" + item.getRefinedName() + ">"));
            PlayerActor.getInstance2().setHelmet(0);
            removed = true;
         }
      }

      return removed;
   }

   /**
    * Returns true when the piece is consumed as a command, even if it only produced an error
    * message, and false to keep it as plain text. Prefixes are tested in a fixed order on the
    * converted text, and the first match wins. The argument is cut from the unconverted text using
    * the prefix length.
    */
   private static boolean processCommand(String command) {
      // Runs ASCII A–Z and the full-width upper- and lower-case Latin ranges through
      // convertCharRange with 'a', so prefixes typed in either case or width can match.
      String normalized = TextInput.convertCharRange(command, 'a', 'A', 'Z');
      normalized = TextInput.convertCharRange(normalized, 'a', '\uff21', '\uff3a');
      normalized = TextInput.convertCharRange(normalized, 'a', '\uff41', '\uff5a');
      String text;
      String[] parts;
      if (normalized.startsWith((String)commands.get(tradeIndex))) {
         // Trade, like shout below, requires shouldSkipCheck() to be true. Otherwise the
         // charged-course message is shown and the piece is still consumed.
         if (!FileSizeTable.getInstance().shouldSkipCheck()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("charged_unavailable_for_free_course"));
            return true;
         }

         // A set filter bit blocks a channel: bit 5 trade, 4 guild, 1 shout, 0 say, 3 party. The
         // piece is consumed either way.
         if (FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 5)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("trade_chat_error"));
         } else {
            text = command.substring(((String)commands.get(tradeIndex)).length());

            // Repeats until processChatInput leaves no text
            for(String remaining = ChatPanel.prepareChatText(text); remaining.length() > 0; remaining = ChatPanel.processChatInput(12, remaining)) {
               ;
            }
         }

         return true;
      } else if (normalized.startsWith((String)commands.get(groupIndex))) {
         // Group chat needs getRenderParamA() to be nonzero.
         if (GuildInfo.getInstance().getRenderParamA() == 0) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("group_chat_error2"));
         } else {
            text = command.substring(((String)commands.get(groupIndex)).length());

            for(String remaining = ChatPanel.prepareChatText(text); remaining.length() > 0; remaining = ChatPanel.processChatInput(18, remaining)) {
               ;
            }
         }

         return true;
      } else if (normalized.startsWith((String)commands.get(guildIndex))) {
         if (FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 4)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("guild_chat_error"));
         } else if (GuildInfo.getInstance().getGuildId() == 0) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("guild_chat_error2"));
         } else {
            text = command.substring(((String)commands.get(guildIndex)).length());

            for(String remaining = ChatPanel.prepareChatText(text); remaining.length() > 0; remaining = ChatPanel.processChatInput(5, remaining)) {
               ;
            }
         }

         return true;
      } else if (normalized.startsWith((String)commands.get(shoutIndex))) {
         if (!FileSizeTable.getInstance().shouldSkipCheck()) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("charged_unavailable_for_free_course"));
            return true;
         }

         if (FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 1)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("shout_chat_error"));
         } else {
            text = command.substring(((String)commands.get(shoutIndex)).length());

            for(String remaining = ChatPanel.prepareChatText(text); remaining.length() > 0; remaining = ChatPanel.processChatInput(2, remaining)) {
               ;
            }
         }

         return true;
      } else if (normalized.startsWith((String)commands.get(sayIndex))) {
         if (FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 0)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("say_chat_error"));
         } else {
            text = command.substring(((String)commands.get(sayIndex)).length());

            for(String remaining = ChatPanel.prepareChatText(text); remaining.length() > 0; remaining = ChatPanel.processChatInput(1, remaining)) {
               ;
            }
         }

         return true;
      } else if (normalized.startsWith((String)commands.get(partyIndex))) {
         if (FilterOptionView.isBitSet(FilterOptionView.loadFlags(), 3)) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("party_chat_error"));
         } else if (GuildInfo.getInstance().getInviteList().getMembers().size() < 2) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("party_chat_error2"));
         } else {
            text = command.substring(((String)commands.get(partyIndex)).length());

            for(String remaining = ChatPanel.prepareChatText(text); remaining.length() > 0; remaining = ChatPanel.processChatInput(4, remaining)) {
               ;
            }
         }

         return true;
      } else if (normalized.startsWith((String)commands.get(equipIndex))) {
         text = command.substring(((String)commands.get(equipIndex)).length());
         // Trims trailing spaces. The length check stops at an empty string before charAt(-1)
         // could throw. Example: "@eq Sword  " leaves "Sword".
         if (text.length() > 0) {
            while(text.charAt(text.length() - 1) == ' ') {
               text = text.substring(0, text.length() - 1);
               if (text.length() == 0) {
                  break;
               }
            }
         }

         if (equipBestDecoration(text)) {
            needsRefresh = true;
         }

         return true;
      } else if (normalized.startsWith((String)commands.get(unequipIndex))) {
         text = command.substring(((String)commands.get(unequipIndex)).length());
         if (text.length() > 0) {
            while(text.charAt(text.length() - 1) == ' ') {
               text = text.substring(0, text.length() - 1);
               if (text.length() == 0) {
                  break;
               }
            }
         }

         if (equipDecoration(text)) {
            needsRefresh = true;
         }

         return true;
      } else if (GameConfig.awakenEnabled == 1 && normalized.startsWith((String)commands.get(awakenIndex))) {
         text = command.substring(((String)commands.get(awakenIndex)).length());
         if (text.length() > 0) {
            while(text.charAt(text.length() - 1) == ' ') {
               text = text.substring(0, text.length() - 1);
               if (text.length() == 0) {
                  break;
               }
            }
         }

         if (equipAwakenItem(text)) {
            needsRefresh = true;
         }

         return true;
      } else if (GameConfig.apostoriaEnabled == 1 && normalized.startsWith((String)commands.get(apostoriaIndex))) {
         text = command.substring(((String)commands.get(apostoriaIndex)).length());
         if (text.length() > 0) {
            while(text.charAt(text.length() - 1) == ' ') {
               text = text.substring(0, text.length() - 1);
               if (text.length() == 0) {
                  break;
               }
            }
         }

         // The result is ignored because changeApostoriaPage reports everything itself and the
         // piece is always consumed.
         changeApostoriaPage(text);
         return true;
      } else if (GameConfig.avoffEnabled == 1 && normalized.startsWith((String)commands.get(avoffIndex))) {
         if (removeMacroEquips()) {
            needsRefresh = true;
         }

         return true;
      }

      // Syntax is "@skill <name> <level> <me|pt1|pt2|pt3>", split on single spaces of the
      // converted text, so the name cannot contain spaces. Extra words are ignored. A missing word
      // or a non-numeric level throws, is caught, and returns false, which keeps the piece in the
      // output. Example: "@skill heal 3 pt1" uses level 3 on the first party slot.
      if (GameConfig.readSkillEnabled == 1 && normalized.startsWith((String)commands.get(skillIndex))) {
         int level;
         SkillDispatcher.TargetType target;
         try {
            parts = normalized.split(" ");
            CharacterStats skill;
            if ((skill = BattleState.getInstance().findSkillByName(parts[1])) == null) {
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_not_exist"));
               return true;
            }

            level = Integer.parseInt(parts[2]);
            if (level <= 0) {
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_level"));
               return true;
            }

            if (parts[3].equals("me")) {
               target = SkillDispatcher.TargetType.TARGET_ME;
            } else if (parts[3].equals("pt1")) {
               target = SkillDispatcher.TargetType.TARGET_PT1;
            } else if (parts[3].equals("pt2")) {
               target = SkillDispatcher.TargetType.TARGET_PT2;
            } else if (parts[3].equals("pt3")) {
               target = SkillDispatcher.TargetType.TARGET_PT3;
            } else {
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("skill_error_target"));
               return true;
            }

            PlayerActor.getInstance2().useSkillOn(skill, level, target);
            return true;
         } catch (Exception e) {
            ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("error_skill_macro"));
            return false;
         }
      } else {
         return false;
      }
   }

   private static String[] splitCommands(String text) {
      ArrayList parts = new ArrayList();

      while(true) {
         int start = indexOfCommand(text, 0);
         if (start == -1) {
            break;
         }

         if (start > 0) {
            parts.add(text.substring(0, start));
            text = text.substring(start);
         }

         // Ends the current command where the next one begins
         int next = indexOfCommand(text, 1);
         if (next != -1) {
            parts.add(text.substring(0, next));
            text = text.substring(next);
         } else {
            parts.add(text);
            text = "";
         }
      }

      if (text.length() > 0) {
         parts.add(text);
      }

      return (String[])parts.toArray(new String[0]);
   }

   /**
    * Returns "" for null. Ideographic spaces and full-width "@" are turned into their ASCII forms
    * before splitting, so typed macros match the prefixes. The result is the concatenation of
    * every piece processCommand did not consume.
    */
   public static String expandMacro(String text) {
      String result = "";
      if (text == null) {
         return "";
      } else {
         text = text.replaceAll("　", " ").replaceAll("＠", "@");
         String[] parts = splitCommands(text);
         needsRefresh = false;

         for(int i = 0; i < parts.length; ++i) {
            if (!processCommand(parts[i])) {
               result = result + parts[i];
            }
         }

         // Sends one equip change for all equipment commands in the line, not one per command.
         if (needsRefresh) {
            PlayerActor.getInstance2().sendEquipChange();
            PlayerActor.getInstance2().setSkillDelay(4);
         }

         return result;
      }
   }

   /**
    * Polls native state slot 4 in a loop without sleeping until it reads 2. Then
    * getArucristaPage() == 0 updates the selected page and logs success, and any other value logs
    * an error. It also stops after 10000 ms of uptime with an error. Every exit writes 3 back to
    * slot 4.
    */
   private static class PageChangeThread extends Thread {
      private int page;

      public void setPage(int page) {
         this.page = page;
      }

      @Override
      public void run() {
         boolean done = false;
         long startTime = SystemClock.uptimeMillis();

         while(!done) {
            if (NativeConnection.getApostoriaState(4) == 2) {
               if (NativeConnection.getArucristaPage() == 0) {
                  Apostoria.getInstance().setSelectedIndex((short)this.page);
                  ChatLogView.getInstance().addMessage(7, 0, String.format(ISFramework.getString("apostoria_change_page_success"), this.page + 1));
               } else {
                  ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
               }

               NativeConnection.setApostoriaState(4, 3);
               done = true;
            } else if (SystemClock.uptimeMillis() - startTime > 10000L) {
               // Gives up after 10 seconds without a reply
               ChatLogView.getInstance().addMessage(8, 0, ISFramework.getString("apostoria_change_page_error"));
               NativeConnection.setApostoriaState(4, 3);
               done = true;
            }
         }

      }
   }
}
