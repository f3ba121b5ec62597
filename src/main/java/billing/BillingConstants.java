/*
 * Holds the base URL that BillingManager extends with an API path, and the store product
 * identifiers: six one-time in-app items and three subscriptions.
 */
package billing;

public abstract class BillingConstants {
    public static final String BASE_URL = "https://billing.example/";

	public static final String[] IN_APP_SKUS = {
			"com.galnenia.iruna_en_coin85",
			"com.galnenia.iruna_en_coin450",
			"com.galnenia.iruna_en_coin850",
			"com.galnenia.iruna_en_coin1700",
			"com.galnenia.iruna_en_coin4300",
			"com.galnenia.iruna_en_coin8500",
	};
	public static final String[] SUBSCRIPTION_SKUS = {
			"com.galnenia.iruna_en_bronze1",
			"com.galnenia.iruna_en_silver1",
			"com.galnenia.iruna_en_gold1",
	};

}
