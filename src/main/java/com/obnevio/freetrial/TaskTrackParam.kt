package com.obnevio.freetrial

data class TaskTrackParam(
    val category: String,
    val action: String,
    val label: String?,
    val type: String?,
    val page: String?,
    val appClient: String?,
    val client: String?,
    val source: String?
) {
    /**
     * Only category, action, label, type and page are settable; build always fixes appClient,
     * client and source to the Android constants.
     */
    class TaskTrackParamBuilder {
        /**
         * Category and action default to empty strings when never set, so build never fails.
         * Each field can be set as a property or through its setX function.
         */
        @set:JvmName("assignCategory")
        var category: String = ""
        @set:JvmName("assignAction")
        var action: String = ""
        @set:JvmName("assignLabel")
        var label: String? = null
        @set:JvmName("assignType")
        var type: String? = null
        @set:JvmName("assignPage")
        var page: String? = null


        fun build(): TaskTrackParam {
            return TaskTrackParam(category, action, label, type, page, "task_app_android", "android","evertask")
        }

        fun setAction(action: String) {
            this.action = action
        }

        fun setCategory(category: String) {
            this.category = category
        }

        fun setLabel(label: String?) {
            this.label = label
        }

        fun setPage(page: String?) {
            this.page = page
        }

        fun setType(type: String?) {
            this.type = type
        }
    }
}
