package callbacks;

/** A callback that takes nothing and answers nothing. */
public interface ActionCallback {
    void invoke();
}
