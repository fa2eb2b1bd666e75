/*
 * Collects a new task's title and its settings on one input screen, then creates the task through
 * an Rx chain or through the AI dialog. Typed text passes through a text watcher that caps its
 * length, opens a priority picker on an exclamation mark, and runs a time-expression parser that
 * sets the due time and highlights the matched words. The chips for due time, priority, related
 * note and list each open a picker activity or popup. Each result writes into shared fields
 * (dueTime, reminderTime, reminderType, includeTime, priority, relatedNotes, taskListGuid), after
 * which the chips and their order in the flow are redrawn. Backing out stores non-blank text as a
 * draft that the next opening restores, and finishWithCreatedTime hands the list and creation time
 * back to the caller.
 */
package com.evernote.task.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.core.widget.TextViewCompat;

import com.evernote.Evernote;
import com.evernote.client.tracker.Tracker;
import com.evernote.task.event.SyncCompleteEvent;
import com.evernote.task.model.TaskNote;
import com.evernote.task.paywall.TaskPayWallHelper;
import com.evernote.task.ui.activity.TaskListActivity;
import com.evernote.task.ui.activity.TaskNoteSearchActivity;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.CollectionUtils;
import com.evernote.util.NullSafeStrings;
import com.obnevio.evertask.R;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment;
import com.obnevio.task.ai.utils.AiLauncher;
import com.obnevio.task.task.TaskSetUpActivity;
import com.obnevio.task.task.nlp.TimeExpressionParser;
import com.obnevio.task.task.nlp.TimeExpression;

import app.task.TaskRepository2;
import app.task.TaskRepository;
import app.task.TaskRuleDao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.util2.Utils;
import feature.BitmapCompressor;
import ai.NoteAccessHelper;
import com.evernote.task.ui.widget.PriorityPopup;
import io.reactivex.Observable;
import kotlin.Unit;
import com.obnevio.task.util.TaskDateUtils;

/**
 * Keeps the task being drafted in package-visible fields so the static helpers, and the callback
 * objects built with this fragment, can read and change it. The fragment is also the click
 * listener for its own views and the menu listener for the note popup.
 */
public class TaskInputFragment extends BaseRefreshFragment implements PopupMenu.OnMenuItemClickListener {

    /**
     * Argument and result keys. The list guid, due time, title and priority are read once in
     * initFromArguments, and the due time is read again whenever resetDueTime restores it.
     */
    public static final String TASK_LIST_GUID_EXTRA = "task_list_guid_extra";
    public static final String DUE_TIME_EXTRA = "due_time_extra";
    public static final String TASK_LIST_TITLE_EXTRA = "task_list_title_extra";
    private static final String WHERE_FROM_EXTRA = "where_from_extra";

    public static final String TASK_CREATED_TIME_RESULT_EXTRA = "task_created_time_extra";

    public static final String TASK_PRIORITY_EXTRA = "task_priority_extra";

    /**
     * Values 1 to 3 are drawn as low, medium and high in updatePriorityView; a negative priority
     * argument is raised to this value.
     */
    public static final int PRIORITY_NONE = 0;

    /**
     * Request codes that onActivityResult routes on; any other code is passed to the superclass.
     */
    private static final int REQUEST_TASK_LIST_CODE = 1006;
    private static final int REQUEST_TASK_NOTE_SEARCH_CODE = 1007;

    private static final int REQUEST_CODE_REPEAT_RULE = 1008;

    /**
     * Ends up as "default" for the inbox, including when the arguments name one of the aggregate
     * views such as all tasks or today.
     */
    String taskListGuid; // 任务所在的任务列表GUID

    private ImageView saveButton;
    private TextView taskListView;

    private TextView noteView;
    private PopupMenu notePopupMenu;
    private TextView priorityView;
    private PriorityPopup priorityPopup;

    private TextView aiView;
    private TaskAIDialogFragment aiDialog;
    EditText inputEditText;
    private View spaceView;

    private View backgroundView;
    private com.evernote.database.dao.DimensionUtil taskDao = new com.evernote.database.dao.DimensionUtil();

    TaskRepository taskCreator = new TaskRepository();
    private TaskRepository2 taskListLoader = new TaskRepository2();
    TaskRuleDao taskHelper = new TaskRuleDao();

    com.evernote.task.model.TaskRepeatRule taskRule;
    private TextView dueTimeView;
    String taskListTitle = ""; //清单名字
    /**
     * A value of -1, or any value not above zero, means no due time; the views and the hint all
     * test dueTime > 0.
     */
    long dueTime = -1;
    /**
     * Together with reminderType 0, -1 means no reminder; the parser uses type 1, a reminder at
     * the due time itself.
     */
    long reminderTime = -1;
    int reminderType = 0;
    /**
     * Through the note search flow this holds at most one note, because a new pick clears the list
     * before adding.
     */
    List<TaskNote> relatedNotes = new ArrayList<>();
    /**
     * Id of the task being created. Linked notes are built against it, and the repeat rule uses it
     * as both task and group reference.
     */
    String newGuid = Evernote.randomUuid();
    int priority;
    Boolean includeTime = false;
    /**
     * Turns true once the due-time screen returns a result; from then on, typed text no longer
     * changes the due time.
     */
    private boolean ruleSet = false;
    Boolean submitPending = false;

