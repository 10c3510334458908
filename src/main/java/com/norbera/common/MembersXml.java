/*
 * Passes url and name to NorbeRaXml and defines nothing further.
 */
package com.norbera.common;

public class MembersXml extends NorbeRaXml {
    public MembersXml(String url, String name) {
        super(url, name);
    }
}
