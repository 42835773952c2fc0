/*
 * Collects this channel-flow operator by delegating directly to flowCollect.
 */
package kotlinx.coroutines.flow.internal

import kotlinx.coroutines.flow.FlowCollector

internal suspend fun <S, T> ChannelFlowOperator<S, T>.collectWithContextUndispatched(collector: FlowCollector<T>) =
    flowCollect(collector)
