/*
 * Renders images as the base class does but controls their size attributes: hash and type are
 * never copied from the source. When scaling is on, the source width and height are dropped too
 * and may be replaced by values fitting the image's longer side to maxSize's shorter side. It
 * passes no EnmlHandler, so to-dos and attachments render without icons.
 */
package app.tortavex;

import com.evernote.android.edam.ResourceLookup;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ImageMediaWriter extends EnmlRenderer {
		
	private static Set<String> mediaAttributes, imageAttributes;
	static {
		mediaAttributes = new HashSet<String>();
		mediaAttributes.add("hash");
		mediaAttributes.add("type");
		
		imageAttributes = new HashSet<String>();
		imageAttributes.addAll(mediaAttributes);
		imageAttributes.add("width");
		imageAttributes.add("height");
	}
	
	protected final boolean scaleImages;
	protected final Dimensions maxSize;
	
	public ImageMediaWriter(boolean scaleImages, Dimensions maxSize, ResourceLookup r) {
		super(r, null);
		this.scaleImages = scaleImages;
		this.maxSize = maxSize;
	}
	
	@Override
	protected void writeAttributes(Writer writer, String hash, List<String> urlOptions, Map<String, String> attrs, String extraClasses) throws IOException {
		XmlWriter xw = new XmlWriter(writer);
		
		Set<String> skip = mediaAttributes;
		if (scaleImages) {
			skip = imageAttributes;
			// When the dimensions are unknown or isAtLeast holds, no width or height is written.
			Dimensions size = resolver.getImageDimensions(hash);
			if (size != null && !maxSize.isAtLeast(size)) {
				// With maxSize 800x600 and a 1600x1200 image, scale is 600/1600 = 0.375, giving
				// width 600 and height 450.
				double minRatio = Math.min(maxSize.width, maxSize.height);
				double maxDimen = (size.width > size.height ? (double) size.width : size.height);
				double scale = minRatio/maxDimen;				
				int width = (int)(scale*size.width);
				int height = (int)(scale*size.height);
				XmlWriter.writeAttribute(xw.out, "width", Long.toString(width), true);
				XmlWriter.writeAttribute(xw.out, "height", Long.toString(height), true);
			}
		}
		// Unlike the base class, the class goes out before the remaining source attributes.
		if (extraClasses != null && extraClasses.length() > 0)
			XmlWriter.writeAttribute(writer, "class", extraClasses, true);
		
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			if (!skip.contains(e.getKey()) && e.getKey() != null
					&& !e.getKey().toLowerCase(Locale.ROOT).startsWith("on"))
				xw.addAttribute(e.getKey(), e.getValue());
		}			
	}
}
