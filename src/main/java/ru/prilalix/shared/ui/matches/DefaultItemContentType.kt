package ru.prilalix.shared.ui.matches

// Default content type: every item maps to null.
public object DefaultItemContentType : Function1<Any?, Any?> {
  /**
   * Returns null for every input, including null; the argument is never read.
   */
  override operator fun invoke(`data`: Any?): Any? = null
}
