/*
 * Turns a note's special elements into HTML: to-do boxes become numbered images, encrypted blocks
 * become buttons, and media become an image tag or an attachment widget chosen by MIME type.
 * Resource URLs, file names and attachment type classes come from the ResourceLookup, while the
 * optional EnmlHandler enables icons, labels and actions; without it those parts are left out.
 * Resolved hashes collect in seenHashes and rendered image hashes in mediaHashes, so one instance
 * accumulates state across a whole document.
 */
package app.tortavex;

import com.evernote.android.edam.AttachmentHandler;
import com.evernote.android.edam.EnmlHandler;
import com.evernote.android.edam.ResourceLookup;

import java.io.IOException;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class EnmlRenderer implements ElementRenderer {
	protected final ResourceLookup resolver; 
	protected final EnmlHandler mediaResolver;
	/**
	 * Every hash passed to resolveUrl, images and attachments alike.
	 */
	protected Set<String> seenHashes = new HashSet<String>();
	protected int todoCount = 0;
	/**
	 * Image hashes in render order; an image shown twice appears twice.
	 */
	protected ArrayList<String> mediaHashes = new ArrayList<String>();
	protected List<String> resources;

	public EnmlRenderer(ResourceLookup resolver, EnmlHandler mediaResolver) {
		this.resolver = resolver;
		this.mediaResolver = mediaResolver;
	}

	@Override
	public void renderTodo(Writer writer, Map<String, String> attrs) throws IOException {
		String tagName = "img";
		XmlWriter xw = new XmlWriter(writer);
		xw.out.append('<');
		xw.out.append(tagName);
		String name = "todo-"+todoCount;
		XmlWriter.writeAttribute(xw.out, "name", name, true);
		todoCount++;
		// Only the exact string "true" marks a to-do checked; a missing or other value renders it
		// unchecked.
		String value = attrs.get("checked");
		if ("true".equals(value)) {
			XmlWriter.writeAttribute(xw.out, "class", "en-todo-checked", true);
			// Without an EnmlHandler the image gets no src, and only its class tells the state.
			if (mediaResolver != null) {
				String todoChecked = AttachmentHandler.getMimeIconUri("en-todo/checked");
				XmlWriter.writeAttribute(xw.out, "src", todoChecked, true);
			}
		}
		else {
			XmlWriter.writeAttribute(xw.out, "class", "en-todo-unchecked", true);
			if (mediaResolver != null) {
				String todoUnchecked = AttachmentHandler.getMimeIconUri("en-todo/unchecked");		
				XmlWriter.writeAttribute(xw.out, "src", todoUnchecked, true);
			}
		}
		xw.endElement(tagName);
	}
	
	public ResourceLookup getResolver() {
		return resolver;
	}

	/**
	 * Returns the list itself, so later rendering still changes what a caller holds.
	 */
	public ArrayList<String> getMediaHashes() {
		return mediaHashes;
	}

	protected String resolveUrl(String hash, List<String> urlOptions) {
		seenHashes.add(hash);
		return resolver.getResourceUri(hash, urlOptions, null);
	}

	public void writeEncrypted(Writer writer, String data, String hint, String cypher) throws IOException {
		// Removes every control, format and separator character, spaces included, before the text
		// becomes an attribute.
		data = data.replaceAll("[\\p{C}\\p{Z}]", "");
		((XmlWriter) writer).out.append("<button");
		XmlWriter.writeAttribute(writer, "name", "en-crypt", true);
		XmlWriter.writeAttribute(writer, "title", hint, true);
		XmlWriter.writeAttribute(writer, "alt", data, true);
		XmlWriter.writeAttribute(writer, "cipher", cypher, true);
		((XmlWriter) writer).out.append(">&bull;&bull;&bull;&bull;&bull;&bull;&bull;&bull;</button>");
	}

	protected void renderImage(Writer writer, String hash, Map<String, String> attrs, List<String> urlOptions) throws IOException {	
		String type = attrs.get("type");
		this.resources = urlOptions;
		XmlWriter xw = new XmlWriter(writer);
		xw.out.append('<');
		String tagName = "img";
		xw.out.append(tagName);
		String url = resolveUrl(hash, urlOptions);
		XmlWriter.writeAttribute(xw.out, "src", url, true);
		mediaHashes .add(hash);
		XmlWriter.writeAttribute(xw.out, "name", hash, true);
		String extraClasses;
		// Ink carries its MIME type as a mime attribute and gets no extra classes; every other
		// image is marked clickable.
		if (!"application/vnd.evernote.ink".equalsIgnoreCase(type)) {
			extraClasses = "long-clickable en-media";
		}
		else {
			XmlWriter.writeAttribute(xw.out, "mime", type, true);
			extraClasses = null;
		}
		writeAttributes(writer, hash, urlOptions, attrs, extraClasses);
		xw.closeEmptyTag();
		seenHashes.add(hash);
	}

	protected void writeAttributes(Writer writer, String hash, List<String> urlOptions, Map<String, String> attrs,
			String extraClasses) throws IOException {
		// Source attributes go out first with event handlers removed; the class follows only when
		// non-empty.
		XmlWriter.writeAllAttributes(writer, withoutEventHandlers(attrs));
		if (extraClasses != null && extraClasses.length() > 0)
			XmlWriter.writeAttribute(writer, "class", extraClasses, true);
	}

	/**
	 * Copies attributes except null names and names beginning with "on" in any case, so onClick
	 * and ONLOAD are dropped, keeping the input's order.
	 */
	private static Map<String, String> withoutEventHandlers(Map<String, String> attrs) {
		Map<String, String> result = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : attrs.entrySet()) {
			if (e.getKey() != null && !e.getKey().toLowerCase(Locale.ROOT).startsWith("on"))
				result.put(e.getKey(), e.getValue());
		}
		return result;
	}

	public void renderMedia(Writer writer, Map<String, String> attrs, List<String> urlOptions) throws IOException {
		// Both hash and type must be present or this throws a NullPointerException; lower-casing
		// makes lookups independent of the hash's case.
		String hash = attrs.get("hash").toLowerCase();
		String type = attrs.get("type");
		// Images and ink go to renderImage and everything else to the attachment widget; video
		// additionally requires a non-null resolver.
		if (type.startsWith("image/")) {
			renderImage(writer, hash, attrs, urlOptions);
		}
		else if (type.equalsIgnoreCase("application/vnd.evernote.ink")) {
			renderImage(writer, hash, attrs, urlOptions);
		}
		else if (type.startsWith("audio/")) {
			renderAttachment(writer, hash, attrs, urlOptions);
		}
		else if (type.startsWith("video/")) {
			Objects.requireNonNull(resolver);
			renderAttachment(writer, hash, attrs, urlOptions);
		}
		else {
			renderAttachment(writer, hash, attrs, urlOptions);
		}
	}

	private void renderAttachment(Writer writer, String hash, Map<String, String> attrs, List<String> urlOptions) throws IOException {
		// Attachments resolve with no URL options, and nothing is written when the URL is null or
		// empty.
		String url = resolveUrl(hash, Collections.<String>emptyList());
		if (url == null || url.length() == 0)
			return;
		String type = attrs.get("type");
		String icon = null;
		String[] fields = null;
		String[] actions = null;
		// Without an EnmlHandler the icon, labels and actions stay null, so the widget has no icon
		// cell, falls back to the file name and has no action cells.
		if (mediaResolver != null) {
			icon = AttachmentHandler.getMimeIconUri(type);
			fields = mediaResolver.getAttachmentLabels(type, hash,
					resolver.getFileName(hash));
			// the overflow action is only offered for attachments with a known type
			ArrayList<String> actionList = new ArrayList<String>();
			if (type != null && type.length() > 0)
				actionList.add("content://icons.example/overflowicon");
			actions = actionList.toArray(new String[actionList.size()]);
		}

		renderAttachmentWidget(writer, hash, url, type, icon, fields, actions);
	}	

	/**
	 * Writes an outer div holding an optional icon cell, a cell of label lines, one clickable cell
	 * per action and a padding cell, then closes the outer div.
	 */
	private void renderAttachmentWidget(Writer writer, String hash, String url, String type, String iconUrl, 
			String[] fields, String[] actions)
					throws IOException {
		if (url.length() == 0)
			return;
		String tagName = "div";		
		XmlWriter xw = new XmlWriter(writer);
		xw.out.append('<');
		xw.out.append(tagName);
		XmlWriter.writeAttribute(xw.out, "class", "pretty-attachment long-clickable en-media", true);
		XmlWriter.writeAttribute(xw.out, "src", url, true);
		XmlWriter.writeAttribute(xw.out, "name", hash, true);
		xw.closeStartTag();
		if (iconUrl != null) {
			xw.out.append('<');
			xw.out.append(tagName);
			String contentClass = resolver.getAttachmentTypeClass(type);
			xw.writeClass("attachment-cell attachment-icon "+(contentClass == null? "" : contentClass));
			XmlWriter.writeAttribute(xw.out, "align", "center", true);
			xw.closeStartTag();
			xw.out.append('<');
			xw.out.append("img");
			XmlWriter.writeAttribute(xw.out, "src", iconUrl, true);
			XmlWriter.writeAttribute(xw.out, "class", "icon-dimen", true);
			xw.closeEmptyTag();
			xw.endElement(tagName);
		}
		xw.out.append('<');
		xw.out.append(tagName);
		XmlWriter.writeAttribute(xw.out, "class", "attachment-cell-right", true);
		xw.closeStartTag();

		boolean first = true;
		// With no labels the file name alone is shown.
		if (fields == null || fields.length == 0)
			fields = new String[] {	resolver.getFileName(hash) };		
		
		for (String field : fields) {
			// Each line after the first is preceded by a br, so three labels give two breaks.
			if (first)
				first = false;
			else {
				xw.out.append('<');
				xw.out.append("br");
				xw.closeEmptyTag();
			}
			XmlWriter.writeText(xw.out, field);
		}
		xw.endElement(tagName);
		if (actions != null) {
			for (int i = 0; i < actions.length; i += 1) {
				xw.out.append('<');
				xw.out.append(tagName);
				XmlWriter.writeAttribute(xw.out, "class", "attachment-cell attachment-icon short-clickable long-clickable en-media", true);
				// Each action cell navigates to the attachment URL with the URL-encoded action
				// appended as an action query parameter.
				String onclick = "window.location.href='"+url+"?action="+URLEncoder.encode(actions[i], "UTF-8")+"';";				
				XmlWriter.writeAttribute(xw.out, "onClick", onclick, true);
				XmlWriter.writeAttribute(xw.out, "align", "center", true);
				xw.closeStartTag();
				xw.out.append('<');
				xw.out.append("img");
				String action = actions[i];
				XmlWriter.writeAttribute(xw.out, "src", action, true);
				XmlWriter.writeAttribute(xw.out, "class", "icon-dimen", true);
				xw.closeEmptyTag();
				xw.endElement(tagName);
				// Dividers go only between action cells, so three actions give two dividers.
				if (i < actions.length-1) {
					xw.out.append('<');
					xw.out.append(tagName);
					XmlWriter.writeAttribute(xw.out, "class", "divider", true);
					xw.closeStartTag();
					xw.endElement(tagName);
				}
			}
		}
		xw.out.append('<');
		xw.out.append(tagName);
		XmlWriter.writeAttribute(xw.out, "class", "attachment-padding", true);
		xw.closeStartTag();
		xw.endElement(tagName);
		xw.endElement(tagName);
	}


}
