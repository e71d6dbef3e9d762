/*
 * One receipt entry in a ReturnReport's kvtList, filled by Jackson from the server's JSON reply
 * through these setters. send decodes the base64 receipt and writes it, and its decrypted content,
 * under kvtFname in the in directory.
 */
package ua.gov.lanrizo.kpp.cbsender;

public class ReturnKvt {

  /**
   * Base64 of the signed, encrypted receipt; send decodes it before decrypting.
   */
  private String kvtBase64; //kvtSign
  private String kvtFname;
  private Integer numKvt;
  private Integer finalKvt;
  private Integer status;

  public String getKvtBase64() {
    return kvtBase64;
  }

  public void setKvtBase64(String kvtBase64) {
    this.kvtBase64 = kvtBase64;
  }

  public String getKvtFname() {
    return kvtFname;
  }

  public void setKvtFname(String kvtFname) {
    this.kvtFname = kvtFname;
  }

  public Integer getNumKvt() {
    return numKvt;
  }

  public void setNumKvt(Integer numKvt) {
    this.numKvt = numKvt;
  }

  public Integer getFinalKvt() {
    return finalKvt;
  }

  public void setFinalKvt(Integer finalKvt) {
    this.finalKvt = finalKvt;
  }

  public Integer getStatus() {
    return status;
  }

  public void setStatus(Integer status) {
    this.status = status;
  }

  @Override
  public String toString() {
    // Leaves out kvtBase64, so logging a report does not dump receipt bodies.
    return "ReturnKvt{" + "kvtFname=" + kvtFname + ", numKvt=" + numKvt + ", finalKvt=" + finalKvt + ", status=" + status + '}';
  }
}
