/*
 * Binds task list items to holders inflated from the task home layout. It hands each item,
 * together with the listener shared by all rows, to the holder's bind.
 */
package app.task.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.share2.TaskListActionListener
import com.evernote.task.model.TaskListItem
import com.evernote.task.ui.binder.ItemHolder
import com.obnevio.evertask.R
import me.drakeet.multitype.ItemViewBinder

class TaskHomeBinder<T : TaskListItem?>(private val listener: TaskListActionListener)
    : ItemViewBinder<T, RecyclerView.ViewHolder>() {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: T & Any) {
        // Both casts assume the holder came from onCreateViewHolder below. Any other holder type
        // throws ClassCastException.
        val itemHolder = holder as ItemHolder
        val listItem = item as TaskListItem
        itemHolder.bind(listItem, listener)
    }

    /**
     * Creates a new [androidx.recyclerview.widget.RecyclerView.ViewHolder]
     * for a task home item.
     *
     * @param inflater inflater
     * @param parent parent
     * @return new holder
     */
    override fun onCreateViewHolder(inflater: LayoutInflater,
                 parent: ViewGroup): RecyclerView.ViewHolder {
        // The inflater parameter is unused, and a new one is obtained from the parent's context.
        // attachToRoot is false, so RecyclerView attaches the view itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task_home, parent, false))
    }
}
