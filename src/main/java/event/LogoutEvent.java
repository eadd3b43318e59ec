package event;

/** Posted when the session ends (logout or an expired token). */
public class LogoutEvent {
}
