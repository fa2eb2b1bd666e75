/*
 * Declares an event tracker that takes a name and any number of arguments.
 */
package com.obnevio.profile.presenter

interface Tracker {
    fun track(name: String?, vararg args: Any?)
}
