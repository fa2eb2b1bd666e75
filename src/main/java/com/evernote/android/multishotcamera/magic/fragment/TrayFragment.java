package com.evernote.android.multishotcamera.magic.fragment;

/**
 * The tray of the full camera screen: the newest image as a thumbnail with the image count and a
 * progress bar while images are processed; a tap opens the gallery.
 */
public class TrayFragment extends TraySimpleFragment {
}
