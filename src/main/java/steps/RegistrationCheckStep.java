package steps;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/** Maps the push-token task to the token that the registration check compares. */
public final class RegistrationCheckStep implements Continuation<String, String> {
    public static final RegistrationCheckStep INSTANCE = new RegistrationCheckStep();

    @Override
    public String then(Task<String> task) {
        // getResult throws when the task failed, so the failure passes on along the chain.
        return task.getResult();
    }
}
