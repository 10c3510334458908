/*
 * A NorbeRaXml subclass that forwards url and name unchanged and adds nothing.
 */
package com.norbera.common;

public class ImagesXml extends NorbeRaXml {
    public ImagesXml(String url, String name) {
        super(url, name);
    }
}
