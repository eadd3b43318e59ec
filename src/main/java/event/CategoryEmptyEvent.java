package event;

/** Posted when the My List content changed, so the home shell re-checks whether it is empty. */
public class CategoryEmptyEvent {
}
