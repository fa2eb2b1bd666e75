/*
 * Data for the business-library publish row in a sharing list; it reports view type 1 and Unit as
 * its item, unlike person rows.
 */
package com.evernote.sharing

import app.auth.SharePrivilege

data class BusinessPublishItem(
    val businessName: String,
    val isPublished: Boolean,
    val sharedPrivilegeLevel: SharePrivilege?,
    val notebookDesc: String?,
    val canPublishToBusiness: Boolean
) : NewSharingPresenter.SharingMember {
    override fun getItem(): Any = Unit

    override fun getViewType() = 1
}
