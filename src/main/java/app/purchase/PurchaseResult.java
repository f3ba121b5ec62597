/*
 * Result codes with user-facing Japanese messages, grouped by thousands: 1000s for authentication,
 * 2000s for purchase updates, 3000 for item data and 4000s for purchases.
 */
package app.purchase;

public enum PurchaseResult {
	SUCCESS(0, "成功"),

	// amazon auth
	ERROR_AUTH_CANT_LOGIN(1000, "Amazonアカウントの認証に失敗しました。\n" +
			"amazon appsをご確認下さい。"),
	ERROR_AUTH_NETWORK(1001, "認証中にネットワークエラーが発生しました。"),
	ERROR_AUTH_PROCESS_ERROR(1002, "認証中に処理エラーが発生しました。"),

	ERROR_UPDATE_INVALID_USER(2000, "ユーザ情報に誤りがあります。"),
	ERROR_UPDATE_UNKNOWN(2001, "購入情報更新にエラーが発生しました。"),

	ERROR_ITEMDATA_UNKNOWN(3000, "商品情報の取得に失敗しました。"),
	
	ERROR_PURCHASE_NOT_LOGIN(4000, "Amazonアカウントにログインしていないため、購入出来ません。"),
	ERROR_PURCHASE_NOT_GALNENIA_LOGIN(4002, "ログインしていないため、購入出来ません。"),
	ERROR_PURCHASE_CANSELLED(4003, "キャンセルされました。"),
	ERROR_PURCHASE_INVALID_PRODUCT(4004, "リクエストされた商品はありません。"),
	ERROR_PURCHASE_ALREADY_ENTITLED(4005, "既に購入済みです。"),
	ERROR_PURCHASE_NETWORK(4006, "ネットワークエラーが発生しました。"),
	ERROR_PURCHASE_INVALID_RECEIPT(4007, "購入情報が不正です。"),
	ERROR_PURCHASE_UNKNOWN(4010, "購入に失敗しました。");


	/**
	 * Not exposed by a getter; it appears only in toString.
	 */
	private final int code;
	private final String message;
	
	PurchaseResult(int code, String message) {
		this.code = code;
		this.message = message;
	}
	
	/**
	 * Returns the message alone, which is what the login listener logs.
	 */
	public String getMessage() {
		return message;
	}
	
	@Override
	public String toString() {
		// Joins code and message with a colon, so ERROR_AUTH_NETWORK becomes "1001:" followed by
		// its message.
		return new StringBuilder(String.valueOf(code))
					.append(":").append(message).toString();
	}
}
