/*
 * Dagger subcomponent that receives the InterstitialActivity through its builder and then injects
 * the activity's fields, such as offerCode and viewModelFactory.
 */
package com.evernote.messages

import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent
interface InterstitialActivityInjector {

    @Subcomponent.Builder
    interface InterstitialActivityInjectorBuilder {

        @BindsInstance
        fun activity(activity: InterstitialActivity): InterstitialActivityInjectorBuilder

        fun build(): InterstitialActivityInjector
    }

    /**
     * Injects the dependencies of the activity.
     */
    fun inject(activity: InterstitialActivity)
}
