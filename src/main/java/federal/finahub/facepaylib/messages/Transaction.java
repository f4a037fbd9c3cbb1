/*
 * Models the Txn element of a request: identifiers, references, fields describing an original
 * transaction, purpose and type codes, and optional risk scores. The constructor stamps a
 * timestamp, which callers may replace with setTs. Setters fill the rest, and getXMLElement writes
 * each field as an attribute, plus a RiskScores child once any score has been added. Public
 * constants offer string values for the type and purpose fields.
 */
package federal.finahub.facepaylib.messages;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Transaction extends AbstractMessageElement {

  /**
   * Type constants are plain strings passed to setType, and the class never checks type against
   * them.
   */
  public static final String TRANSACTION_TYPE_PAY = "PAY";
  public static final String TRANSACTION_TYPE_REVERSAL = "REVERSAL";
  public static final String TRANSACTION_TYPE_CREDIT = "CREDIT";
  public static final String TRANSACTION_TYPE_DEBIT = "DEBIT";
  public static final String TRANSACTION_TYPE_BIO_AUTH = "BIO-AUTH";
  public static final String TRANSACTION_TYPE_ADVICE = "ADVICE";
  public static final String REF_URL = "https://www.npci.org.in/";
  /**
   * Purpose codes are two-digit strings kept as text and written unchanged into the purpose
   * attribute through setPurpose.
   */
  public static final String PURPOSE_PURCHASE = "21";
  public static final String PURPOSE_CASH_WITHDRAWAL = "22";
  public static final String PURPOSE_CASH_DEPOSIT = "23";
  public static final String PURPOSE_FUND_TRANSFER = "24";

  public static final String PURPOSE_ISSUER_BIO_AUTH = "26";
  public static final String PURPOSE_DA_CASH_WITHDRAWAL = "27";
  public static final String PURPOSE_DA_CASH_DEPOSIT = "28";
  public static final String PURPOSE_DA_FUND_TRANSFER = "29";

  public static final String PURPOSE_AUTHENTICATION = "29";
  public static final String PURPOSE_BC_LOGIN = "30";
  public static final String PURPOSE_AUTHENTICATION_STATEMENT = "31";

  private final String tagName = "Txn";
  private String id;
  private String note;
  private String custRef;
  private String initiationMode;
  private String refId;
  private String ts;
  private String type;
  private String orgTxnId;
  private String orgRespCode;
  private String orgRrn;
  private String orgTxnDate;
  private RiskScores riskScores;
  private String purpose;
  private String subType;

  public Transaction() {
    // Every new transaction gets a timestamp when it is built, so ts is set even if setTs is never
    // called.
    ts = getTimeStamp();
  }

  /**
   * The RiskScores holder is created on the first call only, so a transaction with no scores gets
   * no RiskScores child.
   */
  public void addRiskScore(String riskType, String value) {
    if (riskScores == null) {
      riskScores = new RiskScores();
    }
    riskScores.addScore(riskType, value);
  }

  public String getCustRef() {
    return custRef;
  }

  @Override
  public Element getXMLElement(Document doc) {
    Element ele = doc.createElement("Txn");
    // Attributes are written in alphabetical order of their names.
    addAttribute(ele, "custRef", custRef);
    addAttribute(ele, "id", id);
    addAttribute(ele, "initiationMode", initiationMode);
    addAttribute(ele, "note", note);
    addAttribute(ele, "orgRespCode", orgRespCode);
    addAttribute(ele, "orgRrn", orgRrn);
    addAttribute(ele, "orgTxnDate", orgTxnDate);
    addAttribute(ele, "orgTxnId", orgTxnId);
    addAttribute(ele, "purpose", purpose);
    addAttribute(ele, "refId", refId);
    // refUrl is not a field; every Txn carries the same constant.
    addAttribute(ele, "refUrl", REF_URL);
    addAttribute(ele, "subType", subType);
    addAttribute(ele, "ts", ts);
    addAttribute(ele, "type", type);

    if (riskScores != null) {
      ele.appendChild(riskScores.getXMLElement(doc));
    }

    return ele;
  }

  public void setCustRef(String custRef) {
    this.custRef = custRef;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setInitiationMode(String initiationMode) {
    this.initiationMode = initiationMode;
  }

  public void setNote(String note) {
    this.note = note;
  }

  public void setOrgRespCode(String orgRespCode) {
    this.orgRespCode = orgRespCode;
  }

  public void setOrgRrn(String orgRrn) {
    this.orgRrn = orgRrn;
  }

  public void setOrgTxnDate(String orgTxnDate) {
    this.orgTxnDate = orgTxnDate;
  }

  public void setOrgTxnId(String orgTxnId) {
    this.orgTxnId = orgTxnId;
  }

  public void setPurpose(String purpose) {
    this.purpose = purpose;
  }

  public void setRefId(String refId) {
    this.refId = refId;
  }

  public void setSubType(String subType) {
    this.subType = subType;
  }

  public void setTs(String ts) {
    this.ts = ts;
  }

  public void setType(String type) {
    this.type = type;
  }
}
