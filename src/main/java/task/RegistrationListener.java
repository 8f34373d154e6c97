package task;

import com.fenvozo.smartlink.gcm.WcsRegistrationIntentService;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Registers the token with the DWH server once it is known, off the main thread (the request runs
 * synchronously), and hands the outcome to the service.
 */
public class RegistrationListener implements OnCompleteListener<String> {
    private final WcsRegistrationIntentService service;

    public RegistrationListener(WcsRegistrationIntentService service, Task<String> idTask) {
        this.service = service;
    }

    @Override
    public void onComplete(final Task<String> task) {
        // A failed token task reports null at once, without any server call.
        if (!task.isSuccessful()) {
            service.onDeviceRegistered(null);
            return;
        }
        // A new thread, because sendDeviceRegistration blocks until the server answers, and
        // onComplete runs on the main thread by default.
        new Thread(new Runnable() {
            @Override
            public void run() {
                service.onDeviceRegistered(
                        WcsRegistrationIntentService.sendDeviceRegistration(service, task.getResult()));
            }
        }).start();
    }
}
