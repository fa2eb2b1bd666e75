package com.obnevio.login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.evertask.R
import org.json.JSONObject

/**
 * Shown after a WeChat sign-in whose WeChat account is not linked yet: the user either links it to
 * an existing account (result 1026 with the "sessionId": the caller shows its sign-in page) or has
 * a new account created for the session (result 1025 with the "authenticationToken" of the new
 * account). Backing out answers DEFAULT_RESULT_CODE.
 */
class LoginWechatCreateAccountActivity : AppCompatActivity() {

    companion object {
        /** The answer when the user leaves without choosing. */
        const val DEFAULT_RESULT_CODE = Activity.RESULT_CANCELED

        const val RESULT_LINK_EXISTING = 1026
        const val RESULT_ACCOUNT_CREATED = 1025
    }

    private var sessionId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_wechat_create_account)
        setResult(DEFAULT_RESULT_CODE)
        sessionId = intent.getStringExtra("sessionId")

        findViewById<Button>(R.id.wechat_link_existing_account).setOnClickListener {
            setResult(RESULT_LINK_EXISTING, Intent().putExtra("sessionId", sessionId))
            finish()
        }
        val createButton = findViewById<Button>(R.id.wechat_create_account)
        createButton.setOnClickListener { view -> createAccount(view) }
    }

    private fun createAccount(button: View) {
        button.isEnabled = false
        LoginUtil.createQuickLoginAccount(this, sessionId, object : LoginUtil.CreateUserCallback {
            override fun onSuccess(result: JSONObject) {
                val token = result.optString("authenticationToken", null)
                if (token.isNullOrEmpty()) {
                    onError(IllegalStateException("no authentication token"))
                    return
                }
                setResult(RESULT_ACCOUNT_CREATED, Intent().putExtra("authenticationToken", token))
                finish()
            }

            override fun onError(error: Exception) {
                button.isEnabled = true
                LoginUtil.showCreateFailed(this@LoginWechatCreateAccountActivity)
            }
        })
    }
}
