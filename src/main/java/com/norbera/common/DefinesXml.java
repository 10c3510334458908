/*
 * A NorbeRaXml built from a URL and a name, adding nothing.
 */
package com.norbera.common;

public class DefinesXml extends NorbeRaXml {
    public DefinesXml(String url, String name) {
        super(url, name);
    }
}
