// Stand-in for TACZ's GunIndexPOJO: a gun's name as its pack gives it.
package com.tacz.guns.resource.pojo;

public class GunIndexPOJO {
    private final String name;

    public GunIndexPOJO(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
