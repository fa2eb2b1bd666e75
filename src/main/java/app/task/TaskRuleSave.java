/*
 * Inserts or updates one repeat rule through the account's write helper, then emits true and
 * completes.
 */
package app.task;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.task.model.TaskRepeatRule;

public final class TaskRuleSave implements ObservableOnSubscribe {
    public final TaskRuleDao provider;
    public final TaskRepeatRule rule;

    @Override
    public final void subscribe(ObservableEmitter it) throws Exception {
        provider.account.writeHelper()
                .upsert(
                        rule.toContentValues(),
                        ProviderContract.TaskRuleUris.TASK_RULE_URI,
                        "rule_guide"
                );
        // True is emitted whenever upsert returns. An exception from upsert is thrown out of
        // subscribe and reaches subscribers as an error instead.
        Boolean value = true;
        it.onNext(value);
        it.onComplete();
    }

    public TaskRuleSave(TaskRuleDao provider, TaskRepeatRule rule2) {
        this.provider = provider;
        this.rule = rule2;
    }
}
