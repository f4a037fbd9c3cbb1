/*
 * Assembles a payment request from Head, Transaction, payer and Payees objects supplied by the
 * caller. It serializes them to a single-line XML string with no XML declaration. It does not
 * generate ids itself: the caller sets txnId and may call the public createCustRef to get a
 * reference to put on the transaction. getPayer returns the attached payer so its fields can still
 * be filled after it is set.
 */
package federal.finahub.facepaylib.messages;

import federal.finahub.facepaylib.helper.DateToJulianDateConverter;

import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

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

public class ReqPay {
  private Head head;
  // Transaction element
  private Transaction txn;
  private PayerForReqPay payer;
  private Payees payees;
  private String txnId;

  private String getSaltString() {
    StringBuilder salt = new StringBuilder();
    Random rnd = new Random();
    while (salt.length() < 6) { // length of the random string.
      int index = (int) (rnd.nextFloat() * 10);
      salt.append("1234567890".charAt(index));
    }
    return salt.toString();
  }

  /**
   * Produces the same 12-character layout as the bio-auth request: last digit of the year, three
   * Julian characters, the hour in IST, then six random digits. The converter gets both the
   * pattern and a string formatted with that same pattern.
   */
  public String createCustRef() throws ParseException {
    Date dt = new Date();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    String dateStr = sdf.format(dt);
    dateStr = dateStr.substring(0, dateStr.length() - 2) + ":" + dateStr.substring(dateStr.length() - 2);
    System.out.println(dateStr);

    sdf = new SimpleDateFormat("MMddHHmmss");
    // Only this formatter uses IST; the others use the JVM's default time zone, so the hour can
    // disagree with the date parts when the default zone is not IST.
    sdf.setTimeZone(TimeZone.getTimeZone("IST"));
    String dateNow = sdf.format(dt);
    dateNow = dateNow.substring(4, 10);

    String salt = getSaltString();
    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    dateStr = sdf.format(dt);

    String year = dateStr.substring(3, 4);
    dateStr = year + DateToJulianDateConverter.toJulian("yyyy-MM-dd'T'HH:mm:ss", dateStr).substring(3, 6);
    dateStr = dateStr + dateNow.substring(0, 2);
    dateStr = dateStr + salt;

    return dateStr;

  }

  public PayerForReqPay getPayer() {
    return payer;
  }

  public String getTxnId() {
    return txnId;
  }

  public String getXMLMessage() throws ParserConfigurationException, TransformerException {
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    // root element
    Document doc = docBuilder.newDocument();
    Element rootElement = doc.createElementNS("http://npci.org/upi/schema/", "ns2:ReqPay");

    doc.appendChild(rootElement);

    // All four parts are appended without null checks, so every setter must have been called or
    // this throws a NullPointerException.
    rootElement.appendChild(head.getXMLElement(doc));
    rootElement.appendChild(txn.getXMLElement(doc));
    rootElement.appendChild(payer.getXMLElement(doc));
    rootElement.appendChild(payees.getXMLElement(doc));

    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();
    // The declaration is left out here, while ReqBioAuth and ReqHbt keep it.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
    StringWriter writer = new StringWriter();
    transformer.transform(new DOMSource(doc), new StreamResult(writer));
    String output = writer.getBuffer().toString().replaceAll("\n|\r", "");

    return output;
  }

  public void setHead(Head head) {
    this.head = head;
  }

  public void setPayees(Payees payees) {
    this.payees = payees;
  }

  public void setPayer(PayerForReqPay payer) {
    this.payer = payer;
  }


  public void setTxn(Transaction txn) {
    this.txn = txn;
  }

  public void setTxnId(String txnId) {
    this.txnId = txnId;
  }
}
