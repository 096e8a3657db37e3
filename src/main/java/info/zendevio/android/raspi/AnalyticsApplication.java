/*
 * Wraps Google Analytics for the app behind one shared instance, which is built on the first
 * getInstance call and initialises AnalyticsTrackers in doing so. Exception, screen view and event
 * hits all go through the APP tracker from getDefaultTracker, and each is logged under TAG before
 * it is sent. getInstance must have run before any tracking method is called.
 */
package info.zendevio.android.raspi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

/**
 * Function to track Google analytics events
 */
public class AnalyticsApplication extends Application
{
  public final static String TAG = "b";
  /**
   * Set once by getInstance, so the context given on that first call is the one kept and later
   * contexts are ignored.
   */
  private static AnalyticsApplication instance;
  private Context context;
  
  /**
   * Constructing this calls AnalyticsTrackers.initialize, which throws on a second run. getInstance therefore
   * builds the object only once.
   */
  private AnalyticsApplication(Context context)
  {
    this.context = context;
    
    AnalyticsTrackers.initialize(this.context);
  }

  public static synchronized AnalyticsApplication getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new AnalyticsApplication(context);
    }
    
    return instance;
  }

  public synchronized Tracker getDefaultTracker()
  {
    // Goes through AnalyticsTrackers.getInstance, which throws unless the constructor has already run initialize.
    return AnalyticsTrackers.getInstance().getTracker(AnalyticsTrackers.Target.APP);
  }
  
  public void trackException(Exception e)
  {
    // A null exception is neither logged nor sent.
    if (e != null)
    {
      Log.d(TAG, "trackGoogleAnalyticsException: " + e.toString());
      Tracker t = getDefaultTracker();
      // Sent as a non-fatal hit whose description StandardExceptionParser builds from the current
      // thread's name and the exception.
      t.send(new HitBuilders.ExceptionBuilder().setDescription(
          new StandardExceptionParser(context, null).getDescription(
              Thread.currentThread().getName(), e))
          .setFatal(false).build());
    }
  }

  public void trackScreenView(String screenName)
  {
    Log.d(TAG, "trackGoogleAnalyticsScreenView: " + screenName);
    // The screen name stays set on the shared tracker, so later hits from the same tracker carry
    // it as well.
    getDefaultTracker().setScreenName(screenName);
    getDefaultTracker().send(new HitBuilders.ScreenViewBuilder().build());
    // Pushes queued hits out now instead of waiting for the next periodic dispatch.
    GoogleAnalytics.getInstance(context).dispatchLocalHits();
  }
  
  public void trackEvent(String category, String action, String label)
  {
    // A null label is sent as an empty string, so the event always carries a label field.
    if (label == null)
    {
      label = "";
    }
    Log.d(TAG, "trackGoogleAnalyticsEvent: C=" + category + " A=" + action + " L=" + label);
    Tracker t = getDefaultTracker();
    t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
  }

}
