/*
 * Public, empty subclass of ImageLoaderInit that adds no members.
 */
package com.evernote.sharing.profile;

import mvp.ImageLoaderInit;

public class ProfileSharingBase extends ImageLoaderInit {
}
