/*
 * Chooses which job list the queue screen shows: queued or completed.
 */
package au.com.renlabex.miwash.ui.screens.washqueue

enum class QueueFilter { QUEUE, COMPLETED }
