/*
 * Gathers static entry points for flow operations; each method forwards its arguments unchanged to
 * a helper class such as ChannelFlowKt, CatchKt, CollectKt, FirstKt or TransformKt and returns
 * that helper's result. Operators that build a new flow return Flow or StateFlow directly.
 * Suspending operations take a Continuation as their last parameter and return Object, passing
 * back whatever the helper returns. Callers can depend on this one class while the work stays
 * split among the helpers.
 */
package flow.builders;

import channels.BufferOverflow;
import channels.ProducerScope;
import channels.ReceiveChannel;
import coroutines.Continuation;
import functions.Function2;
import functions.Function3;
import lang.Unit;
import scope.CoroutineScope;

public final class FlowKt {
    public static final <T> Flow<T> buffer(Flow<? extends T> $this$buffer, int capacity, BufferOverflow onBufferOverflow) {
        return ChannelFlowKt.buffer($this$buffer, capacity, onBufferOverflow);
    }

    /**
     * Raw-typed overload; flags and marker are passed through to the matching ChannelFlowKt
     * overload without being read here.
     */
    public static Flow buffer(Flow flow, int capacity, BufferOverflow onBufferOverflow, int flags, Object marker) {
        return ChannelFlowKt.buffer(flow, capacity, onBufferOverflow, flags, marker);
    }

    public static final <T> Flow<T> channelFlow(Function2<? super ProducerScope<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return FlowBuilders.channelFlow(function2);
    }

    public static final <T> Flow<T> catchFlow(Flow<? extends T> flow, Function3<? super FlowCollector<? super T>, ? super Throwable, ? super Continuation<? super Unit>, ? extends Object> function3) {
        return CatchKt.catchFlow(flow, function3);
    }

    /**
     * The Continuation is typed on Throwable rather than Unit, matching CatchKt.emitAllTo.
     */
    public static final <T> Object emitAllTo(Flow<? extends T> flow, FlowCollector<? super T> flowCollector, Continuation<? super Throwable> continuation) {
        return CatchKt.emitAllTo(flow, flowCollector, continuation);
    }

    /**
     * Takes no action per element; only the completion continuation is passed on.
     */
    public static final Object collect(Flow<?> $this$collect, Continuation<? super Unit> $completion) {
        return CollectKt.collect($this$collect, $completion);
    }

    public static final <T> Object collectLatest(Flow<? extends T> flow, Function2<? super T, ? super Continuation<? super Unit>, ? extends Object> function2, Continuation<? super Unit> continuation) {
        return CollectKt.collectLatest(flow, function2, continuation);
    }

    public static final <T> Flow<T> distinctUntilChanged(Flow<? extends T> $this$distinctUntilChanged) {
        return DistinctKt.distinctUntilChanged($this$distinctUntilChanged);
    }

    public static final <T> Flow<T> filter(Flow<? extends T> flow, Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> function2) {
        return FilterKt.filter(flow, function2);
    }

    public static final <T> Object emitAll(FlowCollector<? super T> flowCollector, Flow<? extends T> flow, Continuation<? super Unit> continuation) {
        return CollectKt.emitAll(flowCollector, flow, continuation);
    }

    public static final <T> Object emitAllFrom(FlowCollector<? super T> flowCollector, ReceiveChannel<? extends T> receiveChannel, Continuation<? super Unit> continuation) {
        return EmitKt.emitAllFrom(flowCollector, receiveChannel, continuation);
    }

    /**
     * Returns nothing and is not suspending; the work is done by CancellableKt.cancel.
     */
    public static final void cancelFlowCollection(FlowCollector<?> $this$cancelFlowCollection) {
        CancellableKt.cancel($this$cancelFlowCollection);
    }

    public static final <T> Object first(Flow<? extends T> flow, Continuation<? super T> continuation) {
        return FirstKt.first(flow, continuation);
    }

    /**
     * The predicate is itself suspending, since it receives a Continuation of Boolean.
     */
    public static final <T> Object firstWhere(Flow<? extends T> flow, Function2<? super T, ? super Continuation<? super Boolean>, ? extends Object> function2, Continuation<? super T> continuation) {
        return FirstKt.firstWhere(flow, function2, continuation);
    }

    public static final <T> Flow<T> callbackFlow(Function2<? super FlowCollector<? super T>, ? super Continuation<? super Unit>, ? extends Object> function2) {
        return FlowBuilders.callbackFlow(function2);
    }

    /**
     * Builds a flow from a single value.
     */
    public static final <T> Flow<T> flowOf(T value) {
        return FlowBuilders.flowOf(value);
    }

    public static final <T, R> Flow<R> map(Flow<? extends T> flow, Function2<? super T, ? super Continuation<? super R>, ? extends Object> function2) {
        return TransformKt.map(flow, function2);
    }

    /**
     * Returns a StateFlow that starts at initialValue, shared within coroutineScope as
     * sharingStarted directs.
     */
    public static final <T> StateFlow<T> stateIn(Flow<? extends T> flow, CoroutineScope coroutineScope, SharingStarted sharingStarted, T initialValue) {
        return StateInKt.stateIn(flow, coroutineScope, sharingStarted, initialValue);

    }

    /**
     * The accumulator function receives the collector along with each element.
     */
    public static final <T, R> Flow<R> scan(Flow<? extends T> flow, Function3<? super FlowCollector<? super R>, ? super T, ? super Continuation<? super Unit>, ? extends Object> function3) {
        return TransformKt.scan(flow, function3);
    }
}
