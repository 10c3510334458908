/*
 * A NorbeRaXml built from a URL and a name, with no behaviour of its own.
 */
package com.norbera.common;

public class ExhCategoriesXml extends NorbeRaXml {
    public ExhCategoriesXml(String url, String name) {
        super(url, name);
    }
}
