/*
 * The constructor copies host into domain and id into serverId; these are separate public fields,
 * so changing one later leaves its twin as it was. status and userCount stay 0 until set.
 */
package app.skill;

/**
 * One game server from the native server list: its number, name, address and port, with the
 * user count and status read after them.
 */
public class ServerEntry {
    public int id;
    public String name;
    public String host;
    public int port;
    public int status;
    // The server screens read the address and number as domain and serverId.
    public String domain;
    public int serverId;
    public int userCount;

    public ServerEntry(int id, String name, String host, int port) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
        this.domain = host;
        this.serverId = id;
    }
}
