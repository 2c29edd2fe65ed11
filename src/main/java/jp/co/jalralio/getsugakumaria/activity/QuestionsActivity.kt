/*
 * Shows a help screen with two actions. The unsubscribe text opens an external cancellation guide
 * in a viewing app. The back button just finishes this activity, returning to the screen below it
 * in the stack.
 */
package jp.co.jalralio.getsugakumaria.activity

import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import jp.co.jalralio.getsugakumaria.R

class QuestionsActivity : CustomActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_questions)
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        initialize(progressBar)

        findViewById<TextView>(R.id.unsubscribeButton).setOnClickListener {
            // 解約方法の案内ページ
            val uri = Uri.parse("https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=ja")
            // ACTION_VIEW with a web URI lets the system choose the app that displays the page.
            val intent = Intent(Intent.ACTION_VIEW, uri)
            startActivity(intent)
        }
        // Underlines the text so it reads as a link. Assignment replaces any paint flags already
        // set on the view.
        findViewById<TextView>(R.id.unsubscribeButton).paintFlags = Paint.UNDERLINE_TEXT_FLAG

        findViewById<Button>(R.id.backButton).setOnClickListener {
            finish()
        }

    }

}
