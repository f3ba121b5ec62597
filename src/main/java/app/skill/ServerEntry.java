package app.skill;

/**
 * One game server from the native server list: its number, name, address and port, with the
 * status, load and extra values read after them.
 */
public class ServerEntry {
    public int id;
    public String name;
    public String host;
    public int port;
    public int status;
    public int load;
    public int extra;

    public ServerEntry(int id, String name, String host, int port) {
        this.id = id;
        this.name = name;
        this.host = host;
        this.port = port;
    }
}
