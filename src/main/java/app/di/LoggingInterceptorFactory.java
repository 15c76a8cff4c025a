package app.di;

/**
 * Supplies the call adapter factory with no inputs; in this component RetrofitFactory is its only
 * consumer.
 */
public final class LoggingInterceptorFactory implements javax.inject.Provider
{
  private final HttpModule module;
  
  public LoggingInterceptorFactory(HttpModule module)
  {
    this.module = module;
  }
  
  public static LoggingInterceptorFactory create(HttpModule module)
  {
    return new LoggingInterceptorFactory(module);
  }
  
  public static retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory provideCallAdapterFactory(HttpModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideCallAdapterFactory());
  }
  
  @Override
  public retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory get() {
    return provideCallAdapterFactory(this.module);
  }
}
