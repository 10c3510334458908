/*
 * Passes url and name to NorbeRaXml unchanged; adds nothing else.
 */
package com.norbera.common;

public class ExhibitorsXml extends NorbeRaXml {
    public ExhibitorsXml(String url, String name) {
        super(url, name);
    }
}
