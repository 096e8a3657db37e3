package info.zendevio.android.raspi;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.g;
import com.google.android.gms.analytics.h;

/**
 * Function to track Google analytics events
 */
public class AnalyticsApplication extends Application
{
  public final static String TAG = "b";
  private static AnalyticsApplication instance;
  private Context context;
  
  /**
   * Constructing this calls initialize2, which throws on a second run. getInstance therefore
   * builds the object only once.
   */
  private AnalyticsApplication(Context context)
  {
    this.context = context;
    
    AnalyticsTrackers.initialize2(this.context);
  }

  /**
   * Only the first caller's context is used; contexts passed on later calls are ignored.
   */
  public static synchronized AnalyticsApplication getInstance(Context context)
  {
    if (instance == null)
    {
      instance = new AnalyticsApplication(context);
    }
    
    return instance;
  }

  public synchronized h getDefaultTracker()
  {
    // Goes through getInstance2, which throws unless the constructor has already run initialize2.
    return AnalyticsTrackers.getInstance2().getTracker(AnalyticsTrackers.Target.APP);
  }
  
  public void trackException(Exception e)
  {
    // A null exception is ignored, with no log and no hit.
    if (e != null)
    {
      Log.d(TAG, "trackGoogleAnalyticsException: " + e.toString());
      com.google.android.gms.analytics.h t = getDefaultTracker();
      t.a(new com.google.android.gms.analytics.e.b().a(
          new g(this, null).a(
              Thread.currentThread().getName(), e))
          .a(false).a());
    }
  }

  public void trackScreenView(String screenName)
  {
    Log.d(TAG, "trackGoogleAnalyticsScreenView: " + screenName);
    getDefaultTracker().a(screenName);
    getDefaultTracker().a(new com.google.android.gms.analytics.e.d().a());
    com.google.android.gms.analytics.d.a((Context) this).f();
  }
  
  public void trackEvent(String category, String action, String label)
  {
    // A null label is sent as the empty string.
    if (label == null)
    {
      label = "";
    }
    Log.d(TAG, "trackGoogleAnalyticsEvent: C=" + category + " A=" + action + " L=" + label);
    h t = getDefaultTracker();
    t.a(new com.google.android.gms.analytics.e.a().a(category).b(action).c(label).a());
  }

}
