package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Decides from PermittedKeyMedias.xml which key media may be used. With no file, or a file that
 * fails to parse, every check returns false.
 */
public class EndUserKeyMediaAccessChecker {
	private static boolean isInitialized = false;
	private static boolean isSettingsFileExist = false;
	private static boolean isNoRestrictions = false;

	private static Element settingsRootElement = null;

	/**
	 * isInitialized is set before the file is read, so a missing or broken file is never retried.
	 * The result stays for the life of the class.
	 */
	private static void Initialize() {
		if (isInitialized)
			return;
		isInitialized = true;

		InputStream settingsFile = EndUserResourceExtractor.GetSettingsFile("PermittedKeyMedias.xml");
		if (settingsFile == null)
			return;

		isSettingsFileExist = true;
		// A parse error leaves settingsRootElement null, and every check then denies.
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Внешние сущности и DTD не загружаются
			try {
				dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			} catch (Exception e) {}
			dbFactory.setXIncludeAware(false);
			dbFactory.setExpandEntityReferences(false);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			Document doc = dBuilder.parse(settingsFile);
			settingsRootElement = doc.getDocumentElement();
			if (settingsRootElement == null)
				return;

			// Тип «всі» снимает все ограничения
			isNoRestrictions = GetNodeWithAttribute(settingsRootElement, "type", "name", "всі") != null;
		} catch (Exception e) {}
	}

	/**
	 * Searches descendants at any depth and returns the first match in document order.
	 */
	private static Node GetNodeWithAttribute(Element element, String elementName, String attrName, String attrValue) {
		NodeList nodeList = element.getElementsByTagName(elementName);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			Node nodeAttr = node.getAttributes().getNamedItem(attrName);
			if (nodeAttr != null && attrValue.equals(nodeAttr.getNodeValue()))
				return node;
		}
		return null;
	}

	private static int GetChildCount(Element element, String childName) {
		NodeList nodeList = element.getElementsByTagName(childName);
		return nodeList.getLength();
	}

	private static Node GetNodeWithValue(Element element, String elementName, String value) {
		NodeList nodeList = element.getElementsByTagName(elementName);
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node node = nodeList.item(i);
			// An empty element has no first child and throws here. A null value also throws.
			if (value.equals(node.getFirstChild().getNodeValue()))
				return node;
		}
		return null;
	}

	/**
	 * Allowed only when the type entry exists and it either lists no device elements or lists
	 * deviceName.
	 */
	public static boolean IsKeyMediaPermitted(String type, String deviceName) {
		Initialize();
		if (!isSettingsFileExist || settingsRootElement == null)
			return false;
		if (isNoRestrictions)
			return true;

		try {
			Node foundNode = GetNodeWithAttribute(settingsRootElement, "type", "name", type);
			if (foundNode == null)
				return false;

			// The device count is checked first, so a null deviceName is safe only for types
			// without device entries. Otherwise the exception is caught and the result is false.
			if (GetChildCount((Element)foundNode, "device") == 0 ||
					GetNodeWithValue((Element)foundNode, "device", deviceName) != null)
				return true;
		} catch (Exception e) {}
		return false;
	}

	public static boolean IsBinaryKeyPermitted() {
		// deviceName is null, so binary keys pass only when their type lists no devices, or under
		// the «всі» type.
		return IsKeyMediaPermitted("двійкові дані", null);
	}

	/**
	 * Selecting media is allowed only under the «всі» type.
	 */
	public static boolean IsSelectKeyMediaPermitted() {
		Initialize();
		if (!isSettingsFileExist || settingsRootElement == null)
			return false;
		return isNoRestrictions;
	}

}
