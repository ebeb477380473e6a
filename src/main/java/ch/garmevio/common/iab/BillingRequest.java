/*
 * Supplies the public key, product SKU and request code for a purchase.
 */
package ch.garmevio.common.iab;

/**
 * Interface providing all necessary data for initiating a request for IAB.
 */
public interface BillingRequest {

    String getApplicationKey();
    
    String getSku();
    
    int getRequestCode();

}
