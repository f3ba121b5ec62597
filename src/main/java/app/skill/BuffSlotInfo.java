/*
 * Five public int slots with no logic; slotB starts at -1 and the others at 0.
 */
package app.skill;

public class BuffSlotInfo
{
	public											BuffSlotInfo()
	{
	}

	public int	 slotA		= 0;
	public int	 slotB		= -1;
	public int	 slotC		= 0;
	public int	 slotD		= 0;
	public int	 slotE		= 0;
}
