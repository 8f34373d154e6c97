package app.melsato.carousel;

import android.content.Context;

import androidx.appcompat.widget.y_2;
import androidx.lifecycle.LiveData;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkRequest;

import lifecycle.MediatorLiveData;
import lifecycle.MutableLiveData;
import lifecycle.Observer;
import lifecycle.SavedStateHandle;
import lifecycle.ViewModel;

import app.data.LoadingResource;

import com.fenvozo.smartlink.ui.replace_sensor.SensorReplacementWorker;

import room.InvalidationTracker;
import room.RoomDatabase;
import room.RoomSQLiteQuery;
import room.RoomTrackingLiveData;

import roomutil.StringUtil;

import strings.StringUtils;

import taskexecutor.TaskExecutor;

import widget.KotlinChecks;

import work.WorkManager;

import workimpl.WorkInfoMapper;
import workimpl.WorkManagerImpl;

import workmodel.WorkSpecDao_Impl;
import workmodel.WorkStatusCallable;

import workutils.DedupingObserver;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.UUID;

/**
 * Drives the sensor replacement carousel. It keeps the page position and the id of the replacement
 * work in saved state so both survive recreation.
 */
public final class CarouselViewModel extends ViewModel {
    public final SavedStateHandle savedState;
    public final WorkManager workManager;
    public final MutableLiveData<SensorReplacementScreenState> modelData;
    public final LiveData<SensorReplacementScreenState> model;
    public UUID workerId;
    public LiveData<WorkInfo> workLiveData;
    public Observer<WorkInfo> workObserver;

    public CarouselViewModel(Context applicationContext, SavedStateHandle savedState) {
        super();
        KotlinChecks.checkNotNullParameter(applicationContext, "applicationContext");
        this.savedState = savedState;
        // The work manager is shared per application, so the application context is passed rather
        // than a screen context.
        WorkManagerImpl instance = WorkManagerImpl.c(applicationContext);
        KotlinChecks.checkNotNullExpressionValue(instance, "getInstance(applicationContext)");
        this.workManager = instance;
        SavedViewModel savedModel = (SavedViewModel) this.savedState.a.get("REPLACEMENT_MODEL_KEY");
        if (savedModel == null) {
            // With nothing saved, the carousel starts on page 0 with a loading resource.
            this.model = this.modelData = new MutableLiveData<>(new SensorReplacementScreenState(0, new LoadingResource<>(null, 1)));
        } else {
            UUID savedWorkerId = savedModel.workerId;
            if (savedWorkerId == null) {
                this.model = this.modelData = new MutableLiveData<>(new SensorReplacementScreenState(savedModel.position, new LoadingResource<>(null, 1)));
            } else {
                this.model = this.modelData = new MutableLiveData<>(new SensorReplacementScreenState(savedModel.position, new LoadingResource<>(null, 1)));
                // A worker id saved earlier means work may still be running, so its status is
                // observed again instead of being started anew.
                this.observeWork(savedWorkerId);
            }
        }

    }

