/*
 * Keeps the player's fishing selections (three item ids, an equipment choice, a help-display value
 * and an other-result value) in the app's "IRUNA_ALPHA" SharedPreferences. The values are read
 * once, when the constructor builds the single shared instance. Each setter for a stored value
 * updates its field and then commits that key right away. The validate methods reset a stored id
 * to 0 once the inventory no longer holds that item. loadFromServer stores player stats 2 and 5 in
 * two in-memory fields and equips the saved ids, and syncAndClear later equips those stored values
 * again and zeroes them, so the two are meant to be called in that order.
 */
package app.island2;

import android.content.SharedPreferences;

import app.config.GameConfig;
import app.player.PlayerActor;
import app.skill.ItemInventory;

import com.galnenia.iruna_alpha.ISFramework;

public class FishingPreferences {

	private int fodId;
	private int floatId;
	private int equipSelect;
	private int feedId;
	private int fishingHelpDisplay;
	private int fishingOtherResult;
	private int defaultMode;

	/**
	 * Held only in memory and never written to preferences; loadFromServer fills them and
	 * syncAndClear resets them to 0.
	 */
	private int primaryPoints;
	private int secondaryPoints;
	/**
	 * Built eagerly when the class loads, so ISFramework.getActivity() must already return an
	 * activity the first time this class is used.
	 */
	private static FishingPreferences instance = new FishingPreferences();

	private FishingPreferences()
	{
		// Mode 0 is Context.MODE_PRIVATE; any key not yet stored reads as 0.
		final SharedPreferences sharedPreferences = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0);
		this.fodId = sharedPreferences.getInt("FOD_ID", 0);
		this.floatId = sharedPreferences.getInt("FLOAT_ID", 0);
		this.feedId = sharedPreferences.getInt("FEED_ID", 0);
		this.equipSelect = sharedPreferences.getInt("EQUIP_SELECT", 0);
		this.fishingHelpDisplay = sharedPreferences.getInt("FISHING_HELP_DISPLAY", 0);
		this.fishingOtherResult = sharedPreferences.getInt("FISHING_OTHER_RESULT", 0);
		// Copied from GameConfig only once, at construction, with no setter and no persistence, so
		// a later change to GameConfig.fishingDefaultMode is not seen here.
		this.defaultMode = GameConfig.fishingDefaultMode;
	}

	public static FishingPreferences getInstance()
	{
		if (instance == null)
		{
			FishingPreferences.instance = new FishingPreferences();
		}
		return FishingPreferences.instance;
	}

	/**
	 * Uses the size of a list lookup, while the other two validators use a null lookup; on failure
	 * the id is cleared and that 0 is also committed to preferences.
	 */
	public boolean validateFeed()
	{
		if (ItemInventory.getInstance().findItemsById(this.feedId).size() == 0)
		{
			this.setFeedId(0);
			return false;
		}
		return true;
	}

	public boolean validateFloat()
	{
		if (ItemInventory.getInstance().findItem(this.floatId) == null)
		{
			this.setFloatId(0);
			return false;
		}
		return true;
	}

	public boolean validateFod()
	{
		if (ItemInventory.getInstance().findItem(this.fodId) == null)
		{
			this.setFodId(0);
			return false;
		}
		return true;
	}

	public int getEquipSelect()
	{
		return this.equipSelect;
	}

	public int getFeedId()
	{
		return this.feedId;
	}

	public int getFloatId()
	{
		return this.floatId;
	}

	public int getFishingHelpDisplay()
	{
		return this.fishingHelpDisplay;
	}

	public int getDefaultMode()
	{
		return this.defaultMode;
	}

	public int getSecondaryPoints()
	{
		return this.secondaryPoints;
	}

	public int getPrimaryPoints()
	{
		return this.primaryPoints;
	}

	public int getFishingOtherResult()
	{
		// Returns 0 unless GameConfig.otherResultOption is 1, whatever value is stored.
		if (GameConfig.otherResultOption != 1)
		{
			return 0;
		}
		return this.fishingOtherResult;
	}

	public int getFodId()
	{
		return this.fodId;
	}

	/**
	 * Equips whatever loadFromServer stored; if loadFromServer has not run, both values are 0 and
	 * 0 is equipped to both.
	 */
	public void syncAndClear()
	{
		PlayerActor.getInstance2().equipMainWeapon(this.getPrimaryPoints());
		PlayerActor.getInstance2().equipHelmet(this.getSecondaryPoints());
		PlayerActor.getInstance2().sendEquipChange();
		this.setPrimaryPoints(0);
		this.setSecondaryPoints(0);
	}

	public void setEquipSelect(final int equipSelect)
	{
		this.equipSelect = equipSelect;
		// commit() writes synchronously on the calling thread, so the value is on disk before the
		// setter returns.
		final SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		edit.putInt("EQUIP_SELECT", this.equipSelect);
		edit.commit();
	}

	public void setFeedId(final int feedId)
	{
		this.feedId = feedId;
		final SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		edit.putInt("FEED_ID", this.feedId);
		edit.commit();
	}

	public void setFloatId(final int floatId)
	{
		this.floatId = floatId;
		final SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		edit.putInt("FLOAT_ID", this.floatId);
		edit.commit();
	}

	public void setFishingHelpDisplay(final int fishingHelpDisplay)
	{
		this.fishingHelpDisplay = fishingHelpDisplay;
		final SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		edit.putInt("FISHING_HELP_DISPLAY", this.fishingHelpDisplay);
		edit.commit();
	}

	public void setSecondaryPoints(final int secondaryPoints)
	{
		this.secondaryPoints = secondaryPoints;
	}

	public void setPrimaryPoints(final int primaryPoints)
	{
		this.primaryPoints = primaryPoints;
	}

	public void setFishingOtherResult(final int fishingOtherResult)
	{
		this.fishingOtherResult = fishingOtherResult;
		final SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		edit.putInt("FISHING_OTHER_RESULT", this.fishingOtherResult);
		edit.commit();
	}

	public void setFodId(final int fodId)
	{
		this.fodId = fodId;
		final SharedPreferences.Editor edit = ISFramework.getActivity().getSharedPreferences("IRUNA_ALPHA", 0).edit();
		edit.putInt("FOD_ID", this.fodId);
		edit.commit();
	}

	/**
	 * Both stats are read before the equip calls and sendEquipChange below, so the values kept for
	 * syncAndClear are captured before this method changes any equipment.
	 */
	public void loadFromServer()
	{
		this.setPrimaryPoints(PlayerActor.getInstance2().getStat(2));
		this.setSecondaryPoints(PlayerActor.getInstance2().getStat(5));
		PlayerActor.getInstance2().equipMainWeapon(this.getFodId());
		PlayerActor.getInstance2().equipHelmet(this.getFloatId());
		PlayerActor.getInstance2().sendEquipChange();
	}
}
