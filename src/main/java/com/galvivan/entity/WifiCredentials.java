package com.galvivan.entity;

/**
 * The name and password of the Wi-Fi the device is to join.
 */
public class WifiCredentials {

    private String name;
    private String password;

    public WifiCredentials(String name, String password) {
        this.name = name;
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public String getPassword() {
        return password;
    }
}
