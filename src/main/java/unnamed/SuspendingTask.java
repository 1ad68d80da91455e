package unnamed;

import java.util.ArrayList;
import java.util.List;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

/**
 * The catalog load, written as a suspending function: it fetches the model list, then each
 * model's versions in turn, each fetch off the main thread. It ends with what the screen shows:
 * the model list's CacheResult, then each model's, in the same order. A failed fetch ends it with
 * that fetch's error.
 */
public final class SuspendingTask {
    public final CatalogModel model;

    public SuspendingTask(CatalogModel model) {
        this.model = model;
    }

    /**
     * A fresh call takes the DiskJsonCache and forceRefresh. A resumed call gets its own
     * continuation and reads the state saved in it.
     */
    public final Object execute(Object cache, Object forceRefresh, Continuation<Object> continuation) {
        SuspendContinuation frame;
        if (continuation instanceof SuspendContinuation && ((SuspendContinuation) continuation).owner == this && (((SuspendContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            frame = (SuspendContinuation) continuation;
            frame.label -= Integer.MIN_VALUE;
        } else {
            frame = new SuspendContinuation(this, continuation);
        }
        Object result = frame.result;
        switch (frame.label) {
            case 0:
                return fetch(frame, new ResumeToken(this.model, (DiskJsonCache) cache, (Boolean) forceRefresh, null), 1);
            case 1:
                ResultKt.throwOnFailure(result);
                frame.savedObject = new ArrayList<>();
                ((List<CacheResult>) frame.savedObject).add((CacheResult) result);
                frame.savedIndex = 0;
                frame.savedCount = ((CacheResult) result).items.size();
                break;
            case 2:
                ResultKt.throwOnFailure(result);
                ((List<CacheResult>) frame.savedObject).add((CacheResult) result);
                frame.savedIndex++;
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        List<CacheResult> shown = (List<CacheResult>) frame.savedObject;
        if (frame.savedIndex == frame.savedCount) {
            return shown;
        }
        ResumeToken done = frame.savedToken;
        return fetch(frame, new ResumeToken(this.model, done.cache, done.forceRefresh, (String) shown.get(0).items.get(frame.savedIndex)), 2);
    }

    /** Saves the fetch and the label to resume at, starts the fetch and suspends. */
    private static Object fetch(SuspendContinuation frame, ResumeToken token, int label) {
        frame.savedToken = token;
        frame.label = label;
        token.start(frame);
        return IntrinsicsKt.getCOROUTINE_SUSPENDED();
    }
}
