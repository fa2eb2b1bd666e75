/*
 * Adds nothing to AccountTask except running Logger2.forClass once at class load.
 */
package app.task;

import logging.Logger2;

public class LoggedAccountTask<T> extends AccountTask<T>
{

    static
    {
        Logger2.forClass(LoggedAccountTask.class);
    }


}
