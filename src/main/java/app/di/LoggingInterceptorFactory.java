package app.di;

/**
 * Supplies the logging interceptor with no inputs; in this component RetrofitFactory is its only
 * consumer.
 */
public final class LoggingInterceptorFactory implements la.a_2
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
  
  public static vd.h_2 provideLoggingInterceptor(HttpModule module) {
    return n9.b_2.c(module.provideLoggingInterceptor());
  }
  
  @Override
  public vd.h_2 get() {
    return provideLoggingInterceptor(this.module);
  }
}
