package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import app.abtest.AbTestManager

/** The notes home's view model (made by MainPresenterFactory). */
class MainPresenter : ViewModel() {
    /** Fetches every A/B test's experiment and winning group for the signed-in user. */
    fun abtestReporting() {
        AbTestManager.fetchAllTests()
    }
}
