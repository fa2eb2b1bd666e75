package com.evernote.client.gtm.tests

/**
 * The split-test part of the app component (the app component extends it).
 */
interface GtmTestsComponent
