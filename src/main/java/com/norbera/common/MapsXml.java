/*
 * Only passes url and name on to the NorbeRaXml constructor.
 */
package com.norbera.common;

public class MapsXml extends NorbeRaXml {
    public MapsXml(String url, String name) {
        super(url, name);
    }
}
