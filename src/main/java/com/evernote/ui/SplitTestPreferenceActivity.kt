/*
 * Debug settings screen that lists every injected experiment and every GtmExperiment that has a
 * base test. For each one it shows the groups, the natural and overridden group and whether the
 * device is included, with actions to override or unset a group and to clear test state.
 * buildPreferenceScreen creates a complete new PreferenceScreen each time and replaces the current
 * one. It runs in onCreate, on every search text change, after each GtmExperiment override change
 * and through refreshPreferences. The search query from the options-menu SearchView filters only
 * the GtmExperiment tests, by test id.
 */
package com.evernote.ui

import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceCategory
import android.preference.PreferenceScreen
import android.view.Menu
import android.view.View
import androidx.appcompat.app.ActionBar
import androidx.appcompat.widget.SearchView
import services.ServiceLocator
import com.evernote.android.experiment.BaseExperiment
import com.evernote.android.experiment.Experiment
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.client.gtm.GtmExperiment
import com.evernote.client.gtm.TestGroups
import com.evernote.ui.pinlock.LockablePreferenceActivity
import com.evernote.util.DrawableUtils
import com.jakewharton.rxbinding3.appcompat.queryTextChangeEvents
import com.jakewharton.rxbinding2.view.clicks
import com.obnevio.evertask.R
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class SplitTestPreferenceActivity : LockablePreferenceActivity() {
    /**
     * Null or blank means no filter. The value comes from every query text event, including the
     * empty query the close button sets.
     */
    private var searchQuery: String? = null
    private val disposables = CompositeDisposable()

    /**
     * This set must be filled before buildPreferenceScreen runs, or reading the lateinit property
     * throws UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var experiments: Set<Experiment<out @JvmWildcard ExperimentGroup>>


    private fun buildPreferenceScreen() {
        // TestGroups' cache is dropped at the start of every rebuild, as well as in onStop.
        TestGroups.clearCache()

        val screen = preferenceManager.createPreferenceScreen(this)

        // Injected experiments are always all listed, and the search query is never applied to
        // them.
        for (experiment in experiments) {
            val baseScreen: PreferenceScreen = screen
            val category = PreferenceCategory(this)
            category.title = experiment.name
            baseScreen.addPreference(category)

            // Entries that are not a BaseExperiment get only their category and a device-included
            // row, which always reads true because of the !baseTest short-circuit below.
            val baseTest = experiment is BaseExperiment
            if (baseTest) {
                val groups = Preference(this)
                groups.title = "Groups = ${(experiment as BaseExperiment).groups.joinToString(separator = ", ", transform = GroupNameSelector)}"
                category.addPreference(groups)
                val naturalGroup = Preference(this)
                // the natural group is read with the override temporarily cleared
                @Suppress("UNCHECKED_CAST")
                val base = experiment as BaseExperiment<ExperimentGroup>
                val currentGroup = if (base.hasActiveOverride()) {
                    val temp = base.getGroup()
                    base.setOverride(null)
                    val ret = base.getGroup()
                    // The override is put back straight away, so reading the natural group leaves
                    // the experiment's effective group unchanged.
                    base.setOverride(temp)
                    ret
                } else base.getGroup()
                naturalGroup.title = "Natural group = $currentGroup"
                category.addPreference(naturalGroup)
            }
            val isDeviceIncluded = Preference(this)
            isDeviceIncluded.title = "Device is included in test = ${!baseTest || !(experiment as BaseExperiment).isTrackingDisabled}"
            category.addPreference(isDeviceIncluded)

            if (baseTest) {
                val isOverridden = Preference(this)
                isOverridden.title = "Test is currently overridden = ${(experiment as BaseExperiment).hasActiveOverride()}"
                category.addPreference(isOverridden)

                if ((experiment as BaseExperiment).hasActiveOverride()) {
                    val overridenGroup = Preference(this)
                    overridenGroup.title = "Overriden group = ${experiment.getGroup()}"
                    category.addPreference(overridenGroup)

                    val viewUnset = Preference(this)
                    viewUnset.title = "ACTION - Click here to unset overridden group"
                    viewUnset.onPreferenceClickListener = ExperimentPreferenceClickListener(this, experiment)
                    category.addPreference(viewUnset)

                }


                // The list preference is keyed by experiment name and marked persistent, and each
                // group name serves as both the shown entry and the stored value.
                val etPref = ListPreference(this)
                etPref.key = experiment.name
                etPref.isPersistent = true
                etPref.title = "ACTION - Click here to override your group"
                etPref.dialogTitle = "Pick your override group"
                etPref.entries = (experiment as BaseExperiment).groups.map { it.groupName }.toTypedArray()
                etPref.entryValues = etPref.entries

                // The current override is preselected only when one is active, and otherwise the
                // list opens with nothing selected.
                if ((experiment as BaseExperiment).hasActiveOverride()) etPref.value = (experiment).getGroup().groupName

                etPref.onPreferenceChangeListener = SplitGroupChangeListener(this, experiment)
                category.addPreference(etPref)
            }
        }


        for (test in GtmExperiment.values()) {
            // GtmExperiment entries without a base test are skipped entirely.
            val experimentTest = test.baseTest ?: continue

            val category = PreferenceCategory(this)
            // The test id is the category title, the search target and the override preference
            // key. The match ignores case, so the query "note" matches an id containing "Note".
            val testName = experimentTest.testIdAsString
            // a non-blank search query filters the listed tests
            if (!searchQuery.isNullOrBlank() && !testName.contains(searchQuery!!, true))
                continue
            category.title = testName
            screen.addPreference(category)

            val groups = Preference(this)
            groups.title = "Groups = ${experimentTest.groupNames}"
            category.addPreference(groups)

            if (test.isV2Test) {
                val bucketAndHash = Preference(this)
                // Only V2 tests also show how the device was bucketed and whether the version code
                // feeds the hash.
                bucketAndHash.title = "Bucket = ${experimentTest.getTestBucket(this)}; Hash = ${experimentTest.getTestHash(this)}"
                category.addPreference(bucketAndHash)

                val useVersionActor = Preference(this)
                useVersionActor.title = "Uses VERSION_CODE in hash = ${experimentTest.useVersionCodeInBucketCalculation()}"
                category.addPreference(useVersionActor)
            }

            val naturalGroup = Preference(this)
            naturalGroup.title = "Natural group = ${experimentTest.getEnabledTestGroup(false)}"
            category.addPreference(naturalGroup)

            val isOverridden = Preference(this)
            isOverridden.title = "Test is currently overridden = ${experimentTest.isGroupOverridden}"
            category.addPreference(isOverridden)

            val isDeviceIncluded = Preference(this)
            isDeviceIncluded.title = "Device is included in test = ${experimentTest.shouldIncludeDeviceInTest()}"
            category.addPreference(isDeviceIncluded)

            if (experimentTest.isGroupOverridden) {
                val overridenGroup = Preference(this)
                overridenGroup.title = "Override group = ${experimentTest.overrideGroup}"
                category.addPreference(overridenGroup)

                val viewUnset = Preference(this)
                viewUnset.title = "ACTION - Click here to unset overridden group"
                // The override is cleared and the screen rebuilt, so the unset row disappears.
                // Returning false reports the click as not handled by this listener.
                viewUnset.onPreferenceClickListener = Preference.OnPreferenceClickListener {
                    experimentTest.clearGroupOverride()
                    buildPreferenceScreen()
                    false
                }
                category.addPreference(viewUnset)
            }


            // Tests with known groups get a pick list, and tests without them get free text input,
            // which is trimmed before it is stored as the override.
            if (experimentTest.testGroups.isNotEmpty()) {
                val etPref = ListPreference(this)
                etPref.key = testName
                etPref.isPersistent = true
                etPref.title = "ACTION - Click here to override your group"
                etPref.dialogTitle = "Pick your override group"
                etPref.entries = experimentTest.groupNamesArray
                etPref.entryValues = experimentTest.groupNamesArray

                if (experimentTest.isGroupOverridden) etPref.value = experimentTest.overrideGroup

                etPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    experimentTest.overrideGroup = newValue as String
                    buildPreferenceScreen()
                    // Returning false rejects the new value for the preference itself. The rebuilt
                    // screen instead shows the change, read back from overrideGroup.
                    false
                }

                category.addPreference(etPref)
            } else {
                val etPref = EditTextPreference(this)
                etPref.dialogTitle = "Set your override value"
                etPref.title = "ACTION - Click here to override your group"
                etPref.key = testName
                etPref.isPersistent = true

                // The current override is given as the default value and not as the field's text.
                if (experimentTest.isGroupOverridden) etPref.setDefaultValue(experimentTest.overrideGroup)

                etPref.onPreferenceChangeListener = Preference.OnPreferenceChangeListener { _, newValue ->
                    experimentTest.overrideGroup = (newValue as String).trim()
                    buildPreferenceScreen()
                    false
                }

                category.addPreference(etPref)
            }

            val clearState = Preference(this)
            clearState.title = "ACTION - Clear test state data"
            category.addPreference(clearState)
            clearState.onPreferenceClickListener = ClearTestStateListener(experimentTest)
        }

        // Nothing built above is shown until this assignment replaces the previous screen in one
        // step.
        preferenceScreen = screen
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The visitor runs before super.onCreate and before buildPreferenceScreen below, which
        // reads experiments.
        ServiceLocator.get(this@SplitTestPreferenceActivity, SplitTestPreferenceVisitor::class.java).visit(this@SplitTestPreferenceActivity)
        super.onCreate(savedInstanceState)
        setSupportActionBar(mToolBar)
        val supportActionBar = supportActionBar
        // The !! makes this fail at once if setSupportActionBar left no action bar.
        supportActionBar!!.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP or ActionBar.DISPLAY_SHOW_HOME)
        val upDrawable = resources.getDrawable(R.drawable.ic_back_green)
        val color = resources.getColor(R.color.white)
        // The back arrow is tinted with the white colour before it becomes the toolbar's
        // navigation icon.
        DrawableUtils.applyColorFilter(upDrawable, color, false)
        mToolBar.navigationIcon = upDrawable;
        buildPreferenceScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        menuInflater.inflate(R.menu.test_pref_menu, menu)
        val item = menu.findItem(R.id.search)
        val searchView = item.actionView as SearchView
        // The search field opens expanded with an empty query and without focus, so it does not
        // take input focus on entry.
        searchView.isIconified = false
        searchView.setQuery("", false)
        searchView.clearFocus()

        // queryTextChangeEvents also emits the current text when it is subscribed, so the screen
        // is rebuilt once as soon as the menu is created.
        disposables.add(searchView.queryTextChangeEvents()
                .map(QueryTextMapper.EXTRACTOR)
                .subscribe { t ->
                    searchQuery = t
                    buildPreferenceScreen()
                })

        val closeButton = searchView.findViewById<View>(R.id.search_close_btn)
        // Setting an empty query sends another text event to the subscription above, which clears
        // the filter and rebuilds the screen. HideKeyboardRunnable is then posted on the UI
        // thread.
        disposables.add(closeButton.clicks()
                .subscribe { t ->
                    searchView.setQuery("", true)
                    runOnUiThread(HideKeyboardRunnable(searchView))
                })

        return true
    }

    override fun onStop() {
        super.onStop()
        // The cache is also dropped whenever the screen stops being visible, not only on each
        // rebuild.
        TestGroups.clearCache()
    }

    override fun onDestroy() {
        // The menu subscriptions live as long as the activity and are released here.
        disposables.dispose()
        super.onDestroy()
    }

    override fun isValidFragment(fragmentName: String): Boolean {
        // Returning false refuses every fragment name, so no fragment can be attached to this
        // activity through a header.
        return false
    }

    companion object {
        /**
         * Rebuilds the screen after a test's group override changed, so every row shows the
         * group now in force.
         */
        @JvmStatic
        fun refreshPreferences(activity: SplitTestPreferenceActivity) {
            activity.buildPreferenceScreen()
        }
    }
}
