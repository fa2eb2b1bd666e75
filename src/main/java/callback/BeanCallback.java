package callback;

import com.evernote.task.model.TaskShareBean;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import httpcallback.JsonCallback;

/**
 * JSON callback that turns a successful answer into a bean and hands it to
 * {@link #onSuccess(int, Object)}. The bean class defaults to {@link TaskShareBean}, the answer of
 * the task-list share requests; an answer that does not parse goes to {@link #onFailure}.
 */
public abstract class BeanCallback extends JsonCallback {

    private final Class<?> beanClass;

    public BeanCallback() {
        this(TaskShareBean.class);
    }

    public BeanCallback(Class<?> beanClass) {
        this.beanClass = beanClass;
    }

    @Override
    public void onSuccess(int statusCode, String body) {
        Object bean;
        try {
            bean = new Gson().fromJson(body, beanClass);
        } catch (JsonParseException e) {
            onFailure(statusCode, String.valueOf(e.getMessage()));
            return;
        }
        if (bean == null) {
            onFailure(statusCode, body);
            return;
        }
        onSuccess(statusCode, bean);
    }

    public void onSuccess(int statusCode, Object bean) {
    }
}