    private TimeExpressionParser nlpParser = new TimeExpressionParser();
    /**
     * Copy of the last text the parser handled, with its highlight spans. Comparing against it
     * stops the watcher from parsing again the text this class writes back into the field.
     */
    private SpannableStringBuilder highlightedText = new SpannableStringBuilder();

    private Flow flow;
    /**
     * Reused for every parse and cleared first, so fields left over from an earlier parse cannot
     * leak into the new due time.
     */
    private Calendar calendar = Calendar.getInstance();

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            try {
                if (s != null) {
                    // The save button is tinted green while there is any text and grey when the
                    // field is empty.
                    int colorResId;
                    if (s.length() > 0) {
                        colorResId = R.color.evertime_color_green;
                    } else {
                        colorResId = R.color.evertime_color_cecedb;
                    }
                    ColorStateList colorStateList = getContext().getResources().getColorStateList(colorResId);
                    saveButton.setBackgroundTintList(colorStateList);
                    // intercept input long input
                    String input = s.toString();
                    // Setting the truncated text fires this watcher again with exactly 200
                    // characters, and the outer call then goes on with the same truncated string.
                    // For example, 230 pasted characters keep only the first 200.
                    if (s.length() > 200) {
                        input = input.substring(0, 200);
                        inputEditText.setText(input);
                        inputEditText.setSelection(input.length());
                    }

                    int length = input.length();
                    // The shortcut looks at the character before the cursor, so empty text skips
                    // it.
                    if (length > 0) {
                        checkPriorityShortcut(input, length);
                    }

                    // parsing nlp
                    try {
                        // A parser failure is logged and leaves the text as typed, and the outer
                        // catch keeps any other failure from escaping the watcher.
                        applyNlpResult(input);
                    } catch (Exception e) {
                        LOG.error("error nlp", null);
                    }
                }
            } catch (Exception e) {
                LOG.error("error afterTextChanged", null);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Arguments are read before any view is bound because refreshViews needs the list guid,
        // due time and priority they set.
        View contentView = View.inflate(getContext(), R.layout.task_input_layout, null);
        initFromArguments();
        spaceView = contentView.findViewById(R.id.v_space);
        backgroundView = contentView.findViewById(R.id.v_background);
        flow = (Flow)contentView.findViewById(R.id.cl_flow);
        inputEditText = (EditText) contentView.findViewById(R.id.et_input);

        saveButton = (ImageView) contentView.findViewById(R.id.iv_save);
        dueTimeView = (TextView) contentView.findViewById(R.id.tv_due_time);
        taskListView = (TextView) contentView.findViewById(R.id.tv_task_list);
        noteView = (TextView) contentView.findViewById(R.id.tv_task_note);
        priorityView = (TextView) contentView.findViewById(R.id.tv_task_priority);
        aiView = contentView.findViewById(R.id.tv_ai);
        // The AI chip appears only when that flag allows it; the note chip is hidden when the
        // account settings say so.
        aiView.setVisibility(BitmapCompressor.isAiEnabled() ? View.VISIBLE : View.GONE);
        noteView.setVisibility(getAccount().info().isTaskNoteHidden() ? View.GONE : View.VISIBLE);

        spaceView.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        dueTimeView.setOnClickListener(this);
        taskListView.setOnClickListener(this);
        noteView.setOnClickListener(this);
        priorityView.setOnClickListener(this);
        aiView.setOnClickListener(this);
        refreshViews();
        return contentView;
    }

    /**
     * Reads the list, due time, title and priority from the arguments and builds a fresh repeat
     * rule for the new task. Without arguments the fields keep their defaults, and the list still
     * falls back to the inbox.
     */
    final void initFromArguments() {
        if (getArguments() != null) {
            taskListGuid = getArguments().getString(TASK_LIST_GUID_EXTRA, null);
            dueTime = getArguments().getLong(DUE_TIME_EXTRA, -1);
            taskListTitle = getArguments().getString(TASK_LIST_TITLE_EXTRA, null);
            priority = getArguments().getInt(TASK_PRIORITY_EXTRA, PRIORITY_NONE);
            if (priority < 0) {
                priority = PRIORITY_NONE;
            }
        }
        // An empty guid and the aggregate views all, today and recent seven days cannot hold a
        // task, so they map to the inbox.
        if (NullSafeStrings.isEmptyText(taskListGuid) || NullSafeStrings.contentEquals(taskListGuid, "all_task_list") || NullSafeStrings.contentEquals(taskListGuid, "today_task") || NullSafeStrings.contentEquals(taskListGuid, "recent_seven_day_task")) {
            taskListGuid = "default";
            // Falls back to the application context when the fragment has none, so the inbox title
            // is still resolved.
            if (getContext() != null) {
                taskListTitle = getContext().getString(R.string.task_inbox);
            } else {
                taskListTitle = Evernote.getAppContext().getString(R.string.task_inbox);
            }
        }
        // The rule points at newGuid as both task and group, and is marked active and dirty with
        // syncState -1. It is sent to the due-time screen, which may hand back a replacement.
        final String repeatGroupId = newGuid;
        com.evernote.task.model.TaskRepeatRule rule = new com.evernote.task.model.TaskRepeatRule();
        rule.ruleGuid = Evernote.randomUuid();
        rule.refTaskGuid = repeatGroupId;
        rule.refTaskGroupGuid = repeatGroupId;
        rule.createdTime = System.currentTimeMillis();
        rule.clientUpdateTime = System.currentTimeMillis();
        rule.isActive = true;
        rule.dirty = 1;
        rule.syncState = -1;
        rule.copiedDate = System.currentTimeMillis();
        this.taskRule = rule;
    }

