// Stand-in for TACZ's ClientGunIndex: one loaded gun on the client.
package com.tacz.guns.client.resource.index;

public class ClientGunIndex {
    private final String name;

    public ClientGunIndex(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
