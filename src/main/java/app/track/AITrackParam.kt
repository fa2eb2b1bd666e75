/*
 * Holds a tracking category, action and label, with data-class style equality, hashing and text
 * form. The nested Builder collects two values and then builds an instance.
 */
package app.track

class AITrackParam(var category: String?, val action: String, val label: String?) {
    /**
     * Comparing an object with itself returns true at once. Otherwise all three fields must match,
     * and a null category or label equals only null.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other is AITrackParam) {
                if (category != other.category) {
                    return false
                } else if (action != other.action) {
                    return false
                } else {
                    return label == other.label
                }
            } else {
                return false
            }
        } else {
            return true
        }
    }

    /**
     * Combines the fields with multiplier 31, counting null fields as 0. For example, a null
     * category, action "a" (hash 97) and null label give 31 * 97 + 0 = 3007.
     */
    override fun hashCode(): Int {
        var value = category
        val result = 31 * (value?.hashCode() ?: 0) + action.hashCode()
        value = label
        return 31 * result + (value?.hashCode() ?: 0)
    }

    override fun toString(): String =
            StringBuilder("AITrackParam(category=" )
                    .append(category)
                    .append(", action=" )
                    .append(action)
                    .append(", label=")
                    .append(label)
                    .append(")").toString()

    class Builder {
        private var category = ""
        private var label: String? = null
        fun setCategory(category: String) {
            this.category = category
        }

        fun setLabel(label: String) {
            this.label = label
        }

        // the value set as category is passed on as the action; the built category is empty
        fun build(): AITrackParam {
            return AITrackParam("", this.category, this.label)
        }
    }
}
