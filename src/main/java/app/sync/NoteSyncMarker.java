/*
 * Updates the sync bookkeeping of TaskRepeatRule records and writes them back through TaskRuleDao.
 * Each sync method first mutates every rule in place with applySyncState, then hands the whole
 * list to the store and returns the store's Observable. Deletions go to deleteRules; changes and
 * full syncs both go to persistRules. For an empty list the loop does nothing, but the store is
 * still called.
 */
package app.sync;

import com.evernote.task.model.TaskRepeatRule;

import app.task.TaskRuleDao;

import java.util.List;

import io.reactivex.Observable;

public class NoteSyncMarker implements SyncStateMarker<TaskRepeatRule> {

    private TaskRuleDao store = new TaskRuleDao();

    @Override
    public Observable<Boolean> syncChanges(List<TaskRepeatRule> rules, boolean activate) {
        for (TaskRepeatRule r : rules){
            applySyncState(r, activate);
        }

        return store.persistRules(rules);
    }

    @Override
    public Observable<Boolean> syncDeletions(List<TaskRepeatRule> rules, boolean activate) {
        for (TaskRepeatRule r : rules){
            applySyncState(r, activate);
        }

        return store.deleteRules(rules);
    }

    @Override
    public Observable<Boolean> syncAll(List<TaskRepeatRule> rules, boolean activate) {
        for (TaskRepeatRule r : rules){
            applySyncState(r, activate);
        }

        return store.persistRules(rules);
    }

    /**
     * Zero fields are replaced by -2. syncTime is copied from updateTime before the zero check, so
     * an updateTime of 0 ends up as syncTime -2.
     */
    public void applySyncState(TaskRepeatRule rule, boolean activate) {
        if (activate) {
            rule.dirty = 0;
            rule.syncTime = rule.updateTime;
            if (rule.syncTime == 0) rule.syncTime = -2;
            if (rule.createdTime == 0) rule.createdTime = -2;
            if (rule.copiedDate == 0) rule.copiedDate = -2;
        } else {
            // With syncState 0, the rule is treated like the activate path except that createdTime
            // is left unchanged. Any other syncState sets dirty, syncTime, clientUpdateTime and
            // copiedDate to -2.
            if (rule.syncState == 0) {
                rule.dirty = 0;
                rule.syncTime = rule.updateTime;
                if (rule.copiedDate == 0) rule.copiedDate = -2;
                if (rule.syncTime == 0) rule.syncTime = -2;
            } else {
                rule.dirty = -2;
                rule.syncTime = -2;
                rule.clientUpdateTime = -2;
                rule.copiedDate = -2;
            }
        }
    }

    /**
     * Returns the store's dirty rules, which the sync methods then take as input.
     */
    public Observable<List<TaskRepeatRule>> loadAll() {
        return this.store.getDirtyRules();
    }

}
