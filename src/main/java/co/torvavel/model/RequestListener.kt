/*
 * Single-method callback that receives a RequestResult; as a fun interface, a Kotlin lambda can
 * implement it.
 */
package co.torvavel.model

public fun interface RequestListener {
    public fun onRequestResult(result: RequestResult)
}
