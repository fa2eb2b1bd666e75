/*
 * Groups two mutable string lists, remote notebooks to wipe and non-linked notebooks, into one
 * value.
 */
package sync

data class ManageRevokeResult(val remoteNbsToWipe: MutableList<String>,
                              val nonLinkedNotebooks: MutableList<String>)
