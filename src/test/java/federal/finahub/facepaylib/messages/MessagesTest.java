/*
 * Builds ReqBioAuth, ReqPay and ReqHbt messages and serialises them with getXMLMessage. The XML is
 * parsed back with the JDK DOM parser and attributes are checked by tag name and position. PID is
 * a minimal PidData block whose parts must show up in the bio-auth request's Data, Skey, Hmac and
 * Meta elements.
 */
package federal.finahub.facepaylib.messages;

import static org.junit.Assert.*;

import java.io.StringReader;
import java.time.LocalDate;
import java.util.Arrays;
import javax.xml.parsers.DocumentBuilderFactory;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

public class MessagesTest {

  /**
   * Every PID value is distinct, so each assertion shows which part landed where.
   */
  private static final String PID = "<PidData><Resp errCode=\"0\"/>"
      + "<DeviceInfo dc=\"DC1\" dpId=\"DP1\" mc=\"MC1\" mi=\"MI1\" rdsId=\"RDS1\" rdsVer=\"1.0\"/>"
      + "<Skey ci=\"20250101\">SKEY</Skey><Hmac>HMAC</Hmac><Data type=\"X\">PIDDATA</Data></PidData>";

  private static Document parse(String xml) throws Exception {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder()
        .parse(new InputSource(new StringReader(xml)));
  }

  private static Element el(Document doc, String tag, int i) {
    // The index counts matches in document order across the whole tree, so Tag 1 is the second
    // Device tag.
    return (Element) doc.getElementsByTagName(tag).item(i);
  }

  private static String day() {
    // Day of year, zero-padded to three digits: day 65 becomes 065.
    return String.format("%03d", LocalDate.now().getDayOfYear());
  }

  @Test
  public void reqBioAuthCarriesPidBlockAndIds() throws Exception {
    Payer payer = new Payer();
    Ac ac = new Ac();
    ac.setAddrType("AADHAAR");
    ac.setDetail(Arrays.asList(new Detail("IIN", "508534"), new Detail("UID", "999941057058")));
    payer.setAc(ac);
    Device device = new Device();
    device.setTag(Arrays.asList(new Tag("TYPE", "INET"), new Tag("posEntryCode", "019")));
    payer.setDevice(device);
    Amount amount = new Amount();
    amount.setCurr("INR");
    amount.setValue("10.00");
    payer.setAmount(amount);
    ReqBioAuth req = new ReqBioAuth();
    req.setHead(new Head());
    req.setTxn(new Transaction());
    req.setPayer(payer);

    // The assertions below pin what this call derives. msgId equals getTxnId. custRef has 12
    // characters, with today's day of year at positions 1 to 3 and its tail from position 6 reused
    // as refId and as the Auth txn. The payer address is org@app, and the UID detail becomes
    // Auth's uid.
    req.intitalizeRequest("APP", "ORG1", "nat", PID, "127.0.0.1");
    String xml = req.getXMLMessage();
    // The serialised message must be a single line.
    assertFalse(xml.contains("\n"));
    Document doc = parse(xml);

    assertEquals(req.getTxnId(), el(doc, "Head", 0).getAttribute("msgId"));
    Element txn = el(doc, "Txn", 0);
    String custRef = txn.getAttribute("custRef");
    assertEquals(12, custRef.length());
    assertEquals(day(), custRef.substring(1, 4));
    assertEquals(custRef.substring(6), txn.getAttribute("refId"));
    assertEquals("ORG1@APP", el(doc, "Payer", 0).getAttribute("addr"));
    assertEquals("508534", el(doc, "Detail", 0).getAttribute("value"));
    assertEquals("UID", el(doc, "Detail", 1).getAttribute("name"));
    Element auth = el(doc, "Auth", 0);
    assertEquals("999941057058", auth.getAttribute("uid"));
    assertEquals(custRef.substring(6), auth.getAttribute("txn"));
    assertEquals("PIDDATA", el(doc, "Data", 0).getTextContent());
    assertEquals("20250101", el(doc, "Skey", 0).getAttribute("ci"));
    assertEquals("SKEY", el(doc, "Skey", 0).getTextContent());
    assertEquals("HMAC", el(doc, "Hmac", 0).getTextContent());
    assertEquals("RDS1", el(doc, "Meta", 0).getAttribute("rdsId"));
    // bt is FID, although the PID Data type is X.
    assertEquals("FID", el(doc, "bt", 0).getTextContent());
    assertEquals("019", el(doc, "Tag", 1).getAttribute("value"));
    assertEquals("10.00", el(doc, "Amount", 0).getAttribute("value"));
  }

  @Test
  public void reqPayWritesInfoAndNeedsAllParts() throws Exception {
    ReqPay req = new ReqPay();
    // createCustRef works before any setup and follows the same 12-character layout.
    String custRef = req.createCustRef();
    assertEquals(12, custRef.length());
    assertEquals(day(), custRef.substring(1, 4));

    InfoForReqPay info = new InfoForReqPay();
    info.setIdentity(new Identity("AcmePay", "BANK", "AcmePay"));
    info.setRating(new Rating("TRUE"));
    PayerForReqPay payer = new PayerForReqPay();
    payer.setInfo(info);
    req.setHead(new Head());
    req.setTxn(new Transaction());
    req.setPayer(payer);
    // Serialising before payees are set ends in NullPointerException, so all parts must be set
    // first.
    try {
      req.getXMLMessage();
      fail("payees unset");
    } catch (NullPointerException expected) {
    }

    req.setPayees(new Payees());
    Document doc = parse(req.getXMLMessage());
    Element payerEle = el(doc, "Payer", 0);
    assertEquals("BANK", el(doc, "Identity", 0).getAttribute("type"));
    assertEquals("TRUE", el(doc, "Rating", 0).getAttribute("verifiedAddress"));
    // Info is written as a child of Payer.
    assertEquals(payerEle, el(doc, "Info", 0).getParentNode());
  }

  @Test
  public void reqHbtSharesIdAndTs() throws Exception {
    ReqHbt req = new ReqHbt();
    // A heartbeat uses one id for Head msgId and Txn id, and one timestamp for both. The timestamp
    // is ISO form with milliseconds and an offset such as +05:30.
    req.intitalizeRequest("APP", "ORG1");
    Document doc = parse(req.getXMLMessage());
    Element head = el(doc, "Head", 0);
    Element txn = el(doc, "Txn", 0);
    assertEquals(req.getTxnId(), head.getAttribute("msgId"));
    assertEquals(req.getTxnId(), txn.getAttribute("id"));
    assertEquals(head.getAttribute("ts"), txn.getAttribute("ts"));
    assertTrue(head.getAttribute("ts").matches("\\d{4}-\\d\\d-\\d\\dT[\\d:]{8}\\.\\d{3}[+-]\\d\\d:\\d\\d"));
    assertEquals("ALIVE", el(doc, "HbtMsg", 0).getAttribute("type"));
  }

  @Test
  public void unparsablePidBlockIsRejected() {
    try {
      // A truncated PID block fails with IllegalArgumentException carrying the parse error as its
      // cause.
      new Creds().init("nat", "<PidData>", "127.0.0.1", null);
      fail("parsed a broken PID block");
    } catch (IllegalArgumentException e) {
      assertNotNull(e.getCause());
    }
  }
}
