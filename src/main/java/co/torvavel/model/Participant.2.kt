package co.torvavel.model

/**
 * Sets every flag to true and maps the "*" key to true in both maps; none() mirrors this with
 * false.
 */
fun CanReceiveMediaPermissionFull.Companion.all() = CanReceiveMediaPermissionFull(
    base = true, byBaseSettings = true, noBaseSettings = true, remote = true,
    byRemoteSettings = mapOf("*" to true), noRemoteReceiveOverrides = mapOf("*" to true)
)

fun CanReceiveMediaPermissionFull.Companion.none() = CanReceiveMediaPermissionFull(
    base = false, byBaseSettings = false, noBaseSettings = false, remote = false,
    byRemoteSettings = mapOf("*" to false), noRemoteReceiveOverrides = mapOf("*" to false)
)

/**
 * Uses the same values as CanReceiveMediaPermissionFull.all(); keep the two in step.
 */
fun CanReceiveMediaPermissionPartial.Companion.all() = CanReceiveMediaPermissionPartial(
    base = true, byBaseSettings = true, noBaseSettings = true, remote = true,
    byRemoteSettings = mapOf("*" to true), noRemoteReceiveOverrides = mapOf("*" to true)
)

fun CanReceiveMediaPermissionPartial.Companion.none() = CanReceiveMediaPermissionPartial(
    base = false, byBaseSettings = false, noBaseSettings = false, remote = false,
    byRemoteSettings = mapOf("*" to false), noRemoteReceiveOverrides = mapOf("*" to false)
)
