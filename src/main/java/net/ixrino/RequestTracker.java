/*
 * Tracks image requests and begins, pauses or clears them as a group, driven by a shared paused
 * flag. requests is a weak set, so the tracker alone does not keep a request alive.
 * pendingRequests holds strong references to paused or queued requests until resumeAll or
 * clearAll.
 */
package net.ixrino;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

public class RequestTracker {
  private final Set<Request> requests =
      Collections.newSetFromMap(new WeakHashMap<Request, Boolean>());
  private final List<Request> pendingRequests = new ArrayList<>();

  private boolean paused;

  public void clearAll() {
    // Each loop walks a snapshot copy, so requests can leave the set while the loop runs.
    for (Request request : Util.getSnapshot(requests)) {
      request.clear();
    }
    pendingRequests.clear();
  }

  public void pauseAll() {
    paused = true;
    for (Request request : Util.getSnapshot(requests)) {
      if (request.isRunning()) {
        request.pause();
        pendingRequests.add(request);
      }
    }
  }

  public void removeRequest(Request request) {
    requests.remove(request);
    pendingRequests.remove(request);
  }

  /** Pauses every unfinished request and restarts it, or queues it while paused. */
  public void pauseUnfinished() {
    for (Request request : Util.getSnapshot(requests)) {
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
    for (Request request : Util.getSnapshot(requests)) {
      if (!request.isComplete() && !request.isCancelled() && !request.isRunning()) {
        request.begin();
      }
    }
    // Every unfinished request was begun above, so the queued strong references are no longer
    // needed.
    pendingRequests.clear();
  }

  public void submit(Request request) {
    requests.add(request);
    if (!paused) {
      request.begin();
    } else {
      pendingRequests.add(request);
    }
  }
}
