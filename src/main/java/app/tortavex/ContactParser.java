/*
 * Extracts contact details from a note's markup by reading it with a pull parser and tracking
 * which styled element is open, then copies the collected items into a ContactInfo. Elements whose
 * style carries an x-evernote property start an item or mark where its context or value text lies.
 * Text, link targets and media attributes then fill that item until the element that started it
 * closes. Only items that gained a value or a media hash are kept, and each is routed to a
 * ContactInfo field by its type.
 */
package app.tortavex;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import logging.Logger2;
import util.ApiHelpers;

public class ContactParser {
	/**
	 * One contact field gathered during the scan; depth is the parser depth of the element that
	 * started it, so the item ends when the end tag at that same depth arrives.
	 */
	private class ContactItem {
		public int depth;
		public String type;
		public String editableType;
		public String context;
		public String value;
		public String mediaType;
		public String mediaHash;
		
		private String quote(String s) {
			return s == null ? "null" : "\"" + s + "\"";
		}
		
		@Override 
		public String toString() {
			return ApiHelpers.newBuilderWith("{ ")
					.append(ApiHelpers.newBuilderWith("depth:").append(depth).toString())
					.append(", type:"+quote(type))
					.append(", editableType:"+quote(editableType))
					.append(", context:"+quote(context))
					.append(", value:"+quote(value))
					.append(", mediaType:"+quote(mediaType))
					.append(", mediaHash:"+quote(mediaHash))
					.append(" }")
					.toString();
		}
	}
	
	/**
	 * Creates the list when it is null and returns it, so callers must store the result back into
	 * their field.
	 */
	private ArrayList<LabeledValue> addItem(ArrayList<LabeledValue> list, String label, String value) {
		if (list == null)
			list = new ArrayList<LabeledValue>();
		LabeledValue lv = new LabeledValue();
		lv.label = label;
		lv.value = value;
		list.add(lv);
		return list;
	}
	public ContactInfo parseContactInfo(String enml) throws XmlPullParserException, IOException {
		XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
		parser.setInput(new StringReader(enml));

		// Finished items in document order; the flags below decide whether text feeds the context,
		// the value or neither, and whether media or link attributes may be read.
		ArrayList<ContactItem> items = new ArrayList<ContactItem>();
		boolean inContact = false;
		boolean inValue = false;
		boolean inContext = false;
		boolean inMedia = false;
		boolean inLink = false;
		ContactItem currentItem = null;
		int event = parser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// A start tag and its matching end tag report the same depth, which the end-tag branch
			// relies on to close the current item.
			int depth = parser.getDepth();
			switch (event) {
			case XmlPullParser.START_TAG:
				String name = parser.getName();
				int attrs = parser.getAttributeCount();

				if (name.equals("en-media")) {
					// Media attributes are read only inside a profile-image or card-image item; an
					// en-media tag anywhere else is ignored.
					if (inMedia && currentItem != null) {
						for (int i = 0; i < attrs; i += 1) {
							String attrName = parser.getAttributeName(i);
							String attrValue = parser.getAttributeValue(i);

							if (attrName.equals("type")) {
								currentItem.mediaType = attrValue;
							}
							else if (attrName.equals("hash")) {
								currentItem.mediaHash = attrValue;
							}
						}
					}
				}
				else if (name.equals("a")) {
					// For link types the value is the href of the first matching attribute on an
					// anchor inside the value part, not any text.
					if (inValue && inLink && currentItem != null) {
						for (int i = 0; i < attrs; i += 1) {
							String attrName = parser.getAttributeName(i);
							if (attrName.equals("href")) {
								currentItem.value = parser.getAttributeValue(i);
								break;
							}
						}
					}
				}
				else {
					for (int i = 0; i < attrs; i += 1) {
						String attrName = parser.getAttributeName(i);

						if (attrName.equals("style")) {
							String attrValue = parser.getAttributeValue(i);

							// Splits on a semicolon plus any following spaces, so "color: red;
							// x-evernote: phone" yields "color: red" and "x-evernote: phone".
							for (String v : attrValue.split("; *")) {
								String prop = v.trim();
								if (prop.startsWith("x-evernote:")) {
									// A property with a second colon yields more than two pieces
									// and is ignored; "x-evernote: phone" gives "phone" after
									// trimming.
									String pieces[] = prop.split(":");
									if (pieces.length == 2) {
										String value = pieces[1].trim();
										if (value.equals("contact")) {
											inContact = true;
										}
										else if (value.equals("contact-info-section") && inContact) {
											// a section inside a contact only groups its items
										}
										else if (value.equals("context")) {
											if (currentItem == null) {
												// A context marker before any item has started is
												// skipped, moving on to the next style property.
												continue;
											}
											inContext = true;
											inValue = false;
										}
										else if (value.equals("value")) {
											if (currentItem != null) {
												inValue = true;
												inContext = false;
											}
										}
										else {
											// An element repeating the current item's type stays
											// part of that item; any other type replaces the item
											// in progress.
											if (currentItem != null && currentItem.type.equals(value)) {
												continue;
											}

											currentItem = new ContactItem();
											currentItem.depth = depth;
											currentItem.type = value;
											inMedia = value.equals("profile-image") || value.equals("card-image");
											if (value.equals("linkedin") || value.equals("facebook") || value.equals("contact-url")) {
												inLink = true;
												inContext = false;
												inValue = false;
											}
											else {
												inLink = false;
												inContext = false;
												inValue = false;								
											}
										}
									}
								}
								else if (prop.startsWith("-evernote-editable:")) {
									String pieces[] = prop.split(":");
									if (pieces.length == 2 && currentItem != null) {
										String value = pieces[1].trim();
										currentItem.editableType = value;
									}
								}
							}
						}
					}
				}
				break;
			case XmlPullParser.END_TAG:
				name = parser.getName();
				// Closes the item when the element that started it ends; an item with neither
				// value nor media hash is dropped.
				if (currentItem != null && currentItem.depth == depth) {
					if (currentItem.value != null || currentItem.mediaHash != null) 
						items.add(currentItem);
					currentItem = null;
				}
				break;
			case XmlPullParser.TEXT:
				if (parser.isWhitespace())
					break;
				// Text in the context part, the value part or directly in a non-link item joins
				// earlier text with a newline, so "Home" then "Mobile" becomes "Home\nMobile".
				String text = parser.getText().trim();
				if (currentItem != null) {
					if (inContext) {
						if (currentItem.context != null)
							text = ApiHelpers.appendThreeStrings(new StringBuilder(), 
									currentItem.context, "\n", text);
						currentItem.context = text;
					}
					else if (inValue) {
						if (!inLink) {
							if (currentItem.value != null)
								text = ApiHelpers.appendThreeStrings(new StringBuilder(), 
										currentItem.value, "\n", text);
							currentItem.value = text;
						}
					}
					else if (!inLink) {
						if (currentItem.value != null)
							text = ApiHelpers.appendThreeStrings(new StringBuilder(), 
									currentItem.value, "\n", text);
						currentItem.value = text;
					}
				}
			}

			event = parser.next();
		}

