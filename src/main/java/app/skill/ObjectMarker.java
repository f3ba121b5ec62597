/*
 * Adds nothing to GuildHomeData; the constructor passes all four values through unchanged.
 */
package app.skill;

/**
 * The guild home marker under the name the field and scene code use; its data stands in
 * GuildHomeData.
 */
public class ObjectMarker extends GuildHomeData {
    public ObjectMarker(int id, int mapId, int bgmId, String serverName) {
        super(id, mapId, bgmId, serverName);
    }
}
