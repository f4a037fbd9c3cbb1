package federal.finahub.facepaylib.model;

/**
 * A bank of the server's bank list. A bankId other than 0 marks an off-us bank.
 */
public class Bank {

  private int bankId;
  private String bankName;
  private String iin;

  public int getBankId() {
    return bankId;
  }

  public String getIin() {
    return iin;
  }

  /**
   * The text the bank spinner shows.
   */
  @Override
  public String toString() {
    return bankName;
  }
}
