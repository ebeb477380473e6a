/*
 * Callback base whose two hooks do nothing unless a subclass overrides them.
 */
package ads.core;

public abstract class AdCallbackAdapter {

    public void onAdEvent(LoadAdError error){

    }

    public void onDataReceived(Object data){

    }
}
