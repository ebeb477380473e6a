package net.ixrino;

import net.request.RequestTask;
import net.util.RequestSets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Requests are held weakly. pendingRequests keeps strong references to those paused or submitted
 * while paused.
 */
public class RequestTracker {
  private final Set<RequestTask> requests =
      Collections.newSetFromMap(new WeakHashMap<RequestTask, Boolean>());
  private final List<RequestTask> pendingRequests = new ArrayList<>();

  private boolean paused;

  public void clearAll() {
    for (RequestTask request : RequestSets.snapshot(requests)) {
      request.clear();
    }
    pendingRequests.clear();
  }

  public void pauseAll() {
    paused = true;
    for (RequestTask request : RequestSets.snapshot(requests)) {
      // Only running requests are paused and queued. Others are left as they are.
      if (request.isRunning()) {
        request.pause();
        pendingRequests.add(request);
      }
    }
  }

  public void removeRequest(RequestTask request) {
    requests.remove(request);
    // Drops the request from both collections, so it is never begun again by this tracker.
    pendingRequests.remove(request);
  }

  /** Pauses every unfinished request and restarts it, or queues it while paused. */
  public void pauseUnfinished() {
    for (RequestTask request : RequestSets.snapshot(requests)) {
      // Completed and cancelled requests are skipped. The rest are paused, then begun again unless
      // the tracker is paused.
      if (!request.isComplete() && !request.isCancelled()) {
        request.pause();
        if (!paused) {
          request.begin();
        } else {
          pendingRequests.add(request);
        }
      }
    }
  }

  public void resumeAll() {
    paused = false;
    for (RequestTask request : RequestSets.snapshot(requests)) {
      // Every unfinished, non-running request is begun, not only the queued ones. The queue is
      // then emptied.
      if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
        request.begin();
      }
    }
    pendingRequests.clear();
  }

  public void submit(RequestTask request) {
    requests.add(request);
    // While paused, a submitted request is queued instead of begun.
    if (!paused) {
      request.begin();
    } else {
      pendingRequests.add(request);
    }
  }
}
