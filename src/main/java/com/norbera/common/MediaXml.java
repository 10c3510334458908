/*
 * A bare NorbeRaXml subclass whose constructor forwards url and name.
 */
package com.norbera.common;

public class MediaXml extends NorbeRaXml {
    public MediaXml(String url, String name) {
        super(url, name);
    }
}
