package app.data;

/** Denotes a resource whose state is still propagated but under progress */
public final class ProgressResource<T> extends Resource<T> {
    /**
     * Progress value carried alongside a resource that has no data yet; 0 by default.
     */
    public final int progress;

    public ProgressResource() {
        super(null, null);
        this.progress = 0;
    }

    public ProgressResource(int progress) {
        super(null, null);
        this.progress = progress;
    }
}
