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

/**
 * Wiring is set up once in initialize. Each field wraps a factory, and its value is read through
 * get().
 */
public final class DaggerAppComponent implements AppComponent
{
  private javax.inject.Provider<Context> contextProvider;
  private javax.inject.Provider<FilterRegistry> localStore;
  private javax.inject.Provider<PaperSizeRegistry> remoteStore;
  private javax.inject.Provider<PageManager> preferenceStore;
  private javax.inject.Provider<SharedPreferences> preferences;
  private javax.inject.Provider<String> baseUrl;
  private javax.inject.Provider<retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory> loggingInterceptor;
  private javax.inject.Provider<retrofit2.converter.gson.GsonConverterFactory> converterFactory;
  private javax.inject.Provider<okhttp3.logging.HttpLoggingInterceptor> clientBuilder;
  private javax.inject.Provider<OkHttpClient> httpClient;
  private javax.inject.Provider<Retrofit> retrofit;
  private javax.inject.Provider<ApiService> apiService;
  private javax.inject.Provider<PdfService> apiClient;
  
  public static Builder builder()
  {
    return new Builder();
  }
  
  /**
   * Private; instances come only from Builder.build.
   */
  private DaggerAppComponent(ContextModule contextModule, StorageModule storageModule, NetworkModule networkModule, HttpModule httpModule, StoreModule storeModule) {
    initialize(contextModule, storageModule, networkModule, httpModule, storeModule);
  }
  
  private void initialize(ContextModule contextModule, StorageModule storageModule,NetworkModule networkModule, HttpModule httpModule, StoreModule storeModule)
  {
    // Order matters here. Each factory receives the provider fields assigned above it, so moving a
    // line below one it depends on would hand it a null provider. For example, httpClient needs
    // clientBuilder and contextProvider, and retrofit needs baseUrl, loggingInterceptor,
    // converterFactory and httpClient.
    this.contextProvider = dagger.internal.DoubleCheck.provider(ContextProvidesFactory.create(contextModule));
    this.localStore = dagger.internal.DoubleCheck.provider(LocalStoreFactory.create(storeModule));
    this.remoteStore = dagger.internal.DoubleCheck.provider(RemoteStoreFactory.create(storeModule, this.contextProvider));
    this.preferenceStore = dagger.internal.DoubleCheck.provider(StoreFactory.create(storageModule, this.contextProvider));
    this.preferences = dagger.internal.DoubleCheck.provider(PreferencesFactory.create(storageModule, this.contextProvider));
    this.baseUrl = dagger.internal.DoubleCheck.provider(BaseUrlFactory.create(networkModule, this.contextProvider));
    this.loggingInterceptor = dagger.internal.DoubleCheck.provider(LoggingInterceptorFactory.create(httpModule));
    this.converterFactory = dagger.internal.DoubleCheck.provider(ConverterFactoryProvider.create(httpModule));
    // clientBuilder is read only by httpClient.
    this.clientBuilder = dagger.internal.DoubleCheck.provider(ClientBuilderFactory.create(httpModule));
    this.httpClient = dagger.internal.DoubleCheck.provider(HttpClientFactory.create(httpModule, this.clientBuilder, this.contextProvider));
    this.retrofit = dagger.internal.DoubleCheck.provider(RetrofitFactory.create(networkModule, this.baseUrl, this.loggingInterceptor, this.converterFactory, this.httpClient));
    this.apiService = dagger.internal.DoubleCheck.provider(ServiceFactory.create(networkModule, this.retrofit));
    // apiClient is the end of the network chain and is read only by injectSync2.
    this.apiClient = dagger.internal.DoubleCheck.provider(ClientFactory.create(networkModule, this.contextProvider, this.apiService));
  }
  
  @Override
  public void inject(PhotosViewModel photosViewModel)
  {
	  injectPhotos2(photosViewModel);
  }
  
  @Override
  public void injectEditor(EditorViewModel caViewModel)
  {
	  injectEditor2(caViewModel);
  }
  
  @Override
  public void injectPagesViewModel(PagesViewModel caViewModel)
  {
	  injectSettings2(caViewModel);
  }
  
  @Override
  public void injectCamera(CameraViewModel recConfViewModel)
  {
	  injectCamera2(recConfViewModel);
  }
  
  @Override
  public void inject(DocumentViewModel dialogsViewModel)
  {
	  injectDocument2(dialogsViewModel);
  }
  
  @Override
  public FilterRegistry getFilterRegistry()
  {
    return this.localStore.get();
  }
  
  @Override
  public void injectRecognizedTextViewModel(RecognizedTextViewModel dialogsViewModel)
  {
	  injectDialog2(dialogsViewModel);
  }
  
