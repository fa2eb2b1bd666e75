/*
 * A singleton content-class provider that reports the fixed code 5 and maps to the
 * AUTO_GENERATE_ABSTRACT content class.
 */
package com.obnevio.clipper

import content.ContentClass
import content.ContentClassProvider

class AutoAbstractContentClass : ContentClassProvider() {

    companion object {
        private val INSTANCE = AutoAbstractContentClass()

        fun getInstance(): AutoAbstractContentClass {
            return INSTANCE
        }
    }

    override fun getCode(): Int {
        return 5
    }

    override fun getContentClass(): ContentClass {
        return ContentClass.AUTO_GENERATE_ABSTRACT
    }
}
