/*
 * Receives the result of an OCR quota query, either the parsed limit or an error code.
 */
package ocr2;

import com.obnevio.ocr.bean.OcrLimitResultBean;

public interface OcrLimitCallback {
  /**
   * 额度
   */
  void onLimitResult(OcrLimitResultBean limitResultBean);

  /**
   * 失败
   */
  void onLimitFailure(int code);
}
