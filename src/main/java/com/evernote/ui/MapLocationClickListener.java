/*
 * Opens the note's saved location in a map when clicked. It first tries a geo: URI; if no
 * installed app can handle it, it falls back to a web map URL whose host depends on the account's
 * region. Nothing happens when no location is set.
 */
package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evernote.util.AppComponents;

class MapLocationClickListener implements View.OnClickListener {
	MapLocationClickListener(final NoteInfoFragment fragment) {
		super();
		this.fragment = fragment;
	}

	final NoteInfoFragment fragment;

	@Override
	public void onClick(final View view) {
		// Without a set location the click is only logged.
		if (!this.fragment.locationSet) {
			NoteInfoFragment.LOGGER.debug("Location not set", null);
			return;
		}

		final var lat = this.fragment.location.getLatitude();
		final var lng = this.fragment.location.getLongitude();
		final var label = this.fragment.noteTitle;
		// Example: latitude 1.5, longitude 2.5 and title Trip give geo:0,0?q=1.5,2.5(Trip), which
		// asks for a search at that point labelled with the title.
		final var uri = Uri.parse("geo:0,0?q=" + lat + "," + lng + "(" + label + ")");

		final var intent = new Intent(Intent.ACTION_VIEW, uri);
		// resolveActivity returns null when no installed activity handles the geo: intent, which
		// selects the web URL fallback.
		if (intent.resolveActivity(this.fragment.mActivity.getPackageManager()) != null) {
			this.fragment.startActivity(intent);
		} else {
			try {
				NoteInfoFragment.LOGGER.debug("setClickListeners - no activity found to launch Google Maps intent; falling back to using Google Maps API URL", null);
				final var url = this.fragment.mActivity.getAccount().getInfo().isChinaRegion()
					? "http://maps.google.cn/maps?q=loc:"
					+ this.fragment.location.getLatitude()
					+ ","
					+ this.fragment.location.getLongitude()
					: "https://maps.google.com/maps?q=loc:"
					+ this.fragment.location.getLatitude()
					+ ","
					+ this.fragment.location.getLongitude();
				// The full URL is logged only in internal builds.
				if (AppComponents.features().isInternalBuild()) {
					NoteInfoFragment.LOGGER.debug("setClickListeners - opening url = " + url + " (INTERNAL BUILD ONLY MESSAGE)", null);
				}
				final var mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				this.fragment.startActivity(mapIntent);
			} catch (final Exception exc) {
				NoteInfoFragment.LOGGER.error("setClickListeners - exception thrown trying to open maps url: ", exc);
			}

		}
	}
}
