/*
 * Status values the server returns in ReturnReport; Sender only logs them.
 */
package ua.gov.lanrizo.kpp.cbsender;

public enum MessageStatus {
  OK, ERROR, ERROR_DECRYPT, ERROR_STRUCT_REPORT, ERROR_LINKED_DOCS, ERROR_DB, ERROR_SERTIF_ORG, ERROR_SERTIF, ERROR_XSD, NOT_KVT;
}
