/*
 * Contract for a promotion campaign: identifiers and icon resources to display it, two checks that
 * decide whether it is offered, and an action that opens it with a Context.
 */
package promo;

import android.content.Context;

/**
 * One promotion campaign that PromotionCampaignsManager can offer on the home panel.
 */
public interface Promotion {

	String getId();

	String getTitle(Context context);

	int getIconResource(Context context);

	int getIcon128();

	int getIcon192();

	boolean isInDateRange();

	boolean isAvailable(Context context);

	void open(Context context);
}
