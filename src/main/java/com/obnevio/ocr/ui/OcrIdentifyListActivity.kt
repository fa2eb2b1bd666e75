package com.obnevio.ocr.ui

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.evertask.R
import com.obnevio.ocr.bean.OcrImage
import ocr.OcrManager
import ocr2.OcrCallback
import ocr2.OcrPresenter
import java.io.File

/**
 * The pictures picked for text recognition (EXTRA_OCR_IMGS: image paths), sent for recognition
 * ([OcrPresenter.recognizeList]) as the screen opens; each row shows its picture's recognised text
 * once it comes back. Confirming hands them, with their text, to [OcrManager.submitImages], which
 * saves the note or, when started from a note (EXTRA_FROM_NOTE), returns them as this screen's
 * result and closes it.
 */
class OcrIdentifyListActivity : AppCompatActivity(), OcrCallback {

    private val images = ArrayList<OcrImage>()
    private val rows = ArrayList<String>()
    private lateinit var adapter: ArrayAdapter<String>
    private val presenter = OcrPresenter(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ocr_identify_list)
        val paths = intent.getStringArrayListExtra("EXTRA_OCR_IMGS") ?: arrayListOf()
        for (path in paths) {
            images.add(OcrImage().apply {
                imagePath = path
                isSelected = true
            })
            rows.add(File(path).name)
        }
        adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, rows)
        findViewById<ListView>(R.id.ocr_identify_list).adapter = adapter
        findViewById<Button>(R.id.ocr_identify_confirm).setOnClickListener {
            OcrManager.getInstance().submitImages(ArrayList(images.filter { it.isSelected }))
            if (!intent.getBooleanExtra("EXTRA_FROM_NOTE", false)) {
                finish()
            }
        }
        presenter.recognizeList(paths)
    }

    override fun onImageReady(ocrImage: OcrImage?) {
    }

    /** Every recognition result arrives here (OcrPresenter.notifyResult): its text goes with its picture. */
    override fun onImageFailed(code: Int, imagePath: String?, ocrImage: OcrImage?) {
        val index = images.indexOfFirst { it.imagePath == imagePath }
        if (index < 0 || ocrImage == null) {
            return
        }
        images[index].text = ocrImage.text
        images[index].type = ocrImage.type
        if (!ocrImage.text.isNullOrEmpty()) {
            rows[index] = ocrImage.text
            adapter.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        presenter.release()
        super.onDestroy()
    }
}
