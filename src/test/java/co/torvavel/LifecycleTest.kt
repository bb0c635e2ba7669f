/*
 * Checks how a CallClient is confined to the main thread and when it ends: by release() or by its
 * lifecycle owner reaching onDestroy. The shared engine context is dropped four seconds after the
 * last client goes. Effects are read from the engine's participant list for a room URL and from
 * Engine.initialized. ShadowLooper moves the main looper's clock, so posted and delayed work runs
 * only when the test lets it.
 */
package co.torvavel

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import co.torvavel.context.CallClientSharedContext
import co.torvavel.exception.InvalidThreadException
import co.torvavel.model.CallJoinData
import co.torvavel.model.CallState
import engine.Engine
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** Job 1: a client lives from construction on the main thread until release, by hand or by its lifecycle. */
@RunWith(RobolectricTestRunner::class)
class LifecycleTest {
    /** An activity's lifecycle: destroy() tells the observers, as the activity's registry would. */
    private class ActivityLifecycle : Lifecycle(), LifecycleOwner {
        private val observers = mutableListOf<DefaultLifecycleObserver>()
        override var currentState = State.RESUMED
        override val lifecycle: Lifecycle get() = this
        /**
         * The cast means an observer that is not a DefaultLifecycleObserver throws
         * ClassCastException here rather than being ignored.
         */
        override fun addObserver(observer: LifecycleObserver) { observers += observer as DefaultLifecycleObserver }
        override fun removeObserver(observer: LifecycleObserver) { observers.remove(observer) }
        fun destroy() {
            currentState = State.DESTROYED
            // toList() iterates a copy, so an observer that removes itself inside onDestroy does
            // not change the list being walked.
            observers.toList().forEach { it.onDestroy(this) }
        }
    }

    private val url = "https://calls.example/lifecycle"

    private fun onOtherThread(block: () -> Unit): Throwable? {
        var thrown: Throwable? = null
        // join() waits for the thread to end, which also makes its write to thrown visible to the
        // caller; a block that returns normally leaves null.
        thread { try { block() } catch (e: Throwable) { thrown = e } }.join()
        return thrown
    }

    private fun idleFor(millis: Long) = ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS)

    @Test
    fun clientIsReleasedByHandOrByItsLifecycle() {
        val lifecycle = ActivityLifecycle()
        val bound = CallClient(app, lifecycle)
        val plain = joinedClient(url).first
        assertFalse(dataResult<CallJoinData> { bound.join(url, listener = it) }.isError)
        assertEquals(2, Engine.participantsIn(url).size)

        // Destroying the owner removes the bound client from the room, leaving only plain's id,
        // and later calls on the bound client throw IllegalStateException.
        lifecycle.destroy()
        assertEquals(listOf(plain.participants().local.id.uuid.toString()), Engine.participantsIn(url))
        assertThrows(IllegalStateException::class.java) { bound.leave() }

        plain.release()
        plain.release()
        assertTrue(Engine.participantsIn(url).isEmpty())
        assertThrows(IllegalStateException::class.java) { plain.setUserName("late") }
    }

    @Test
    fun sharedContextIsReleasedFourSecondsAfterTheLastClient() {
        freshSharedContext()
        val first = CallClient(app)
        val second = CallClient(app)
        assertTrue(Engine.initialized)

        first.release()
        idleFor(5000)
        assertTrue("a living client keeps the context", Engine.initialized)

        // Timeline: second is released at 0 ms, third is made at 3000 ms and the context is
        // checked at 5000 ms, so a new client within the 4 s cancels the pending release. After
        // third is released, the context survives 3999 ms and is gone at exactly 4000 ms.
        second.release()
        idleFor(3000)
        val third = CallClient(app)
        idleFor(2000)
        assertTrue("a client made within the 4 s keeps the context", Engine.initialized)

        third.release()
        idleFor(3999)
        assertTrue(Engine.initialized)
        idleFor(1)
        assertFalse(Engine.initialized)
        assertNull(CallClientSharedContext.getPeerConnectionFactory())
    }

    @Test
    fun callsFromAnotherThreadThrowOrAreHandedToTheMainLooper() {
        assertTrue(onOtherThread { CallClient(app) } is InvalidThreadException)
        val client = CallClient(app)
        assertTrue(onOtherThread { client.addListener(Heard()) } is InvalidThreadException)
        assertTrue(onOtherThread { client.release() } is InvalidThreadException)

        // join() called off the main thread does not throw; its work is posted and takes effect
        // only once the main looper runs, after which the listener reports success and the room
        // holds one participant.
        val joined = dataResult<CallJoinData> { listener ->
            assertNull(onOtherThread { client.join(url, listener = listener) })
            assertTrue("posted to the main looper, not run", Engine.participantsIn(url).isEmpty())
        }
        assertFalse(joined.isError)
        assertEquals(1, Engine.participantsIn(url).size)
        client.release()
    }

    @Test
    fun releasedClientDropsTheEventsQueuedBeforeRelease() {
        val (alice, aliceHears) = joinedClient(url)
        val (bob, bobHears) = joinedClient(url)
        aliceHears.events.clear()
        // bob's leave raises events for alice, but she is released before the looper runs them, so
        // none reach her listener while bob still gets his own left state.
        bob.leave()
        alice.release()
        idle()
        assertTrue(aliceHears.events.isEmpty())
        assertEquals(listOf(CallState.left), bobHears.of("callState").last())
        bob.release()
    }
}