    /**
     * Bundle.getString gives null when the key is absent, so the empty string comes back only when
     * there are no arguments or an exception is thrown.
     */
    final String getWhereFrom() {
        try {
            if (getArguments() != null) {
                return getArguments().getString(WHERE_FROM_EXTRA);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Redraws the hint and all four chips from the fields, then reorders them. A list other than
     * the inbox shows its title in green on a tinted background; the inbox shows the inbox label
     * in grey with no background.
     */
    final void refreshViews() {
        updateHint();
        if (!NullSafeStrings.contentEquals(taskListGuid, "default") && !NullSafeStrings.isEmptyText(taskListGuid)) {
            taskListView.setText(taskListTitle);
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_green);
            taskListView.setTextColor(colorStateList);
            TextViewCompat.setCompoundDrawableTintList(taskListView, colorStateList);
            taskListView.setBackgroundResource(R.drawable.ic_shape_task_input_field_green_bg);
        } else {
            taskListView.setText(getString(R.string.task_inbox));
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_707080);
            taskListView.setTextColor(colorStateList);
            TextViewCompat.setCompoundDrawableTintList(taskListView, colorStateList);
            taskListView.setBackgroundResource(0);
        }

        updateDueTimeView();

        updateNoteView();

        updatePriorityView();

        refreshFlowIds();

    }

    private void refreshFlowIds() {
        // Filled chips are pulled to the front in the order due time, priority, note, list, and
        // empty chips slide behind them. Example with no due time but priority, note and a custom
        // list all set: index starts at 0; swap 1,0 gives priority, due, note, list; swap 2,1
        // gives priority, note, due, list; swap 3,2 gives priority, note, list, due.
        int[] ids = new int[4];
        List<Integer> all = new ArrayList<>();
        all.add(R.id.tv_due_time);
        all.add(R.id.tv_task_priority);
        all.add(R.id.tv_task_note);
        all.add(R.id.tv_task_list);

        // the due time view is already first; move the other filled fields right behind it
        int index = dueTime > 0 ? 1 : 0;
        // index counts the filled chips placed so far. Each filled chip is swapped into slot
        // index, which pushes the chip that was there back.
        if (priority > 0) {
            if (index < 1) {
                Collections.swap(all, 1, index);

            }
            index++;
        }

        if (!relatedNotes.isEmpty()) {
            if (index < 2) {
                Collections.swap(all, 2, index);

            }
            index++;
        }
        if (!NullSafeStrings.contentEquals(taskListGuid, "default") && !NullSafeStrings.isEmptyText(taskListGuid)) {
            if (index < 3) {
                Collections.swap(all, 3, index);
            }
        }
        // Only swaps change the list, so it always holds the same four ids, which are copied into
        // the array Flow expects.
        for (index = 0; index < 4; index++) {
            ids[index] = all.get(index);
        }
        flow.setReferencedIds(ids);
    }

    /**
     * Shows the first related note's title in green, or an empty grey chip when no note is linked.
     * If reading the title fails, the chip text is left empty.
     */
    private void updateNoteView() {
        if (relatedNotes.isEmpty()) {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_707080);
            noteView.setTextColor(colorStateList);
            TextViewCompat.setCompoundDrawableTintList(noteView, colorStateList);
            noteView.setBackgroundResource(0);
            noteView.setText("");
        } else {
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_green);
            noteView.setTextColor(colorStateList);
            TextViewCompat.setCompoundDrawableTintList(noteView, colorStateList);
            noteView.setBackgroundResource(R.drawable.ic_shape_task_input_field_green_bg);
            String noteTitle = "";
            try {
                noteTitle = relatedNotes.get(0).noteTitle;
            } catch (Exception e) {
                e.printStackTrace();
            }
            noteView.setText(noteTitle);
        }
    }

    /**
     * Any value outside 1 to 3 falls through default into case 0 and is drawn as no priority.
     */
    private void updatePriorityView() {
        ColorStateList colorStateList;
        int drawableResId;
        String priorityText;
        int backgroundId;
        switch (priority) {
            default:
            case 0: {
                priorityText = "";
                colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_707080);
                drawableResId = R.drawable.ic_new_task_priority_none;
                backgroundId = 0;
                break;
            }
            case 1: {
                priorityText = getString(R.string.task_low_priority);
                colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_blue);
                drawableResId = R.drawable.ic_new_task_priority_low;
                backgroundId = R.drawable.ic_shape_task_input_field_blue_bg;
                break;
            }
            case 2: {
                priorityText = getString(R.string.task_medium_priority);
                colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_orange);
                drawableResId = R.drawable.ic_new_task_priority_medium;
                backgroundId = R.drawable.ic_shape_task_input_field_orange_bg;
                break;
            }
            case 3: {
                priorityText = getString(R.string.task_high_priority);
                colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_red);
                drawableResId = R.drawable.ic_new_task_priority_high;
                backgroundId = R.drawable.ic_shape_task_input_field_red_bg;
                break;
            }
        }
        priorityView.setTextColor(colorStateList);
        priorityView.setCompoundDrawablesWithIntrinsicBounds(drawableResId, 0, 0, 0);
        TextViewCompat.setCompoundDrawableTintList(priorityView, colorStateList);
        priorityView.setBackgroundResource(backgroundId);
        priorityView.setText(priorityText);
    }

    /**
     * A due time with a time of day counts as overdue once it is before now, and a date-only one
     * once it is before the start of today; overdue turns the chip red. The pattern is chosen as
     * today's, this year's or the full one, and the hour pattern is appended when a time is
     * included.
     */
    final void updateDueTimeView() {
        if (dueTime > 0) {
            dueTimeView.setBackgroundResource(R.drawable.ic_shape_task_input_field_green_bg);
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_green);
            if ((includeTime && dueTime < System.currentTimeMillis()) || (!includeTime && dueTime < TaskDateUtils.startOfToday())) {
                colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_red);
                dueTimeView.setBackgroundResource(R.drawable.ic_shape_task_input_field_red_bg);
            }
            TextViewCompat.setCompoundDrawableTintList(dueTimeView, colorStateList);
            dueTimeView.setTextColor(colorStateList);
            Context context = getContext();
            String pattern;
            if (DateUtils.isToday(dueTime)) {
                pattern = context.getString(R.string.task_time_format_today);
            } else if (TaskDateUtils.isThisYear(dueTime)) {
                pattern = context.getString(R.string.task_time_format_without_year);
            } else {
                pattern = context.getString(R.string.task_time_format_with_year);
            }
            if (includeTime) {
                pattern = pattern + ", " + context.getString(R.string.task_time_format_with_hour);
            }
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
            dueTimeView.setText(format.format(new Date(dueTime)));
        } else {
            dueTimeView.setText("");
            ColorStateList colorStateList = AppCompatResources.getColorStateList(getContext(), R.color.evertime_color_707080);
            TextViewCompat.setCompoundDrawableTintList(dueTimeView, colorStateList);
            dueTimeView.setTextColor(colorStateList);
            dueTimeView.setBackgroundResource(0);
        }
    }

    /**
     * For the default list the title is re-read from resources, so the hint for the inbox always
     * uses the inbox label.
     */
    private void updateHint() {
        if (NullSafeStrings.contentEquals(taskListGuid, "default")) {
            taskListTitle = getString(R.string.task_inbox);
        }
        String hint;
        // Any value of zero or below means "no due time" here, as in the views.
        if (dueTime > 0) {
            String dueTimeString;
            // A due time on today reads as the word for today; any other day is formatted with the
            // time patterns.
            if (DateUtils.isToday(dueTime)) {
                dueTimeString = getString(R.string.task_today);
            } else {
                dueTimeString = TaskDateUtils.formatTime(dueTime, true,
                        getContext().getString(R.string.task_time_format_today_with_hour),
                        getContext().getString(R.string.task_time_format_with_year),
                        getContext().getString(R.string.task_time_format_without_year));
            }
            hint = getString(R.string.add_task_with_due_time, taskListTitle, dueTimeString);
        } else {
            hint = getString(R.string.add_task_without_due_time, taskListTitle);
        }
        inputEditText.setHint(hint);
    }

    /**
     * Turns the first time expression the parser finds into the due time and reminder, unless the
     * due-time screen already set them. Every path that rewrites the text first stores that text
     * in highlightedText. The setText call's nested watcher pass then stops at the equality check,
     * and the cursor range saved beforehand is put back afterwards.
     */
    private void applyNlpResult(String input) {
        if (ruleSet) {
            // 1. if manually set, do nothing
            return;
        }
        // 2. is there any text in input field?
        if (input.isEmpty()) {
            // no text, restore the initial due time
            resetDueTime();
        } else {
            // The text has not changed since the last pass; this is usually the nested call
            // triggered by setText further down.
            if (input.equals(highlightedText.toString())) {
                return;
            }
            // will change text, need restore cursor
            int start = inputEditText.getSelectionStart();
            int end = inputEditText.getSelectionEnd();
            // input will change, save it
            highlightedText.clearSpans();
            highlightedText.clear();
            highlightedText.append(input);
            // see if parsable
            List<TimeExpression> result = nlpParser.parse(input);
            // Nothing was recognised, so the due time goes back to the argument value. Setting the
            // plain text drops spans left from earlier passes.
            if (result == null || result.size() == 0) {
                resetDueTime();
                // restore input and cursor
                inputEditText.setText(input);
                inputEditText.setSelection(start, end);
                return;
            }
            int position = 0;
            TimeExpression nlpResult = result.get(0);
            List<String> keyWords = nlpResult.getWords();
            boolean isDateOnly = nlpResult.isMarked();
            int[] times = nlpResult.getPositions();
            // year out of range?
            if (times[0] >= 2100 || times[0] < 2000) {
                resetDueTime();
                // restore input and cursor
                inputEditText.setText(input);
                inputEditText.setSelection(start, end);
                return;
            }
            // set due time
            calendar.clear();
            // Calendar months are zero-based, so the parser's month is shifted down by one.
            // Negative fields clamp to zero and the day to at least one. Example: a month of 3, a
            // day of 0 and an hour of -1 give MONTH 2, day 1 and hour 0.
            calendar.set(Calendar.YEAR, Math.max(times[0], 0));
            calendar.set(Calendar.MONTH, Math.max(times[1] - 1, 0));
            calendar.set(Calendar.DAY_OF_MONTH, Math.max(times[2], 1));
            calendar.set(Calendar.HOUR_OF_DAY, Math.max(times[3], 0));
            calendar.set(Calendar.MINUTE, Math.max(times[4], 0));
            calendar.set(Calendar.SECOND, Math.max(times[5], 0));
            dueTime = calendar.getTimeInMillis();
            // When isMarked is true the result is date-only and gets no reminder; otherwise the
            // reminder fires at the due time itself.
            includeTime = !isDateOnly;
            if (includeTime) {
                reminderType = 1;
                reminderTime = dueTime;
            } else {
                reminderType = 0;
                reminderTime = -1;
            }
            updateDueTimeView();

            // highlight keywords
            for (String keyword : keyWords) {
                // Each keyword is searched from the end of the previous match, so repeated words
                // are highlighted in order. A keyword that is not found is skipped and leaves
                // position where it was.
                int index = input.indexOf(keyword, position);
                if (index >= 0) {
                    position = index + keyword.length();
                    highlightedText.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.yxcommon_day_ff00c777)),
                            index, position, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    highlightedText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.task_green)),
                            index, position, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
            inputEditText.setText(highlightedText);
            // restore cursor
            inputEditText.setSelection(start, end);
        }
    }

    /**
     * The title is left out when null, which saveDraftAndFinish arranges before finishing.
     */
    @Override
    public Intent getResultIntent() {
        Intent finish = new Intent();
        if (taskListTitle != null) {
            finish.putExtra(TASK_LIST_TITLE_EXTRA, taskListTitle);
        }
        return finish;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The watcher is attached before the draft is restored, so a restored draft goes through
        // the same length cap, priority shortcut and parsing as typed text.
        inputEditText.addTextChangedListener(textWatcher);

        inputEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's next action saves at once. Empty text is given a default label so
                // that the save button's non-empty check passes.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    if (NullSafeStrings.isEmptyText(inputEditText.getText())) {
                        inputEditText.setText(R.string.task_new_label);
                    }
                    submitPending = true;
                    saveButton.performClick();
                    return true;
                }
                return false;
            }
        });

        // The draft is cleared right after it is read, so it is restored at most once.
        String draft = getAccount().settings().taskDraft.get();
        if (!TextUtils.isEmpty(draft)) {
            inputEditText.setText(draft);
        }
        getAccount().settings().taskDraft.clear();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            if (inputEditText != null) {
                // Raises the keyboard on the input once the activity exists; a failure is only
                // logged.
                DisplayUtils.requestKeyboardFocus(inputEditText, 1);
            }
        } catch (Exception e) {
            LOG.error("TaskInputFragment set key board focus got an exception: " + e, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_TASK_LIST_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String taskListId = data.getStringExtra("selected_task_list_guid_extra");
                    if (!NullSafeStrings.isEmptyText(taskListId)) {
                        // The picked list is loaded by guid asynchronously, and
                        // TaskListLoadCallback receives the result together with that guid.
                        taskListLoader.getTaskByGuid(taskListId).subscribe(new TaskListLoadCallback(this, taskListId));
                    }
                }
                break;
            }
            case REQUEST_TASK_NOTE_SEARCH_CODE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    String noteTitle = data.getStringExtra("extra_result_note_title");
                    String noteGuid = data.getStringExtra("extra_result_note_guid");
                    // If the picked note is already linked, nothing changes. Any other pick
                    // replaces the current link, so the list keeps a single note.
                    boolean alreadyLinked = false;
                    if (relatedNotes != null) {
                        for (TaskNote taskNote : relatedNotes) {
                            if (taskNote != null && noteGuid != null && TextUtils.equals(taskNote.noteGuid, noteGuid)) {
                                alreadyLinked = true;
                                break;
                            }
                        }
                        if (!alreadyLinked) {
                            relatedNotes.clear();
                        }
                    } else {
                        relatedNotes = new ArrayList<>();
                    }
                    // the selected note is already linked, nothing to change
                    if (alreadyLinked) {
                        break;
                    }
                    // The link is built against newGuid, the id the task will be created with.
                    TaskNote.TaskNoteBuilder taskNoteBuilder = TaskNote.newTaskNote();
                    taskNoteBuilder.setTaskId(newGuid);
                    taskNoteBuilder.setNoteGuid(noteGuid);
                    taskNoteBuilder.setNoteTitle(noteTitle);
                    TaskNote taskNote = taskNoteBuilder.build();
                    relatedNotes.add(taskNote);
                    updateNoteView();
                    refreshFlowIds();
                }
                break;
            }
            case REQUEST_CODE_REPEAT_RULE: {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // Marks the due time as set by hand so later typing no longer overrides it.
                    // The rule, reminder, due time and time flag all come from the due-time
                    // screen's result.
                    ruleSet = true;
                    taskRule = (com.evernote.task.model.TaskRepeatRule) data.getSerializableExtra("TASK_RULE");
                    reminderTime = data.getLongExtra("REMINDER_TIME", -1);
                    reminderType = data.getIntExtra("REMINDER_TYPE", 0);
                    dueTime = data.getLongExtra("TASK_DUE_TIME", -1);
                    includeTime = data.getBooleanExtra("TASK_TIME_INCLUDE", false);

                    // A due time of zero clears the reminder.
                    if (dueTime == 0) {
                        reminderTime = -1;
                        reminderType = 0;
                    }
                    long newReminderTime = reminderTime;
                    int type = reminderType;
                    long remindDateTime = reminderTime;
                    boolean repeating = taskRule.repeatStyle != 0;

                    // derive the reminder time from the due time and the reminder type
                    if (dueTime > 0) {
                        Calendar dateCalendar = Calendar.getInstance();
                        dateCalendar.setTimeInMillis(dueTime);
                        long dueMillis = dateCalendar.getTimeInMillis();
                        // For a positive due time, the reminder type maps to an offset: 1 is at
                        // the due time, and 2, 3, 4 and 5 are 5, 30, 60 and 1440 minutes before
                        // it. For example, type 3 on due time T gives T minus 1,800,000 ms. Other
                        // types give -1. Without a positive due time, the reminder returned by the
                        // screen stands.
                        int remindM = 5 * 60 * 1000;
                        newReminderTime = -1;
                        switch (type) {
                            case 1:
                                newReminderTime = dueMillis;
                                break;
                            case 2:
                                newReminderTime = dueMillis - remindM;
                                break;
                            case 3:
                                newReminderTime = dueMillis - remindM * 6;
                                break;
                            case 4:
                                newReminderTime = dueMillis - remindM * 12;
                                break;
                            case 5:
                                newReminderTime = dueMillis - remindM * 12 * 24;
                                break;
                            case 6:
                                // For a repeating rule, type 6 keeps the due date but takes the
                                // hour and minute from the returned reminder. Without repetition,
                                // the returned reminder is used as is.
                                if (repeating) {
                                    Calendar calendarRemind = Calendar.getInstance();
                                    calendarRemind.setTimeInMillis(remindDateTime);
                                    dateCalendar.set(Calendar.HOUR_OF_DAY, calendarRemind.get(Calendar.HOUR_OF_DAY));
                                    dateCalendar.set(Calendar.MINUTE, calendarRemind.get(Calendar.MINUTE));
                                    newReminderTime = dateCalendar.getTimeInMillis();
                                } else {
                                    newReminderTime = remindDateTime;
                                }
                                break;
                            default:
                                break;
                        }
                    }
                    reminderTime = newReminderTime;
                    updateDueTimeView();
                    updateHint();
                    refreshFlowIds();
                    // Both tracking events fire only when a reminder ends up set.
                    if (reminderTime > 0) {
                        Tracker.trackEvent("task", "new_task", "alert_time_sets", null);
                        Tracker.trackEvent("new_task", "alert_time_sets", "alert_time_sets", null);
                    }
                }
                break;
            }
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the empty area outside the panel saves the draft and leaves.
            case R.id.v_space: {
                saveDraftAndFinish();
                break;
            }
            case R.id.iv_save: {
                // Empty text does nothing. Otherwise the pay wall decides, and only a result that
                // is not blocked submits the task.
                if (inputEditText != null && !NullSafeStrings.isEmptyText(inputEditText.getText())) {
                    TaskPayWallHelper.getInstance().checkNewTaskPayWall(getContext(), taskListGuid, new TaskPayWallHelper.PayWallCallback() {
                        @Override
                        public void onResult(boolean blocked) {
                            if (!blocked) {
                                submitTask(TaskInputFragment.this);
                            }
                        }
                    });
                }
                break;
            }
            case R.id.tv_due_time: {
                Tracker.trackEvent("new_task", "task_time_sets", "task_time_sets", null);
                Tracker.trackEvent("new_task", "repeat_task_sets", "click", null);
                // The due-time screen receives the current rule, reminder, due time and time flag,
                // and returns its choice under the same extra names to REQUEST_CODE_REPEAT_RULE.
                boolean includeTimeValue = includeTime;
                Intent intent = new Intent(getContext(), TaskSetUpActivity.class);
                if (taskRule != null) {
                    intent.putExtra("TASK_RULE", taskRule);
                }
                intent.putExtra("REMINDER_TIME", reminderTime);
                intent.putExtra("REMINDER_TYPE", reminderType);
                intent.putExtra("TASK_DUE_TIME", dueTime);
                intent.putExtra("WHERE_FROM", 1);
                intent.putExtra("TASK_TIME_INCLUDE", includeTimeValue);
                startActivityForResult(intent, REQUEST_CODE_REPEAT_RULE);
                break;
            }
            case R.id.tv_task_list: {
                startActivityForResult(TaskListActivity.newIntent(getContext(), taskListGuid, taskListTitle), REQUEST_TASK_LIST_CODE);
                break;
            }
            case R.id.tv_task_note: {
                // Linking a note also passes a pay-wall check first; handleNoteClick acts only
                // when it is not blocked.
                TaskPayWallHelper.getInstance().checkLinkingPayWall(getContext(), blocked -> handleNoteClick(this, blocked));
                break;
            }
            case R.id.tv_task_priority: {
                showPriorityPopup(false);
                break;
            }
            case R.id.tv_ai: {
                // The dialog opens only if AiLauncher runs the lambda, while the tracking event
                // fires on every tap.
                AiLauncher.launchIfAgreed(getContext(), 1, () -> {
                    openAiDialog(this);
                    return null;
                });
                Tracker.trackEvent("task_creat", "click", "AI", null);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Reset opens the note search again, and the new pick replaces the current link.
            case R.id.task_note_reset: {
                Tracker.trackEvent("task", "new_task", "update_note", null);
                openNoteSearch();
                notePopupMenu.dismiss();
                return true;
            }
            // Cancel unlinks every note and redraws the note chip and the chip order.
            case R.id.task_note_cancel: {
                Tracker.trackEvent("task", "new_task", "cancel_relation", null);
                relatedNotes.clear();
                updateNoteView();
                refreshFlowIds();
                notePopupMenu.dismiss();
                return true;
            }
            // View opens the first linked note, if there is one.
            case R.id.task_note_view: {
                Tracker.trackEvent("task", "new_task", "view_note", null);
                if (!CollectionUtils.isNullOrEmpty(relatedNotes)) {
                    TaskNote taskNote = relatedNotes.get(0);
                    if (taskNote != null) {
                        NoteAccessHelper.openNote(getContext(), taskNote.noteGuid);
                    }
                }
                notePopupMenu.dismiss();
                return true;
            }
            default:break;
        }
        // Unknown items still close the popup and are reported as not handled.
        notePopupMenu.dismiss();
        return false;
    }

    @RxBusSubscribe
    @Keep
    public void syncCompleteRefresh(SyncCompleteEvent event) {
        String guid = taskListGuid;
        taskListLoader.getTaskByGuid(guid).subscribe(new TaskListLoadCallback(this, guid));
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // Back closes any priority popup, then saves the draft and leaves, and the key is
        // consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (priorityPopup != null) {
                priorityPopup.dismiss();
            }
            saveDraftAndFinish();
            return true;
        }
        return false;
    }

    /**
     * Passes the guids of the notes already linked to the search screen; its pick returns to
     * REQUEST_TASK_NOTE_SEARCH_CODE.
     */
    private void openNoteSearch() {
        ArrayList<String> noteGuids = new ArrayList<>();
        if (relatedNotes != null) {
            for (TaskNote taskNote : relatedNotes) {
                noteGuids.add(taskNote.noteGuid);
            }
        }
        startActivityForResult(TaskNoteSearchActivity.newIntent(getContext(), noteGuids), REQUEST_TASK_NOTE_SEARCH_CODE);
    }

    /**
     * Stores the draft only when the text is not blank, but saves the untrimmed text. Setting the
     * title to null makes getResultIntent leave out the title extra.
     */
    private void saveDraftAndFinish() {
        if (!TextUtils.isEmpty(inputEditText.getText().toString().trim())) {
            getAccount().settings().taskDraft.set(inputEditText.getText().toString());
        }
        taskListTitle = null;
        finishActivity();
    }


    /**
     * Restores the due time given in the arguments and clears the time flag and reminder. Without
     * arguments the fields stay as they were.
     */
    private void resetDueTime() {
        if (getArguments() != null) {
            dueTime = getArguments().getLong(TaskInputFragment.DUE_TIME_EXTRA, -1);
            includeTime = false;
            reminderType = 0;
            reminderTime = -1;
            updateDueTimeView();
        }
    }

    /**
     * Skipped when the fragment is not resumed or a popup is already showing, so repeated
     * exclamation marks or taps never stack popups.
     */
    private void showPriorityPopup(boolean showFromInput) {
        if (!isResumed()) {
            return;
        }
        if (priorityPopup != null && priorityPopup.isShowing()) {
            return;
        }
        priorityPopup = new PriorityPopup(getContext(), priority, chosen -> {
            onPriorityChosen(this, showFromInput, chosen);
            return null;
        });
        priorityPopup.show(backgroundView, true);
    }

    /**
     * Checks the character just before the cursor. An ASCII or full-width exclamation mark posts
     * the popup, so it opens only after the current text change finishes. Example: typing a title
     * that ends in "!" with the cursor at the end shows the picker.
     */
    private void checkPriorityShortcut(String input, int length) {
        try {
            int selection = inputEditText.getSelectionStart();
            if (selection >= 1 && selection <= length) {
                char c = input.charAt(selection - 1);
                if (c == '!' || c == '\uff01') {
                    inputEditText.post(new Runnable() {
                        @Override
                        public void run() {
                            showPriorityPopup(true);
                        }
                    });
                    Utils.trackEventWithPriority("task", "task_title", "priority_show", -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            EvernoteFragment.LOG.error("error setTaskPriorityByInput", null);
        }
    }

    /**
     * The stream starts from whether the rule repeats, passes through RuleDirtyFunction and then
     * CreateTaskFunction, and is delivered to CreateTaskCallback with the start time. With
     * unbounded concurrency, each inner stream runs without queuing.
     */
    static void submitTask(TaskInputFragment f) {
        long startTime = System.currentTimeMillis();
        Observable.just(f.taskRule.repeatStyle != 0)
                .flatMap(new RuleDirtyFunction(f), false, Integer.MAX_VALUE)
                .flatMap(new CreateTaskFunction(f), false, Integer.MAX_VALUE)
                .subscribe(new CreateTaskCallback(f, startTime));
    }

    /**
     * The typed text and the current list seed the dialog, and the dialog is kept in aiDialog so
     * that createTask can dismiss it.
     */
    static void openAiDialog(TaskInputFragment f) {
        f.aiDialog = TaskAIDialogFragment.showDialog(
                f.requireActivity(),
                f.inputEditText.getText().toString(),
                f.taskListTitle,
                f.taskListGuid,
                1,
                (lines, content, listGuid, due) -> {
                    // The dialog reports backing out as an all-empty result (as for the list screen).
                    createTask(f, lines, content, listGuid, due,
                            lines.isEmpty() && content.isEmpty() && listGuid.isEmpty());
                    return Unit.INSTANCE;
                }
        );
    }

    /**
     * With no linked note, it opens the search. Otherwise it shows the note menu, which is built
     * once on first use and reused after that.
     */
    private static void handleNoteClick(TaskInputFragment f, boolean blocked) {
        if (!blocked) {
            if (f.relatedNotes.isEmpty()) {
                f.openNoteSearch();
                Tracker.trackEvent("new_task", "related_note_add", "related_note_add", null);
            } else {
                Context context = f.getContext();
                if (f.getContext() == null) {
                    context = Evernote.getAppContext();
                }
                if (f.notePopupMenu == null) {
                    f.notePopupMenu = new PopupMenu(context, f.noteView);
                    f.notePopupMenu.inflate(R.menu.task_note_operation_menu);
                    f.notePopupMenu.setOnMenuItemClickListener(f);
                }
                f.notePopupMenu.show();
                Tracker.trackEvent("new_task", "related_note_review", "related_note_review", null);
            }
        }
    }

    /**
     * When the popup was opened by the shortcut and the choice differs from the current priority,
     * the exclamation mark before the cursor is deleted; choosing the same priority leaves it in
     * the text. Either way the priority is stored, and the chip and the chip order are redrawn.
     */
    static void onPriorityChosen(TaskInputFragment f, boolean fromInput, Integer result) {
        if (fromInput) {
            if (result != f.priority) {
                try {
                    String text = f.inputEditText.getText().toString();
                    int selection = f.inputEditText.getSelectionStart();
                    if (selection <= text.length() && selection >= 1) {
                        f.inputEditText.getText().replace(selection - 1, selection, "");
                    }
                } catch (Exception e) {}
            }
            Utils.trackEventWithPriority("task", "task_title", "priority_choose", result);
        } else {
            Utils.trackEventWithPriority("task", "task_create", "priority_click", result);
        }
        f.priority = result;
        f.updatePriorityView();
        f.refreshFlowIds();
    }

    /**
     * Builds tasks from the AI lines and content into the list guid the dialog returned. They use
     * this fragment's due time, reminder, linked notes and priority. Up to five creation streams
     * run at once, and the due value goes to AiCreateTaskCallback with the start time.
     */
    static void createTask(TaskInputFragment f, List lines, String content, String listGuid, Integer due, boolean dismiss) {
        if (!dismiss) {
            if (f.aiDialog != null) {
                f.aiDialog.dismiss();
            }
            int result = due;
            final long finalStartTime = System.currentTimeMillis();
            Observable.merge(f.taskCreator.createRepeatTasks(
                    lines,
                    content,
                    listGuid,
                    f.dueTime,
                    f.includeTime,
                    f.reminderTime,
                    f.reminderType,
                    f.relatedNotes,
                    f.priority
            ), 5).subscribe(new AiCreateTaskCallback(f, result, finalStartTime));
        }
    }

    /**
     * Adds the list title, guid, origin and creation time to the result intent, then finishes; any
     * exception is printed and not rethrown.
     */
    static void finishWithCreatedTime(TaskInputFragment f, long createdTime) {
        try {
            Intent intent = f.getResultIntent();
            intent.putExtra(TaskInputFragment.TASK_LIST_TITLE_EXTRA, f.taskListTitle);
            intent.putExtra(TaskInputFragment.TASK_LIST_GUID_EXTRA, f.taskListGuid);
            intent.putExtra(TaskInputFragment.WHERE_FROM_EXTRA, f.getWhereFrom());
            intent.putExtra(TaskInputFragment.TASK_CREATED_TIME_RESULT_EXTRA, createdTime);
            f.setResult(Activity.RESULT_OK, intent);
            f.finishActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
