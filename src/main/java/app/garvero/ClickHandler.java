/*
 * A single DialogInterface click listener shared by several screens. The constructor used sets
 * kind, and onClick casts target back to that owner's type. Kinds 0 and 2 pass the click on to the
 * owning activity's exit handling. Kind 1 toggles an emergency-light channel by sending a switch
 * command through the SpiceManager client. Kind 3 dismisses the dialog and asks for the
 * GET_ACCOUNTS permission, and kind 4 runs a stored callback.
 */
package app.garvero;

import android.content.DialogInterface;
import android.view.View;

import com.fenvozo.smartlink.model.group.Channel;
import com.fenvozo.smartlink.model.group.ElCommand;
import com.fenvozo.smartlink.model.group.LampStatus;
import com.fenvozo.smartlink.network.dwh.api.ElCommandApi;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandActivity;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoCommandsFragment;
import com.fenvozo.smartlink.ui.emergency_light.GarveRoSyncActivity;
import com.fenvozo.smartlink.ui.landing.SplashScreenActivity;

import app.api.SpiceManager;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;
import kotlin.jvm.functions.Function0;
import com.octo.android.robospice.request.CachedSpiceRequest;
import databinding.EmergencyLightCommandsBinding;
import kotlin.jvm.internal.Intrinsics;

import java.util.Objects;

public final class ClickHandler implements DialogInterface.OnClickListener {
    /**
     * Fixed by the constructor at a value from 0 to 4. Any value outside 0 to 3 goes to the
     * default branch, which expects a Function0 target.
     */
    public final int kind;
    /**
     * The runtime type of target must match kind, otherwise the cast in onClick throws
     * ClassCastException.
     */
    public final Object target;

    public ClickHandler(GarveRoCommandActivity owner) {
        this.kind = 0;
        this.target = owner;
    }

    public ClickHandler(GarveRoCommandsFragment owner) {
        this.kind = 1;
        this.target = owner;
    }

    public ClickHandler(GarveRoSyncActivity owner) {
        this.kind = 2;
        this.target = owner;
    }

    public ClickHandler(SplashScreenActivity owner) {
        this.kind = 3;
        this.target = owner;
    }

    public ClickHandler(Function0 action) {
        this.kind = 4;
        this.target = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.kind) {
            case 0:
                ((GarveRoCommandActivity) this.target).confirmExit(dialog, which);
                return;
            case 1:
                GarveRoCommandsFragment owner = (GarveRoCommandsFragment) this.target;
                Intrinsics.checkNotNullParameter(owner, "this$0");
                // A null channel list ends the click without sending any command.
                Iterable channels = owner.getCurrentGroup().getChannels();
                if (channels == null) {
                    return;
                }
                // Toggle the first emergency light channel
                Channel channel = null;
                // Takes the first channel whose isGarveRo() returns true; if none matches, nothing
                // is sent.
                for (Object obj : channels) {
                    if (((Channel) obj).isGarveRo()) {
                        channel = (Channel) obj;
                        break;
                    }
                }
                Channel emergencyChannel = channel;
                if (emergencyChannel != null) {
                    LampStatus lampStatus = emergencyChannel.getElLampStatus();
                    // A lamp reported ON gets SWITCH_OFF. OFF, any other status, or a missing
                    // status gets SWITCH_ON.
                    ElCommand command = ((lampStatus == null ? null : lampStatus.getLampStatus()) == LampStatus.LampStatusEnum.ON) ? ElCommand.SWITCH_OFF : ElCommand.SWITCH_ON;
                    EmergencyLightCommandsBinding binding = owner.binding;
                    // binding is a late-initialized property.
                    // throwUninitializedPropertyAccessException always throws, so the throw null
                    // after it is never reached.
                    if (binding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                    // The button is disabled and the progress indicator shown before the request
                    // goes out, so the command button cannot be tapped again straight away.
                    binding.commandButton.setEnabled(false);
                    EmergencyLightCommandsBinding currentBinding = owner.binding;
                    if (currentBinding != null) {
                        currentBinding.commandProgress.setVisibility(View.VISIBLE);
                        owner.setCommandInProgress(true);
                        SpiceManager apiClient = owner.apiClient();
                        ElCommandApi.SendElCommandRequest request = new ElCommandApi.SendElCommandRequest(emergencyChannel.getChannelId(), command);
                        FragmentActivity activity = owner.getActivity();
                        // The response is handled by a SensorSearchViewModel built from the
                        // fragment and its activity. getActivity returns null when the fragment is
                        // detached.
                        SensorSearchViewModel callback = new SensorSearchViewModel(owner, activity);
                        Objects.requireNonNull(apiClient);
                        // The request is wrapped with a null cache key and a zero cache duration
                        // before it runs on the client.
                        apiClient.execute(new CachedSpiceRequest<>(request, null, 0L), callback);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                    }
                }
                return;
            case 2:
                ((GarveRoSyncActivity) this.target).onExitConfirmed(dialog, which);
                return;
            case 3:
                SplashScreenActivity splashScreenActivity = (SplashScreenActivity) this.target;
                Objects.requireNonNull(splashScreenActivity);
                dialog.dismiss();
                // The 111 request code identifies this request when the activity's permission
                // result callback fires.
                ActivityCompat.requestPermissions(splashScreenActivity, new String[]{"android.permission.GET_ACCOUNTS"}, 111);
                return;
            default:
                // Kind 4, or any kind outside 0 to 3, runs the stored callback and ignores its
                // return value.
                Function0 function0 = (Function0) this.target;
                Intrinsics.checkNotNullParameter(function0, "$onAccept");
                function0.invoke();
                return;
        }
    }
}
