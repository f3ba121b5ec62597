/*
 * Declares only isLeader, so an implementing type must just say whether it leads.
 */
package app.skill;

/**
 * A member of the player's party as the party screens see it; the party roster holds GuildMember
 * entries, which carry the leader mark in status bit 0.
 */
public interface PartyMember {
    boolean isLeader();
}
