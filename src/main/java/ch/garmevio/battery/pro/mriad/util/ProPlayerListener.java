/*
 * Callback contract for a player reporting preparation, completion or errors.
 */
package ch.garmevio.battery.pro.mriad.util;

public interface ProPlayerListener
{
	void onError();
	void onPrepared();
	void onComplete();
}
