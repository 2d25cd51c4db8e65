// Stand-in for an unidentified library's queued request: the work it does.
package requests;

public final class Request {
    public final Runnable work;

    public Request(Runnable work) {
        this.work = work;
    }
}
