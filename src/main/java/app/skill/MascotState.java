package app.skill;

/**
 * One mascot layout (a comment and the icons placed in it) as MascotManager2 loads it per mascot
 * group and the mascot shows it.
 */
public class MascotState extends TextLayout {
}
