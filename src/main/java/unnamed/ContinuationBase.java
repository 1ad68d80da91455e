package unnamed;

/**
 * Frame of a suspending function. When resumed it runs invokeSuspend and, unless that suspends
 * again, resumes its completion with the outcome: a value, or the Throwable that ended it.
 */
public abstract class ContinuationBase {
    /** What invokeSuspend returns when it waits for a later resume. */
    public static final Object SUSPENDED = new Object();
    public final ContinuationBase completion;

    public ContinuationBase(ContinuationBase completion) {
        this.completion = completion;
    }

    public abstract Object invokeSuspend(Object result);

    public void resumeWith(Object result) {
        Object outcome;
        try {
            outcome = invokeSuspend(result);
        } catch (Throwable error) {
            outcome = error;
        }
        if (outcome != SUSPENDED && this.completion != null) {
            this.completion.resumeWith(outcome);
        }
    }
}
