/*
 * Startup provider that records the process it runs in as XG_PUSH_VIP.
 */
package com.evernote.android.arch.appstart

class XGPushProcessNameProvider : ProcessNameProvider() {
    override fun getProcess(): ProcessType = ProcessType.XG_PUSH_VIP
}
