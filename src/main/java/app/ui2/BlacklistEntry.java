/*
 * Holds one blacklisted character's id and stored name. getName appends the character name through
 * CharaNameCache when showCharaNames is 1, and otherwise returns the stored name unchanged.
 */
package app.ui2;

import app.config.GameConfig;
import app.skill.CharaNameCache;

public class BlacklistEntry {
	private int acid = 0;
	private String name = "";

	public void setAcidAndName(int acid, String name){
		this.acid = acid;
		this.name = name;
	}
	public void set(int acid, String name){
		setAcidAndName(acid, name);
	}

	public String getName(){
		if(GameConfig.showCharaNames == 1){
			return CharaNameCache.getInstance().appendCharaNameIfEnabled( this.name, this.acid);
		} else {
			return this.name;
		}
	}
	public int getAcid(){
		return this.acid;
	}
}
