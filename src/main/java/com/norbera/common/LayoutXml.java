/*
 * Forwards its url and name to NorbeRaXml; it has no members of its own.
 */
package com.norbera.common;

public class LayoutXml extends NorbeRaXml {
    public LayoutXml(String url, String name) {
        super(url, name);
    }
}
