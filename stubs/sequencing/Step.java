// Stand-in for an unidentified library's serial-runner step: its action.
package sequencing;

public final class Step {
    public final Runnable action;

    public Step(Runnable action) {
        this.action = action;
    }
}
