package app.task.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.share2.TaskListActionListener
import com.evernote.task.model.TaskListItem
import com.evernote.task.ui.binder.ItemHolder
import com.obnevio.evertask.R
import me.drakeet.multitype.c_2

class TaskHomeBinder<T : TaskListItem?>(private val listener: TaskListActionListener)
    : c_2() {

    /**
     * Both casts are unchecked, so a holder not created by this binder, or an item that is not a
     * TaskListItem, throws ClassCastException.
     */
    public override fun b(holder: RecyclerView.ViewHolder, item: Any) {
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
    public override fun c(inflater: LayoutInflater,
                 parent: ViewGroup): RecyclerView.ViewHolder {
        // Inflates with attachToRoot false because RecyclerView attaches the item view itself.
        return ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_task_home, parent, false))
    }
}
