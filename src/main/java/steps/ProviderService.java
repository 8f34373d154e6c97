package steps;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/** Passes on the end of the push-token deletion. */
public final class ProviderService implements Continuation<Void, Void> {
    public static final ProviderService INSTANCE = new ProviderService();

    @Override
    public Void then(Task<Void> task) {
        // Ignores the task's outcome; the chain only needs this step to end.
        return null;
    }
}