		ContactInfo info = new ContactInfo();
		// Single fields such as displayName, title or linkedin take the last item of their type,
		// while email, phone, address, URL, twitter and weibo items accumulate in document order;
		// each list stays null when no such item exists.
		for (ContactItem item : items) {
			String type = item.type;
		
			if (item.value != null) {
				if (type.equals("display-as")) {
					info.displayName = item.value;
				}
				else if (type.equals("contact-org")) {
					info.organization = item.value;
				}
				else if (type.equals("contact-title")) {
					info.title = item.value;				
				}
				else if (type.equals("contact-url")) {
					info.extraLines = addItem(info.extraLines, item.context, item.value);
				}
				else if (type.equals("email")) {
					info.emails = addItem(info.emails, item.context, item.value);
				}
				else if (type.equals("phone")) {
					info.phones = addItem(info.phones, item.context, item.value);
				}
				else if (type.equals("address")) {
					info.addresses = addItem(info.addresses, item.context, item.value);
				}
				else if (type.equals("twitter")) {
					ArrayList<String> twitter = info.twitters;
					if (twitter == null)
						twitter = new ArrayList<String>();
					twitter.add(item.value);
					info.twitters = twitter;
				}
				else if (type.equals("weibo")) {
					ArrayList<String> weibo = info.weibos;
					if (weibo == null)
						weibo = new ArrayList<String>();
					weibo.add(item.value);
					info.weibos = weibo;
				}
				else if (type.equals("linkedin")) {
					info.linkedin = item.value;				
				}
				else if (type.equals("facebook")) {
					info.facebook = item.value;				
				}
				else if (type.equals("note-body")) {
					info.note = item.value;
				}
			}
			// An item can fill both a value field and an image field; the profile image keeps the
			// last hash, card images accumulate.
			if (item.mediaHash != null) {
				if (type.equals("profile-image")) {
					info.profileImage = item.mediaHash;
				}

				if (type.equals("card-image")) {
					if (info.attachmentImages == null)
						info.attachmentImages = new ArrayList<String>();
					info.attachmentImages.add(item.mediaHash);
				}
			}

			// Every kept item is logged, whether or not its type matched a field.
			Logger2.log(item.toString());
		}

		return info;
	}
}
