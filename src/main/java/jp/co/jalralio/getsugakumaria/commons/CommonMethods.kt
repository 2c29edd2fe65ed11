/*
 * Shared helpers, centred on request. Every network call starts a plain thread, sends a Basic-auth
 * GET or a form POST, parses the body on that thread and posts the outcome back to the main
 * looper. savePreResult chains request with a Realm save and then the caller's callbacks, which is
 * how sendPreResult and sendResult in CustomActivity order their work. Every kind of failure ends
 * in one path that shows the connection-error dialog and then calls onFailure.
 */
package jp.co.jalralio.getsugakumaria.commons

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

import org.json.JSONObject

import jp.co.jalralio.getsugakumaria.Prefix
import jp.co.jalralio.getsugakumaria.model.RealmManager
import jp.co.jalralio.getsugakumaria.model.SharedPreferencesManager
import jp.co.jalralio.getsugakumaria.model.realm.PreResultParams
import jp.co.jalralio.getsugakumaria.model.realm.ProfileParams

/**
 * 共通処理
 */
object CommonMethods {

    /**
     * 指定ミリ秒後にメインスレッドで処理を実行
     */
    fun delayProcess(delayMillis: Long, process: () -> Unit) {
        // A main-looper Handler makes process run on the UI thread even when this is called from a
        // worker; the posted task cannot be cancelled.
        Handler(Looper.getMainLooper()).postDelayed({ process() }, delayMillis)
    }

    /**
     * 月額会員かどうか
     */
    fun isMonthlyContracted(spm: SharedPreferencesManager): Boolean =
        Prefix.skipMonthlyContractStatusCheck || spm.monthlyContractStatus

    /**
     * 相手のプロフィールが入力済みかどうか
     */
    fun isInputtedTargetProfile(profileParams: ProfileParams): Boolean =
        profileParams.targetLastName != "" && profileParams.targetFirstName != "" &&
                !profileParams.targetBirthday.isNullOrEmpty() && profileParams.targetGender != ""

    /**
     * 占い項目の見出し情報を取得して保存
     */
    fun savePreResult(
        realmManager: RealmManager,
        spm: SharedPreferencesManager,
        appCode: String,
        itemcd: String,
        onSuccess: () -> Unit,
        onFailure: () -> Unit
    ) {
        // This casts spm.context to Activity, so spm must have been built with an Activity, as
        // CustomActivity.onCreate does; request shows its dialog on it.
        request(spm.context as Activity, Prefix.preResultUrl(appCode, itemcd),
            Prefix.fortuneApiAuthId, Prefix.fortuneApiAuthPassword, null, { bytes ->
                jsonList(JSONObject(String(bytes)), "preresult").map { json ->
                    PreResultParams().apply {
                        this.itemcd = itemcd
                        subMenuTitle = json.getString("subMenuTitle")
                        openedAt = json.getString("openedAt")
                    }
                }
            }, { preResultList ->
                realmManager.savePreResult(itemcd, preResultList)
                // onSuccess runs after the Realm save, on the main thread; onFailure is passed
                // straight through and runs after request has shown its error dialog.
                onSuccess()
            }, onFailure)
    }

    /**
     * 通信処理(全リクエスト共通)
     * バックグラウンドで通信・変換し、結果はメインスレッドで返す。失敗時は通信エラーを表示する。
     * システムプロパティ apiHost がある場合は、URLのスキームとホストをそれに置き換える。
     * params がある場合はフォーム形式でPOSTする。
     */
    fun <T : Any> request(
        activity: Activity,
        url: String,
        authId: String,
        authPassword: String,
        params: Map<String, String>?,
        parse: (ByteArray) -> T?,
        onSuccess: (T) -> Unit,
        onFailure: () -> Unit
    ) {
        // The Handler is bound to the main looper so results always come back on the UI thread.
        val handler = Handler(Looper.getMainLooper())
        Thread {
            val result = try {
                // Only the scheme-and-host prefix matched by the regex is swapped, so the path and
                // query stay; a URL without an http or https scheme is left unchanged.
                val apiHost = System.getProperty("apiHost")
                val requestUrl = if (apiHost == null) url else url.replaceFirst(Regex("^https?://[^/]+"), apiHost)
                val connection = URL(requestUrl).openConnection() as HttpURLConnection
                // There are ten-second limits for connecting and for each read, and a timeout
                // throws into the failure path.
                connection.connectTimeout = 10000
                connection.readTimeout = 10000
                // Basic auth Base64-encodes "id:password"; NO_WRAP keeps the encoded value on one
                // header line.
                connection.setRequestProperty(
                    "Authorization",
                    "Basic " + Base64.encodeToString("$authId:$authPassword".toByteArray(), Base64.NO_WRAP)
                )
                // Writing to the output stream makes HttpURLConnection send a POST; when params is
                // null, the request stays a GET.
                if (params != null) {
                    connection.doOutput = true
                    connection.outputStream.use { output ->
                        output.write(params.entries.joinToString("&") {
                            // Only values are URL-encoded; keys are sent as they are, and the
                            // joined body is turned into UTF-8 bytes.
                            it.key + "=" + URLEncoder.encode(it.value, "UTF-8")
                        }.toByteArray())
                    }
                }
                // Any status other than 200 gives null, as does a parse that returns null, so both
                // cases end in the error branch.
                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                    parse(connection.inputStream.use { it.readBytes() })
                } else null
            } catch (e: Exception) {
                // Exceptions from connecting, writing, reading or parse all become null here, and
                // the cause is not kept.
                null
            }
            handler.post {
                // result is non-null only when parse produced a value from a 200 response;
                // otherwise the error dialog opens before onFailure runs.
                if (result != null) {
                    onSuccess(result)
                } else {
                    showAlertDialog(activity, Prefix.connectionErrorMainMessage, Prefix.connectionErrorSubMessage, "OK") {}
                    onFailure()
                }
            }
        }.start()
    }

    /**
     * JSONの配列を取り出す
     */
    fun jsonList(json: JSONObject, key: String): List<JSONObject> {
        // getJSONArray throws if the key is missing or not an array, which counts as a failure
        // inside request's parse; an empty array gives an empty list.
        val array = json.getJSONArray(key)
        return (0 until array.length()).map { array.getJSONObject(it) }
    }
}

/**
 * ボタン1つのダイアログを表示
 */
fun showAlertDialog(activity: Activity, title: String, message: String, buttonText: String, action: () -> Unit) {
    // The dialog is not cancelable, so it closes only through its button, which then runs action.
    AlertDialog.Builder(activity)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(buttonText) { _, _ -> action() }
        .setCancelable(false)
        .show()
}

/**
 * 色リソースを取得
 */
fun getColor(context: Context, id: Int): Int = context.resources.getColor(id, context.theme)
