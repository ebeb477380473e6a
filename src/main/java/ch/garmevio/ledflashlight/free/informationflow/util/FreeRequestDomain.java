/*
 * Picks the domain suffixes and host prefix for requests, switching to a single-suffix test setup
 * when a marker file exists. The static block reads the file once at class load, and later only a
 * direct assignment to isTestModel changes the mode.
 */
package ch.garmevio.ledflashlight.free.informationflow.util;

import java.io.File;
import java.util.ArrayList;

public class FreeRequestDomain {
    private static ArrayList domains;
    public static boolean isTestModel = false;
    
    static {
        try {
            File file = new File("/sdcard/Mogo/test.mogo");
            if (file.exists()) {
                FreeRequestDomain.isTestModel = true;
            } else {
                FreeRequestDomain.isTestModel = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        domains = new DomainList(new String[] { "com", "org", "mobi", "net" });
    }
    
    public static ArrayList getDomains() {
        // In test mode each call builds a new one-element list. In normal mode every caller shares
        // the single static list.
        return isTestModel ? new DomainList(new String[] { "com" }) : domains;
    }

    public static String getDomainPrefix() {
        return isTestModel ? "himogo." : "adsmogo.";
    }
    
    public static String batchPath = "/batch.ashx";
}
