package com.obnevio.task.ai.core.event

import androidx.annotation.Keep

/**
 * AI对话框被取消
 */
@Keep
class AIDialogDismissEvent(var isCreateTaskList: Boolean)
