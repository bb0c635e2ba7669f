/*
 * Callback that receives a RequestResultWithData<E>; it is not a fun interface, so Kotlin callers
 * implement it with an object expression.
 */
package co.torvavel.model

public interface RequestListenerWithData<E> {
    public fun onRequestResult(result: RequestResultWithData<E>)
}
