/*
 * Adds only a type to NorbeRaXml for the categories xml item.
 */
package com.norbera.common;

public class CategoriesXml extends NorbeRaXml {
    public CategoriesXml(String url, String name) {
        super(url, name);
    }
}
