package co.torvavel.settings.subscription

import co.torvavel.settings.Update
import kotlinx.serialization.Serializable

/**
 * Marker update with no fields; plain class, so equality is by identity.
 */
@Serializable
public class Staged<T> public constructor() : Update<T>, SubscriptionStateUpdate {
    public companion object {
        // One shared instance, whatever the type argument.
        internal val INSTANCE: Staged<Any?> = Staged()
    }
}
