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
         */
        private var category: String = ""
        private var action: String = ""
        private var label: String? = null
        private var type: String? = null
        private var page: String? = null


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
