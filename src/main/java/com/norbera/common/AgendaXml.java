/*
 * Adds only a type to NorbeRaXml for the agenda xml item.
 */
package com.norbera.common;

public class AgendaXml extends NorbeRaXml {
    public AgendaXml(String url, String name) {
        super(url, name);
    }
}
