/*
 * Builds an Auth element from its setters: uid, rc, tid and txn become attributes, followed by
 * children from the Uses, Meta, Skey and Data parts and a Hmac text element. Creds.init fills
 * every part except uid and txn, and Payer.init then sets txn.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Auth element with children Uses, Meta, Skey, Data and Hmac in that order. Unset parts are left
 * out.
 */
public class Auth extends AbstractMessageElement {

  private Data data;
  private String hmac;
  private Meta meta;
  private String rc;
  private Skey skey;
  private String tid;
  private String txn;
  private String uid;
  private Uses uses;

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Auth");
    addAttribute(ele, "uid", uid);
    addAttribute(ele, "rc", rc);
    addAttribute(ele, "tid", tid);
    addAttribute(ele, "txn", txn);

    // Children are appended in this fixed order, so reordering these blocks changes the XML that
    // is produced.
    if (uses != null) {
      ele.appendChild(uses.getXMLElement(doc));
    }
    if (meta != null) {
      ele.appendChild(meta.getXMLElement(doc));
    }
    if (skey != null) {
      ele.appendChild(skey.getXMLElement(doc));
    }
    if (data != null) {
      ele.appendChild(data.getXMLElement(doc));
    }
    // Hmac goes through addChildElement, so a null hmac writes no element, and when present it
    // always comes after Data.
    addChildElement(doc, ele, "Hmac", hmac);
    return ele;
  }

  public void setData(Data data) {
    this.data = data;
  }

  public void setHmac(String hmac) {
    this.hmac = hmac;
  }

  public void setMeta(Meta meta) {
    this.meta = meta;
  }

  public void setRc(String rc) {
    this.rc = rc;
  }

  public void setSkey(Skey skey) {
    this.skey = skey;
  }

  public void setTid(String tid) {
    this.tid = tid;
  }

  public void setTxn(String txn) {
    this.txn = txn;
  }

  public void setUid(String uid) {
    this.uid = uid;
  }

  public void setUses(Uses uses) {
    this.uses = uses;
  }
}
