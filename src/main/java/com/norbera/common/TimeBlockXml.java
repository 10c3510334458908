/*
 * Adds nothing to NorbeRaXml; it only gives that parser its own type.
 */
package com.norbera.common;

public class TimeBlockXml extends NorbeRaXml {
    public TimeBlockXml(String url, String name) {
        super(url, name);
    }
}
