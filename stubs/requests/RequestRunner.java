// Stand-in for an unidentified library's request runner: runs the request's work for its host.
package requests;

import tasks.TaskHost;

public final class RequestRunner implements Runnable {
    public final Request request;
    public final TaskHost host;

    public RequestRunner(Request request, TaskHost host) {
        this.request = request;
        this.host = host;
    }

    @Override
    public void run() {
        request.work.run();
    }
}
