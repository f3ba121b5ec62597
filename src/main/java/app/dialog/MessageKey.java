package app.dialog;

/**
 * Keys passed to StringResources.getMessage; the text for each comes from there.
 */
public enum MessageKey {
    MSG_NOT_SUPPORTED_ERROR, //未サポートてエラー
    MSG_FIRST, //最初のメッセージ
    MSG_MAILADDRESS, //メールアドレス
    MSG_KETA, //パスワードの桁数
    MSG_PASSWORD, //パスワード
    MSG_FORGET_PASSWORD, //パスワードを忘れた
    MSG_SAVE_PASSWORD, //パスワードを保存する
    MSG_REGIST, //アカウント登録
    MSG_LOGIN, //ログイン
    MSG_LOGOUT, //ログアウト
    MSG_QA, //Q＆A
    MSG_CANCEL, //キャンセル
    MSG_RESET_INFO, //パスワードリセットのメール送信します
    MSG_SEND, //送信
    MSG_CONFIRM_MAIL, //仮登録に成功した
    MSG_REGISTERD_ALEADY, //すでに登録されています。のダイアログ
    MSG_MAIL_ALEADY, //すでに登録されています。
    MSG_REGISTER_FAILED, //メール登録失敗しました
    MSG_LOGIN_SUCCESS,
    MSG_LOGIN_FAILED,
    MSG_RESET_CONFIRM, //パスワード再設定の確認
    MSG_RESET_FAILED1, //パスワードの再設定に失敗しました
    MSG_RESET_FAILED2, //ご指定のメールアドレスは未登録です
    MSG_ACCOUNT_SELECT, //利用するアカウントを選択して下さい。
    MSG_MULTI_ACCOUNT, //マルチアカウント
    MSG_IOS_ACCOUNT, //iOSアカウント
    MSG_ANDROID_ACCOUNT, //Androidアカウント
    MSG_NETWORK_ERROR, //ネットワークエラー
    MSG_NETWORK_RETRY, //ネットワークのリトライ
    MSG_GOOGLEAACCOUNT_ERROR, //Googleゲームサービスエラー
    MSG_OFFICIALSITE, //公式サイトへ
    MSG_AUTHSERVER_ERROR, //認証サーバーエラー
    MSG_MAINTENANCE, //ただいまメンテナンス中
    MSG_UPDATE_ACCOUNT, //アカウント更新
    MSG_UPDATE_MAIL, //メールアドレスを更新
    MSG_UPDATE_PASSWORD, //パスワード更新
    MSG_UPDATE_MAIL_MSG, //メールアドレスを変更すると
    MSG_CONFIRM_UPDATE_MAIL, //メールアドレスの変更に成功した。のダイアログ
    MSG_UPDATE_MAIL_ERROR1,  //既に登録されている
    MSG_UPDATE_MAIL_ERROR2, //本アカウントではメールアドレスを変更できない
    MSG_CONTACT, //そのほかお問い合わせ
    MSG_REPASSWORD, //再入力
    MSG_RULEINFO, //規約
    MSG_DOUI, //同意
    MSG_DOUISHINAI, //同意しない
    MSG_RULE, //規約ページ
}
