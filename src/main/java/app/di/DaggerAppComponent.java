/*
 * Builds the object graph behind AppComponent and fills view models from it. initialize wires each
 * factory to the providers it needs and wraps every one in DoubleCheck, so each object is created
 * on its first get() and then reused for the life of this component. Each inject method forwards
 * to a private helper that reads those providers and hands the objects to the view model's
 * injector. Builder requires a ContextModule and creates the other four modules with their
 * no-argument constructors.
 */
package app.di;

import android.content.Context;
import android.content.SharedPreferences;

import api.ApiService;
import api.PdfService;

import com.dratavo.norvezo.activity.camera.CameraViewModel;
import com.dratavo.norvezo.activity.camera.CameraViewModelInjector;
import com.dratavo.norvezo.activity.document.DocumentViewModel;
import com.dratavo.norvezo.activity.document.DocumentViewModelInjector;
import com.dratavo.norvezo.activity.photos.PhotosViewModel;
import com.dratavo.norvezo.activity.photos.PhotosViewModelInjector;

import directory.DirectoryViewModel;
import directory.DirectoryViewModelInjector;

import editor.EditorViewModel;
import editor.EditorViewModelInjector;

import app.export.PdfExportViewModel;
import app.export.PdfExportViewModelInjector;

import okhttp3.OkHttpClient;

import app.pages.FilterRegistry;
import app.pages.PageManager;
import app.pages.PaperSizeRegistry;

import app.scan.pages.FlowViewModel;
import app.scan.pages.FlowViewModelInjector;

import app.signature.RepositoryBinder;
import app.signature.SignatureViewModel;

import retrofit2.Retrofit;

import app.norvezo.ui.PagesViewModel;
import app.norvezo.ui.PagesViewModelKt;
import app.norvezo.ui.RecognizedTextViewModel;
import app.norvezo.ui.RecognizedTextViewModelKt;

public final class DaggerAppComponent implements AppComponent
{
  private javax.inject.Provider<Context> contextProvider;
  /**
   * The two registries come from LocalStoreFactory and RemoteStoreFactory, and pageManager comes
   * from StoreFactory.
   */
  private javax.inject.Provider<FilterRegistry> filterRegistry;
  private javax.inject.Provider<PaperSizeRegistry> paperSizeRegistry;
  /**
   * Every inject helper except the editor's receives this one shared PageManager, so those view
   * models all see the same instance.
   */
  private javax.inject.Provider<PageManager> pageManager;
  private javax.inject.Provider<SharedPreferences> preferences;
  /**
   * The URL is cached after its first read, so a later change to the stored api_url is not picked
   * up by this component.
   */
  private javax.inject.Provider<String> baseUrl;
  private javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> callAdapterFactory;
  private javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterFactory;
  private javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> loggingInterceptor;
  private javax.inject.Provider<OkHttpClient> httpClient;
  private javax.inject.Provider<Retrofit> retrofit;
  private javax.inject.Provider<ApiService> apiService;
  private javax.inject.Provider<PdfService> apiClient;
  
  /**
   * Entry point for creating the component; Builder.build lists which modules are required.
   */
  public static Builder builder()
  {
    return new Builder();
  }
  
  /**
   * Private, so the component can only be made through Builder, which supplies all five modules
   * non-null.
   */
  private DaggerAppComponent(ContextModule contextModule, StorageModule storageModule, NetworkModule networkModule, HttpModule httpModule, StoreModule storeModule) {
    initialize(contextModule, storageModule, networkModule, httpModule, storeModule);
  }
  
