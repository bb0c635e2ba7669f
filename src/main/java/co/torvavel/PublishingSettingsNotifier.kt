/*
 * Captures one PublishingSettings value and passes it to onPublishingUpdated of the listener it is
 * invoked with.
 */
package co.torvavel

import co.torvavel.settings.PublishingSettings

class PublishingSettingsNotifier(
    private val settings: PublishingSettings
) : (CallClientListener) -> Unit {
    override fun invoke(listener: CallClientListener) {
        listener.onPublishingUpdated(settings)
    }
}
