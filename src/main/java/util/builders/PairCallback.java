/*
 * Callback that gets one key string and one value string per onPairReceived call.
 */
package util.builders;

public interface PairCallback {
  void onPairReceived(String k, String v);
}