  private void initialize(ContextModule contextModule, StorageModule storageModule,NetworkModule networkModule, HttpModule httpModule, StoreModule storeModule)
  {
    // Order matters here. Each factory receives the provider fields assigned above it, so moving a
    // line below one it depends on would hand it a null provider. For example, httpClient needs
    // loggingInterceptor and contextProvider, and retrofit needs baseUrl, callAdapterFactory,
    // converterFactory and httpClient.
    this.contextProvider = dagger.internal.DoubleCheck.provider(ContextProvidesFactory.create(contextModule));
    this.filterRegistry = dagger.internal.DoubleCheck.provider(LocalStoreFactory.create(storeModule));
    this.paperSizeRegistry = dagger.internal.DoubleCheck.provider(RemoteStoreFactory.create(storeModule, this.contextProvider));
    this.pageManager = dagger.internal.DoubleCheck.provider(StoreFactory.create(storageModule, this.contextProvider));
    this.preferences = dagger.internal.DoubleCheck.provider(PreferencesFactory.create(storageModule, this.contextProvider));
    this.baseUrl = dagger.internal.DoubleCheck.provider(BaseUrlFactory.create(networkModule, this.contextProvider));
    // Going by the code, LoggingInterceptorFactory yields the call adapter factory, and
    // ClientBuilderFactory below yields the logging interceptor.
    this.callAdapterFactory = dagger.internal.DoubleCheck.provider(LoggingInterceptorFactory.create(httpModule));
    this.converterFactory = dagger.internal.DoubleCheck.provider(ConverterFactoryProvider.create(httpModule));
    // loggingInterceptor is read only by httpClient.
    this.loggingInterceptor = dagger.internal.DoubleCheck.provider(ClientBuilderFactory.create(httpModule));
    // Because of DoubleCheck, this single client is built by HttpClientBuilder on first use and is
    // shared by the one Retrofit instance.
    this.httpClient = dagger.internal.DoubleCheck.provider(HttpClientFactory.create(httpModule, this.loggingInterceptor, this.contextProvider));
    this.retrofit = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(networkModule, this.baseUrl, this.callAdapterFactory, this.converterFactory, this.httpClient));
    this.apiService = dagger.internal.DoubleCheck.provider(ServiceFactory.create(networkModule, this.retrofit));
    // apiClient is the end of the network chain and is read only by injectPdfExport2.
    this.apiClient = dagger.internal.DoubleCheck.provider(ClientFactory.create(networkModule, this.contextProvider, this.apiService));
  }
  
  /**
   * Each public inject method forwards to its private helper, and the helper's return value is
   * ignored.
   */
  @Override
  public void inject(PhotosViewModel photosViewModel)
  {
	  injectPhotos2(photosViewModel);
  }
  
  @Override
  public void injectEditor(EditorViewModel editorViewModel)
  {
	  injectEditor2(editorViewModel);
  }
  
  @Override
  public void injectPagesViewModel(PagesViewModel pagesViewModel)
  {
	  injectPages2(pagesViewModel);
  }
  
  @Override
  public void injectCamera(CameraViewModel cameraViewModel)
  {
	  injectCamera2(cameraViewModel);
  }
  
  @Override
  public void inject(DocumentViewModel documentViewModel)
  {
	  injectDocument2(documentViewModel);
  }
  
  /**
   * Returns the cached registry, creating it on the first call.
   */
  @Override
  public FilterRegistry getFilterRegistry()
  {
    return this.filterRegistry.get();
  }
  
  @Override
  public void injectRecognizedTextViewModel(RecognizedTextViewModel recognizedTextViewModel)
  {
	  injectRecognizedText2(recognizedTextViewModel);
  }
  
  @Override
  public PaperSizeRegistry getPaperSizeRegistry()
  {
    return this.paperSizeRegistry.get();
  }
  
  @Override
  public void inject(FlowViewModel flowViewModel)
  {
    injectFlow2(flowViewModel);
  }
  
  /**
   * Returns the Context held by the ContextModule given to Builder.
   */
  @Override
  public Context getContext()
  {
    return this.contextProvider.get();
  }
  
  @Override
  public void inject(DirectoryViewModel directoryViewModel)
  {
	  injectDirectory2(directoryViewModel);
  }
  
  @Override
  public void inject(PdfExportViewModel pdfExportViewModel)
  {
	  injectPdfExport2(pdfExportViewModel);
  }
  
  @Override
  public void injectSignature(SignatureViewModel signatureViewModel)
  {
	  injectSignature2(signatureViewModel);
  }
  
  
  /**
   * Sets four dependencies; only the PDF export helper sets more.
   */
  private CameraViewModel injectCamera2(CameraViewModel cameraViewModel) {
    CameraViewModelInjector.setContext(cameraViewModel, this.contextProvider.get());
    CameraViewModelInjector.setScanStore(cameraViewModel, this.pageManager.get());
    CameraViewModelInjector.setSettingsStore(cameraViewModel, this.filterRegistry.get());
    CameraViewModelInjector.setPreferences(cameraViewModel, this.preferences.get());
    return cameraViewModel;
  }
  
  
  /**
   * Like most injectors here, it sets only the PageManager.
   */
  private RecognizedTextViewModel injectRecognizedText2(RecognizedTextViewModel recognizedTextViewModel) {
    RecognizedTextViewModelKt.setRepository(recognizedTextViewModel, this.pageManager.get());
    return recognizedTextViewModel;
  }
  
  
  private DirectoryViewModel injectDirectory2(DirectoryViewModel directoryViewModel) {
    DirectoryViewModelInjector.inject(directoryViewModel, this.pageManager.get());
    return directoryViewModel;
  }
  
  
  private DocumentViewModel injectDocument2(DocumentViewModel documentViewModel) {
    DocumentViewModelInjector.injectRepository(documentViewModel, this.pageManager.get());
    return documentViewModel;
  }
  
  
  /**
   * The only helper that takes no PageManager; it sets just the shared preferences.
   */
  private EditorViewModel injectEditor2(EditorViewModel editorViewModel) {
    EditorViewModelInjector.injectPreferences(editorViewModel, this.preferences.get());
    return editorViewModel;
  }
  
  
  /**
   * The only helper that reaches the network chain. apiClient.get() first builds the base URL,
   * call adapter, converter, HTTP client, Retrofit and ApiService if they are not yet cached.
   */
  private PdfExportViewModel injectPdfExport2(PdfExportViewModel pdfExportViewModel) {
    PdfExportViewModelInjector.setContext(pdfExportViewModel, this.contextProvider.get());
    PdfExportViewModelInjector.setFlowManager(pdfExportViewModel, this.pageManager.get());
    PdfExportViewModelInjector.setPdfService(pdfExportViewModel, this.apiClient.get());
    PdfExportViewModelInjector.setPaperSizes(pdfExportViewModel, this.paperSizeRegistry.get());
    PdfExportViewModelInjector.setPrefs(pdfExportViewModel, this.preferences.get());
    return pdfExportViewModel;
  }
  
  
  private PagesViewModel injectPages2(PagesViewModel pagesViewModel) {
    PagesViewModelKt.setRepository(pagesViewModel, this.pageManager.get());
    return pagesViewModel;
  }
  
  
  /**
   * paperSizeRegistry is the same cached instance that getPaperSizeRegistry and the PDF export
   * helper receive.
   */
  private FlowViewModel injectFlow2(FlowViewModel flowViewModel) {
    FlowViewModelInjector.injectContext(flowViewModel, this.contextProvider.get());
    FlowViewModelInjector.injectFlowRepository(flowViewModel, this.pageManager.get());
    FlowViewModelInjector.injectPageStore(flowViewModel, this.paperSizeRegistry.get());
    return flowViewModel;
  }
  
  
  private PhotosViewModel injectPhotos2(PhotosViewModel photosViewModel) {
    PhotosViewModelInjector.injectRepository(photosViewModel, this.pageManager.get());
    return photosViewModel;
  }
  
  
  private SignatureViewModel injectSignature2(SignatureViewModel signatureViewModel) {
    RepositoryBinder.setRepository(signatureViewModel, this.pageManager.get());
    return signatureViewModel;
  }
  
  /**
   * Collects modules before construction. Only contextModule has a setter, so the other four are
   * always the defaults created in build.
   */
  public static final class Builder
  {
    private ContextModule contextModule;
    private StorageModule storageModule;
    private NetworkModule networkModule;
    private HttpModule httpModule;
    private StoreModule storeModule;
    
    private Builder() {}
    
    public Builder contextModule(ContextModule contextModule)
    {
      // Rejects null immediately with NullPointerException instead of at build time.
      this.contextModule = dagger.internal.Preconditions.checkNotNull(contextModule);
      return this;
    }
    
    public AppComponent build()
    {
      // Throws IllegalStateException when contextModule was never set; it is the only required
      // module.
      dagger.internal.Preconditions.checkBuilderRequirement(this.contextModule, ContextModule.class);
      // The null checks keep modules from an earlier build call. A second build therefore shares
      // module objects with the first component but gets its own providers and cached objects.
      if (this.storageModule == null) {
        this.storageModule = new StorageModule();
      }
      if (this.networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (this.httpModule == null) {
        this.httpModule = new HttpModule();
      }
      if (this.storeModule == null) {
        this.storeModule = new StoreModule();
      }
      return new DaggerAppComponent(this.contextModule, this.storageModule, this.networkModule, this.httpModule, this.storeModule);
    }
  }
}
