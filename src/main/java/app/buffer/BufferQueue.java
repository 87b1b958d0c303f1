/*
 * Adapts a subclass's decoding steps to the SubtitleDecoder buffer protocol using fixed pools of
 * ten input and two output buffers. A caller takes an input with dequeueInputBuffer, fills it and
 * hands it back through queueInputBuffer, and kept inputs wait in a priority queue.
 * dequeueOutputBuffer feeds each waiting input whose time has reached the position from
 * setPositionUs to decodeInputBuffer. When isReadyForSubtitle reports true, it wraps
 * createSubtitle into a free output. Released outputs return to the pool through their callback,
 * and used inputs are cleared and pooled again.
 */
package app.buffer;

import app.common.Checks;
import app.decoder.OutputBuffer;
import app.subtitle.Subtitle;
import app.subtitle.SubtitleDecoder;
import app.subtitle.SubtitleInputBuffer;
import app.subtitle.SubtitleOutputBuffer;
import app.util.Util;

import androidx.media3.common.C;

import java.util.ArrayDeque;
import java.util.PriorityQueue;

abstract class BufferQueue implements SubtitleDecoder {
    /**
     * Inputs ready to be handed out; taken by dequeueInputBuffer and refilled by
     * recycleInputBuffer.
     */
    private final ArrayDeque freeInputBuffers;
    private final ArrayDeque availableOutputs;
    /**
     * Submitted inputs awaiting decoding, ordered by TimedBuffer.compareTo: non-end-of-stream
     * before end-of-stream, then by timeUs, then by submission sequence.
     */
    private final PriorityQueue pendingOutputs;
    /**
     * The one input currently handed out; set by dequeueInputBuffer and cleared by
     * submitInputBuffer.
     */
    private TimedBuffer pendingInput;
    /**
     * Stamped onto each kept input so that inputs with equal timestamps come out in submission
     * order.
     */
    private long sequenceCounter;
    private long positionUs;
    /**
     * Inputs earlier than this are dropped on submit; C.TIME_UNSET turns the cut off.
     */
    private long startUs;

    public BufferQueue() {
        freeInputBuffers = new ArrayDeque();
        for (int i = 0; i < 10; i++) {
            freeInputBuffers.add(new TimedBuffer());
        }

        availableOutputs = new ArrayDeque();
        for (int j = 0; j < 2; j++) {
            // Each output's release callback clears it and puts it back into availableOutputs, so
            // the pool of two refills only as callers release outputs.
            availableOutputs.add(new CallbackOutputBuffer(
                    outputBuffer -> recycleOutputBuffer((SubtitleOutputBuffer) outputBuffer)));
        }

        pendingOutputs = new PriorityQueue();
        startUs = C.TIME_UNSET;
    }

    @Override
    public void release() {}

    @Override
    public void setPositionUs(long timeUs) {
        positionUs = timeUs;
    }

    @Override
    public void queueInputBuffer(Object inputBuffer) {
        submitInputBuffer((SubtitleInputBuffer) inputBuffer);
    }

    @Override
    public final void setStartTimeUs(long startTimeUs) {
        startUs = startTimeUs;
    }

    @Override
    public void flush() {
        // Returns all queued and in-flight inputs to the free pool; outputs already handed out
        // come back only when they are released.
        sequenceCounter = 0;
        positionUs = 0;
        while (!pendingOutputs.isEmpty()) {
            recycleInputBuffer(Util.castNonNull((TimedBuffer) pendingOutputs.poll()));
        }

        if (pendingInput != null) {
            recycleInputBuffer(pendingInput);
            pendingInput = null;
        }
    }

    @Override
    public SubtitleInputBuffer dequeueInputBuffer() {
        Checks.checkState(pendingInput == null);
        if (freeInputBuffers.isEmpty()) {
            return null;
        }
        // Remembered so that submitInputBuffer can require the same buffer to come back.
        pendingInput = (TimedBuffer) freeInputBuffers.pollFirst();
        return pendingInput;
    }

