package co.torvavel.util

import co.torvavel.webrtc.EglBase

/**
 * Creates an [EglBase] with the plain config and no shared context.
 */
internal object EglBaseFactory : () -> EglBase {
    /**
     * A null shared context means the new EglBase shares no textures with other contexts.
     */
    override fun invoke(): EglBase =
        EglBase.create(
            null,
            EglBase.CONFIG_PLAIN
        )
}
