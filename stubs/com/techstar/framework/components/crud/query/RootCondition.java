/* Stand-in for the framework's RootCondition: an entity name and "property equals value" conditions,
 * read from XML such as
 * <rootCondition entityName="E"><condition><name value="v" operate="equal" type="string"/></condition></rootCondition>
 * and turned into HQL with named parameters. */
package com.techstar.framework.components.crud.query;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RootCondition {

	private final String entityName;

	/** property name to the value it must equal */
	private final Map<String, String> conditions = new LinkedHashMap<String, String>();

	public RootCondition(String entityName) {
		this.entityName = entityName;
	}

	public static RootCondition parse(String xml) {
		Element root;
		try {
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new IllegalArgumentException("bad condition XML: " + xml, e);
		}
		RootCondition condition = new RootCondition(root.getAttribute("entityName"));
		NodeList groups = root.getElementsByTagName("condition");
		for (int g = 0; g < groups.getLength(); g++) {
			NodeList items = groups.item(g).getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				if (items.item(i).getNodeType() != Node.ELEMENT_NODE) {
					continue;
				}
				Element item = (Element) items.item(i);
				if (!"equal".equals(item.getAttribute("operate"))) {
					throw new IllegalArgumentException("unsupported operate: " + item.getAttribute("operate"));
				}
				condition.conditions.put(item.getTagName(), item.getAttribute("value"));
			}
		}
		return condition;
	}

	/** The HQL of this condition; its parameter values go into params by name. */
	public String toHql(Map<String, Object> params) {
		StringBuilder hql = new StringBuilder("from ").append(entityName);
		String join = " where ";
		for (Map.Entry<String, String> entry : conditions.entrySet()) {
			String param = "p" + params.size();
			hql.append(join).append(entry.getKey()).append(" = :").append(param);
			params.put(param, entry.getValue());
			join = " and ";
		}
		return hql.toString();
	}
}
