/*
 * Builds a biometric-authentication request as a single-line XML string. The caller supplies Head,
 * Transaction and Payer objects through the setters, then calls intitalizeRequest. That call
 * generates the transaction id and customer reference, writes them into the transaction and
 * header, and copies the account's UID or VID into the auth block of the credentials.
 * getXMLMessage then serializes head, transaction and payer under one namespaced root. The setters
 * keep the caller's references, so the writes made during initialization land in the caller's own
 * instances.
 */
package federal.finahub.facepaylib.messages;

import federal.finahub.facepaylib.helper.DateToJulianDateConverter;

import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;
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

public class ReqBioAuth {

  private Head head;
  private Payer payer;
  private Transaction txn;
  private String txnId;

  /**
   * Builds a 12-character reference from four parts: the last digit of the year, three characters
   * from positions 3 to 5 of the converted Julian string, the two-digit hour in IST, and six
   * random digits. For example, a year ending in 4, Julian characters 123, hour 09 and salt 555888
   * give 412309555888.
   */
  private String createCustRef() throws ParseException {
    Date dt = new Date();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    String dateStr = sdf.format(dt);
    dateStr = dateStr.substring(0, dateStr.length() - 2) + ":" + dateStr.substring(dateStr.length() - 2);
    System.out.println(dateStr);

    sdf = new SimpleDateFormat("MMddHHmmss");
    sdf.setTimeZone(TimeZone.getTimeZone("IST"));
    String dateNow = sdf.format(dt);
    // Keeps HHmmss out of MMddHHmmss; only its first two digits, the hour, are used below.
    dateNow = dateNow.substring(4, 10);

    String salt = getSaltString();
    sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    dateStr = sdf.format(dt);

    // Character 3 of a yyyy-MM-dd string is the last digit of the year.
    String year = dateStr.substring(3, 4);
    dateStr = year + DateToJulianDateConverter.toJulian("yyyy-MM-dd'T'HH:mm:ss", dateStr).substring(3, 6);
    dateStr = dateStr + dateNow.substring(0, 2);
    dateStr = dateStr + salt;

    return dateStr;
  }

  /**
   * Puts the app code in front of the 32 hex characters of a random UUID with its dashes removed.
   */
  private String createMsgId(String app) {
    return app.concat(UUID.randomUUID().toString().replace("-", ""));
  }

  private String getSaltString() {
    StringBuilder salt = new StringBuilder();
    Random rnd = new Random();
    while (salt.length() < 6) { // length of the random string.
      // nextFloat lies in [0,1), so the index runs from 0 to 9 and any of the ten digits can be
      // picked.
      int index = (int) (rnd.nextFloat() * 10);
      salt.append("1234567890".charAt(index));
    }
    return salt.toString();
  }

  public String getAmount() {
    return payer.getAmountValue();
  }

  public String getTxnId() {
    return txnId;
  }

  public String getUID() {
    return null;
  }

  public String getXMLMessage() throws ParserConfigurationException, TransformerException {
    DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    // root element
    Document doc = docBuilder.newDocument();
    // The root uses the ns2 prefix bound to the request namespace, and an ns3 namespace is also
    // declared on it as an attribute.
    Element rootElement = doc.createElementNS("http://npci.org/upi/schema/", "ns2:ReqBioAuth");
    rootElement.setAttribute("xmlns:ns3", "http://npci.org/cm/schema/");
    doc.appendChild(rootElement);

    if (head != null) {
      rootElement.appendChild(head.getXMLElement(doc));
    }
    if (txn != null) {
      rootElement.appendChild(txn.getXMLElement(doc));
    }
    if (payer != null) {
      rootElement.appendChild(payer.getXMLElement(doc));
    }

    TransformerFactory transformerFactory = TransformerFactory.newInstance();
    Transformer transformer = transformerFactory.newTransformer();
    // The XML declaration is kept, and line breaks are stripped afterwards so the message is one
    // line.
    transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
    StringWriter writer = new StringWriter();
    transformer.transform(new DOMSource(doc), new StreamResult(writer));
    String output = writer.getBuffer().toString().replaceAll("\n|\r", "");
    return output;

  }

  /**
   * Head, txn and payer must be set, and the payer's Ac and Creds must be filled in, because each
   * is dereferenced without a null check.
   */
  public void intitalizeRequest(String app, String orgId, String nat, String credXML, String ip) throws ParseException {
    txnId = createMsgId(app);
    txn.setId(txnId);
    String custRef = createCustRef();
    // Drops the first six characters of the 12-character reference, leaving the six random salt
    // digits; for example, 412309555888 gives 555888.
    String refId = custRef.substring(6);
    txn.setCustRef(custRef);
    txn.setRefId(refId);
    txn.setNote("AEPS Transaction");

    payer.init(refId, nat, credXML, ip);
    payer.setAddr(orgId + "@" + app);
    payer.setCode("5715");
    payer.setSeqNum("0");

    String uid = null, vid = null, phone = null;

    Ac ac = payer.getAc();

    // Detail names match without regard to case, and if a name repeats, the last value wins.
    for (Detail detail : ac.getDetail()) {
      if (detail.getName().equalsIgnoreCase("UID")) {
        uid = detail.getValue();
      } else if (detail.getName().equalsIgnoreCase("VID")) {
        vid = detail.getValue();
      } else if (detail.getName().equalsIgnoreCase("PHONE")) {
        phone = detail.getValue();
      }
    }

    Creds creds = payer.getCreds();

    // UID takes precedence over VID
    if (uid != null) {
      creds.getCred().getAuth().setUid(uid);
    } else if (vid != null) {
      // A VID is written into the same uid field, and when neither detail is present the field
      // keeps its old value.
      creds.getCred().getAuth().setUid(vid);
    }

    // The header message id reuses the transaction id, so both carry the same value.
    head.setMsgId(txnId);
    head.setOrgId(orgId);

  }


  public void setHead(Head head) {
    this.head = head;
  }

  public void setPayer(Payer payer) {
    this.payer = payer;
  }

  public void setTxn(Transaction txn) {
    this.txn = txn;
  }


}
