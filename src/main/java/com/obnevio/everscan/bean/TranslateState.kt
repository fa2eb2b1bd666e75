package com.obnevio.everscan.bean

import com.obnevio.library.bean.Material
import com.obnevio.library.bean.TranslateContent

/**
 * True when the material carries a finished translation: a translated material (transfer type 2)
 * whose content is a valid translation result.
 */
fun translateComplete(material: Material): Boolean =
    material.transferType == 2 && TranslateContent.verifyContent(material.content)
