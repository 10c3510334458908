/*
 * Adds nothing to NorbeRaXml; it only gives that parser its own type.
 */
package com.norbera.common;

public class SpeakersXml extends NorbeRaXml {
    public SpeakersXml(String url, String name) {
        super(url, name);
    }
}
