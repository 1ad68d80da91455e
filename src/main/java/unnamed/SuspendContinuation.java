/*
 * Holds saved locals and a resume label for SuspendingTask.execute, which it reenters with itself
 * when the coroutine resumes.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation extends ContinuationImpl {
    public Object savedObject;
    public ResumeToken savedToken;
    public int savedIndex;
    public int savedCount;
    public Object result;
    public int label;
    public final SuspendingTask owner;

    public SuspendContinuation(SuspendingTask owner, Continuation<Object> completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // High bit marks this call as a resumption
        this.label |= Integer.MIN_VALUE;
        // Passing itself lets execute continue from this object's saved fields and label.
        return this.owner.execute(null, null, this);
    }
}
