/*
 * Concrete importer that adds nothing to the base class beyond passing the Context through for its
 * resolver.
 */
package app.imaging;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build.VERSION_CODES;

@TargetApi(VERSION_CODES.GINGERBREAD_MR1)
public class ContentBitmapImporter extends BaseBitmapImporter
{

  public ContentBitmapImporter(Context context)
  {
    super(context);
  }

}
