// Stand-in for an unidentified library's serial runner: the step now running and what runs next.
package sequencing;

public final class SerialRunner {
    public Step current;
    public Runnable next;
}
