package com.norbera.common;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;

/** One element of a parsed xml data file. */
public class NorbeRaElement {
    private final Element element;

    NorbeRaElement(Element element) {
        this.element = element;
    }

    static ArrayList<NorbeRaElement> Children(Node node) {
        ArrayList<NorbeRaElement> children = new ArrayList<NorbeRaElement>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
            if (child instanceof Element)
                children.add(new NorbeRaElement((Element) child));
        return children;
    }

    ArrayList<NorbeRaElement> Children() {
        return Children(element);
    }

    /** The first child element of that name, or null. */
    public NorbeRaElement GetSubElement(String name) {
        for (NorbeRaElement child : Children())
            if (child.element.getTagName().equals(name))
                return child;
        return null;
    }

    /** The attribute's value, or "" when the element has none. */
    public String GetAttribute(String name) {
        return element.getAttribute(name);
    }
}
