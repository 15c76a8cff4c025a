/*
 * Creates the two registries: the filter registry needs no context, while the paper size registry
 * takes one.
 */
package app.di;

import android.content.Context;

import app.pages.FilterRegistry;
import app.pages.PaperSizeRegistry;

public class StoreModule
{
  public FilterRegistry createFilterRegistry()
  {
    return new FilterRegistry();
  }
  
  public PaperSizeRegistry createPaperSizeRegistry(Context context)
  {
    return new PaperSizeRegistry(context);
  }
}
