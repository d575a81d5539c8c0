/*
 * Sets the port numbers on every Connector element of an XML file and writes the document back to
 * the same file. Connectors alternate: even positions take the HTTP port and odd positions the
 * HTTPS port, and each redirect points at the other.
 */
package com.ixdaria;

import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OBSConfig
{
  public static void main(String[] args) throws Exception
  {
    if (args.length != 3)
    {
      System.out.println("Usage: java OBSConfig HttpPort HttpsPort xmlFile");
      System.exit(1);
    }

    String xmlFile = args[2];
    FileInputStream fis = new FileInputStream(xmlFile);
    DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    // Do not resolve external entities or DTDs
    dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    dbf.setExpandEntityReferences(false);
    DocumentBuilder db = dbf.
        newDocumentBuilder();
    Document doc = db.parse(fis);
    fis.close();
    NodeList cNodes = doc.getElementsByTagName("Connector");
    System.out.println(cNodes.getLength());
    for (int i = 0; i < cNodes.getLength(); i++)
    {
      Element cElem = (Element) cNodes.item(i);
      // With args 8080 8443, Connector 0 gets port 8080 and, if it has a redirectPort, redirect
      // 8443. Connector 1 gets port 8443 and redirect 8080.
      cElem.setAttribute("port", args[i % 2]);
      String temp = cElem.getAttribute("redirectPort");
      // DOM returns "" for an absent attribute, so a connector without redirectPort is not given
      // one.
      if (temp == null || temp.equals(""))
        continue;
      cElem.setAttribute("redirectPort", args[(i + 1) % 2]);
    }

    DOMSource ds = new DOMSource(doc);
    // The output stream is opened only after the input has been parsed and closed, since opening
    // it truncates the file.
    FileOutputStream fos = new FileOutputStream(xmlFile);
    StreamResult sr = new StreamResult(fos);
    javax.xml.transform.Transformer trans = TransformerFactory.newInstance().
        newTransformer();
    trans.transform(ds, sr);
    fos.close();
  }

}
