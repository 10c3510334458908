/*
 * Parses an XML manifest file with the platform DOM parser and exposes the children of its
 * top-level elements as NorbeRaElement lists, addressed by group and position. OpenFile must run
 * first, because it stores both the context and the parsed document. Until it succeeds, the group
 * lookups find no elements. ValidateFile parses the local copy again to check that it is
 * well-formed XML.
 */
package com.norbera.common;

import android.content.Context;
import android.util.Log;

import org.w3c.dom.Document;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

/** The base of the xml data files: parses the file into NorbeRaElement trees. */
public class NorbeRaXml extends ManifestItem {
    private Document document = null;

    public NorbeRaXml(String url, String name) {
        super(url, name);
        manifestType = ManifestType.ManifestTypeXml;
    }

    /**
     * The try-with-resources closes the stream on every path. Any parser or IO error gives null
     * and is logged only when the debug flag is set.
     */
    static Document Parse(InputStream is) {
        try (InputStream in = is) {
            return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } catch (Exception e) {
            if (ApplicationData.EP_DEBUG) Log.e("NorbeRaXml", "Parse failed: " + e.getLocalizedMessage());
            return null;
        }
    }

    @Override
    public boolean OpenFile(Context context) {
        this.context = context;
        InputStream is = OpenInputStream(context);
        // A null stream leaves document null, so a failed reopen also drops the document parsed
        // before.
        document = is == null ? null : Parse(is);
        return document != null;
    }

    @Override
    protected boolean ValidateFile() {
        try {
            // Opening the local file can throw as well; that counts as invalid, just like a parse
            // failure.
            return Parse(new FileInputStream(ApplicationData.GetLocalPath(context, filePath))) != null;
        } catch (Exception e) {
            return false;
        }
    }

    /** The children of the group-th top element; the document has one, the root, at 0. */
    private ArrayList<NorbeRaElement> Group(int group) {
        if (document == null)
            return new ArrayList<NorbeRaElement>();
        // The group index goes straight to ArrayList.get, so an index out of range throws, while
        // GetElement checks its element index.
        return NorbeRaElement.Children(document).get(group).Children();
    }

    public int GetNumSubItems(int group) {
        return Group(group).size();
    }

    public NorbeRaElement GetElement(int group, int index) {
        ArrayList<NorbeRaElement> elements = Group(group);
        return index >= 0 && index < elements.size() ? elements.get(index) : null;
    }

    public NorbeRaElement GetElement(int index) {
        // Shortcut for group 0, the root's children.
        return GetElement(0, index);
    }
}
