/*
 * Adds only a type to NorbeRaXml; the "ad" item is cast to it.
 */
package com.norbera.common;

public class AdXml extends NorbeRaXml {
    public AdXml(String url, String name) {
        super(url, name);
    }
}
