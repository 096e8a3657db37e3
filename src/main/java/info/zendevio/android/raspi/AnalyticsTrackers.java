/*
 * Keeps one Google Analytics tracker per Target behind a process-wide singleton. initialize must
 * be called exactly once before getInstance; a second call to initialize, or getInstance before
 * it, throws IllegalStateException. getTracker creates a tracker on its first request and returns
 * the cached one after that.
 */
package info.zendevio.android.raspi;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Collection of Google analytics trackers
 */
public final class AnalyticsTrackers
{
  public enum Target
  {
    APP, // app tracker
  }
  
  private static AnalyticsTrackers instance;
  
  public static synchronized void initialize(Context context)
  {
    if (instance != null)
    {
      throw new IllegalStateException(
          "Extra call to initialize analytics trackers");
    }
    
    instance = new AnalyticsTrackers(context);
  }

  /**
   * Throws until initialize has run.
   */
  public static synchronized AnalyticsTrackers getInstance()
  {
    if (instance == null)
    {
      throw new IllegalStateException(
          "Call initialize() before getInstance()");
    }
    
    return instance;
  }

  /**
   * Cache filled lazily by getTracker, one entry per Target.
   */
  private final Map<Target, Tracker> trackers =
      new HashMap<Target, Tracker>();
  private final Context context;

  private AnalyticsTrackers(Context context)
  {
    // Stores the application context rather than the caller's context, so the trackers stay tied
    // to the application and not to one screen.
    this.context = context.getApplicationContext();
  }
  
  public synchronized Tracker getTracker(Target target)
  {
    if (!trackers.containsKey(target))
    {
      Tracker tracker;
      
      // Only APP is handled; any other value added to Target reaches the default branch and
      // throws.
      switch (target)
      {
        case APP:
          // The tracker's settings come from the app_tracker XML resource.
          tracker =
              GoogleAnalytics
                  .getInstance(context)
                  .newTracker(R.xml.app_tracker);
          break;
        default:
          throw new IllegalArgumentException("Unhandled analytics target " + target);
      }

      trackers.put(target, tracker);
    }

    return trackers.get(target);
  }
}
