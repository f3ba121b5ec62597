/*
 * Stores a tagged sequence of a given kind and count, together with an ordered list of steps; each
 * step holds a type byte, a value and a duration, and addStep appends them in call order.
 */
package app.skill;

import java.util.Vector;

public class Sequence
{
  byte kind;
  int count;
  int tag;
  Vector<Step> steps;

  public Sequence(int tag, byte kind, int count)
  {
    this.tag = tag;
    this.kind = kind;
    this.count = count;
    this.steps = new Vector();
  }

  /**
   * The seq argument becomes the step's value, and count becomes its duration.
   */
  public void addStep(byte kind, int seq, int count)
  {
    Step step = new Step();
    step.setType(kind);
    step.setValue(seq);
    step.setDuration(count);
    steps.add(step);
  }

  class Step {
    byte type;
    int value;
    int duration;

    public Step()
    {
    }

    public int getValue()
    {
      int value = this.value;
      return value;
    }

    public int getDuration()
    {
      return this.duration;
    }

    public void setType(byte type)
    {
      this.type = type;
    }

    public void setValue(int s)
    {
      this.value = s;
    }

    public void setDuration(int d)
    {
      this.duration = d;
    }
  }
}
