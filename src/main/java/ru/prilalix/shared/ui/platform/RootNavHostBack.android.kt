package ru.prilalix.shared.ui.platform

/** Android lets Back at a section root go to the NavHost. */
fun shouldBlockRootNavHostBack(): Boolean = false
