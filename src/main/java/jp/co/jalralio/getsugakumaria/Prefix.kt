/*
 * Holds app-wide constants and a few shared mutable values in the companion object of an abstract
 * class, so callers reach them as Prefix.name without an instance. Endpoint helpers build URLs by
 * string concatenation. Several of them choose between two values through the infix then operator
 * at the end, combined with the elvis operator and keyed on forDebug. The lists near the end hold
 * item codes, profile field keys, category labels and selectable options. displaySize and
 * appraisalBirthdayValue are writable state shared by every caller for the life of the process.
 */
package jp.co.jalralio.getsugakumaria

import android.graphics.Point

abstract class Prefix {
    companion object {
        /**
         * Being const, this flag and the other const values are inlined at compile time into each
         * place that reads them, so changing one means rebuilding the code that uses it.
         */
        const val skipMonthlyContractStatusCheck = false
        const val partlyMaxIndexNumber: Int = 3

        const val onayamiAppCode = "MAB"

        const val fortuneAppNaviUrl = "https://app.app-maker.example/osusume/osusumes"

        const val skipReleasedCheck = false
        const val skipPurchase = false
        /**
         * The number is appended as decimal text, so adNumber 3 yields a page named ad3.html
         * inside the projectName folder.
         */
        fun advertisingUrl(adNumber : Int): String = "https://www.app-maker.example/dev/ad_android/" + projectName + "/ad" + adNumber.toString() + ".html"
        /**
         * Built on developmentDomain and ends in a question mark, leaving callers to append query
         * parameters.
         */
        fun sendPurchaseDataUrl(): String = "https://" + developmentDomain + "/gazer/purchase?"
        fun iconAdImageUrl(projectName: String): String = "https://img.app-maker.example/dev/app/images/Icon@2x-" + projectName + ".png"

        fun resultApiAuthId(): String = "API_USER"

        fun resultApiAuthPassword(): String = "RESULT_API_PASSWORD"

        const val fortuneApiAuthId = "API_USER"

        const val fortuneApiAuthPassword = "FORTUNE_API_PASSWORD"

        const val developmentDomain = "api-test.app-maker.example"
        const val productionDomain = "api.app-maker.example"

        /**
         * Infix then binds tighter than ?:, so this reads as (forDebug then developmentDomain) ?:
         * productionDomain; with forDebug false, then returns null and productionDomain is used.
         */
        fun fortuneApiUrl(): String = "https://" + (forDebug then developmentDomain ?: productionDomain)

        fun segment(): String = "external_getsugaku"

        /**
         * With appCode "MAA" this yields fortuneApiUrl() followed by
         * /external_getsugaku/MAA/contents_info; preResultUrl and lastUpdateUrl follow the same
         * pattern with their own tail segments.
         */
        fun contentsInfoUrl(appCode : String): String =
            fortuneApiUrl() + "/" + segment() + "/" + appCode + "/contents_info"

        fun preResultUrl(appCode : String, itemcd: String): String =
            fortuneApiUrl() + "/" + segment() + "/" + appCode + "/" + itemcd + "/preresult"

        fun lastUpdateUrl(appCode: String): String =
            fortuneApiUrl() + "/" + segment() + "/" + appCode + "/last_update"

        /**
         * The path is assembled from fixed pieces, the test suffix and externalAppCode; when
         * forDebug is true the segment reads webapi_test2, otherwise plain webapi.
         */
        fun resultUrl(appCode : String, itemcd: String): String {
            var test = forDebug then "_test2" ?: ""

            return "https://" + "service.result-provider" + "." + "example" + "/" + "webapi" + test + "/" + externalAppCode + "/" + "SenpoResult"
        }

        fun newAppInfoGeneratorUrl(): String =
            "https://app.app-maker.example/NewAppInfoGenerator/json/show?flag[isAndroid]=true&flag[isTest]=" + (forDebug then "true" ?: "false")

        const val projectName = "GetsugakuMariaFortune"

        const val concourseResultApiUrl = "https://content-partner.example/api/jvmaria/Fortune.php?"
        const val concourseResultSubMenuApiUrl = "https://content-partner.example/api/jvmaria/Fortune.SubMenu.php?"
        /**
         * Holds the same item code as slideDailyFortuneItemcd.
         */
        const val dailyFortuneItemcd = "JV007000"
        const val slideDailyFortuneItemcd = "JV007000"
        const val basicFortuneItemcd1 = "JV007100"
        const val basicFortuneItemcd2 = "JV007200"
        const val monthlyContractPurchaseId = "jp.co.jalralio.getsugakumaria.monthly"
        const val externalAppCode = "jvmaria"
        const val packageName = "jp.co.jalralio.getsugakumaria"
        const val appCode = "MAA"
        const val appName = "ソウル占い"
        const val appType = 2
        const val gcmSenderId = "GCM_SENDER_ID"

        const val iconAdDataUrl = "https://app.app-maker.example/AppManager/apps/sort/recent?os=android&num=15"
        const val gcmAddTermUrl = "https://app.app-maker.example/GCMServer/register"
        /**
         * Allowed as const because packageName is itself a compile-time constant string, so the
         * concatenation is resolved at compile time; mailTitle relies on the same rule.
         */
        const val appManagerDataUrl = "https://app.app-maker.example/AppManager/apps/show?packagename=" + packageName

        const val connectionErrorMainMessage = "サーバーとの通信に失敗しました。"
        const val connectionErrorSubMessage = "通信環境をお確かめ下さい。"
        const val preResultProfileNothingMainMessage = "プロフィールが登録されていません。"
        const val preResultProfileNothingSubMessage = "OKを押すとプロフィール登録画面へ移動します。"
        const val preResultProfileShortageMainMessage = "プロフィール情報が不足しています。"
        const val preResultProfileShortageSubMessage = "このメニューは二人用メニューです。自分と相手のプロフィールを入力してください。「OK」を押すとプロフィール登録画面へ移動します。"

        const val purchaseHeader = ""

        /**
         * Drives the host chosen by fortuneApiUrl, the suffix in resultUrl and the isTest flag in
         * newAppInfoGeneratorUrl.
         */
        const val forDebug = false

        const val lineDefaultDisplayWidth = 568

        /**
         * Unlike the const entries, the lists are ordinary vals created when the companion object
         * is first initialised.
         */
        val seeThroughRecommendItemcd: List<String> = listOf("JV009200", "JV009300", "JV009400")
        val tarotRecommendItemcds: List<String> = listOf("JV009500", "JV009600", "JV009700")

        /**
         * Starts as a Point with zero x and y until some caller assigns it; every reader shares
         * this single instance, so writes to its fields are visible app-wide.
         */
        var displaySize: Point = Point()

        const val isReviewdMainMessage = "レビューのお願い"
        const val isRecommendMessage = "いつもご利用誠にありがとうございます。こちらの鑑定は「★５のレビュー」を頂くことで、無料開放される特別メニューとなっております。"

        const val inquiryAddress = "info@app-maker.example"
        const val mailTitle = "問い合わせ：" + projectName
        const val mailBody = "平素はソウル占いをご愛顧いただき誠にありがとうございます。\n" +
                "以下お問い合わせ内容をご記述の上、送信ボタンを押していただけますようお願いいたします。\n\n" +
                "◆端末情報：<description>\n" +
                "◆メニュー名：\n" +
                "◆お名前：\n" +
                "◆お問い合わせ内容：\n\n\n"

        const val divinationIntroduction1 = ""
        const val divinationIntroduction2 = "私があなたとあの人の霊魂を介して感じ取った先祖の意向や魂の傷、未来のビジョンから、2人の霊魂が共鳴しあなたに送っているメッセージを共有していきましょう。"
        const val divinationIntroduction3 = "あの人を通して2つの言葉が溢れ出てきました。今のあの人があなたに向けている本当の気持ちをお届けします。"

        const val fortuneTellerText1 = "12歳の時、突然の父の死をきっかけに、「人生」というものを考えて生きるようになり、西洋占星術、四柱推命など占いに目覚める。占いには飽き足らず、たくさんの文献を読み漁り、ある時に一つの気づきを持つと同時に頭上のチャクラが突然開き、体の中心であるコアスターより光が飛び出し頭上を抜けて宇宙と繋がる神秘体験を得る。\n\n" +
                "これまで、占い・催眠療法（ヒプノセラピー）を通して多くの人と関わり、“心を治すとは？”のテーマのもと、多くの人々の運命を変え心の大切さを説いてきた。\n\n" +
                "催眠セッションでは、催眠という科学的な方面からのものと、もともと自身が持つ霊能とを融合させ、ヒプノセラピーのセッション時にクライアントのビジョンを同時に共有し、的確な誘導を行うことで高い評判を得ている。\n\n" +
                "また、高いヒーリング能力によって、クライアント自身の心の痛み、傷などを取り除くほかに、霊障害なども取り除く。\n\n" +
                "公式HP「レイキ・ヒーリングメソッド　サンプルサロン」\n" +
                "※「レイキ・ヒーリングメソッド　サンプルサロン」でご検索下さい。\n\n" +
                "https://healer-site.example/\n\n" +
                "公式ブログ\n\n" +
                "アメブロ「やすらぎの風便り」\n" +
                "アメブロ「心の扉 ヒプノセラピスト ミサキ 日記」\n"
        const val fortuneTellerText2 = "こんにちは。ミサキです。\n\n" +
                "今日は笑顔ですか？　心に雨が降っていますか？\n\n" +
                "たくさんの方を鑑定してまいりましたが、皆さんの中には「愛」や「幸せ」の種が生まれる前から備わっているのです。\n\n" +
                "ヒーリングや占いとは、貴女の中にある愛と幸せの種に水を注ぐものだなと思っております。悩みがあると真実が見えなくなったり、疑心暗鬼になったりします。幸せな引き寄せからも離れてしまいます。\n\n" +
                "ヒーリングや占いの良さは、幸せの種に光を送り、生き生きとした発芽を促す事と考えています。\n\n" +
                "もう心配はやめて、明るい方向に切り替えませんか？\n\n" +
                "そこに力をお貸ししたいなと願っています。\n\n" +
                "良き波動を感じてください。そして貴女の求める輝く光の扉を開いてくださいね。\n\n" +
                "お待ちしています。\n"

        /**
         * Shared mutable text that starts empty until a caller stores a value.
         */
        var appraisalBirthdayValue = ""

        /**
         * gifMenuFirstText, gifMenuSecondText and gifMenuItemcd each hold four entries, so an
         * index valid in one is valid in the other two.
         */
        val gifMenuFirstText: List<String> = listOf("出会ってから今まで\nドンドンあの人への想いが大きくなっていく…", "どうしてあの人にこんなにも惹かれてしまうの？", "「実は…。」あの人があなたに抱く想い\n覗いてみましょう。", "あなたはまだ気付いていないかもしれませんが、\n近くに特別な異性がいるのが視えます。")
        val gifMenuSecondText: List<String> = listOf("あの人を想うその気持ちあの人に届いているのか。\nこれから先どんな関係になっていくのか\n視ていきましょう。", "2人の持つ宿縁が一体どんな縁なのか、\n霊魂を磨き解き明かしていきましょう。", "2人の運命が動き出すのはもうすぐそこです。\nそのキッカケを見逃さないでください。", "ここでその異性の特徴をお伝えするので、\nあなたが幸せになる一歩を踏み出しましょう。")
        val gifMenuItemcd: List<String> = listOf("JV001400", "JV006600", "JV000700", "JV005300")

        val inputEditTextLength = 8

        /**
         * The first four keys describe the user, and the four with the target prefix mirror them
         * for the other person.
         */
        val useProfiles = arrayListOf<String>(
            "lastName",
            "firstName",
            "birthday",
            "gender",
            "targetLastName",
            "targetFirstName",
            "targetBirthday",
            "targetGender",
            )

        /**
         * Its single label also appears in menuCategories.
         */
        val hasProblemAppleReviewCategory = arrayListOf<String>(
            "官能"
        )
        /**
         * Nineteen labels, kept in the order written because this is an ArrayList.
         */
        val menuCategories = arrayListOf<String>(
            "完全無料",
            "特別パック",
            "年運",
            "人生",
            "出会い",
            "恋愛",
            "不倫",
            "復縁",
            "結婚",
            "仕事",
            "あの人の気持ち",
            "片想い",
            "2人の宿縁",
            "官能",
            "恋の行方",
            "苦しい恋",
            "復活愛",
            "特別価格あの人の気持ち",
            "離婚",
        )

        /**
         * Index 0 is the unknown entry and indices 1 to 47 hold the prefectures from Hokkaido to
         * Okinawa, 48 entries in all; being a var, the whole list can be replaced by callers.
         */
        var fromPrefList = arrayListOf(
            "不明",
            "北海道",
            "青森県",
            "岩手県",
            "宮城県",
            "秋田県",
            "山形県",
            "福島県",
            "茨城県",
            "栃木県",
            "群馬県",
            "埼玉県",
            "千葉県",
            "東京都",
            "神奈川県",
            "新潟県",
            "富山県",
            "石川県",
            "福井県",
            "山梨県",
            "長野県",
            "岐阜県",
            "静岡県",
            "愛知県",
            "三重県",
            "滋賀県",
            "京都府",
            "大阪府",
            "兵庫県",
            "奈良県",
            "和歌山県",
            "鳥取県",
            "島根県",
            "岡山県",
            "広島県",
            "山口県",
            "徳島県",
            "香川県",
            "愛媛県",
            "高知県",
            "福岡県",
            "佐賀県",
            "長崎県",
            "熊本県",
            "大分県",
            "宮崎県",
            "鹿児島県",
            "沖縄県",
        )

        //血液型
        var bloodList = arrayListOf(
            "A型",
            "B型",
            "O型",
            "AB型"
        )

        // Returns other when the receiver is true, otherwise null
        infix fun <T: Any> Boolean.then(other: T?): T? = if (this) other else null
    }
}
