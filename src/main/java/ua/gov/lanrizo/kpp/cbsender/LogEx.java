/*
 * Pairs a numeric id, a ReturnReport and a file name, and renders them as one newline-terminated
 * text line.
 */
package ua.gov.lanrizo.kpp.cbsender;

public class LogEx {
    Long id;
    String fName;
    ReturnReport report ;

    public LogEx(Long id, ReturnReport report, String fName){
        this.id=id;
        this.report=report;
        this.fName=fName;
    }
    @Override
    public String toString() {
      return   "id="+id+", "+report+ ", fName="+fName+"\n";
    }
}
