/*
 * Keeps a note's attachments indexed two ways: by reference string in insertion order, and in
 * per-group lists, while keeping running byte totals for all attachments and for image ones. add
 * is the only path that fills the maps, and it only accepts AttachmentCe entries, so every stored
 * value can be read as one. remove undoes add's map entries and totals, and clear resets
 * everything. Lookups and iteration read the reference map, while isEmpty reads the group map.
 */
package com.evernote.note.composer;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import logging.Logger2;
import com.evernote.note.composer.richtext.script.AttachmentCe;
import com.evernote.util.MimeUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class AttachmentCollection implements Iterable<Attachment>
{
	static
	{
		new Logger2(AttachmentCollection.class.getSimpleName(), null);
	}

	/**
	 * Maps a group id to the attachments added under it, in add order; a group's entry is dropped
	 * once its last attachment is removed.
	 */
	protected LinkedHashMap<String, List<Attachment>> attachmentsByGroup;
	/**
	 * Maps a reference to its attachment; a reference appears at most once, since add ignores one
	 * that is already present.
	 */
	protected LinkedHashMap<String, Attachment> attachmentsByReference;

	/**
	 * Sum of mLength over the stored attachments; imageLength holds the part whose mime type
	 * MimeUtils counts as an image.
	 */
	protected long totalLength;
	protected long imageLength;

	public AttachmentCollection()
	{
		attachmentsByGroup = new LinkedHashMap<String, List<Attachment>>();
		attachmentsByReference = new LinkedHashMap<String, Attachment>();

		imageLength = totalLength = 0l;
	}

	public Collection<Attachment> getAttachments()
	{
		// Returns a live view of the reference map's values in add order, not a copy.
		return attachmentsByReference.values();
	}

	public List<Attachment> getGroupAttachments(@Nullable String groupId)
	{
		if (groupId == null)
		{
			return Collections.emptyList();
		}
		// Returns null, not an empty list, for a group that has no stored attachments.
		return attachmentsByGroup.get(groupId);
	}

	public AttachmentCe findCeAttachment(@Nullable String groupId, @Nullable String reference)
	{
		if (groupId == null || reference == null)
		{
			return null;
		}

		Attachment resource = attachmentsByReference.get(reference);
		// Matches only when the attachment under this reference has a guid equal to groupId, so
		// the right reference under another guid gives null.
		if (resource instanceof AttachmentCe && resource.getGuid().equals(groupId))
		{
			return (AttachmentCe) resource;
		}
		return null;
	}

	public void clear()
	{
		attachmentsByGroup.clear();
		attachmentsByReference.clear();

		imageLength = totalLength = 0l;
	}

	@Nullable
	public Attachment getAttachmentByReference(@Nullable String reference)
	{
		if (reference == null){
			return null;
		}
		return attachmentsByReference.get(reference);
	}

	public int getAttachmentCount()
	{
		return attachmentsByReference.size();
	}

	/** The number of attachments (= getAttachmentCount()). */
	public int getCount()
	{
		return getAttachmentCount();
	}

	public long getTotalLength()
	{
		return totalLength;
	}

	public long getImageLength()
	{
		return imageLength;
	}

	@Nullable
	public String findGuidByCeReference(@NonNull String ceReference)
	{
		// Scans all attachments in add order; the first one with a matching mCeReference wins.
		for (final Attachment attachment : this)
		{
			if (attachment instanceof AttachmentCe
					&& ((AttachmentCe) attachment).mCeReference.equals(ceReference))
			{
				return attachment.getGuid();
			}
		}
		return null;
	}

	public boolean isEmpty()
	{
		// Counts groups rather than references.
		return attachmentsByGroup.size() == 0;
	}

	@Override
	public Iterator<Attachment> iterator()
	{
		// remove throws UnsupportedOperationException, so callers cannot delete through iteration
		// and leave the group lists and totals out of step.
		final Iterator<Attachment> values = attachmentsByReference.values().iterator();
		return new Iterator<Attachment>()
		{
			@Override
			public boolean hasNext()
			{
				return values.hasNext();
			}

			@Override
			public Attachment next()
			{
				return values.next();
			}

			@Override
			public void remove()
			{
				throw new UnsupportedOperationException();
			}
		};
	}

	public void add(@NonNull Attachment attachment, @NonNull String groupId)
	{
		// Anything that is not an AttachmentCe is silently ignored.
		if (attachment instanceof AttachmentCe)
		{
			AttachmentCe resource = (AttachmentCe) attachment;

			String referecne = resource.mCeReference;
			// A reference that is already stored makes the call a no-op, so adding the same
			// attachment twice does not double the totals.
			if (attachmentsByReference.containsKey(referecne))
			{
				return;
			}

			List<Attachment> group = attachmentsByGroup.get(groupId);
			if (group == null)
			{
				group = new LinkedList<Attachment>();
				attachmentsByGroup.put(groupId, group);
			}

			group.add(attachment);
			attachmentsByReference.put(referecne, attachment);

			String mimeType = resource.mMime;
			long attachLength = resource.mLength;

			// Example: adding a 300-byte image and a 100-byte non-image gives totalLength 400 and
			// imageLength 300.
			totalLength += attachLength;
			if (MimeUtils.isImage(mimeType))
			{
				imageLength += attachLength;
			}
		}
	}

	@Nullable
	public Attachment remove(@NonNull String groupId, @NonNull String reference)
	{
		// The reference is removed even when the group is unknown; in that case the group that
		// holds it is found and the lengths are still reduced.
		Attachment config = attachmentsByReference.remove(reference);

		List<Attachment> group = attachmentsByGroup.get(groupId);
		if (group == null && config != null)
		{
			for (Map.Entry<String, List<Attachment>> entry : attachmentsByGroup.entrySet())
			{
				if (entry.getValue().contains(config))
				{
					groupId = entry.getKey();
					group = entry.getValue();
					break;
				}
			}
		}

		// An unknown reference returns null with nothing else changed; a reference found in no
		// group is returned without touching the totals.
		if (group == null || config == null)
		{
			return config;
		}

		group.remove(config);

		// The cast holds because add only stores AttachmentCe values.
		AttachmentCe resource = (AttachmentCe) config;
		String mimeType = resource.mMime;
		// The length is negated so the same additions as in add undo its totals; removing the
		// 300-byte image from the example leaves 100 and 0.
		long attachLength = -resource.mLength;
		totalLength += attachLength;
		if (MimeUtils.isImage(mimeType))
		{
			imageLength += attachLength;
		}
		// Dropping an emptied group makes getGroupAttachments return null for it.
		if (group.isEmpty())
			attachmentsByGroup.remove(groupId);

		return config;
	}
}
