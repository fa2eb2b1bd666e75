/*
 * Shows bullet rows and passes the check callback to the base holder.
 */
package com.obnevio.task.ai.core.fragment

import android.view.View

class AIResultItemHolder(view: View, onCheck: ((AIResultItem) -> Unit)?) : BaseAIResultItemHolder<BulletItem>(view, onCheck)
