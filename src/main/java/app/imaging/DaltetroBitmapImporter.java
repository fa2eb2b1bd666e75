/*
 * Resolves the URI path of each bitmap node in a document against the environment's external
 * storage directory. It refuses any path that resolves outside that directory and stores the
 * imported bitmap on the node. The traversal started by importBitmaps dispatches each node to the
 * matching execute overload.
 */
package app.imaging;

import android.graphics.Bitmap;
import android.net.Uri;

import t7.NoteInfo2;

import com.evernote.skitchkit.models.SkitchDomArrow;
import com.evernote.skitchkit.models.SkitchDomBitmap;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomStamp;
import com.evernote.skitchkit.models.SkitchDomText;
import com.evernote.skitchkit.models.SkitchDomVector;
import com.evernote.skitchkit.models.traversal.DaltetroDomTraverser;

import java.io.File;
import java.io.IOException;

/**
 * Walks a Daltetro document and loads each bitmap node from the storage directory. Every other node
 * type is ignored.
 */
public class DaltetroBitmapImporter extends DaltetroDomTraverser {

  private NoteInfo2 environment;
  /**
   * Must be a BaseBitmapImporter, because execute casts it to one to call importBitmap.
   */
  BitmapImporter importer;

  public DaltetroBitmapImporter(NoteInfo2 environment, BitmapImporter importer) {
    this.environment = environment;
    this.importer = importer;
  }

  public void importBitmaps(SkitchDomDocument doc) {
    this.traverseNodes(doc);
  }

  @Override
  public void execute(SkitchDomBitmap node) {
    // Nodes without a URI are skipped and keep whatever bitmap they already had.
    if (node.getUri() == null)
      return;

    Uri uri = Uri.parse(node.getUri());
    Bitmap bitmap = null;

    File base = new File(environment.getExternalStorageDirectory(), "");
    // Only the path part of the URI is used, and it is appended under the storage directory even
    // when it starts with a separator.
    File f = new File(environment.getExternalStorageDirectory(), uri.getPath());

    try {
      // Any IOException here, including the outside-path one, leaves execute as an unchecked
      // RuntimeException.
      if (!isInside(base, f)) {
        throw new IOException("Bitmap path outside storage directory");
      }
      bitmap = ((BaseBitmapImporter) this.importer).importBitmap(Uri.fromFile(f));
    }
    catch (IOException e) {
      e.printStackTrace();
      throw new RuntimeException("Could not import bitmap");
    }

    node.setBitmap(bitmap);
  }

  /**
   * Compares canonical paths, so ".." segments and symlinks are resolved first; the
   * separator-terminated prefix keeps "/sdcard/app" from matching "/sdcard/apple".
   */
  private static boolean isInside(File base, File file) throws IOException {
    String basePath = base.getCanonicalPath();
    String path = file.getCanonicalPath();
    String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
    return path.equals(basePath) || path.startsWith(prefix);
  }

  @Override
  public void execute(SkitchDomArrow node) {
  }

  @Override
  public void execute(SkitchDomNode node) {
  }

  @Override
  public void execute(SkitchDomStamp node) {
  }

  @Override
  public void execute(SkitchDomText node) {
  }

  @Override
  public void execute(SkitchDomVector node) {
  }
}
