/*
 * Shared string values for subscription states and the fromDefaults marker.
 */
package co.torvavel.util

internal object DailyConstants {
  const val FROM_DEFAULTS = "fromDefaults"

  const val SUBSCRIBED = "subscribed"

  const val STAGED = "staged"

  const val UNSUBSCRIBED = "unsubscribed"
}
