/*
 * Holds the state of a sensor replacement screen: the carousel position and the id of a background
 * WorkManager job. The position and job id are saved under "REPLACEMENT_MODEL_KEY" and restored on
 * construction, and a restored id is observed again. startReplacement enqueues a one-time
 * SensorReplacementWorker request and observes its WorkInfo forever through a ScreenStateObserver.
 * That observer is detached before the next request starts and in onCleared.
 */
package app.melsato.carousel;

import android.content.Context;

import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import app.data.LoadingResource;

import com.fenvozo.smartlink.ui.replace_sensor.SensorReplacementWorker;

import kotlin.jvm.internal.Intrinsics;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

public final class CarouselViewModel extends ViewModel {
    /**
     * Keeps a SavedViewModel with the position and worker id so both survive process recreation;
     * only persistModel writes it.
     */
    public final SavedStateHandle savedState;
    public final WorkManager workManager;
    public final MutableLiveData<SensorReplacementScreenState> modelData;
    public final LiveData<SensorReplacementScreenState> model;
    /**
     * Id of the most recently observed work request; it is null until observeWork runs and is
     * persisted together with the position.
     */
    public UUID workerId;
    public LiveData<WorkInfo> workLiveData;
    public Observer<WorkInfo> workObserver;

    public CarouselViewModel(Context applicationContext, SavedStateHandle savedState) {
        super();
        Intrinsics.checkNotNullParameter(applicationContext, "applicationContext");
        this.savedState = savedState;
        WorkManager instance = WorkManager.getInstance(applicationContext);
        Intrinsics.checkNotNullExpressionValue(instance, "getInstance(applicationContext)");
        this.workManager = instance;
        // A saved worker id means the work may still be running, so its WorkInfo is observed
        // again; the position is restored in both branches, and with nothing saved it starts at 0.
        SavedViewModel savedModel = (SavedViewModel) this.savedState.get("REPLACEMENT_MODEL_KEY");
        if (savedModel == null) {
            this.model = this.modelData = new MutableLiveData<>(new SensorReplacementScreenState(0, new LoadingResource<>(null, 1)));
        } else {
            UUID savedWorkerId = savedModel.workerId;
            if (savedWorkerId == null) {
                this.model = this.modelData = new MutableLiveData<>(new SensorReplacementScreenState(savedModel.position, new LoadingResource<>(null, 1)));
            } else {
                this.model = this.modelData = new MutableLiveData<>(new SensorReplacementScreenState(savedModel.position, new LoadingResource<>(null, 1)));
                this.observeWork(savedWorkerId);
            }
        }

    }

    /**
     * Uses observeForever because a ViewModel has no LifecycleOwner; the observer and its LiveData
     * are stored so startReplacement and onCleared can detach it, otherwise it would keep
     * receiving updates.
     */
    public final void observeWork(UUID id) {
        this.workerId = id;
        LiveData<WorkInfo> workInfoLiveData = this.workManager.getWorkInfoByIdLiveData(id);
        ScreenStateObserver workInfoObserver = new ScreenStateObserver(this);
        workInfoLiveData.observeForever(workInfoObserver);
        this.workObserver = workInfoObserver;
        this.workLiveData = workInfoLiveData;
    }

    public final void startReplacement(String imageUri, String channel, String groupRef) {
        // Detaches the previous request's observer so only the new request's WorkInfo drives the
        // screen; the earlier work itself is not cancelled here.
        Observer<WorkInfo> observer = this.workObserver;
        LiveData<WorkInfo> liveData = this.workLiveData;
        if (observer != null && liveData != null) {
            liveData.removeObserver(observer);
        }

        MutableLiveData<SensorReplacementScreenState> modelData = this.modelData;
        modelData.postValue(modelData.getValue());
        Class workerClass = SensorReplacementWorker.class;
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
        // The three strings reach the worker under these keys, so renaming a key means changing it
        // wherever the worker reads it.
        HashMap<String, Object> inputs = new HashMap<>();
        inputs.put("IMAGE_URI", imageUri);
        inputs.put("CHANNEL", channel);
        inputs.put("GROUP_REF", groupRef);
        Data inputData = new Data.Builder().putAll(inputs).build();
        builder.setInputData(inputData);
        WorkRequest worker = (OneTimeWorkRequest) builder.build();
        this.workManager.enqueue(worker);
        UUID workerId = worker.getId();
        Intrinsics.checkNotNullExpressionValue(workerId, "worker.id");
        // Observing first sets workerId to the new id before persistModel saves it.
        this.observeWork(workerId);
        this.persistModel();
    }

    /**
     * Skipped while the LiveData value is null, which leaves the earlier saved entry in place.
     */
    public final void persistModel() {
        SensorReplacementScreenState state = this.modelData.getValue();
        if (state != null) {
            this.savedState.set("REPLACEMENT_MODEL_KEY", new SavedViewModel(state.position, this.workerId));
        }

    }

    @Override
    public void onCleared() {
        super.onCleared();
        Observer<WorkInfo> observer = this.workObserver;
        LiveData<WorkInfo> liveData = this.workLiveData;
        if (observer != null && liveData != null) {
            liveData.removeObserver(observer);
        }

    }

    /**
     * Only the latest observed request can be cancelled; with no id recorded this does nothing.
     */
    public final void cancelWork() {
        UUID id = this.workerId;
        if (id != null) {
            this.workManager.cancelWorkById(id);
        }

    }

    public final void updateState(int newPosition) {
        MutableLiveData<SensorReplacementScreenState> modelData = this.modelData;
        SensorReplacementScreenState state = modelData.getValue();
        // copy replaces only the position and keeps the rest of the state; persisting right after
        // means that, for example, moving to position 3 survives recreation.
        modelData.setValue(state != null ? SensorReplacementScreenState.copy(state, newPosition, (LoadingResource) null, 2) : null);
        this.persistModel();
    }
}
