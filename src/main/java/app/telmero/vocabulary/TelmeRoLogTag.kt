/*
 * Singleton that only implements AnkoLogger and so gives callers its logging functions.
 */
package app.telmero.vocabulary

import org.jetbrains.anko.AnkoLogger

object TelmeRoLogTag : AnkoLogger