    /**
     * Builds a live WorkInfo stream for one work id and attaches this model's observer to it. It
     * also records the id, which persistModel saves.
     */
    public final void observeWork(UUID id) {
        this.workerId = id;
        WorkManagerImpl workManager = (WorkManagerImpl) this.workManager;
        WorkSpecDao_Impl workSpecDao = (WorkSpecDao_Impl) workManager.c.q();
        List workSpecIds = Collections.singletonList(id.toString());
        Objects.requireNonNull(workSpecDao);
        // Work status query for the given id, observed through the database's invalidation tracker
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("SELECT id, state, output, run_attempt_count FROM workspec WHERE id IN (");
        int size = workSpecIds.size();
        // Adds one placeholder per id. With the single id here the query ends in "IN (?)".
        StringUtil.a(stringBuilder, size);
        stringBuilder.append(")");
        String query = stringBuilder.toString();

        // The argument count must equal the placeholder count, or binding goes out of range.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.a(query, 0 + size);
        int _argIndex = 1;
        for (String _item : (List<String>) workSpecIds) {
            // A null id is bound as SQL NULL rather than as text.
            if (_item == null) {
                _statement.i(_argIndex);
            } else {
                _statement.k(_argIndex, _item);
            }
            _argIndex++;
        }

        InvalidationTracker invalidationTracker = workSpecDao.a.e;
        // A write to any of these tables re-runs the status query.
        String[] tableNames = {"WorkTag", "WorkProgress", "workspec"};
        WorkStatusCallable computeFunction = new WorkStatusCallable(workSpecDao, _statement);
        y_2 container = invalidationTracker.i;
        String[] resolvedTableNames = invalidationTracker.d(tableNames);
        for (String tableName : resolvedTableNames) {
            // Table names are compared in lower case with a fixed locale. An unknown table fails
            // at once rather than never emitting.
            if (!invalidationTracker.a.containsKey(tableName.toLowerCase(Locale.US))) {
                throw new IllegalArgumentException(StringUtils.concat("There is no table with name ", tableName));
            }
        }
        Objects.requireNonNull(container);
        LiveData workSpecLiveData = new RoomTrackingLiveData<>((RoomDatabase) container.o, container, true, computeFunction, resolvedTableNames);

        // Maps the work status rows to a de-duplicated WorkInfo stream
        WorkInfoMapper mapper = new WorkInfoMapper(workManager);
        TaskExecutor taskExecutor = workManager.d;
        Object lock = new Object();
        MediatorLiveData mediator = new MediatorLiveData<>();
        DedupingObserver dedupingObserver = new DedupingObserver(taskExecutor, lock, mapper, mediator);
        MediatorLiveData.Source source = new MediatorLiveData.Source<>(workSpecLiveData, dedupingObserver);
        MediatorLiveData.Source existing = (MediatorLiveData.Source) mediator.l.e(workSpecLiveData, source);
        // One LiveData may be added as a source only once with a given observer. A second,
        // different observer is rejected.
        if (existing != null && existing.b != dedupingObserver) {
            throw new IllegalArgumentException("This source was already added with the different observer");
        }
        if (existing == null && mediator.e()) {
            workSpecLiveData.g(source);
        }
        WorkInfoObserver workInfoObserver = new WorkInfoObserver(this);
        mediator.g(workInfoObserver);
        // Kept so startReplacement and onCleared can detach this observer later.
        this.workObserver = workInfoObserver;
        this.workLiveData = mediator;
    }

    /**
     * Starts a new replacement run. Any earlier run's observer is detached first, so its updates
     * no longer reach this model.
     */
    public final void startReplacement(String imageUri, String channel, String groupRef) {
        Observer<WorkInfo> observer = this.workObserver;
        LiveData<WorkInfo> liveData = this.workLiveData;
        if (observer != null && liveData != null) {
            liveData.k(observer);
        }

        MutableLiveData<SensorReplacementScreenState> modelData = this.modelData;
        modelData.j(modelData.d());
        Class workerClass = SensorReplacementWorker.class;
        WorkRequest.Builder builder = new OneTimeWorkRequest.Builder(workerClass);
        HashMap inputs = new HashMap<>();
        // Keys under which the worker receives its inputs.
        inputs.put("IMAGE_URI", imageUri);
        inputs.put("CHANNEL", channel);
        inputs.put("GROUP_REF", groupRef);
        Data inputData = new Data(inputs);
        Data.c(inputData);
        builder.b.e = inputData;
        WorkRequest worker = (OneTimeWorkRequest) builder.a();
        this.workManager.b(worker);
        UUID workerId = worker.a;
        KotlinChecks.checkNotNullExpressionValue(workerId, "worker.id");
        // observeWork must run before persistModel, because persistModel saves this.workerId. In
        // the other order the old or null id would be saved.
        this.observeWork(workerId);
        this.persistModel();
    }

    /**
     * Saves the current position and worker id. Nothing is saved while the state is null.
     */
    public final void persistModel() {
        SensorReplacementScreenState state = this.modelData.d();
        if (state != null) {
            this.savedState.a("REPLACEMENT_MODEL_KEY", new SavedViewModel(state.position, this.workerId));
        }

    }

    /**
     * Detaches the work observer so it holds no reference to this cleared model.
     */
    @Override
    public void onCleared() {
        super.onCleared();
        Observer<WorkInfo> observer = this.workObserver;
        LiveData<WorkInfo> liveData = this.workLiveData;
        if (observer != null && liveData != null) {
            liveData.k(observer);
        }

    }

    /**
     * Does nothing when no work was started or restored.
     */
    public final void cancelWork() {
        UUID id = this.workerId;
        if (id != null) {
            this.workManager.a(id);
        }

    }

    public final void updateState(int newPosition) {
        MutableLiveData<SensorReplacementScreenState> modelData = this.modelData;
        SensorReplacementScreenState state = modelData.d();
        modelData.l(state != null ? SensorReplacementScreenState.copy(state, newPosition, (LoadingResource) null, 2) : null);
        // Saved on every page change, so a restore returns to the same page.
        this.persistModel();
    }
}
