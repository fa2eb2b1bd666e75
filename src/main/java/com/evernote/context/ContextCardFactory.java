/*
 * Turns context item wrappers into inflated context card views. Each wrapper that holds related
 * content or a note gets one card, filled from its data and keeping a reference to the wrapper.
 * Cards come back in input order and are not attached to the parent.
 */
package com.evernote.context;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import logging.Logger2;
import com.obnevio.evertask.R;

import java.util.ArrayList;

public class ContextCardFactory {

	private static final Logger2 LOG = new Logger2(ContextCardFactory.class.getSimpleName(), null);
	
	/**
	 *  Creates ContextCards with the corresponding info in the given ContextItemWrappers
	 */
	public static ArrayList<ContextCard> createContextCards (Context context, ViewGroup parentViewGroup, ArrayList<ContextItemWrapper> contextRelatedContent) {
		
		ArrayList<ContextCard> contextCards = new ArrayList<ContextCard>();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		for (ContextItemWrapper item : contextRelatedContent) {
			// Passing false means the parent only supplies layout parameters, and the caller
			// decides where the card goes.
			ContextCard newCard = (ContextCard) inflater.inflate(R.layout.context_card, parentViewGroup, false);
			
			// Related content is checked first, so a wrapper holding both becomes a content card.
			if (item.getRelatedContent() != null) {
				newCard.updateWithRelatedContent(context, item.getRelatedContent() );
			} else if (item.getNote() != null) {
				newCard.updateWithRelatedNote(context, item.getNote(), item.isNoteLinked(), item.isBusinessNote());
			} else {
				LOG.warn("createContextCards - content and note were null!", null);
				// A skipped wrapper produces no card, so the returned list can be shorter than the
				// input.
				continue;
			}
			
			newCard.setContextItemWrapper(item);
			
			contextCards.add(newCard);
		}
		
		LOG.debug("createContextCards - returning list with " + contextCards.size() + " context cards", null);
		
		return contextCards;
	}
}
