package app.di;

/**
 * Supplies the logging interceptor with no inputs; in this component RetrofitFactory is its only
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
  
  public static retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory provideLoggingInterceptor(HttpModule module) {
    return dagger.internal.Preconditions.checkNotNullFromProvides(module.provideLoggingInterceptor());
  }
  
  @Override
  public retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory get() {
    return provideLoggingInterceptor(this.module);
  }
}
