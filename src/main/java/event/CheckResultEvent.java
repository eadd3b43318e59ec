package event;

import com.syvenor.bean.CheckResultBean;

/**
 * Result of the entitlement check; result is null when signed out or when the check failed.
 */
public class CheckResultEvent {
    public final CheckResultBean result;

    public CheckResultEvent(CheckResultBean result) {
        this.result = result;
    }
}
