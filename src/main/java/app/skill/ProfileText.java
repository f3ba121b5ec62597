/*
 * Holds one indexed text line; getText returns an empty string in place of null.
 */
package app.skill;

public class ProfileText
{
	public ProfileText(final int i)
	{
		this.index = i;
		this.text = "";
	}
	
	public String getText()
	{
		return this.text == null ? "" : this.text;
	}
	
	public void setText(final String text)
	{
		this.text = text;
	}
	
	private String	text;
	
	private int	index;
}
