package com.obnevio.ocr.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.evertask.R
import com.obnevio.ocr.bean.OcrImage
import ocr.OcrManager
import java.io.File

/**
 * The pictures picked for text recognition (EXTRA_OCR_IMGS: image paths); confirming hands them
 * to [OcrManager.submitImages], which saves the note or, when started from a note
 * (EXTRA_FROM_NOTE), returns them as this screen's result and closes it.
 */
class OcrIdentifyListActivity : AppCompatActivity() {

    private val images = ArrayList<OcrImage>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_identify_list)
        val paths = intent.getStringArrayListExtra("EXTRA_OCR_IMGS") ?: arrayListOf()
        for (path in paths) {
            images.add(OcrImage().apply {
                imagePath = path
                isSelected = true
            })
        }
        findViewById<ListView>(R.id.ocr_identify_list).adapter =
            ArrayAdapter(this, android.R.layout.simple_list_item_1, paths.map { File(it).name })
        findViewById<Button>(R.id.ocr_identify_confirm).setOnClickListener {
            OcrManager.getInstance().submitImages(ArrayList(images.filter { it.isSelected }))
            if (!intent.getBooleanExtra("EXTRA_FROM_NOTE", false)) {
                finish()
            }
        }
    }
}
