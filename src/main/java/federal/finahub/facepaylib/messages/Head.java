/*
 * Writes a Head element with ver, ts, orgId and msgId attributes; ver is always "1.0", and the
 * others come from setters and are left off when unset.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Head element with a fixed ver of "1.0" and no children.
 */
public class Head extends AbstractMessageElement {

  private String msgId;
  private String orgId;
  private String ts;

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Head");
    addAttribute(ele, "ver", "1.0");
    addAttribute(ele, "ts", ts);
    addAttribute(ele, "orgId", orgId);
    addAttribute(ele, "msgId", msgId);
    return ele;
  }

  public void setMsgId(String msgId) {
    this.msgId = msgId;
  }

  public void setOrgId(String orgId) {
    this.orgId = orgId;
  }

  public void setTs(String ts) {
    this.ts = ts;
  }
}
