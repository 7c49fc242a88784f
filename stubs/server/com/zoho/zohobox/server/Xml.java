package com.zoho.zohobox.server;

import java.io.StringWriter;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Part of the stand-in for the platform's server (stubs/server), for local runs and tests: reading the data file
 * and writing the XML answers with the JDK's javax.xml only.
 */
final class Xml {

	private Xml() {
	}

	static Document parse(Path file) {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setIgnoringComments(true);
			factory.setCoalescing(true);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(file.toFile());
			strip(doc.getDocumentElement());
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the data file " + file + ": " + e.getMessage(), e);
		}
	}

	/** Drops the text nodes that only hold white space (the data file's indentation). */
	private static void strip(Node node) {
		NodeList nodes = node.getChildNodes();
		for (int i = nodes.getLength() - 1; i >= 0; i--) {
			Node n = nodes.item(i);
			if (n.getNodeType() == Node.TEXT_NODE && n.getTextContent().trim().isEmpty()) {
				node.removeChild(n);
			} else if (n instanceof Element) {
				strip(n);
			}
		}
	}

	/** A new answer document with its root element &lt;response&gt;. */
	static Document response() {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			doc.appendChild(doc.createElement("response"));
			return doc;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Appends a child element; attrs are name, value pairs (null values are left out). */
	static Element add(Node parent, String name, Object... attrs) {
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element el = doc.createElement(name);
		set(el, attrs);
		parent.appendChild(el);
		return el;
	}

	static Element set(Element el, Object... attrs) {
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] != null) {
				el.setAttribute(String.valueOf(attrs[i]), String.valueOf(attrs[i + 1]));
			}
		}
		return el;
	}

	static Element text(Node parent, String name, String text, Object... attrs) {
		Element el = add(parent, name, attrs);
		el.setTextContent(text == null ? "" : text);
		return el;
	}

	/** Copies an element of the data file (with its subtree) under parent. */
	static Element copy(Node parent, Element source) {
		Document doc = parent instanceof Document ? (Document) parent : parent.getOwnerDocument();
		Element el = (Element) doc.importNode(source, true);
		parent.appendChild(el);
		return el;
	}

	static List<Element> children(Element parent, String name) {
		List<Element> list = new ArrayList<>();
		if (parent == null) {
			return list;
		}
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node n = nodes.item(i);
			if (n instanceof Element && (name == null || n.getNodeName().equals(name))) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static Element child(Element parent, String name) {
		List<Element> list = children(parent, name);
		return list.isEmpty() ? null : list.get(0);
	}

	static String attr(Element el, String name, String def) {
		return el != null && el.hasAttribute(name) ? el.getAttribute(name) : def;
	}

	static String toString(Node node) {
		try {
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			StringWriter out = new StringWriter();
			t.transform(new DOMSource(node), new StreamResult(out));
			return out.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The markup held by an element of the data file: its child elements written out as text. */
	static String inner(Element el) {
		StringBuilder sb = new StringBuilder();
		for (Element c : children(el, null)) {
			sb.append(toString(c));
		}
		if (sb.length() == 0 && el != null) {
			sb.append(el.getTextContent().trim());
		}
		return sb.toString();
	}
}
