package com.fenterio.commerce;

/**
 * The HTTP proxy a transport goes through. Address and port are required; user and password are
 * null when the proxy takes no authentication. The port is held as its decimal text.
 */
public class ECLProxyInfo {
    private final ECCSensitiveDataInterface address;
    private final ECCSensitiveDataInterface port;
    private final ECCSensitiveDataInterface user;
    private final ECCSensitiveDataInterface password;

    public ECLProxyInfo(ECCSensitiveDataInterface address, ECCSensitiveDataInterface port,
                        ECCSensitiveDataInterface user, ECCSensitiveDataInterface password) {
        this.address = address;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    public ECCSensitiveDataInterface getAddress() {
        return address;
    }

    public ECCSensitiveDataInterface getPort() {
        return port;
    }

    public ECCSensitiveDataInterface getUser() {
        return user;
    }

    public ECCSensitiveDataInterface getPassword() {
        return password;
    }
}
