/*
 * A two-argument function object that builds a new SemaphoreSegment from a numeric id and the
 * previous segment.
 */
package unnamed;

public final class CreateSegmentFunction extends FunctionReference implements Function2 {
    /**
     * Shared instance with arity 2 and flags 1, so callers need no new object per use.
     */
    public static final CreateSegmentFunction CREATE_SEGMENT = new CreateSegmentFunction(2, SemaphoreKt.class, "createSegment", "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1);

    public CreateSegmentFunction(int arity, Class owner, String name, String signature, int flags) {
        super(arity, owner, name, signature, flags);
    }

    @Override
    public final Object invoke(Object id, Object previous) {
        // The boxed id is read as a long, whatever Number subtype arrives, and the segment is
        // built with a third argument of 0.
        long longValue = ((Number) id).longValue();
        SemaphoreSegment semaphoreSegment = (SemaphoreSegment) previous;
        int segmentSize = SemaphoreKt.segmentSize;
        return new SemaphoreSegment(longValue, semaphoreSegment, 0);
    }
}
