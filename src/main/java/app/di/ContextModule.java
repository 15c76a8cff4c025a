/*
 * Holds the single Context the component hands out; ContextProvidesFactory reads it through
 * getContext.
 */
package app.di;

import android.content.Context;

public class ContextModule
{
  private final Context context;
  
  public ContextModule(Context context) {
	  this.context = context;
  }
  
  public Context getContext() {
	  return this.context;
  }
}
