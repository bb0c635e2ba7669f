package co.torvavel

/**
 * Marks the publish and subscribe calls whose shape may still change.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Target(AnnotationTarget.FUNCTION)
annotation class ExperimentalPublishSubscribeApi
