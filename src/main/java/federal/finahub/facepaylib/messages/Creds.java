/*
 * Turns the PID XML block into the Auth part of a Creds element. init parses the block, creates
 * the Cred and Auth if they are missing, and replaces the Auth's Uses, Meta, Skey, Data and Hmac
 * with values read from the block's DeviceInfo, Skey, Data and Hmac elements. getXMLElement then
 * writes Creds with the Cred inside.
 */
package federal.finahub.facepaylib.messages;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Creds element holding one Cred. init fills the Cred's Auth from the RD app's PID block.
 */
public class Creds extends AbstractMessageElement {

  private Cred cred;

  /**
   * The last element with this tag in the PID block, or null if there is none.
   */
  private static Element last(Document doc, String tag) {
    NodeList nl = doc.getElementsByTagName(tag);
    // When a tag repeats, the last one wins; for example, two Skey elements give the second one's
    // ci and text.
    return nl.getLength() == 0 ? null : (Element) nl.item(nl.getLength() - 1);
  }

  private static String attr(Document doc, String tag, String name) {
    Element ele = last(doc, tag);
    // An absent attribute gives null rather than getAttribute's empty string, so addAttribute
    // leaves it off.
    return ele == null || !ele.hasAttribute(name) ? null : ele.getAttribute(name);
  }

  private static String text(Document doc, String tag) {
    Element ele = last(doc, tag);
    return ele == null ? null : ele.getTextContent();
  }

  public Cred getCred() {
    return cred;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Creds");
    if (cred != null) {
      ele.appendChild(cred.getXMLElement(doc));
    }
    return ele;
  }

  /**
   * Reads the PID block into the Cred's Auth. nat, ip and location are not used. Throws
   * IllegalArgumentException if credXML cannot be parsed.
   */
  public void init(String nat, String credXML, String ip, String location) {
    Document pid;
    try {
      pid = DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new InputSource(new StringReader(credXML)));
    } catch (ParserConfigurationException | SAXException | IOException e) {
      throw new IllegalArgumentException("Cannot parse PID block", e);
    }

    // A Cred or Auth that is already set is reused, so fields set on the Auth before init, such as
    // uid, are kept.
    if (cred == null) {
      cred = new Cred("AADHAAR", "AADHAAR-BIO-FACE");
    }
    Auth auth = cred.getAuth();
    if (auth == null) {
      auth = new Auth();
      cred.setAuth(auth);
    }

    // Uses, Meta, Skey and Data are new objects on every call, so calling init again replaces the
    // previous ones.
    Uses uses = new Uses();
    uses.setBio("Y");
    uses.setBt("FID");

    Meta meta = new Meta();
    meta.setDpId(attr(pid, "DeviceInfo", "dpId"));
    meta.setRdsId(attr(pid, "DeviceInfo", "rdsId"));
    meta.setRdsVer(attr(pid, "DeviceInfo", "rdsVer"));
    meta.setDc(attr(pid, "DeviceInfo", "dc"));
    meta.setMi(attr(pid, "DeviceInfo", "mi"));
    meta.setMc(attr(pid, "DeviceInfo", "mc"));

    Skey skey = new Skey();
    skey.setCi(attr(pid, "Skey", "ci"));
    skey.setText(text(pid, "Skey"));

    Data data = new Data();
    data.setType("X");
    data.setText(text(pid, "Data"));

    auth.setUses(uses);
    auth.setMeta(meta);
    auth.setSkey(skey);
    auth.setData(data);
    // Hmac is null when the block has no Hmac element, and Auth then writes no Hmac child.
    auth.setHmac(text(pid, "Hmac"));
    auth.setRc("Y");
    auth.setTid("registered");
  }

  public void setCred(Cred cred) {
    this.cred = cred;
  }
}
