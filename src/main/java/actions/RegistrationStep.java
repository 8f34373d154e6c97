package actions;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/** Maps the push-token task to the token that registration sends. */
public final class RegistrationStep implements Continuation<String, String> {
    /**
     * Stateless, so one shared instance serves every registration.
     */
    public static final RegistrationStep INSTANCE = new RegistrationStep();

    @Override
    public String then(Task<String> task) {
        // getResult throws if the task failed.
        return task.getResult();
    }
}
