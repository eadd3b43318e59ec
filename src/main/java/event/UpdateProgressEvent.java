package event;

/** Download progress of a content update, in percent; finished is set on the last event. */
public class UpdateProgressEvent {
    public final int progress;
    public final boolean finished;

    public UpdateProgressEvent(int progress, boolean finished) {
        this.progress = progress;
        this.finished = finished;
    }
}
