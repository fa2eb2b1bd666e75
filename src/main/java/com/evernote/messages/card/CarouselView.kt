/*
 * Marks a view whose UI event stream emits carousel actions.
 */
package com.evernote.messages.card

import com.evernote.ui.MviView

interface CarouselView : MviView<CarouselAction>
