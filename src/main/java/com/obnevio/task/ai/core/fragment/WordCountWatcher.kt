/*
 * Text watcher for the input field that updates the character counter and enables the send button
 * only while the text is non-empty.
 */
package com.obnevio.task.ai.core.fragment

import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatTextView
import com.obnevio.evertask.R

/**
 * 字数统计监听器
 */
class WordCountWatcher(
    private val fragment: TaskAiResultFragment
) : TextWatcher {
    
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    
    override fun afterTextChanged(s: Editable?) {
        // Shows the current length against 200, so 37 characters gives "37/200"; a null editable
        // counts as 0.
        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_remaining_word).text =
            "${s?.toString()?.length ?: 0}/200"
        fragment.updateEnterButton(s?.isEmpty() == false)
    }
}