  @Override
  public PaperSizeRegistry getPaperSizeRegistry()
  {
    return this.remoteStore.get();
  }
  
  @Override
  public void inject(FlowViewModel navigationViewModel)
  {
    injectNavigation2(navigationViewModel);
  }
  
  @Override
  public Context getContext()
  {
    return this.contextProvider.get();
  }
  
  @Override
  public void inject(DirectoryViewModel settingsViewModel)
  {
	  injectPreview2(settingsViewModel);
  }
  
  @Override
  public void inject(PdfExportViewModel syncViewModel)
  {
	  injectSync2(syncViewModel);
  }
  
  @Override
  public void injectDialogs(SignatureViewModel dialogsViewModel)
  {
	  injectDialogs2(dialogsViewModel);
  }
  
  
  /**
   * The camera view model gets the context, the PageManager, the FilterRegistry and the default
   * shared preferences.
   */
  private CameraViewModel injectCamera2(CameraViewModel cameraViewModel) {
    CameraViewModelInjector.setContext(cameraViewModel, this.contextProvider.get());
    CameraViewModelInjector.setScanStore(cameraViewModel, this.preferenceStore.get());
    CameraViewModelInjector.setSettingsStore(cameraViewModel, this.localStore.get());
    CameraViewModelInjector.setPreferences(cameraViewModel, this.preferences.get());
    return cameraViewModel;
  }
  
  
  /**
   * Like most injectors here, it sets only the PageManager held in preferenceStore.
   */
  private RecognizedTextViewModel injectDialog2(RecognizedTextViewModel recognizedTextViewModel) {
    RecognizedTextViewModelKt.setRepository(recognizedTextViewModel, this.preferenceStore.get());
    return recognizedTextViewModel;
  }
  
  
  private DirectoryViewModel injectPreview2(DirectoryViewModel directoryViewModel) {
    DirectoryViewModelInjector.inject(directoryViewModel, this.preferenceStore.get());
    return directoryViewModel;
  }
  
  
  private DocumentViewModel injectDocument2(DocumentViewModel documentViewModel) {
    DocumentViewModelInjector.injectRepository(documentViewModel, this.preferenceStore.get());
    return documentViewModel;
  }
  
  
  /**
   * The editor needs only the default shared preferences.
   */
  private EditorViewModel injectEditor2(EditorViewModel caViewModel) {
    EditorViewModelInjector.injectPreferences(caViewModel, this.preferences.get());
    return caViewModel;
  }
  
  
  /**
   * This is the only injector that takes the PdfService, so only this path reaches baseUrl, the
   * HTTP client and the rest of the network chain.
   */
  private PdfExportViewModel injectSync2(PdfExportViewModel syncViewModel) {
    PdfExportViewModelInjector.setContext(syncViewModel, this.contextProvider.get());
    PdfExportViewModelInjector.setFlowManager(syncViewModel, this.preferenceStore.get());
    PdfExportViewModelInjector.setPdfService(syncViewModel, this.apiClient.get());
    PdfExportViewModelInjector.setPaperSizes(syncViewModel, this.remoteStore.get());
    PdfExportViewModelInjector.setPrefs(syncViewModel, this.preferences.get());
    return syncViewModel;
  }
  
  
  private PagesViewModel injectSettings2(PagesViewModel caViewModel) {
    PagesViewModelKt.setRepository(caViewModel, this.preferenceStore.get());
    return caViewModel;
  }
  
  
  /**
   * Gets the context, the PageManager and the PaperSizeRegistry.
   */
  private FlowViewModel injectNavigation2(FlowViewModel navigationViewModel) {
    FlowViewModelInjector.injectContext(navigationViewModel, this.contextProvider.get());
    FlowViewModelInjector.injectFlowRepository(navigationViewModel, this.preferenceStore.get());
    FlowViewModelInjector.injectPageStore(navigationViewModel, this.remoteStore.get());
    return navigationViewModel;
  }
  
  
  private PhotosViewModel injectPhotos2(PhotosViewModel photosViewModel) {
    PhotosViewModelInjector.injectRepository(photosViewModel, this.preferenceStore.get());
    return photosViewModel;
  }
  
  
  private SignatureViewModel injectDialogs2(SignatureViewModel signatureViewModel) {
    RepositoryBinder.setRepository(signatureViewModel, this.preferenceStore.get());
    return signatureViewModel;
  }
  
  /**
   * Only the context module can be set. The other modules have no setter, so build always creates
   * them with their no-argument constructors.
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
      this.contextModule = dagger.internal.Preconditions.checkNotNull(contextModule);
      return this;
    }
    
    public AppComponent build()
    {
      // The context module is checked first; the other modules need no input and are created
      // below.
      dagger.internal.Preconditions.checkBuilderRequirement(this.contextModule, ContextModule.class);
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
