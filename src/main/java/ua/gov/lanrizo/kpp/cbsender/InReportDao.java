/*
 * Holds one report file for JSON binding. Jackson maps the JSON keys fname and contentBase64 onto
 * the two fields, which the plain accessors expose.
 */
package ua.gov.lanrizo.kpp.cbsender;

import com.fasterxml.jackson.annotation.JsonProperty;

public class InReportDao {
 @JsonProperty(value = "fname")
 String fName;
 @JsonProperty(value = "contentBase64")
 String contentBase64;

 public String getfName() {
  return fName;
 }

 public void setfName(String fName) {
  this.fName = fName;
 }

 public String getContentBase64() {
  return contentBase64;
 }

 public void setContentBase64(String contentBase64) {
  this.contentBase64 = contentBase64;
 }
}
