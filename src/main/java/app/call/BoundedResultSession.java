/*
 * Keeps one large result pageable by token. startBounded either returns a small result unchanged
 * or stores a lazy event iterator and returns a marker map with a fresh token; nextPage then hands
 * out pages of about 64 KiB until done. pendingToken, pageIterator, carryOver and lastAccessTime
 * form the shared session state. resetPending ends a session but remembers its token in lastToken,
 * while clearTokens also forgets that token. A session expires 60000 ms after its last access,
 * which requireValidToken and expireIfIdle check.
 */
package app.call;

import callbacks.ElapsedClock;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class BoundedResultSession
{
  public final long timeoutMillis = 60000L;
  
  /**
   * Returns the current time; every expiry check compares its values against timeoutMillis.
   */
  public final Function0 clock;
  
  /**
   * Non-null exactly while a session is open, which is what isActive reports.
   */
  public Iterator pageIterator;
  
  /**
   * An event read from the iterator that did not fit on the previous page; the next page starts
   * with it.
   */
  public List carryOver;
  
  public long lastAccessTime;
  
  public String lastToken;
  
  public String pendingToken;
  
  public BoundedResultSession()
  {
    clock = new ElapsedClock(7);
  }
  
  /**
   * Moves pendingToken, if any, into lastToken, so a later touchToken with that token is accepted
   * as already finished.
   */
  public final void resetPending()
  {
    String str = pendingToken;
    lastToken = (str == null ? lastToken : str);
    pendingToken = null;
    pageIterator = null;
    carryOver = null;
  }
  
  public final void requireValidToken(String token)
  {
    // A null pageIterator or a token mismatch is invalid. For example, lastAccessTime 1000 and now
    // 61000 give an elapsed time of 60000, which already counts as expired.
    if ((pageIterator == null) || (!token.equals(pendingToken)))
    {
      throw new BoundedResultException("BOUNDED_RESULT_INVALID_TOKEN");
    }
    long now = ((Number)clock.invoke()).longValue();
    if (now - lastAccessTime >= timeoutMillis) {
      throw new BoundedResultException("BOUNDED_RESULT_EXPIRED");
    }
  }
  
  public final void touchToken(String token)
  {
    // Repeating the last finished token while no session is open does nothing. Any other call
    // validates the token and then ends the session, even when validation throws.
    if ((pendingToken != null) || (!token.equals(lastToken))) {
      try
      {
        requireValidToken(token);
      } finally {
        resetPending();
      }
    }
  }
  
  public final void clearTokens()
  {
    resetPending();
    lastToken = null;
  }
  
  public final void expireIfIdle()
  {
    if ((pageIterator != null) && (((Number)clock.invoke()).longValue() - lastAccessTime >= timeoutMillis)) {
      clearTokens();
    }
  }
  
  public final boolean isActive()
  {
    return pageIterator != null;
  }
  
  public final long remainingMillis()
  {
    long elapsed = ((Number)clock.invoke()).longValue() - lastAccessTime;
    long remaining = timeoutMillis - elapsed;
    // Never returns less than 1; for example, an elapsed time of 70000 gives -10000, which becomes
    // 1.
    return remaining < 1L ? 1L : remaining;
  }
  
  public final Map nextPage(String token)
  {
    try
    {
      requireValidToken(token);
      Iterator iterator = pageIterator;
      if (iterator == null) {
        throw new BoundedResultException("BOUNDED_RESULT_INVALID_TOKEN");
      }
      ArrayList page = new ArrayList();
      // The page budget starts with 256 already used. With events of 30000 each, the first two
      // bring it to 60256, and the third, at 90256, exceeds 65536 and is carried over.
      long size = 256L;
      boolean done = false;
      for (;;)
      {
        if ((carryOver == null) && (!iterator.hasNext())) {
          break;
        }
        List event = carryOver;
        if (event == null) {
          event = (List)iterator.next();
        }
        long eventSize = StorageBootstrap.estimateBoundedSize(65536L, event, 0);
        // an event that does not fit is carried over to the next page
        if (size + eventSize > 65536L)
        {
          carryOver = event;
          break;
        }
        size += eventSize;
        carryOver = null;
        page.add(event);
      }
      done = (carryOver == null) && (!iterator.hasNext());
      // An empty page that is not done means the carried-over event alone exceeds the budget.
      if ((page.isEmpty()) && (!done)) {
        throw new BoundedResultException("BOUNDED_RESULT_PAGE_TOO_LARGE");
      }
      // Finishing resets the session; otherwise each page read restarts the 60000 ms timeout.
      if (done) {
        resetPending();
      } else {
        lastAccessTime = ((Number)clock.invoke()).longValue();
      }
      return kotlin.collections.MapsKt.mapOf(new Pair[] { new Pair("events", page), new Pair("done", Boolean.valueOf(done)) });
    }
    catch (Throwable localThrowable)
    {
      // Any failure ends the session. A BoundedResultException passes through with its code, and
      // anything else becomes BOUNDED_RESULT_FAILED.
      clearTokens();
      if ((localThrowable instanceof BoundedResultException)) {
        throw (BoundedResultException)localThrowable;
      }
      throw new BoundedResultException("BOUNDED_RESULT_FAILED");
    }
  }
  
  public final Object startBounded(Object result)
  {
    try
    {
      long size = StorageBootstrap.estimateBoundedSize(65535L, result, 0);
      // A Map that already contains __boundedResult is always paged, however small it is.
      if ((size <= 65535L) && ((!(result instanceof Map)) || (!((Map)result).containsKey("__boundedResult")))) {
        return result;
      }
      // too large (or already marked as bounded): hand out a token and page the result lazily
      clearTokens();
      // The clearTokens call above drops any earlier session first, so only one token is valid at
      // a time.
      pendingToken = UUID.randomUUID().toString();
      lastAccessTime = ((Number)clock.invoke()).longValue();
      kotlin.jvm.functions.Function2 producer = new BoundedEventsProducer(0, result, null);
      Iterator iterator = kotlin.sequences.SequencesKt.iterator(producer);
      pageIterator = iterator;
      String str = pendingToken;
      return kotlin.collections.MapsKt.mapOf(new Pair[] {
        new Pair("__boundedResult", Integer.valueOf(1)), 
        new Pair("token", str) });
    }
    catch (Throwable localThrowable)
    {
      clearTokens();
      if ((localThrowable instanceof BoundedResultException)) {
        throw (BoundedResultException)localThrowable;
      }
      throw new BoundedResultException("BOUNDED_RESULT_FAILED");
    }
  }
}
