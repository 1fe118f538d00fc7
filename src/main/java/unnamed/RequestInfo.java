/*
 * Immutable RequestInfoBase that holds a request entry, a sink, a tracker and a priority. The base
 * getters return the request, tracker and priority; the sink has no getter here.
 */
package unnamed;

public final class RequestInfo extends RequestInfoBase
{
    public final RequestEntry request;
    public final WrapperAdapter sink;
    public final ByteData tracker;
    /**
     * A boxed Integer that the constructor accepts even when null. getPriority returns it
     * unchanged.
     */
    public final Integer priority;

    public RequestInfo(final RequestEntry request, final WrapperAdapter sink, final ByteData tracker, final Integer priority) {
        this.request = request;
        this.sink = sink;
        this.tracker = tracker;
        this.priority = priority;
    }

    @Override
    public final ByteData getTracker() {
        return this.tracker;
    }

    @Override
    public final Integer getPriority() {
        return this.priority;
    }

    @Override
    public final Request getRequest() {
        return this.request;
    }
}
