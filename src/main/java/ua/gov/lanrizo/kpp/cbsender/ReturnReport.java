/*
 * Server reply to both requests in Sender.send, mapped from JSON by Jackson through the getters
 * and setters. The id request fills kvtList. The file upload fills id, kvt1Base64 and kvt1Fname.
 */
package ua.gov.lanrizo.kpp.cbsender;

import java.util.List;

/**
 * send uses a default ObjectMapper, which rejects JSON properties with no matching setter here, so
 * an extra server field makes readValue throw.
 */
public class ReturnReport {

  /**
   * Fields are package-private because send reads kvt1Fname and id directly as well as through
   * getters.
   */
  String message;
  MessageStatus status;
  Long id;
  String kvt1Base64;
  String kvt1Fname;
  List<ReturnKvt> kvtList;

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public MessageStatus getStatus() {
    return status;
  }

  public void setStatus(MessageStatus status) {
    this.status = status;
  }

  public Long getId() {
    return id;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public String getKvt1Base64() {
    return kvt1Base64;
  }

  public void setKvt1Base64(String kvt1Base64) {
    this.kvt1Base64 = kvt1Base64;
  }

  public String getKvt1Fname() {
    return kvt1Fname;
  }

  public void setKvt1Fname(String kvt1Fname) {
    this.kvt1Fname = kvt1Fname;
  }

  public List<ReturnKvt> getKvtList() {
    return kvtList;
  }

  public void setKvtList(List<ReturnKvt> kvtList) {
    this.kvtList = kvtList;
  }

  @Override
  public String toString() {
    // Omits kvt1Base64; kvtList prints through each ReturnKvt's own toString.
    return "ReturnReport{" + "message=" + message + ", status=" + status + ", id=" + id + ", kvt1Fname=" + kvt1Fname + ", kvtList=" + kvtList + '}';
  }

}
