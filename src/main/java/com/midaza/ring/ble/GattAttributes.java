/*
 * Maps the service and characteristic UUID strings used by the ring link to readable names;
 * getServiceOrCharacterName returns the given default for any UUID not in the map.
 */
package com.midaza.ring.ble;

import java.util.HashMap;

public class GattAttributes {

    public static final String NOTIFICATION_UUID = "6e400003-b5a3-f393-e0a9-e50e24dcca9e";
    public static final String WRITABLE_UUID = "6e400002-b5a3-f393-e0a9-e50e24dcca9e";
    /**
     * used to enable notification
     */
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    private static HashMap<String, String> attributes = new HashMap<String, String>();

    static {
        // Services.
        attributes.put("6e400001-b5a3-f393-e0a9-e50e24dcca9e", "UART profile");

        // Characteristics.
        attributes.put(WRITABLE_UUID, "writable character");
        attributes.put(NOTIFICATION_UUID, "notification character");
    }

    /**
     * The lookup is an exact string match, so a UUID written in a different letter case falls back
     * to defaultName.
     */
    public static String getServiceOrCharacterName(String uuid, String defaultName) {
        String name = attributes.get(uuid);
        return name == null ? defaultName : name;
    }
}
