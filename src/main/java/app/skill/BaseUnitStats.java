/*
 * Abstract base that adds a block of protected stat fields to MbacAnimation: eighteen short
 * values, one int and one String name. Subclasses set and read these fields, and the class itself
 * declares no behavior.
 */
package app.skill;

import app.player.MbacAnimation;

public abstract class BaseUnitStats extends MbacAnimation {
   protected short statA;
   protected short statB;
   protected String statName;
   protected short statC;
   protected int statInt;
   protected short statD;
   protected short statE;
   protected short statF;
   protected short statG;
   protected short statH;
   protected short statI;
   protected short statJ;
   protected short statK;
   protected short statL;
   protected short statM;
   protected short statU;
   protected short statW;
   protected short statX;
   protected short statY;
   protected short statZ;
}
