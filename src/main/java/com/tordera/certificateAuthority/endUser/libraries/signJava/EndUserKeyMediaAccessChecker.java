/*
 * Decides from the optional settings file "PermittedKeyMedias.xml" whether a key media type and
 * device may be used. Initialize loads and parses the file once into shared static state, and
 * every public check calls it first. A missing or unparseable file allows every media but blocks
 * media selection. A type element named "всі" lifts all restrictions. Otherwise a type must be
 * listed, and if it lists device elements the device name must match one of them.
 */
package com.tordera.certificateAuthority.endUser.libraries.signJava;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EndUserKeyMediaAccessChecker
{
	private static boolean isInitialized = false;
	private static boolean isSettingsFileExist = false;
	private static boolean isNoRestrictions = false;
	private static Element settingsRootElement = null;

	public static synchronized void Initialize()
	{
		if (isInitialized)
		{
			return;
		}

		// Set before loading, so a missing or broken file is never read again on later calls.
		isInitialized = true;

		InputStream inputStream = EndUserResourceExtractor.GetSettingsFile("PermittedKeyMedias.xml");
		if (inputStream == null)
		{
			return;
		}

		// Set before parsing, so a parse failure leaves the file marked present while
		// settingsRootElement stays null, and the checks then treat it like a missing file.
		isSettingsFileExist = true;

		try (inputStream)
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			SetFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
			SetFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
			SetFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document document = builder.parse(inputStream);

			settingsRootElement = document.getDocumentElement();
			if (settingsRootElement == null)
			{
				return;
			}

			// Searches every "type" descendant of the root, not just direct children.
			isNoRestrictions = (GetNodeWithAttribute(settingsRootElement, "type", "name", "всі") != null);
		}
		catch (Exception e)
		{
			return;
		}
	}

	// Keeps the parser from resolving external entities where the parser supports the feature
	private static void SetFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value)
	{
		try
		{
			factory.setFeature(feature, value);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * getElementsByTagName walks all descendants in document order, so with duplicate attribute
	 * values the first match wins; elements without the attribute are skipped.
	 */
	private static Node GetNodeWithAttribute(Element parentNode, String tagName, String attrName, String attrValue)
	{
		NodeList nodeList = parentNode.getElementsByTagName(tagName);

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			Node attrNode = node.getAttributes().getNamedItem(attrName);

			if (attrNode != null)
			{
				if (attrValue.equals(attrNode.getNodeValue()))
				{
					return node;
				}
			}
		}

		return null;
	}

	/**
	 * Counts descendants of any depth, so nested "device" elements count too.
	 */
	private static int GetChildCount(Element parentNode, String tagName)
	{
		return parentNode.getElementsByTagName(tagName).getLength();
	}

	/**
	 * Compares only the first child node's value; an empty element has no first child, which
	 * throws and sends IsKeyMediaPermitted to its catch, returning false.
	 */
	private static Node GetNodeWithValue(Element parentNode, String tagName, String tagValue)
	{
		NodeList nodeList = parentNode.getElementsByTagName(tagName);

		for (int i = 0; i < nodeList.getLength(); i++)
		{
			Node node = nodeList.item(i);
			if (tagValue.equals(node.getFirstChild().getNodeValue()))
			{
				return node;
			}
		}

		return null;
	}

	/**
	 * Example: for type "X" with devices "A" and "B", devName "A" gives true, "C" gives false, and
	 * an unlisted type gives false; a listed type with no devices allows any devName.
	 */
	public static boolean IsKeyMediaPermitted(String typeName, String devName)
	{
		Initialize();

		if (!isSettingsFileExist || settingsRootElement == null)
		{
			return true;
		}

		if (isNoRestrictions)
		{
			return true;
		}

		try
		{
			Node typeNode = GetNodeWithAttribute(settingsRootElement, "type", "name", typeName);
			if (typeNode == null)
			{
				return false;
			}

			if (GetChildCount((Element)typeNode, "device") == 0)
			{
				return true;
			}

			Node devNode = GetNodeWithValue((Element)typeNode, "device", devName);

			if (devNode != null)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * devName is null, so the call returns true only when that type is listed with no device
	 * elements; otherwise the null comparison throws and the catch returns false.
	 */
	public static boolean IsBinaryKeyPermitted()
	{
		return IsKeyMediaPermitted("двійкові дані", null);
	}

	/**
	 * Unlike IsKeyMediaPermitted, a missing or unparsed file yields false here; only the "всі"
	 * type allows selection.
	 */
	public static boolean IsSelectKeyMediaPermitted()
	{
		Initialize();

		if (!isSettingsFileExist || settingsRootElement == null)
		{
			return false;
		}

		return isNoRestrictions;
	}
}
