package nornelin.hardware;

/**
 * One serial port found by Connections: its display name (e.g. "Landi Diagnostics Interface
 * (COM5)") and the port name to open (e.g. "COM5").
 */
public class Connection {
    private final String name;
    private final String port;

    public Connection(String name, String port) {
        this.name = name;
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getPort() {
        return port;
    }
}