    @Override
    public SubtitleOutputBuffer dequeueOutputBuffer() {
        // Without a free output nothing is decoded, so pending inputs stay queued until an output
        // is released.
        if (availableOutputs.isEmpty()) {
            return null;
        }
        // Takes inputs in queue order while the earliest is due; e.g. at position 5000, inputs at
        // 3000 and 4000 are processed but one at 6000 waits.
        while (!pendingOutputs.isEmpty() &&
            Util.castNonNull((TimedBuffer) pendingOutputs.peek()).timeUs <= positionUs) {
            TimedBuffer timedBuffer = Util.castNonNull((TimedBuffer) pendingOutputs.poll());
            // End-of-stream input is not decoded; it yields an end-of-stream output.
            if (timedBuffer.isEndOfStream()) {
                SubtitleOutputBuffer output =
                        Util.castNonNull((SubtitleOutputBuffer) availableOutputs.pollFirst());
                output.addFlag(C.BUFFER_FLAG_END_OF_STREAM);
                recycleInputBuffer(timedBuffer);
                return output;
            }
            decodeInputBuffer(timedBuffer);
            // An input that leaves the decoder not ready is recycled, and the loop moves on to the
            // next due input.
            if (isReadyForSubtitle()) {
                Subtitle subtitle = createSubtitle();
                SubtitleOutputBuffer output =
                        Util.castNonNull((SubtitleOutputBuffer) availableOutputs.pollFirst());
                // The output takes the input's timestamp; at most one output is returned per call.
                output.setContent(timedBuffer.timeUs, subtitle, Long.MAX_VALUE);
                recycleInputBuffer(timedBuffer);
                return output;
            }
            recycleInputBuffer(timedBuffer);
        }
        return null;
    }

    public void submitInputBuffer(SubtitleInputBuffer inputBuffer) {
        // Only the buffer last given out by dequeueInputBuffer may be submitted.
        Checks.checkArgument(inputBuffer == pendingInput);
        TimedBuffer timedInput = (TimedBuffer) inputBuffer;
        // Example: with startUs 1000, an input at 500 is recycled, while one at 1000, an
        // end-of-stream marker or one stamped Long.MIN_VALUE is queued.
        if (timedInput.isEndOfStream() ||
            timedInput.timeUs == Long.MIN_VALUE ||
            startUs == C.TIME_UNSET ||
            timedInput.timeUs >= startUs) {
            timedInput.sequence = sequenceCounter++;
            pendingOutputs.add(timedInput);
        } else {
            recycleInputBuffer(timedInput);
        }
        pendingInput = null;
    }

    /**
     * Lets subclasses take an output from the same pool; returns null when both are in use.
     */
    protected final SubtitleOutputBuffer getAvailableOutput() {
        return (SubtitleOutputBuffer) availableOutputs.pollFirst();
    }

    protected final long getPositionUs() {
        return positionUs;
    }

    protected void recycleOutputBuffer(SubtitleOutputBuffer outputBuffer) {
        outputBuffer.clear();
        availableOutputs.add(outputBuffer);
    }

    private void recycleInputBuffer(TimedBuffer inputBuffer) {
        inputBuffer.clear();
        freeInputBuffers.add(inputBuffer);
    }

    protected abstract void decodeInputBuffer(SubtitleInputBuffer inputBuffer);

    protected abstract boolean isReadyForSubtitle();

    protected abstract Subtitle createSubtitle();

    private static final class CallbackOutputBuffer extends SubtitleOutputBuffer {
        private OutputBuffer.Owner listener;

        public CallbackOutputBuffer(OutputBuffer.Owner listener) {
            this.listener = listener;
        }

        @Override
        public final void notifyListener() {
            listener.releaseOutputBuffer(this);
        }
    }

    private static final class TimedBuffer extends SubtitleInputBuffer implements Comparable {
        private long sequence;

        @Override
        public int compareTo(Object other) {
            return compareWithBuffer((TimedBuffer) other);
        }

        public int compareWithBuffer(TimedBuffer other) {
            // End-of-stream sorts after every timed input, so it comes out of the queue last.
            if (this.isEndOfStream() != other.isEndOfStream()) {
                return this.isEndOfStream() ? 1 : -1;
            } else {
                long timeDiff = this.timeUs - other.timeUs;
                if (timeDiff == 0L) {
                    timeDiff = this.sequence - other.sequence;
                    if (timeDiff == 0L) {
                        return 0;
                    }
                }
                return timeDiff > 0L ? 1 : -1;
            }
        }
    }
}
