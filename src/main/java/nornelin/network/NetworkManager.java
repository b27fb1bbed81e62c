package nornelin.network;

/**
 * Platform view of the local network.
 */
public interface NetworkManager {
    /**
     * The IP address of this machine on the local network, as text (e.g. "192.168.1.20").
     */
    String getLocalIpAddress();
}
