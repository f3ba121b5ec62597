/*
 * Value object: the constructor sets all four fields once, no setter exists, and the getters only
 * read them back.
 */
package app.skill;

/**
 * The guild home's place as the native side reports it: its id, the map and server it
 * stands on, and the BGM chosen for it (the jukebox and the guild home use it).
 */
public class GuildHomeData {
    private int id;
    private int mapId;
    private int bgmId;
    private String serverName;

    /**
     * No argument is checked, so a null server name or any int value is stored exactly as given.
     */
    public GuildHomeData(int id, int mapId, int bgmId, String serverName) {
        this.id = id;
        this.mapId = mapId;
        this.bgmId = bgmId;
        this.serverName = serverName;
    }

    public int getId() {
        return this.id;
    }

    public int getMapId() {
        return this.mapId;
    }

    public int getBgmId() {
        return this.bgmId;
    }

    public String getServerName() {
        return this.serverName;
    }
}
