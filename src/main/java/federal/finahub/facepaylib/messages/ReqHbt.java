/*
 * Builds a heartbeat request that owns its Head and Transaction, created along with the object, so
 * no setters are needed. intitalizeRequest must run before getXMLMessage. It generates one id and
 * stamps it as message id, transaction id and reference id, and it gives the header and the
 * transaction the same timestamp. The serialized root ends with a fixed HbtMsg child that marks
 * the sender as alive.
 */
package federal.finahub.facepaylib.messages;

import java.io.StringWriter;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ReqHbt {

  private String id;
  private Head head = new Head();
  private Transaction txn = new Transaction();

  private String createMsgId(String app) {
    return app.concat(UUID.randomUUID().toString().replace("-", ""));
  }

  public String getTxnId() {
    return id;
  }

  public String getXMLMessage() throws ParserConfigurationException, TransformerException {
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    // root element
    Document doc = docBuilder.newDocument();
    Element rootElement = doc.createElementNS("http://npci.org/upi/schema/", "upi:ReqHbt");
    doc.appendChild(rootElement);

    if (head != null) {
      rootElement.appendChild(head.getXMLElement(doc));
    }
    if (txn != null) {
      rootElement.appendChild(txn.getXMLElement(doc));
    }

    // Appended after head and txn, so it is always the last child of the root.
    Element ele = doc.createElement("HbtMsg");
    ele.setAttribute("type", "ALIVE");
    ele.setAttribute("value", "NA");
    rootElement.appendChild(ele);

    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    StringWriter writer = new StringWriter();
    transformer.transform(new DOMSource(doc), new StreamResult(writer));
    // Line breaks are removed so the whole message, declaration included, is one line.
    String output = writer.getBuffer().toString().replaceAll("\n|\r", "");
    return output;

  }

  public void intitalizeRequest(String app, String orgId) {
    id = createMsgId(app);
    head.setMsgId(id);
    head.setOrgId(orgId);

    // One timestamp is taken from the header and written to both objects so they match, replacing
    // the one the Transaction constructor set.
    String ts = head.getTimeStamp();

    head.setTs(ts);
    txn.setTs(ts);
    txn.setId(id);
    txn.setRefId(id);
    txn.setNote("AEPS Transaction");
    txn.setType("Hbt");
  }
}
