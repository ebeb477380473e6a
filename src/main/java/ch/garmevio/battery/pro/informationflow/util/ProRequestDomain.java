/*
 * Decides once, when the class loads, whether test mode is on by checking for a marker file on
 * external storage. It then supplies a host label and a list of domain suffixes for requests: test
 * mode gives a different label and only "com".
 */
package ch.garmevio.battery.pro.informationflow.util;

import java.io.File;
import java.util.ArrayList;

public class ProRequestDomain {
    public static boolean isTestModel = false;
    private static ArrayList domains;
    public static String batchPath;

    static {
        try {
            File temp = new File("/sdcard/Mogo/test.mogo");
            if (temp.exists()) {
                isTestModel = true;
            } else {
                isTestModel = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        domains = new DomainList(
                new String[]{"com", "org", "mobi", "net",}
        );

        batchPath = "/batch.ashx";
    }

    public static String getDomainSuffix() {
        if (isTestModel)
            return "himogo.";
        else
            return "adsmogo.";
    }

    public static ArrayList getDomains() {
        if (isTestModel) {
            return new DomainList(new String[]{"com"});
        } else {
            // Normal mode returns the same static list on every call, while test mode builds a new
            // one-entry list each time.
            return domains;
        }
    }
}
