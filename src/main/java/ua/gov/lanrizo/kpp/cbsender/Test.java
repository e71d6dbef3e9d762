/*
 * Prints whether a sample name matches text, "_C", text, dots and "ZS2"; for this sample it prints
 * true.
 */
package ua.gov.lanrizo.kpp.cbsender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {

    public static void main(String[] args) throws Exception {
        String t = "34554357_C250416133306.ZS2";
        
        Pattern p = Pattern.compile(".+(_C)+.+\\.+(ZS2)");
        Matcher m = p.matcher(t);     // get a matcher object
        System.out.println(Test.class.getName() + ".main()"+m.matches());

    }
}
