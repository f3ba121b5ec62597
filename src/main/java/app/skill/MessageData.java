/*
 * Holds one message entry: its text, display attributes, a random seed and up to six text rows
 * parsed from a raw string, plus a limit derived from two size fields. The size fields cross their
 * accessors: setScale writes maxLength and recomputes the limit, setMaxLength writes scale without
 * recomputing, and getScale returns maxLength. clone copies every field while copyFrom skips text,
 * and both share the lines array with the source.
 */
package app.skill;

import java.util.Random;

public class MessageData
{
  private String[] lines;
  private int limit;
  private int index;
  private int seed;
  private int maxLength;
  private String text;
  private int scale;
  private int flags;
  private int color;
  private int style;
  private int width;
  private boolean done;

  public MessageData()
  {
  }

  /**
   * Uses integer math: limit is scale times maxLength over 100, at least 1 and capped at the
   * larger of scale*4 and 10. Scale 5 with maxLength 300 gives 15 under a cap of 20; scale 2 with
   * maxLength 1000 gives 20, which is cut to the cap of 10.
   */
  public void updateLimit()
  {
    this.limit = (this.scale * this.maxLength / 100);
    if (this.limit < 1) this.limit = 1;
    int i = this.scale * 4;
    if (i < 10) i = 10;
    if (this.limit > i) this.limit = i;
  }

  @Override
  public MessageData clone()
  {
    MessageData chatData = new MessageData();
    chatData.index = this.index;
    chatData.seed = this.seed;
    chatData.text = this.text;
    chatData.scale = this.scale;
    chatData.maxLength = this.maxLength;
    chatData.flags = this.flags;
    chatData.color = this.color;
    chatData.style = this.style;
    chatData.width = this.width;
    chatData.lines = this.lines;
    chatData.done = this.done;
    chatData.limit = this.limit;
    return chatData;
  }

  public String[] getLines()
  {
    return this.lines;
  }

  public int getLimit()
  {
    return this.limit;
  }

  public int getIndex()
  {
    return this.index;
  }

  public int getWidth()
  {
    return this.width;
  }

  public String getText()
  {
    return this.text;
  }

  public int getScale()
  {
    return this.maxLength;
  }

  public int getSeed()
  {
    return this.seed;
  }

  public void copyFrom(MessageData chatData)
  {
    this.index = chatData.index;
    this.seed = chatData.seed;
    this.maxLength = chatData.maxLength;
    this.scale = chatData.scale;
    this.flags = chatData.flags;
    this.color = chatData.color;
    this.style = chatData.style;
    this.width = chatData.width;
    this.lines = chatData.lines;
    this.done = chatData.done;
    this.limit = chatData.limit;
  }

  /**
   * Always starts from six empty rows. Ideographic spaces and commas are replaced by narrower
   * forms first, and an empty string puts text into row 0.
   */
  public void parseLines(String raw)
  {
    this.lines = new String[] { "", "", "", "", "", "" };
    raw = raw.replace("　", " ");
    raw = raw.replace("、", "､");
    if (raw.length() != 0)
    {
      // a leading '@' separates lines, which fill every other row
      if (raw.charAt(0) == '@')
      {
        // For "@a@b@c", rows 0, 2 and 4 get a, b and c; a fourth part would need row 6 and is
        // dropped.
        String[] arr = raw.substring(1).split("@");
        for (int i = 0; (i < arr.length) && (i * 2 < this.lines.length); i++) {
          this.lines[(i * 2)] = arr[i];
        }
      } else {
        this.lines[0] = raw;
      }
    } else {
      this.lines[0] = this.text;
    }
  }

  public void setScale(int value)
  {
    this.maxLength = value;
    updateLimit();
  }

  public void setFlags(int i)
  {
    this.flags = i;
  }

  public void setMaxLength(int i)
  {
    this.scale = i;
  }

  public void setStyle(int i)
  {
    this.style = i;
  }

  public void setColor(int i)
  {
    this.color = i;
  }

  public void setWidth(int i)
  {
    this.width = i;
  }

  public void setText(String s)
  {
    this.text = s;
  }

  public void setSeed(int i)
  {
    this.seed = i;
  }

  /**
   * Leaves limit at 0, since updateLimit is not called here.
   */
  public MessageData(int index, int seed, int maxLength) {
    this.index = index;
    this.seed = seed;
    this.maxLength = maxLength;
  }

  /**
   * The seed is random in 0 to 999. text is set before parseLines because an empty raw string
   * falls back to it. maxLength is never set here, so it stays 0 and updateLimit yields 1 until
   * setScale is called.
   */
  public MessageData(MessageSource source)
  {
    Random r = new Random();
    this.index = source.index;
    this.seed = r.nextInt(1000);
    this.text = source.text;
    this.scale = source.scale;
    this.flags = source.flags;
    this.color = source.color;
    this.style = source.style;
    this.width = source.width;
    parseLines(source.rawLines);
    this.done = source.isDone();
    updateLimit();
  }
}
