/*
 * Dagger subcomponent whose builder takes the activity as a bound instance and, once built,
 * injects that activity's fields.
 */
package com.evernote.android.ce.formdialogrequest

import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent
interface Component {

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: FormDialogRequestActivity): Builder

        fun build(): Component
    }

    fun inject(activity: FormDialogRequestActivity)
}
