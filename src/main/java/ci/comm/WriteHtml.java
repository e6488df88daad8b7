/*
 * Parses an XML file and copies entries into the UT_GPS_SECTION table, one row per element of the
 * root tag, taking parent id, id and title from the text of three other tags.
 */
package ci.comm;

import ci.adp.DataRow;
import ci.adp.Table;

import java.io.File;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * xml 导入至 DB
 *
 */
public class WriteHtml {
	public static void main(String arge[]) {
		 new WriteHtml().readXml("F:/ff.xml","tree_item","parent_id","id","name");
	}

	public void readXml(String xmlPath,String root,String value,String value1,String value2) {
		try {
			File f = new File(xmlPath);
			DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// 禁止加载外部实体
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			// setFeature throws if the parser lacks a feature; that lands in the catch and stops
			// the import.
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document doc = builder.parse(f);
			// 取得全部节点
			NodeList nl = doc.getElementsByTagName(root);
			Table table = new Table("UT_GPS_SECTION");
			// The i-th root element is paired with the i-th element of each value tag by position.
			// A shorter tag list, or an element with no text, gives a null from item(i) or
			// getFirstChild(). The resulting exception ends the loop in the catch, after earlier
			// rows were passed to insertDataRow.
			for (int i = 0; i < nl.getLength(); i++) {
				DataRow row = table.newDataRow();
				row.setValue("PARID", doc.getElementsByTagName(value)
						.item(i).getFirstChild().getNodeValue());
				row.setValue("ID", doc.getElementsByTagName(value1)
						.item(i).getFirstChild().getNodeValue());
				row.setValue("TITLE", doc.getElementsByTagName(value2)
						.item(i).getFirstChild().getNodeValue());
				System.out.println("父ID:"
						+ doc.getElementsByTagName(value).item(i).getFirstChild()
								.getNodeValue());
				System.out.println("ID:" + doc.getElementsByTagName(value1).item(i).getFirstChild()
						.getNodeValue());
				System.out.println("标题:" + doc.getElementsByTagName(value2).item(i).getFirstChild()
						.getNodeValue());
				table.insertDataRow(row);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
