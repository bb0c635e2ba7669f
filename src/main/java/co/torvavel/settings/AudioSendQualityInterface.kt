package co.torvavel.settings

/**
 * Allow for the possibility to define self-describing audio quality preset types.
 */
interface AudioSendQualityInterface
